package io.e4a.galaxy.device;

import android.os.Handler;
import android.os.Looper;

import k7.e_2;
import k7.i_2;

public final class AndroidUnusedAppRestrictionsTimeoutScheduler implements UnusedAppRestrictionsTimeoutScheduler {
   private final Handler handler;

   public AndroidUnusedAppRestrictionsTimeoutScheduler() {
      // Mask 1 makes the delegating constructor ignore the null handler and use a main-looper
      // handler.
      this(null, 1, null);
   }

   public AndroidUnusedAppRestrictionsTimeoutScheduler(Handler handler) {
      i_2.e(handler, "handler");
      this.handler = handler;
   }

   public AndroidUnusedAppRestrictionsTimeoutScheduler(Handler handler, int mask, e_2 marker) {
      // Bit 0 of the mask selects the main-looper handler
      this((mask & 1) != 0 ? new Handler(Looper.getMainLooper()) : handler);
   }

   @Override
   public UnusedAppRestrictionsTimeoutHandle schedule(long delayMillis, j7.a_2 action) {
      i_2.e(action, "action");
      Runnable runnable = () -> action.invoke();
      // postDelayed returns false when the looper is quitting. That case becomes an exception, not
      // a silently dropped timeout.
      if (!this.handler.postDelayed(runnable, delayMillis)) {
         throw new IllegalStateException("Unable to schedule unused app restrictions timeout");
      } else {
         // Cancelling removes only this runnable instance, so other timeouts queued on the same
         // handler stay in place.
         return () -> {
            this.handler.removeCallbacks(runnable);
         };
      }
   }
}
