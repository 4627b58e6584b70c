/*
 * Runs an operation on an executor and waits at most timeoutMillis for it, returning defaultValue
 * if submission is rejected, the wait times out, the operation throws, or the waiting thread is
 * interrupted.
 */
package io.e4a.galaxy.device;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import kotlin.jvm.internal.Intrinsics;

public final class BatteryBoundedOperationRunner {
   private final ExecutorService executor;
   private final long timeoutMillis;

   public BatteryBoundedOperationRunner(ExecutorService executor, long timeoutMillis) {
      Intrinsics.checkNotNullParameter(executor, "executor");
      this.executor = executor;
      this.timeoutMillis = timeoutMillis;
   }

   public final <T> T run(T defaultValue, kotlin.jvm.functions.Function0 operation) {
      Intrinsics.checkNotNullParameter(operation, "operation");

      Future future;
      try {
         future = this.executor.submit(() -> operation.invoke());
      } catch (Throwable e) {
         return defaultValue;
      }

      try {
         Object result = future.get(this.timeoutMillis, TimeUnit.MILLISECONDS);
         return (T) result;
      } catch (InterruptedException e) {
         // The interrupt flag is restored after cancelling so callers further up can still see the
         // interruption.
         future.cancel(true);
         Thread.currentThread().interrupt();
         return defaultValue;
      } catch (Throwable e) {
         // Timeouts and failures cancel with interruption, asking a still-running operation to
         // stop.
         future.cancel(true);
         return defaultValue;
      }
   }
}
