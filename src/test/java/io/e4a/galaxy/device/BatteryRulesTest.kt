/*
 * Checks under Robolectric that BatterySourceOperationRunner gives up on an overlong call, fires
 * its cancel callback and then refuses calls per source name while a breaker is open. It also
 * checks that PackageScanTask over AndroidOemBatteryModeReader stops for a signal cancelled in
 * advance and for the reader's close. The first test reuses one runner, so each step relies on the
 * breaker state left by the steps before it.
 */
package io.e4a.galaxy.device

import android.os.CancellationSignal
import android.os.OperationCanceledException
import app.security.scan.PackageScanTask
import java.time.Duration
import java.util.concurrent.CountDownLatch
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowSystemClock

@RunWith(RobolectricTestRunner::class)
class BatteryRulesTest {
  @Test
  fun sourceRunnerTimesOutCancelsAndOpensTheCircuit() {
    val runner = BatterySourceOperationRunner(BatterySourceCircuitBreaker())
    val executor = Executors.newCachedThreadPool()
    val cancelled = CountDownLatch(1)
    // A 50 ms limit against a 5-second sleep forces TimedOut, and the latch then proves the cancel
    // callback ran.
    assertSame(
      BatterySourceOperationOutcome.TimedOut,
      runner.run("aidl", executor, 50, { cancelled.countDown() }) { Thread.sleep(5_000) },
    )
    assertTrue(cancelled.await(2, TimeUnit.SECONDS))
    // A timeout opens the circuit at once, until its open time has passed.
    assertSame(BatterySourceOperationOutcome.CircuitOpen, runner.run("aidl", executor, 50) { 1 })
    // Robolectric's clock drives the breaker, so moving it 30 seconds is enough for aidl to admit
    // calls again.
    ShadowSystemClock.advanceBy(Duration.ofSeconds(30))
    assertEquals(BatterySourceOperationOutcome.Success(1), runner.run("aidl", executor, 50) { 1 })
    // Plain failures open it on the third.
    repeat(3) { assertSame(BatterySourceOperationOutcome.Failed, runner.run("provider", executor, 50) { error("x") }) }
    assertSame(BatterySourceOperationOutcome.CircuitOpen, runner.run("provider", executor, 50) { 1 })
    executor.shutdown()
    // With the executor shut down, the runner answers Rejected rather than throwing, and the
    // unused name other keeps breaker state out of the result.
    assertSame(BatterySourceOperationOutcome.Rejected, runner.run("other", executor, 50) { 1 })
  }

  @Test
  fun providerQueryStopsOnCancellationAndOnClose() {
    val reader = AndroidOemBatteryModeReader(RuntimeEnvironment.getApplication())
    var ran = false
    val cancelled = CancellationSignal().apply { cancel() }
    assertThrows(OperationCanceledException::class.java) {
      PackageScanTask({ ran = true; null }, reader, cancelled, 3).invoke()
    }
    assertFalse(ran)
    // A query still running when the reader closes is cancelled through its signal.
    val signal = CancellationSignal()
    val started = CountDownLatch(1)
    val query = {
      val stop = CountDownLatch(1)
      signal.setOnCancelListener { stop.countDown() }
      started.countDown()
      stop.await(2, TimeUnit.SECONDS)
    }
    var answer: Any? = null
    val worker = Thread { answer = PackageScanTask(query, reader, signal, 3).invoke() }.apply { start() }
    assertTrue(started.await(2, TimeUnit.SECONDS))
    reader.close()
    worker.join(2_000)
    // true is the query's own await result, so its latch was released by the cancel listener and
    // not by the 2-second timeout.
    assertEquals(true, answer)
  }
}
