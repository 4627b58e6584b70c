/*
 * Calls handleOemCall directly, without an activity, and reads the reply map. PowerKeeper is faked
 * by a bound service and a content provider answering from mode maps, so tests change a mode
 * between reads to see agreement, conflict or a failing source. Without PowerKeeper, the generic
 * route reads battery optimization and background restriction state. The capture test binds a
 * trusted activity result to a running capture and shows it served from cache until just past five
 * minutes on the fake clock.
 */
package io.e4a.galaxy.device

import android.app.ActivityManager
import android.app.Application
import android.content.ComponentName
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.content.pm.ResolveInfo
import android.net.Uri
import android.os.PowerManager
import com.miui.powerkeeper.PowerKeeperProvider
import com.miui.powerkeeper.PowerKeeperService
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import java.time.Duration
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.fail
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowBuild
import org.robolectric.shadows.ShadowSystemClock

// The reader's package is instrumented so that its System.currentTimeMillis() follows the fake clock.
@RunWith(RobolectricTestRunner::class)
@Config(instrumentedPackages = ["io.e4a.galaxy.device"])
class BatteryReaderTest {
  private val app: Application = RuntimeEnvironment.getApplication()
  private val pkg = app.packageName
  private val host = AndroidPermissionHostImpl(app)
  /**
   * The last two arguments run the block they receive at once and return true; call relies on the
   * reply arriving before handleOemCall returns.
   */
  private val handler = AndroidPermissionChannelHandler({ host }, { null }, { it(); true }, { it(); true })

  @After
  fun tearDown() {
    host.close()
    // The mode maps are reached through the class, not the test instance, so they are emptied to
    // keep one test's modes out of the next.
    PowerKeeperService.modes.clear()
    PowerKeeperProvider.modes.clear()
  }

  private fun call(method: String): Any? {
    var reply: Any? = null
    // An error or notImplemented fails the test at once; no reply leaves null.
    handler.handleOemCall(MethodCall(method, null), object : MethodChannel.Result {
      override fun success(result: Any?) { reply = result }
      override fun error(errorCode: String, errorMessage: String?, errorDetails: Any?) = fail(errorCode)
      override fun notImplemented() = fail(method)
    })
    return reply
  }

  private fun read() = call(AndroidPermissionChannelHandler.READ_BATTERY_METHOD) as Map<*, *>

  private fun Any?.pick(vararg keys: String) = keys.map { (this as Map<*, *>)[it] }

  /**
   * Sets the manufacturer to Xiaomi and installs PowerKeeper; each non-null mode enables one
   * source, the bound service or the provider, and null leaves that source absent.
   */
  private fun powerKeeper(aidlMode: String?, providerMode: String?) {
    ShadowBuild.setManufacturer("Xiaomi")
    val info = ApplicationInfo().apply { packageName = POWER_KEEPER }
    shadowOf(app.packageManager).installPackage(PackageInfo().apply { packageName = POWER_KEEPER; applicationInfo = info })
    if (aidlMode != null) {
      PowerKeeperService.modes[pkg] = aidlMode
      val binder = Robolectric.setupService(PowerKeeperService::class.java).onBind(null)
      // Binding the PowerKeeper component now returns this service's binder.
      shadowOf(app).setComponentNameAndServiceForBindService(ComponentName(POWER_KEEPER, PowerKeeperService::class.java.name), binder)
    }
    if (providerMode != null) {
      PowerKeeperProvider.modes[pkg] = providerMode
      Robolectric.setupContentProvider(PowerKeeperProvider::class.java, PowerKeeperProvider.AUTHORITY)
    }
  }

  @Test
  fun powerKeeperSourcesAgreeOrConflict() {
    powerKeeper("no_restrict", "no_restrict")
    assertEquals(
      listOf("granted", "powerKeeperAidl", "nativePowerKeeperAidl", "no_restrict", "authoritative_sources_reconciled"),
      read().pick("state", "source", "provenance", "detail", "diagnosticCode"),
    )
    // Only the provider changes; the next read sees the conflict and answers unavailable.
    PowerKeeperProvider.modes[pkg] = "restrict_bg"
    assertEquals(listOf("unavailable", "conflicting_authoritative_sources"), read().pick("state", "diagnosticCode"))
  }

  @Test
  fun powerKeeperOneSourceFailing() {
    powerKeeper("miui_auto", null)
    val diagnostics = call(AndroidPermissionChannelHandler.READ_BATTERY_DIAGNOSTICS_METHOD)
    // With no provider, that source shows Failed while the service's miui_auto still answers
    // denied, with no diagnostic code.
    assertEquals(
      listOf("denied", "powerKeeperAidl", null, "POWER_KEEPER", "miui_auto", "Failed"),
      diagnostics.pick("state", "source", "diagnosticCode", "readerRoute", "powerKeeperAidl", "powerKeeperProvider"),
    )
  }

