/*
 * Implements the host by delegating each battery and autostart call to one
 * AndroidOemBatteryModeReader built on the application context. Some methods turn failures into
 * values: the accessibility check yields null and the capture start and clear calls yield false,
 * while the remaining methods pass through whatever the reader returns or throws.
 */
package io.e4a.galaxy.device;

import kotlin.Result;

import android.content.Context;
import android.content.Intent;

import java.util.Map;

import kotlin.jvm.internal.Intrinsics;

import kotlin.ResultKt;

public final class AndroidPermissionHostImpl implements AndroidPermissionHost {
   private final Context appContext;
   private final AndroidOemBatteryModeReader oemBatteryModeReader;

   public AndroidPermissionHostImpl(Context context) {
      Intrinsics.checkNotNullParameter(context, "context");
      // Holding the application context rather than the caller's ties the reader to the
      // process-wide context, whose lifetime outlasts any activity.
      this.appContext = context.getApplicationContext();
      Context applicationContext = this.appContext;
      Intrinsics.checkNotNullExpressionValue(applicationContext, "appContext");
      this.oemBatteryModeReader = new AndroidOemBatteryModeReader(applicationContext);
   }

   @Override
   public Boolean isSystemPackage(String packageName) {
      Intrinsics.checkNotNullParameter(packageName, "packageName");
      return this.oemBatteryModeReader.isSystemPackage(packageName);
   }

   @Override
   public Boolean isAccessibilityServiceEnabled() {
      Object result;
      try {
         AndroidOemBatteryModeReader.Companion companion = AndroidOemBatteryModeReader.Companion;
         Context applicationContext = this.appContext;
         Intrinsics.checkNotNullExpressionValue(applicationContext, "appContext");
         result = companion.isAccessibilityServiceEnabled(applicationContext);
      } catch (Throwable e) {
         // The failure is stored as a Kotlin Result failure object so the single return below can
         // map it to null.
         result = ResultKt.createFailure(e);
      }

      // A failed read yields null
      return (Boolean) (result instanceof Result.Failure ? null : result);
   }

   @Override
   public Map<String, Object> readBatteryNoRestrictions() {
      return this.oemBatteryModeReader.read();
   }

   @Override
   public Map<String, Object> readBatteryNoRestrictionsAfterTrustedActivityResult(TrustedBatteryActivityResultEvidence evidence) {
      return this.oemBatteryModeReader.readAfterTrustedActivityResult(evidence);
   }

   @Override
   public Map<String, Object> readAutostart() {
      return this.oemBatteryModeReader.readAutostart();
   }

   @Override
   public Map<String, Object> readBatteryNoRestrictionsDiagnostics() {
      return this.oemBatteryModeReader.readDiagnostics();
   }

   @Override
   public Intent createBatteryNoRestrictionsIntent() {
      return this.oemBatteryModeReader.createBatteryNoRestrictionsIntent();
   }

   @Override
   public boolean startBatteryNoRestrictionsCapture() {
      boolean started;
      // Any Throwable, errors included, becomes false; the caller learns only whether capture
      // started.
      try {
         this.oemBatteryModeReader.startBatteryNoRestrictionsCapture();
         started = true;
      } catch (Throwable e) {
         started = false;
      }

      return started;
   }

   @Override
   public boolean clearBatteryNoRestrictionsCapture() {
      boolean cleared;
      // Same failure-to-false rule as starting the capture.
      try {
         this.oemBatteryModeReader.clearBatteryNoRestrictionsCapture();
         cleared = true;
      } catch (Throwable e) {
         cleared = false;
      }

      return cleared;
   }

   @Override
   public void clearTrustedBatteryNoRestrictionsResult() {
      // Unlike the capture calls, this and close are not guarded, so a failure in the reader
      // reaches the caller.
      this.oemBatteryModeReader.clearTrustedBatteryNoRestrictionsResult();
   }

   @Override
   public void close() {
      this.oemBatteryModeReader.close();
   }

   /**
    * Runs action and reports whether it finished without throwing.
    */
   private final boolean runSafely(kotlin.jvm.functions.Function0 action) {
      boolean succeeded;
      try {
         action.invoke();
         succeeded = true;
      } catch (Throwable e) {
         succeeded = false;
      }

      return succeeded;
   }
}
