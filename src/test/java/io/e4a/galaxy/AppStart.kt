/*
 * Starts MainActivity under Robolectric, sends each accessibility and OEM channel method through
 * its engine as the Dart side would, and prints every reply without asserting. A fake settings
 * screen is registered first so the battery usage intent resolves. The request method stays
 * pending until the launched screen's result is fed back, so it is sent, the launch is read, and
 * only then awaited.
 */
package io.e4a.galaxy

import android.app.Activity
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ResolveInfo
import android.net.Uri
import io.e4a.galaxy.device.AndroidPermissionChannelHandler.Companion.ACCESSIBILITY_CHANNEL
import io.e4a.galaxy.device.AndroidPermissionChannelHandler.Companion.OEM_CHANNEL
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The README's start: runs MainActivity under Robolectric and plays the Flutter host's part. */
@RunWith(RobolectricTestRunner::class)
class AppStart {
  @Test
  fun start() {
    // setup() brings the activity to resumed, so its engine is attached before any channel call.
    val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
    // The device's settings app, which shows an app's battery usage screen.
    val screen = ResolveInfo().apply {
      activityInfo = ActivityInfo().apply { packageName = "com.android.settings"; name = "AppBatteryUsage" }
    }
    val usage = Uri.fromParts("package", activity.packageName, null)
    @Suppress("DEPRECATION")
    shadowOf(activity.packageManager)
      .addResolveInfoForIntent(Intent("android.settings.VIEW_ADVANCED_POWER_USAGE_DETAIL", usage), screen)
    // If await times out, the reply's kind stays null and prints as "null".
    fun show(channel: String, method: String, arguments: Any? = null) =
      println("$channel $method ${arguments ?: ""} -> ${activity.send(channel, method, arguments).await()}")

    show(ACCESSIBILITY_CHANNEL, "isAccessibilityServiceEnabled")
    show(ACCESSIBILITY_CHANNEL, "openAccessibilitySettings")
    println("settings screen launched: ${shadowOf(activity).nextStartedActivity}")
    show(ACCESSIBILITY_CHANNEL, "unknownMethod")
    show(OEM_CHANNEL, "readAutostart")
    show(OEM_CHANNEL, "readBatteryNoRestrictions")
    show(OEM_CHANNEL, "readBatteryNoRestrictionsDiagnostics")
    show(OEM_CHANNEL, "isSystemPackage", mapOf("packageName" to activity.packageName))
    // A blank package name, to show how it is answered.
    show(OEM_CHANNEL, "isSystemPackage", mapOf("packageName" to " "))
    show(OEM_CHANNEL, "startBatteryNoRestrictionsCapture")
    val request = activity.send(OEM_CHANNEL, "requestBatteryNoRestrictions")
    val launched = shadowOf(activity).nextStartedActivityForResult
    println("settings screen launched: ${launched?.intent}")
    // With no launch, nothing returns a result and the following await waits out its ten seconds.
    if (launched != null) shadowOf(activity).receiveResult(launched.intent, Activity.RESULT_OK, null)
    println("$OEM_CHANNEL requestBatteryNoRestrictions -> ${request.await()}")
    show(OEM_CHANNEL, "clearBatteryNoRestrictionsCapture")
    show(OEM_CHANNEL, "unknownMethod")
  }
}
