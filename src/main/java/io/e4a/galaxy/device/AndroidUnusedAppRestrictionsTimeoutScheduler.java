/*
 * Schedules a delayed action on an Android Handler, by default one on the main looper, and returns
 * a handle that cancels it. The same Runnable instance is both posted and removed, which is what
 * lets removeCallbacks find it.
 */
package io.e4a.galaxy.device;

import android.os.Handler;
import android.os.Looper;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class AndroidUnusedAppRestrictionsTimeoutScheduler implements UnusedAppRestrictionsTimeoutScheduler {
   private final Handler handler;

   public AndroidUnusedAppRestrictionsTimeoutScheduler() {
      // Passes mask 1 so the default-argument constructor substitutes a main-looper handler for
      // the null.
      this(null, 1, null);
   }

   public AndroidUnusedAppRestrictionsTimeoutScheduler(Handler handler) {
      Intrinsics.checkNotNullParameter(handler, "handler");
      this.handler = handler;
   }

   public AndroidUnusedAppRestrictionsTimeoutScheduler(Handler handler, int mask, DefaultConstructorMarker marker) {
      // Bit 0 of the mask selects the main-looper handler
      this((mask & 1) != 0 ? new Handler(Looper.getMainLooper()) : handler);
   }

   @Override
   public UnusedAppRestrictionsTimeoutHandle schedule(long delayMillis, kotlin.jvm.functions.Function0 action) {
      Intrinsics.checkNotNullParameter(action, "action");
      Runnable runnable = () -> action.invoke();
      // postDelayed returns false when the looper is quitting, so scheduling fails loudly rather
      // than returning a handle for an action that will never run.
      if (!this.handler.postDelayed(runnable, delayMillis)) {
         throw new IllegalStateException("Unable to schedule unused app restrictions timeout");
      } else {
         return () -> {
            this.handler.removeCallbacks(runnable);
         };
      }
   }
}
