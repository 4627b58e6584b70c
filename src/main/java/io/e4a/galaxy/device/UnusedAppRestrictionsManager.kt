package io.e4a.galaxy.device

/** The app's unused-app-restrictions (hibernation) status, as androidx reports it and the resolver corrects it. */
class UnusedAppRestrictionsManager {
  data class Status(
    val state: State,
    val source: Source,
    val appOpsMode: Int?,
    val systemExemptionReasons: List<UnusedAppRestrictionsSystemExemptionReason>,
  )

  enum class State {
    FEATURE_NOT_AVAILABLE,
    ERROR,
    RESTRICTIONS_DISABLED,
  }

  enum class Source {
    ANDROIDX,
    SYSTEM_EXEMPTION,
    APPOPS,
  }

  companion object {
    /** The value a reason is reported under. */
    @JvmStatic
    fun mapExemptionReason(reason: UnusedAppRestrictionsSystemExemptionReason): String = reason.value
  }
}
