/*
 * Runs one battery-source operation on the caller's executor with a timeout, gated by a per-source
 * circuit breaker, and maps what happens into a BatterySourceOperationOutcome. On timeout or
 * interruption it cancels the future and hands the caller's cancellation to dispatchCancellation,
 * which by default runs it on a new daemon thread. Rejected submissions and timeouts force the
 * breaker open, while interruptions and operation failures are recorded as ordinary failures.
 */
package io.e4a.galaxy.device

import java.util.concurrent.Callable
import java.util.concurrent.ExecutionException
import java.util.concurrent.ExecutorService
import java.util.concurrent.TimeUnit
import java.util.concurrent.TimeoutException

import diagnostics.ErrorReporter
import operations.OperationCallback

internal class BatterySourceOperationRunner(
  private val circuitBreaker: BatterySourceCircuitBreaker,
  private val dispatchCancellation: (() -> Unit) -> Unit = { cancellation ->
    startCancellationThread { cancellation() }
  },
) {
  companion object {
    /**
     * The thread is a daemon so a stuck cancellation does not keep the JVM alive.
     */
    @JvmStatic
    fun startCancellationThread(cancellation: OperationCallback): Thread =
    Thread(
      {
        try {
          cancellation.invoke()
        } catch (e: Throwable) {
          // Cancellation is best-effort; failures are reported, not rethrown.
          ErrorReporter.report(e)
        }
      },
      "AndroidPermission-SourceCancellation",
    ).apply { isDaemon = true; start() }
  }

  fun <T> run(
    source: String,
    executor: ExecutorService,
    timeoutMillis: Long,
    cancellation: () -> Unit = {},
    operation: () -> T,
  ): BatterySourceOperationOutcome<T> {
    // An open breaker short-circuits before anything is submitted.
    if (!circuitBreaker.canRun(source)) return BatterySourceOperationOutcome.CircuitOpen

    val future =
      try {
        executor.submit(Callable(operation))
      } catch (_: Throwable) {
        circuitBreaker.recordFailure(source, forceOpen = true)
        return BatterySourceOperationOutcome.Rejected
      }

    return try {
      val value = future.get(timeoutMillis, TimeUnit.MILLISECONDS)
      BatterySourceOperationOutcome.Success(value)
    } catch (_: TimeoutException) {
      // cancel(true) interrupts the worker if it is running; the separate cancellation lets the
      // source stop work that ignores interruption.
      future.cancel(true)
      try {
        dispatchCancellation(cancellation)
      } catch (e: Throwable) {
        // Never let cancellation mask the timeout outcome.
        ErrorReporter.report(e)
      }
      circuitBreaker.recordFailure(source, forceOpen = true)
      BatterySourceOperationOutcome.TimedOut
    } catch (_: InterruptedException) {
      future.cancel(true)
      try {
        dispatchCancellation(cancellation)
      } catch (e: Throwable) {
        // Never let cancellation mask the interruption outcome.
        ErrorReporter.report(e)
      }
      // Catching InterruptedException clears the thread's flag, so it is set again for callers up
      // the stack.
      Thread.currentThread().interrupt()
      circuitBreaker.recordFailure(source)
      BatterySourceOperationOutcome.Interrupted
    } catch (_: ExecutionException) {
      circuitBreaker.recordFailure(source)
      BatterySourceOperationOutcome.Failed
    } catch (_: Throwable) {
      circuitBreaker.recordFailure(source)
      BatterySourceOperationOutcome.Failed
    }
  }
}
