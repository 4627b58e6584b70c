/*
 * Routes Flutter method-channel calls for an accessibility channel and an OEM battery/autostart
 * diagnostics channel to an AndroidPermissionHost and an Activity, both looked up through provider
 * lambdas each time they are needed. Accessibility calls and the capture, system-package and
 * request calls answer on the calling thread. The three OEM read calls run through runInBackground
 * and hand their map payload back through postResult. Every reply from that path goes through one
 * BatteryNoRestrictionsTerminalGate, and only a call its tryFinish accepts reaches result.success.
 * A missing or replaced host, a throwing read, or a refused runner or poster produces an
 * "unavailable" status payload with a diagnostic code rather than a channel error.
 */
package io.e4a.galaxy.device

import android.app.Activity
import android.content.Intent
import android.provider.Settings
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel

/**
 * runInBackground and postResult return whether they accepted the work; false makes
 * readInBackground answer at once with a fallback payload. requestBatteryNoRestrictions defaults
 * to replying "activity_unavailable".
 */
internal class AndroidPermissionChannelHandler(
  private val hostProvider: () -> AndroidPermissionHost?,
  private val activityProvider: () -> Activity?,
  private val runInBackground: (() -> Unit) -> Boolean,
  private val postResult: (() -> Unit) -> Boolean,
  private val requestBatteryNoRestrictions: (MethodChannel.Result) -> Unit = { result ->
    replyActivityUnavailable(result)
  },
) {
  // A missing host and an exception from the host both reach Dart as null, not as an error.
  fun handleAccessibilityCall(call: MethodCall, result: MethodChannel.Result) =
    when (call.method) {
      READ_ACCESSIBILITY_METHOD ->
        result.success(runCatching { hostProvider()?.isAccessibilityServiceEnabled() }.getOrNull())

      OPEN_ACCESSIBILITY_SETTINGS_METHOD -> result.success(openAccessibilitySettings())

      else -> result.notImplemented()
    }

  fun handleOemCall(call: MethodCall, result: MethodChannel.Result) {
    when (call.method) {
      // The read lambdas run with the captured host as receiver, so each fetch helper is passed
      // that host as `this`.
      READ_AUTOSTART_METHOD -> readInBackground(result) { fetchAutostart(this) }
      READ_BATTERY_METHOD -> readInBackground(result) { fetchBatteryNoRestrictions(this) }
      READ_BATTERY_DIAGNOSTICS_METHOD ->
        readInBackground(result) { fetchBatteryDiagnostics(this) }
      // With no host attached, the capture calls report false.
      START_BATTERY_CAPTURE_METHOD ->
        result.success(hostProvider()?.startBatteryNoRestrictionsCapture() ?: false)
      CLEAR_BATTERY_CAPTURE_METHOD ->
        result.success(hostProvider()?.clearBatteryNoRestrictionsCapture() ?: false)
      IS_SYSTEM_PACKAGE_METHOD -> result.success(readSystemPackage(call))
      REQUEST_BATTERY_METHOD -> requestBatteryNoRestrictions(result)
      else -> result.notImplemented()
    }
  }

  private fun openAccessibilitySettings(): Boolean {
    // Without an activity nothing is launched; any exception from startActivity is also turned
    // into false.
    val activity = activityProvider() ?: return false
    return runCatching {
      activity.startActivity(Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS))
      true
    }.getOrDefault(false)
  }

  private fun readInBackground(
    result: MethodChannel.Result,
    read: AndroidPermissionHost.() -> Map<String, Any?>,
  ) {
    // A new gate is created for each call, so replies from separate calls never block one another.
    val finish = BatteryNoRestrictionsTerminalGate()
    val finishResult = { payload: Map<String, Any?> ->
      if (finish.tryFinish()) {
        result.success(payload)
      }
    }
    // The host is captured once. The later `!=` checks compare the current host with it, so a
    // detached (null) or different host is caught at each step.
    val capturedHost = hostProvider()
    if (capturedHost == null) {
      finishResult(unavailableBatteryModePayload("engine_detached"))
      return
    }
    // Runs off the calling thread. If the host changed before the read starts, the read is
    // skipped. A throwing read becomes "native_exception".
    val submitted = runInBackground {
      val payload =
        if (hostProvider() != capturedHost) unavailableBatteryModePayload("engine_detached")
        else runCatching { capturedHost.read() }
          .getOrElse { unavailableBatteryModePayload("native_exception") }
      val posted =
        postResult {
          finishResult(
            if (hostProvider() != capturedHost) {
              unavailableBatteryModePayload("engine_detached")
            } else {
              payload
            }
          )
        }
      // If postResult refuses the task, the fallback is finished from the background thread
      // itself.
      if (!posted) finishResult(unavailableBatteryModePayload("engine_detached"))
    }
    if (!submitted) {
      // If submission is refused, the code reflects the host state at this moment.
      val diagnosticCode =
        if (hostProvider() == null) "engine_detached" else "reader_unavailable"
      finishResult(unavailableBatteryModePayload(diagnosticCode))
    }
  }

  private fun readSystemPackage(call: MethodCall): Boolean? {
    // A non-String argument, which makes the lookup throw, is treated like a missing one.
    val packageName = runCatching { call.argument<String>(PACKAGE_NAME_ARGUMENT) }.getOrNull()
    // Missing or blank names give false. A missing or throwing host gives null, so Dart can tell a
    // bad argument apart from an unknown answer.
    return if (packageName == null || packageName.isBlank()) {
      false
    } else {
      runCatching { hostProvider()?.isSystemPackage(packageName) }.getOrNull()
    }
  }

  // The diagnostic code is also used as the detail text.
  private fun unavailableBatteryModePayload(diagnosticCode: String): Map<String, Any?> =
    BatteryNoRestrictionsStatus.unavailable(
      diagnosticCode,
      diagnosticCode = diagnosticCode,
    ).toPayload()

  companion object {
    const val OEM_CHANNEL = "io.e4a.galaxy/oem_permission_diagnostics"
    const val READ_AUTOSTART_METHOD = "readAutostart"
    const val READ_BATTERY_METHOD = "readBatteryNoRestrictions"
    const val READ_BATTERY_DIAGNOSTICS_METHOD = "readBatteryNoRestrictionsDiagnostics"
    const val START_BATTERY_CAPTURE_METHOD = "startBatteryNoRestrictionsCapture"
    const val CLEAR_BATTERY_CAPTURE_METHOD = "clearBatteryNoRestrictionsCapture"
    const val IS_SYSTEM_PACKAGE_METHOD = "isSystemPackage"
    const val PACKAGE_NAME_ARGUMENT = "packageName"
    const val REQUEST_BATTERY_METHOD = "requestBatteryNoRestrictions"

    const val ACCESSIBILITY_CHANNEL = "io.e4a.galaxy/accessibility_permission"
    const val READ_ACCESSIBILITY_METHOD = "isAccessibilityServiceEnabled"
    const val OPEN_ACCESSIBILITY_SETTINGS_METHOD = "openAccessibilitySettings"

    /** Answers the request with no activity to launch; returns the payload it sent. */
    @JvmStatic
    fun replyActivityUnavailable(result: MethodChannel.Result): Map<String, Any?> =
      BatteryNoRestrictionsStatus.unavailable(
        "activity_unavailable",
        diagnosticCode = "activity_unavailable"
      ).toPayload(didLaunch = false).also { result.success(it) }

    @JvmStatic
    fun fetchAutostart(host: AndroidPermissionHost): Map<String, Any?> = host.readAutostart()

    @JvmStatic
    fun fetchBatteryNoRestrictions(host: AndroidPermissionHost): Map<String, Any?> =
      host.readBatteryNoRestrictions()

    @JvmStatic
    fun fetchBatteryDiagnostics(host: AndroidPermissionHost): Map<String, Any?> =
      host.readBatteryNoRestrictionsDiagnostics()

  }
}
