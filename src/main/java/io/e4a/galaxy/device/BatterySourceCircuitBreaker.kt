package io.e4a.galaxy.device

import android.os.SystemClock

/**
 * Opens a source after FAILURE_THRESHOLD failures, or at once when forced, and keeps it open for
 * OPEN_MILLIS; after that the source may run again with a fresh count.
 */
internal class BatterySourceCircuitBreaker {
  private class Entry(var failures: Int = 0, var openedAt: Long? = null)

  private val entries = HashMap<String, Entry>()

  @Synchronized
  fun canRun(source: String): Boolean {
    val openedAt = entries[source]?.openedAt ?: return true
    if (SystemClock.elapsedRealtime() - openedAt < OPEN_MILLIS) return false
    entries.remove(source)
    return true
  }

  @Synchronized
  fun recordFailure(source: String, forceOpen: Boolean = false) {
    val entry = entries.getOrPut(source) { Entry() }
    entry.failures++
    if (forceOpen || entry.failures >= FAILURE_THRESHOLD) {
      entry.openedAt = SystemClock.elapsedRealtime()
    }
  }

  private companion object {
    const val FAILURE_THRESHOLD = 3
    const val OPEN_MILLIS = 30_000L
  }
}
