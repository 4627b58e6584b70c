package io.e4a.galaxy.device

/** The app's unused-app-restrictions (hibernation) status, as androidx reports it and the resolver corrects it. */
object UnusedAppRestrictionsManager {
  data class Status(
    val state: State,
    val source: Source,
    val appOpsMode: Int?,
    val systemExemptionReasons: List<UnusedAppRestrictionsSystemExemptionReason>,
  )

  enum class State {
    FEATURE_NOT_AVAILABLE,
    ERROR,
    RESTRICTIONS_ENABLED,
    RESTRICTIONS_DISABLED,
  }

  enum class Source {
    ANDROIDX,
    SYSTEM_EXEMPTION,
    APPOPS,
  }

  /** The name a reason is reported under. */
  @JvmStatic
  fun mapExemptionReason(reason: UnusedAppRestrictionsSystemExemptionReason): String =
    when (reason) {
      UnusedAppRestrictionsSystemExemptionReason.SYSTEM_APP -> "systemApp"
      UnusedAppRestrictionsSystemExemptionReason.DEVICE_ADMIN -> "deviceAdmin"
    }
}
