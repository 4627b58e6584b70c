package diagnostics

import android.util.Log

/** Reports a failure that the caller handles itself, so it is logged and never rethrown. */
object ErrorReporter {
  private const val TAG = "ErrorReporter"

  @JvmStatic
  fun report(error: Throwable) {
    Log.e(TAG, error.message ?: error.javaClass.name, error)
  }
}
