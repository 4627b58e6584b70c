/*
 * Contract for reading and requesting an app's battery-restriction and autostart settings.
 * Implementations must supply the system-package, accessibility and battery reads and the capture
 * start and clear methods; the rest have defaults that return null, delegate to the plain battery
 * read, report autostart as NO_INFO, or do nothing.
 */
package io.e4a.galaxy.device;

import kotlin.Pair;

import kotlin.collections.MapsKt;

import android.content.Intent;

import java.util.Map;

public interface AndroidPermissionHost {
   Boolean isSystemPackage(String packageName);

   Boolean isAccessibilityServiceEnabled();

   Map<String, Object> readBatteryNoRestrictions();

   Map<String, Object> readBatteryNoRestrictionsDiagnostics();

   default Intent createBatteryNoRestrictionsIntent() {
      return null;
   }

   boolean startBatteryNoRestrictionsCapture();

   boolean clearBatteryNoRestrictionsCapture();

   default Map<String, Object> readBatteryNoRestrictionsAfterTrustedActivityResult(TrustedBatteryActivityResultEvidence evidence) {
      return this.readBatteryNoRestrictions();
   }

   default void clearTrustedBatteryNoRestrictionsResult() {
   }

   default Map<String, Object> readAutostart() {
      return MapsKt.mapOf(new Pair("state", "NO_INFO"));
   }

   default void close() {
   }
}
