package io.e4a.galaxy

import android.os.Looper
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import org.robolectric.Shadows.shadowOf

/** Collects one channel reply, as the Dart side would receive it. */
class Reply : MethodChannel.Result {
  @Volatile var kind: String? = null
  @Volatile var value: Any? = null

  override fun success(result: Any?) {
    value = result
    kind = "success"
  }

  override fun error(errorCode: String, errorMessage: String?, errorDetails: Any?) {
    value = errorCode
    kind = "error"
  }

  override fun notImplemented() {
    kind = "notImplemented"
  }

  @Suppress("UNCHECKED_CAST")
  val payload: Map<String, Any?>
    get() = value as Map<String, Any?>

  override fun toString() = if (kind == "success") "$value" else "$kind"
}

/** Sends a method call to a channel of the started activity's engine, as Dart does. */
fun MainActivity.send(channel: String, method: String, arguments: Any? = null): Reply =
  Reply().also { flutterEngine.dartExecutor.send(channel, MethodCall(method, arguments), it) }

/** Runs the main looper until the reply has come (background reads post their answer to it). */
fun Reply.await(): Reply {
  val deadline = System.currentTimeMillis() + 10_000
  while (kind == null && System.currentTimeMillis() < deadline) {
    shadowOf(Looper.getMainLooper()).idle()
    Thread.sleep(5)
  }
  return this
}
