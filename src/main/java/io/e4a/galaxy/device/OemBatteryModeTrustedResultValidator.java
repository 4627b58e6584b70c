/*
 * Rebuilds a cached battery-restriction result only if every stored field checks out, returning
 * null on the first failed check. The package must match a non-blank expected package, a non-blank
 * request token must exist, the record time must be positive, not in the future and recent, the
 * state must be a known value other than UNAVAILABLE, the source must be ACTIVITY_RESULT, and the
 * mode must be canonical and map to that same state.
 */
package io.e4a.galaxy.device;

import java.util.Iterator;

import kotlin.jvm.internal.Intrinsics;

import kotlin.text.StringsKt;

public final class OemBatteryModeTrustedResultValidator {
   public static final OemBatteryModeTrustedResultValidator INSTANCE = new OemBatteryModeTrustedResultValidator();

   private OemBatteryModeTrustedResultValidator() {
   }

   public final BatteryNoRestrictionsStatus restore(String expectedPackage, String packageName, String stateValue, String sourceValue, String mode, String requestToken, long recordedAtMillis, long nowMillis) {
      Intrinsics.checkNotNullParameter(expectedPackage, "expectedPackage");
      // Only results recorded at most five minutes ago are accepted
      if (!StringsKt.isBlank(expectedPackage) && Intrinsics.areEqual(packageName, expectedPackage) && requestToken != null && !StringsKt.isBlank(requestToken) && recordedAtMillis > 0L && recordedAtMillis <= nowMillis && nowMillis - recordedAtMillis <= 300000L) {
         // Linear search for the State whose string value equals stateValue; a null or unknown
         // value leaves the candidate null.
         Iterator stateIterator = BatteryNoRestrictionsStatus.State.getEntries().iterator();

         Object stateCandidate;
         while(true) {
            if (!stateIterator.hasNext()) {
               stateCandidate = null;
               break;
            }

            stateCandidate = stateIterator.next();
            if (Intrinsics.areEqual(((BatteryNoRestrictionsStatus.State)stateCandidate).getValue(), stateValue)) {
               break;
            }
         }

         BatteryNoRestrictionsStatus.State state = (BatteryNoRestrictionsStatus.State)stateCandidate;
         if (state != null) {
            // UNAVAILABLE is a known state but is rejected like an unknown one.
            state = state == BatteryNoRestrictionsStatus.State.UNAVAILABLE ? null : state;
            if (state != null) {
               Iterator sourceIterator = BatteryNoRestrictionsStatus.Source.getEntries().iterator();

               Object sourceCandidate;
               while(true) {
                  if (!sourceIterator.hasNext()) {
                     sourceCandidate = null;
                     break;
                  }

                  sourceCandidate = sourceIterator.next();
                  if (Intrinsics.areEqual(((BatteryNoRestrictionsStatus.Source)sourceCandidate).getValue(), sourceValue)) {
                     break;
                  }
               }

               BatteryNoRestrictionsStatus.Source source = (BatteryNoRestrictionsStatus.Source)sourceCandidate;
               if (source != null) {
                  // Any other known source is rejected.
                  source = source == BatteryNoRestrictionsStatus.Source.ACTIVITY_RESULT ? source : null;
                  if (source != null && mode != null) {
                     BatteryNoRestrictionsStatus.Companion companion = BatteryNoRestrictionsStatus.Companion;
                     mode = companion.getCANONICAL_MODES().contains(mode) ? mode : null;
                     if (mode == null) {
                        return null;
                     } else if (companion.stateForCanonicalMode(mode) != state) {
                        return null;
                     } else {
                        // Restored results are marked AVAILABLE, HEURISTIC and
                        // CACHED_TRUSTED_RESULT, keep the original record time, and pass null as
                        // the last field.
                        return new BatteryNoRestrictionsStatus(state, source, BatteryNoRestrictionsStatus.Availability.AVAILABLE, BatteryNoRestrictionsStatus.Verification.HEURISTIC, BatteryNoRestrictionsStatus.Provenance.CACHED_TRUSTED_RESULT, mode, Long.valueOf(recordedAtMillis), null);
                     }
                  } else {
                     return null;
                  }
               } else {
                  return null;
               }
            } else {
               return null;
            }
         } else {
            return null;
         }
      } else {
         return null;
      }
   }
}
