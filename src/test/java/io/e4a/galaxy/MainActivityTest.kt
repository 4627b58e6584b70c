/*
 * Sends each accessibility and OEM channel method through the engine of a freshly started
 * MainActivity and asserts on the reply. Battery answers depend on whether an app battery usage
 * screen resolves, so tests install one where they need that route. Payload fields are compared as
 * lists picked by key in a fixed order, and the last test destroys the activity to see how the
 * channel answers once torn down.
 */
package io.e4a.galaxy

import android.app.Activity
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.content.pm.ResolveInfo
import android.net.Uri
import android.provider.Settings
import io.e4a.galaxy.device.AndroidPermissionChannelHandler.Companion.ACCESSIBILITY_CHANNEL
import io.e4a.galaxy.device.AndroidPermissionChannelHandler.Companion.OEM_CHANNEL
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** Each channel method, sent through the engine of the started activity. */
@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
  /**
   * Kept as a field so the destroy test can drive the lifecycle past resumed.
   */
  private val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
  private val activity = controller.get()

  /**
   * await idles the main looper for up to ten seconds until a reply arrives.
   */
  private fun oem(method: String, arguments: Any? = null) = activity.send(OEM_CHANNEL, method, arguments).await()

  /**
   * Casts the reply value to a map and reads the keys in the order given; a non-map value makes it
   * throw.
   */
  private fun Reply.pick(vararg keys: String) = keys.map { payload[it] }

  /**
   * Makes the battery usage intent for this package resolve to a settings activity; without it the
   * battery read answers unavailable.
   */
  private fun installBatteryUsageScreen() {
    val usage = Intent(
      "android.settings.VIEW_ADVANCED_POWER_USAGE_DETAIL",
      Uri.fromParts("package", activity.packageName, null),
    )
    val screen = ResolveInfo().apply {
      activityInfo = ActivityInfo().apply { packageName = "com.android.settings"; name = "AppBatteryUsage" }
    }
    @Suppress("DEPRECATION")
    shadowOf(activity.packageManager).addResolveInfoForIntent(usage, screen)
  }

  @Test
  fun accessibilityChannel() {
    val accessibility = { method: String -> activity.send(ACCESSIBILITY_CHANNEL, method).await() }
    assertEquals(false, accessibility("isAccessibilityServiceEnabled").value)
    // Another app's service comes first, so this package's GuardService is found as the second
    // colon-separated entry.
    Settings.Secure.putString(
      activity.contentResolver,
      Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES,
      "other.app/.Service:${activity.packageName}/.GuardService",
    )
    assertEquals(true, accessibility("isAccessibilityServiceEnabled").value)
    assertEquals(true, accessibility("openAccessibilitySettings").value)
    assertEquals(Settings.ACTION_ACCESSIBILITY_SETTINGS, shadowOf(activity).nextStartedActivity.action)
    // Unknown methods answer notImplemented rather than an error.
    assertEquals("notImplemented", accessibility("unknownMethod").kind)
  }

  @Test
  fun readsGoThroughTheBatteryReader() {
    // These run before installBatteryUsageScreen, so the order of calls matters.
    assertEquals(listOf("NO_INFO", "autostart_no_info"), oem("readAutostart").pick("state", "diagnosticCode"))
    assertEquals(listOf("unavailable", "generic_app_battery_settings_unavailable"),
      oem("readBatteryNoRestrictions").pick("state", "diagnosticCode"))
    installBatteryUsageScreen()
    // Battery optimizations are not ignored by default, which reads as denied, detailed optimized.
    assertEquals(listOf("denied", "androidAppBatteryUsage", "optimized"),
      oem("readBatteryNoRestrictions").pick("state", "source", "detail"))
    assertEquals(listOf("ANDROID_APP_BATTERY_USAGE", "READ_APP_BATTERY_USAGE", "denied"),
      oem("readBatteryNoRestrictionsDiagnostics").pick("readerRoute", "genericReaderRoute", "state"))
  }

  @Test
  fun isSystemPackage() {
    val system = PackageInfo().apply {
      packageName = "com.example.system"
      applicationInfo = ApplicationInfo().apply { packageName = "com.example.system"; flags = ApplicationInfo.FLAG_SYSTEM }
    }
    shadowOf(activity.packageManager).installPackage(system)
    // Only the package installed with FLAG_SYSTEM is true; the app itself is false, an unknown
    // package null, and a blank name or non-map argument false.
    assertEquals(true, oem("isSystemPackage", mapOf("packageName" to "com.example.system")).value)
    assertEquals(false, oem("isSystemPackage", mapOf("packageName" to activity.packageName)).value)
    assertEquals(null, oem("isSystemPackage", mapOf("packageName" to "not.installed")).value)
    assertEquals(false, oem("isSystemPackage", mapOf("packageName" to " ")).value)
    assertEquals(false, oem("isSystemPackage", "not a map").value)
  }

  @Test
  fun requestWithoutSettingsScreenAnswersActivityUnavailable() {
    assertEquals(listOf("activity_unavailable", false),
      oem("requestBatteryNoRestrictions").pick("diagnosticCode", "didLaunch"))
    assertEquals(null, shadowOf(activity).nextStartedActivity)
  }

  @Test
  fun captureThenRequestOnTheGenericRouteAnswersTheSampleAndRecordsNothing() {
    installBatteryUsageScreen()
    assertEquals(true, oem("startBatteryNoRestrictionsCapture").value)
    // Sent without awaiting, since the reply only comes after the launched screen's result.
    val request = activity.send(OEM_CHANNEL, "requestBatteryNoRestrictions")
    val launched = shadowOf(activity).nextStartedActivityForResult
    assertEquals("android.settings.VIEW_ADVANCED_POWER_USAGE_DETAIL", launched.intent.action)
    // Still pending while the settings screen is open.
    assertEquals(null, request.kind)
    shadowOf(activity).receiveResult(launched.intent, Activity.RESULT_OK, null)
    assertEquals(listOf("denied", "androidAppBatteryUsage", "heuristic", true),
      request.await().pick("state", "source", "verification", "didLaunch"))
    assertEquals(listOf("androidAppBatteryUsage", "heuristic"),
      oem("readBatteryNoRestrictions").pick("source", "verification"))
    assertEquals(true, oem("clearBatteryNoRestrictionsCapture").value)
    assertEquals("notImplemented", oem("unknownMethod").kind)
  }

  @Test
  fun destroyedActivityAnswersEngineDetached() {
    // Once destroyed, reads answer engine_detached and a capture can no longer start.
    controller.pause().stop().destroy()
    assertEquals("engine_detached", oem("readBatteryNoRestrictions").payload["diagnosticCode"])
    assertEquals(false, oem("startBatteryNoRestrictionsCapture").value)
  }
}
