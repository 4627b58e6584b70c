/*
 * Wires two method channels on the Flutter engine to one AndroidPermissionChannelHandler, which
 * reaches the host, a single background thread and the main looper only through the lambdas given
 * here. A battery request launches the settings screen for a result and parks the Flutter reply;
 * onActivityResult reads the outcome on the background thread and answers on the main thread.
 * onDestroy closes the host and stops the executor.
 */
package io.e4a.galaxy

import android.content.Intent
import android.os.Handler
import android.os.Looper
import io.e4a.galaxy.device.AndroidPermissionChannelHandler
import io.e4a.galaxy.device.AndroidPermissionHost
import io.e4a.galaxy.device.AndroidPermissionHostImpl
import io.e4a.galaxy.device.TrustedBatteryActivityResultEvidence
import io.flutter.embedding.android.FlutterActivity
import io.flutter.embedding.engine.FlutterEngine
import io.flutter.plugin.common.MethodChannel
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

/** The app's start: registers the permission-diagnostics channels on the Flutter engine. */
class MainActivity : FlutterActivity() {
  /**
   * Null before configureFlutterEngine and after onDestroy; every use here goes through a null
   * check.
   */
  @Volatile private var host: AndroidPermissionHost? = null
  private val background: ExecutorService = Executors.newSingleThreadExecutor()
  private val mainHandler = Handler(Looper.getMainLooper())
  private var pendingBatteryResult: MethodChannel.Result? = null

  override fun configureFlutterEngine(flutterEngine: FlutterEngine) {
    super.configureFlutterEngine(flutterEngine)
    host = AndroidPermissionHostImpl(this)
    // runInBackground reports false instead of throwing when the executor rejects a task, as it
    // does after onDestroy's shutdown.
    val handler =
      AndroidPermissionChannelHandler(
        hostProvider = { host },
        activityProvider = { this },
        runInBackground = { task -> runCatching { background.execute(task) }.isSuccess },
        postResult = { task -> mainHandler.post(task) },
        requestBatteryNoRestrictions = ::requestBatteryNoRestrictions,
      )
    val messenger = flutterEngine.dartExecutor.binaryMessenger
    MethodChannel(messenger, AndroidPermissionChannelHandler.OEM_CHANNEL)
      .setMethodCallHandler(handler::handleOemCall)
    MethodChannel(messenger, AndroidPermissionChannelHandler.ACCESSIBILITY_CHANNEL)
      .setMethodCallHandler(handler::handleAccessibilityCall)
  }

  private fun requestBatteryNoRestrictions(result: MethodChannel.Result) {
    val intent = host?.createBatteryNoRestrictionsIntent()
    if (intent == null) {
      AndroidPermissionChannelHandler.replyActivityUnavailable(result)
      return
    }
    // Only one reply is parked; a second request before the result arrives replaces the stored
    // one.
    pendingBatteryResult = result
    startActivityForResult(intent, BATTERY_REQUEST_CODE)
  }

  @Deprecated("Deprecated in Java")
  override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
    super.onActivityResult(requestCode, resultCode, data)
    val result = pendingBatteryResult
    // Other request codes, or a result with no parked reply, get only the super call.
    if (requestCode != BATTERY_REQUEST_CODE || result == null) return
    pendingBatteryResult = null
    val evidence =
      TrustedBatteryActivityResultEvidence(requestCode, resultCode, System.currentTimeMillis())
    // Captured on the main thread so the background task uses this host even if onDestroy clears
    // the field meanwhile.
    val capturedHost = host
    background.execute {
      val payload =
        capturedHost?.readBatteryNoRestrictionsAfterTrustedActivityResult(evidence).orEmpty()
      // didLaunch is added last, so it overrides any key of that name in the host's payload.
      mainHandler.post { result.success(payload + ("didLaunch" to true)) }
    }
  }

  override fun onDestroy() {
    host?.close()
    host = null
    // shutdown lets an already queued read finish but rejects new tasks.
    background.shutdown()
    super.onDestroy()
  }

  private companion object {
    const val BATTERY_REQUEST_CODE = 7301
  }
}
