package io.e4a.galaxy.device

import java.util.concurrent.atomic.AtomicBoolean

/** Lets exactly one caller finish: tryFinish() is true once, then false, from any thread. */
internal class BatteryNoRestrictionsTerminalGate {
  private val finished = AtomicBoolean(false)

  fun tryFinish(): Boolean = finished.compareAndSet(false, true)
}
