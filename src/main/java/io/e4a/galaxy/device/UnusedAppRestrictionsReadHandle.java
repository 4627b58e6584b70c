/*
 * Cancellable handle for a pending read, with a shared no-op instance from Companion.getNone() for
 * callers that have nothing to cancel.
 */
package io.e4a.galaxy.device;

public interface UnusedAppRestrictionsReadHandle {
   UnusedAppRestrictionsReadHandle.Companion Companion = UnusedAppRestrictionsReadHandle.Companion.$$INSTANCE;

   void cancel();

   public static final class Companion {
      static final Companion $$INSTANCE;
      private static final UnusedAppRestrictionsReadHandle none;

      private Companion() {
      }

      public final UnusedAppRestrictionsReadHandle getNone() {
         return none;
      }

      static {
         Companion instance = new Companion();
         $$INSTANCE = instance;
         // One lambda is created in the static initializer, so every getNone() call returns the
         // same object.
         UnusedAppRestrictionsReadHandle handle = () -> {
         };
         none = handle;
      }
   }
}
