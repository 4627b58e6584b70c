package io.e4a.galaxy.device

/** The app's AppOps reading: its mode, and whether the user exempted it. */
data class UnusedAppRestrictionsAppOpsRead(
  val mode: Int?,
  val userExemption: UnusedAppRestrictionsUserExemption,
)

/** Whether the system exempts the app, and why. */
data class UnusedAppRestrictionsSystemExemptionRead(
  val exemption: UnusedAppRestrictionsSystemExemption,
  val reasons: List<UnusedAppRestrictionsSystemExemptionReason>,
)

enum class UnusedAppRestrictionsSystemExemption {
  EXEMPT,
  NOT_EXEMPT,
}

enum class UnusedAppRestrictionsUserExemption {
  USER_EXEMPT,
  NOT_EXEMPT,
}

/** A reason the system gives for exempting the app. */
enum class UnusedAppRestrictionsSystemExemptionReason {
  SYSTEM_APP,
  DEVICE_ADMIN,
}

/** Schedules the timeout of an unused-app-restrictions read. */
interface UnusedAppRestrictionsTimeoutScheduler {
  fun schedule(delayMillis: Long, action: () -> Unit): UnusedAppRestrictionsTimeoutHandle
}

fun interface UnusedAppRestrictionsTimeoutHandle {
  fun cancel()
}