  @Test
  fun powerKeeperProviderAloneAnswersWhenServiceGivesNoBinder() {
    // No binder is registered for the service, so the provider answers alone.
    powerKeeper(null, "no_bg")
    assertEquals(listOf("denied", "powerKeeperProvider", "no_bg"), read().pick("state", "source", "detail"))
  }

  @Test
  fun genericRouteGrantedDeniedAndBackgroundRestricted() {
    val settings = Intent("android.settings.VIEW_ADVANCED_POWER_USAGE_DETAIL", Uri.fromParts("package", pkg, null))
    val screen = ResolveInfo().apply { activityInfo = ActivityInfo().apply { packageName = "com.android.settings"; name = "AppBatteryUsage" } }
    shadowOf(app.packageManager).addResolveInfoForIntent(settings, screen)
    val power = shadowOf(app.getSystemService(PowerManager::class.java))
    // Ignoring optimizations reads as granted, unrestricted; turning it off reads denied,
    // optimized.
    power.setIgnoringBatteryOptimizations(pkg, true)
    assertEquals(listOf("granted", "androidAppBatteryUsage", "unrestricted"), read().pick("state", "source", "detail"))
    power.setIgnoringBatteryOptimizations(pkg, false)
    assertEquals(listOf("denied", "androidAppBatteryUsage", "optimized"), read().pick("state", "source", "detail"))
    // With background restriction on, the denial is attributed to it instead.
    shadowOf(app.getSystemService(ActivityManager::class.java)).setBackgroundRestricted(true)
    assertEquals(listOf("denied", "androidBackgroundRestriction"), read().pick("state", "source"))
  }

  @Test
  fun unavailableRoutes() {
    // No app battery settings screen resolves: the generic route has nothing to read.
    assertEquals(
      listOf("unavailable", "notAvailable", "generic_app_battery_settings_unavailable", "ANDROID_APP_BATTERY_USAGE", "APP_BATTERY_SETTINGS_UNAVAILABLE"),
      call(AndroidPermissionChannelHandler.READ_BATTERY_DIAGNOSTICS_METHOD)
        .pick("state", "availability", "diagnosticCode", "readerRoute", "genericReaderRoute"),
    )
    // A Xiaomi-family device without PowerKeeper has no reader.
    ShadowBuild.setManufacturer("Xiaomi")
    assertEquals(listOf("unavailable", "reader_route_unavailable"), read().pick("state", "diagnosticCode"))
  }

  @Test
  fun activityResultIsBoundToTheCaptureAndRestoredForFiveMinutes() {
    powerKeeper("no_restrict", "restrict_bg")
    // Starts a capture so the next trusted result is bound to it.
    assertEquals(true, call(AndroidPermissionChannelHandler.START_BATTERY_CAPTURE_METHOD))
    // A conflict on return is answered as it is and never recorded.
    assertEquals("conflicting_authoritative_sources", afterResult().pick("diagnosticCode").single())
    // Sources agree again; after clearing, the result falls back to the live service reading.
    PowerKeeperProvider.modes[pkg] = "no_restrict"
    assertEquals(true, call(AndroidPermissionChannelHandler.CLEAR_BATTERY_CAPTURE_METHOD))
    assertEquals("powerKeeperAidl", afterResult().pick("source").single())
    call(AndroidPermissionChannelHandler.START_BATTERY_CAPTURE_METHOD)
    // With a fresh capture and agreeing sources, the result itself becomes the source.
    assertEquals(
      listOf("granted", "activityResult", "requestBoundTrustedSystemActivity"),
      afterResult().pick("state", "source", "provenance"),
    )
    // Both sources now say restrict_bg, yet the read still returns the stored granted result.
    PowerKeeperService.modes[pkg] = "restrict_bg"
    PowerKeeperProvider.modes[pkg] = "restrict_bg"
    assertEquals(listOf("granted", "activityResult", "cachedTrustedResult"), read().pick("state", "source", "provenance"))
    // 300001 ms is just past five minutes, so the cached result expires and the read reports
    // denied from the service.
    ShadowSystemClock.advanceBy(Duration.ofMinutes(5).plusMillis(1))
    assertEquals(listOf("denied", "powerKeeperAidl"), read().pick("state", "source"))
  }

  /**
   * This class shares the instrumented package, so the timestamp follows the same fake clock as
   * the reader.
   */
  private fun afterResult() =
    host.readBatteryNoRestrictionsAfterTrustedActivityResult(
      TrustedBatteryActivityResultEvidence(1, 0, System.currentTimeMillis())
    )

  private companion object {
    // Used both to install the package and to name the service component.
    const val POWER_KEEPER = "com.miui.powerkeeper"
  }
}
