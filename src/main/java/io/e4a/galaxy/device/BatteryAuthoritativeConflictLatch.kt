package io.e4a.galaxy.device

/** Stays conflicted from a conflict until a later reconciliation. */
internal class BatteryAuthoritativeConflictLatch {
  @Volatile
  var isConflicted: Boolean = false
    private set

  fun recordConflict() {
    isConflicted = true
  }

  fun recordReconciliation() {
    isConflicted = false
  }
}
