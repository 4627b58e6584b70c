/*
 * Holds an immutable verdict on whether battery "no restrictions" mode applies, together with
 * where the answer came from and how far it can be trusted, and flattens it into a string-keyed
 * map for the method channel. Each enum carries the string that goes into the payload.
 * isConclusive and isAuthoritativeExact grade a status. The second one cross-checks source,
 * provenance, timestamp, and whether the detail names a canonical mode whose state matches.
 * unavailable builds the standard non-conclusive status.
 */
package io.e4a.galaxy.device

internal data class BatteryNoRestrictionsStatus(
  val state: State,
  val source: Source,
  val availability: Availability,
  val verification: Verification,
  val provenance: Provenance,
  val detail: String,
  val observedAt: Long? = null,
  val diagnosticCode: String? = null,
) {
  /**
   * The value strings are what Dart receives, so renaming one changes the payload contract.
   */
  enum class State(val value: String) {
    GRANTED("granted"),
    DENIED("denied"),
    UNAVAILABLE("unavailable"),
  }

  enum class Source(val value: String) {
    POWERKEEPER_AIDL("powerKeeperAidl"),
    POWERKEEPER_PROVIDER("powerKeeperProvider"),
    ACTIVITY_RESULT("activityResult"),
    ANDROID_BACKGROUND_RESTRICTION("androidBackgroundRestriction"),
    ANDROID_APP_BATTERY_USAGE("androidAppBatteryUsage"),
    UNAVAILABLE("unavailable"),
  }

  enum class Availability(val value: String) {
    AVAILABLE("available"),
    NOT_AVAILABLE("notAvailable"),
    UNKNOWN("unknown"),
  }

  enum class Verification(val value: String) {
    AUTHORITATIVE("authoritative"),
    HEURISTIC("heuristic"),
    UNVERIFIED("unverified"),
  }

  enum class Provenance(val value: String) {
    NATIVE_POWERKEEPER_AIDL("nativePowerKeeperAidl"),
    NATIVE_POWERKEEPER_PROVIDER("nativePowerKeeperProvider"),
    REQUEST_BOUND_TRUSTED_SYSTEM_ACTIVITY("requestBoundTrustedSystemActivity"),
    CACHED_TRUSTED_RESULT("cachedTrustedResult"),
    PUBLIC_ANDROID_BACKGROUND_RESTRICTION("publicAndroidBackgroundRestriction"),
    GENERIC_ANDROID_SIGNALS("genericAndroidSignals"),
    NONE("none"),
  }

  /**
   * Any state except UNAVAILABLE counts here, whatever the verification level.
   */
  val isConclusive: Boolean
    get() = state != State.UNAVAILABLE

  /** Conclusive, authoritative, from a trusted source with matching provenance, and the detail's mode agrees with the state. */
  val isAuthoritativeExact: Boolean
    get() =
      isConclusive &&
        verification == Verification.AUTHORITATIVE &&
        source in TRUSTED_EXACT_SOURCES &&
        hasMatchingExactProvenance &&
        observedAt?.let { it > 0 } == true &&
        stateForCanonicalMode(detail) == state

  /**
   * Diagnostics are copied first, so the status keys below overwrite any diagnostic entry with the
   * same name.
   */
  fun toPayload(
    diagnostics: Map<String, Any?> = emptyMap(),
    didLaunch: Boolean? = null,
  ): Map<String, Any?> =
    diagnostics.toMutableMap().apply {
      put("state", state.value)
      put("source", source.value)
      put("availability", availability.value)
      put("verification", verification.value)
      put("provenance", provenance.value)
      // observedAt and diagnosticCode are written even when null, so these keys are always
      // present. didLaunch appears only when it is given.
      put("observedAt", observedAt)
      put("detail", detail)
      put("diagnosticCode", diagnosticCode)
      didLaunch?.let { put("didLaunch", it) }
    }

  companion object {
    const val DIAGNOSTIC_AUTHORITATIVE_SOURCES_RECONCILED = "authoritative_sources_reconciled"
    const val DIAGNOSTIC_CONFLICTING_AUTHORITATIVE_SOURCES =
      "conflicting_authoritative_sources"

    /**
     * Because detail comes before the defaulted availability, callers must pass diagnosticCode by
     * name. The status is UNVERIFIED with provenance NONE and no timestamp, so it is neither
     * conclusive nor exact.
     */
    fun unavailable(
      detail: String,
      availability: Availability = Availability.UNKNOWN,
      diagnosticCode: String,
      source: Source = Source.UNAVAILABLE,
    ): BatteryNoRestrictionsStatus =
      BatteryNoRestrictionsStatus(
        state = State.UNAVAILABLE,
        source = source,
        availability = availability,
        verification = Verification.UNVERIFIED,
        provenance = Provenance.NONE,
        detail = detail,
        observedAt = null,
        diagnosticCode = diagnosticCode,
      )

    val CANONICAL_MODES = setOf(MODE_NO_RESTRICT, MODE_MIUI_AUTO, MODE_RESTRICT_BG, MODE_NO_BG)

    val TRUSTED_EXACT_SOURCES = setOf(
      Source.POWERKEEPER_AIDL,
      Source.POWERKEEPER_PROVIDER,
      Source.ACTIVITY_RESULT,
    )

    /**
     * For example, "no_restrict" maps to GRANTED and "restrict_bg" maps to DENIED. A detail such
     * as "engine_detached" maps to null, which never equals a state, so isAuthoritativeExact is
     * false for it.
     */
    fun stateForCanonicalMode(mode: String): State? =
      when (mode) {
        MODE_NO_RESTRICT -> State.GRANTED
        MODE_MIUI_AUTO, MODE_RESTRICT_BG, MODE_NO_BG -> State.DENIED
        else -> null
      }

    const val MODE_NO_RESTRICT = "no_restrict"
    const val MODE_MIUI_AUTO = "miui_auto"
    const val MODE_RESTRICT_BG = "restrict_bg"
    const val MODE_NO_BG = "no_bg"
  }

  /**
   * Each trusted source accepts exactly one provenance. POWERKEEPER_AIDL with
   * CACHED_TRUSTED_RESULT fails this check even if everything else holds, and any source outside
   * the trusted set fails it too.
   */
  private val hasMatchingExactProvenance: Boolean
    get() =
      when (source) {
        Source.POWERKEEPER_AIDL ->
          provenance == Provenance.NATIVE_POWERKEEPER_AIDL
        Source.POWERKEEPER_PROVIDER ->
          provenance == Provenance.NATIVE_POWERKEEPER_PROVIDER
        Source.ACTIVITY_RESULT ->
          provenance == Provenance.REQUEST_BOUND_TRUSTED_SYSTEM_ACTIVITY
        else -> false
      }

}
