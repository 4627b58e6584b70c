/*
 * Builds the payload describing this app's battery-restriction state. read and readDiagnostics
 * first try a stored trusted result; otherwise readStatus checks whether POWER_KEEPER_PACKAGE is
 * installed, asks its binder service and content provider through the source runner, and lets the
 * classifier choose between those sources, generic Android signals or an unavailable status. After
 * the settings screen returns, readAfterTrustedActivityResult samples repeatedly and may persist
 * the answer in private preferences tied to a random request token. close cancels running queries,
 * stops the thread pool and unbinds the service.
 */
package io.e4a.galaxy.device

import android.app.ActivityManager
import android.app.AppOpsManager
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.content.pm.ApplicationInfo
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.CancellationSignal
import android.os.IBinder
import android.os.Parcel
import android.os.PowerManager
import android.os.Process
import android.provider.Settings
import app.security.scan.PackageScanTask
import diagnostics.ErrorReporter
import io.e4a.galaxy.device.AndroidOemBatteryModeClassifier.GenericReaderRoute
import io.e4a.galaxy.device.AndroidOemBatteryModeClassifier.PowerKeeperResultSelection
import io.e4a.galaxy.device.AndroidOemBatteryModeClassifier.ReaderRoute
import io.e4a.galaxy.device.BatteryNoRestrictionsStatus.Availability
import io.e4a.galaxy.device.BatteryNoRestrictionsStatus.Provenance
import io.e4a.galaxy.device.BatteryNoRestrictionsStatus.Source
import io.e4a.galaxy.device.BatteryNoRestrictionsStatus.State
import io.e4a.galaxy.device.BatteryNoRestrictionsStatus.Verification
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CountDownLatch
import java.util.concurrent.Executors

/**
 * Reads whether this app may run in the background with no battery restrictions. The route comes
 * from AndroidOemBatteryModeClassifier, and every source it asks is bounded in time.
 */
class AndroidOemBatteryModeReader(private val context: Context) {
  private val packageName = context.packageName
  private val classifier = AndroidOemBatteryModeClassifier.INSTANCE
  /**
   * Daemon threads cannot keep the process alive; a cached pool starts new threads as needed, so
   * one blocked call does not stall later ones.
   */
  private val executor = Executors.newCachedThreadPool { task ->
    Thread(task, "AndroidPermission-BatteryReader").apply { isDaemon = true }
  }
  /**
   * Every boundedRunner call here passes null as its first argument, and the callers treat a null
   * answer as unknown.
   */
  private val sourceRunner = BatterySourceOperationRunner(BatterySourceCircuitBreaker())
  private val boundedRunner = BatteryBoundedOperationRunner(executor, BOUNDED_TIMEOUT_MILLIS)
  private val preferences = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE)
  /**
   * Signals of provider queries in flight, added and removed by readCancellable so close can
   * cancel them; a concurrent set because queries run on pool threads.
   */
  private val activeSignals = ConcurrentHashMap.newKeySet<CancellationSignal>()
  /**
   * Bound lazily by powerKeeperBinder and reused afterwards; read and written only under
   * synchronized(this), as in close.
   */
  private var connection: PowerKeeperConnection? = null

  // The pending request: its token and when it was recorded.
  @Volatile private var pendingCapture: Pair<String, Long>? = null

  /**
   * Null means unknown; true covers preinstalled and updated system apps alike.
   */
  fun isSystemPackage(packageName: String): Boolean? =
    boundedRunner.run<Boolean?>(null) {
      val flags = context.packageManager.getApplicationInfo(packageName, 0).flags
      flags and (ApplicationInfo.FLAG_SYSTEM or ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) != 0
    }

  /**
   * A result the validator restores wins over a fresh read, so it is answered until the validator
   * stops accepting it or clearTrustedBatteryNoRestrictionsResult deletes it.
   */
  fun read(): Map<String, Any?> = (restoreTrustedResult() ?: readStatus()).toPayload()

  fun readDiagnostics(): Map<String, Any?> {
    val diagnostics = linkedMapOf<String, Any?>()
    // Only readStatus fills the map, so it stays empty when a restored result is returned.
    return (restoreTrustedResult() ?: readStatus(diagnostics)).toPayload(diagnostics)
  }

  fun readAutostart(): Map<String, Any?> =
    AndroidAutostartReader.INSTANCE.read {
      // Outside the device family the block answers null; inside it, checkOpNoThrow is called
      // through reflection because the overload taking an int op code is hidden from the SDK.
      if (!isXiaomiFamilyDevice()) {
        null
      } else {
        AppOpsManager::class.java
          .getMethod("checkOpNoThrow", Int::class.javaPrimitiveType, Int::class.javaPrimitiveType, String::class.java)
          .invoke(context.getSystemService(AppOpsManager::class.java), OP_MIUI_AUTOSTART, Process.myUid(), packageName)
      }
    }

  /**
   * Null when nothing handles the settings action for this package, so callers can tell the screen
   * is missing before launching it.
   */
  fun createBatteryNoRestrictionsIntent(): Intent? =
    Intent(ACTION_APP_BATTERY_USAGE, Uri.fromParts("package", packageName, null))
      .takeIf { it.resolveActivity(context.packageManager) != null }

  fun startBatteryNoRestrictionsCapture() {
    // readAfterTrustedActivityResult trusts a result only when this recording time is not later
    // than the activity's return.
    pendingCapture = UUID.randomUUID().toString() to System.currentTimeMillis()
  }

  fun clearBatteryNoRestrictionsCapture() {
    pendingCapture = null
  }

  fun clearTrustedBatteryNoRestrictionsResult() {
    // Clears every key of the private preferences file, which holds only the stored trusted
    // result.
    preferences.edit().clear().apply()
  }

  /**
   * Samples again at the retry policy's offsets from the return. A conclusive final sample for a
   * request recorded before the return is recorded as the activity's trusted result when it is
   * authoritative exact (a canonical PowerKeeper mode); otherwise the sample is answered as it is.
   */
  fun readAfterTrustedActivityResult(evidence: TrustedBatteryActivityResultEvidence): Map<String, Any?> {
    // Read once so a capture started or cleared during sampling cannot change this call's
    // decision.
    val capture = pendingCapture
    // The first sample is taken at once; each further one follows a delay from the retry policy,
    // and the loop ends when the policy returns null.
    val samples = mutableListOf(readStatus().toPayload())
    var index = 0
    while (true) {
      val elapsed = System.currentTimeMillis() - evidence.returnedAtMillis
      // The policy gets the attempt index and the time already elapsed since the return;
      // Thread.sleep blocks the caller, so this must run off the main thread.
      Thread.sleep(BatteryPostReturnRetryPolicy.nextDelayMillis(index++, elapsed) ?: break)
      samples += readStatus().toPayload()
    }
    val latch = BatteryAuthoritativeConflictLatch()
    // selectFinalSample may mark the latch as conflicted, and a conflicted latch sends back the
    // sample without storing anything.
    val sample = BatteryPostReturnRetryPolicy.selectFinalSample(samples, latch)
    val state = State.entries.firstOrNull { it.value == sample["state"] }
    // The sample is answered unchanged when there is no capture, when the capture was recorded
    // after the return and so cannot belong to this launch, on a conflict, or when the state is
    // unreadable. Example: a capture at 1000 ms with a return at 900 ms is not trusted.
    if (capture == null || capture.second > evidence.returnedAtMillis || latch.isConflicted ||
      state == null || state == State.UNAVAILABLE
    ) {
      return sample
    }
    val status = BatteryNoRestrictionsStatus(
      state, Source.ACTIVITY_RESULT, Availability.AVAILABLE, Verification.AUTHORITATIVE,
      Provenance.REQUEST_BOUND_TRUSTED_SYSTEM_ACTIVITY, sample["detail"] as String,
      System.currentTimeMillis(),
    )
    if (!status.isAuthoritativeExact) return sample
    // These keys are exactly what restoreTrustedResult reads back for the validator, so a new
    // field has to be added in both places; apply saves asynchronously.
    preferences.edit()
      .putString(KEY_PACKAGE, packageName)
      .putString(KEY_STATE, state.value)
      .putString(KEY_SOURCE, status.source.value)
      .putString(KEY_MODE, status.detail)
      .putString(KEY_TOKEN, capture.first)
      .putLong(KEY_RECORDED_AT, status.observedAt!!)
      .apply()
    return status.toPayload()
  }

  fun close() {
    // Cancels running provider queries first, then shutdownNow interrupts remaining pool tasks and
    // drops queued ones.
    activeSignals.forEach { it.cancel() }
    executor.shutdownNow()
    // Same lock as powerKeeperBinder, so clearing the connection cannot interleave with a bind in
    // progress.
    synchronized(this) {
      // unbindService throws for a connection that is not bound, which runCatching absorbs.
      connection?.let { runCatching { context.unbindService(it) } }
      connection = null
    }
  }

  /**
   * Hands every stored value, this app's package name and the current time to the validator, whose
   * null answer means no trusted result applies; a missing recordedAt is passed as 0.
   */
  private fun restoreTrustedResult(): BatteryNoRestrictionsStatus? =
    OemBatteryModeTrustedResultValidator.INSTANCE.restore(
      packageName,
      preferences.getString(KEY_PACKAGE, null),
      preferences.getString(KEY_STATE, null),
      preferences.getString(KEY_SOURCE, null),
      preferences.getString(KEY_MODE, null),
      preferences.getString(KEY_TOKEN, null),
      preferences.getLong(KEY_RECORDED_AT, 0L),
      System.currentTimeMillis(),
    )

  /**
   * The default map lets read() share this path without keeping diagnostics. Any exception while
   * probing is reported and turned into an unavailable status with code reader_failed, so callers
   * never see it thrown.
   */
  private fun readStatus(diagnostics: MutableMap<String, Any?> = linkedMapOf()): BatteryNoRestrictionsStatus =
    try {
      val xiaomi = isXiaomiFamilyDevice()
      // Three outcomes: true when installed, false only on NameNotFoundException, null when the
      // bounded call gives no answer.
      val present = boundedRunner.run<Boolean?>(null) {
        try {
          context.packageManager.getPackageInfo(POWER_KEEPER_PACKAGE, 0)
          true
        } catch (_: PackageManager.NameNotFoundException) {
          false
        }
      }
      var aidl: BatterySourceOperationOutcome<String?>? = null
      var provider: BatterySourceOperationOutcome<String?>? = null
      // Example: present false goes straight to the absent-package route with no source calls;
      // present null asks neither source, so both stay null and count as unknown in the capability
      // check; only present true queries the service and the provider.
      val route =
        if (present == false) {
          classifier.selectReaderRouteWhenPowerKeeperIsAbsent(xiaomi)
        } else {
          if (present == true) {
            aidl = readPowerKeeperServiceMode()
            provider = readPowerKeeperProviderMode()
          }
          classifier.selectReaderRoute(
            classifier.hasPowerKeeperReadCapability(present, readable(aidl), readable(provider))
          )
        }
      // Written before the chosen route builds its status, so these entries survive even if that
      // step throws into the catch below.
      diagnostics["xiaomiFamilyDevice"] = xiaomi
      diagnostics["powerKeeperPresent"] = present
      diagnostics["powerKeeperAidl"] = describe(aidl)
      diagnostics["powerKeeperProvider"] = describe(provider)
      diagnostics["readerRoute"] = route.name
      when (route) {
        ReaderRoute.POWER_KEEPER -> powerKeeperStatus(aidl, provider)
        ReaderRoute.ANDROID_APP_BATTERY_USAGE -> genericStatus(diagnostics)
        // Separates an installed but unreadable package from a route that was unavailable for
        // other reasons.
        ReaderRoute.UNAVAILABLE ->
          unavailable(if (present == true) "powerkeeper_unreadable" else "reader_route_unavailable")
      }
    } catch (e: Exception) {
      ErrorReporter.report(e)
      unavailable("reader_failed")
    }

  private fun powerKeeperStatus(
    aidl: BatterySourceOperationOutcome<String?>?,
    provider: BatterySourceOperationOutcome<String?>?,
  ): BatteryNoRestrictionsStatus {
    // Sources that did not succeed contribute a null mode here.
    val aidlMode = (aidl as? BatterySourceOperationOutcome.Success)?.value
    val providerMode = (provider as? BatterySourceOperationOutcome.Success)?.value
    val aidlState = classifyPowerKeeperMode(aidlMode)
    val providerState = classifyPowerKeeperMode(providerMode)
    return when (classifier.selectPowerKeeperResult(aidlState, providerState)) {
      // A conflict still counts as AVAILABLE: the sources answered, but disagreed.
      PowerKeeperResultSelection.CONFLICT ->
        unavailable(
          BatteryNoRestrictionsStatus.DIAGNOSTIC_CONFLICTING_AUTHORITATIVE_SOURCES,
          Availability.AVAILABLE,
        )
      // Carries the reconciled diagnostic only when the provider reached the same state as the
      // AIDL source.
      PowerKeeperResultSelection.AIDL ->
        BatteryNoRestrictionsStatus(
          stateOf(aidlState), Source.POWERKEEPER_AIDL, Availability.AVAILABLE,
          Verification.AUTHORITATIVE, Provenance.NATIVE_POWERKEEPER_AIDL, aidlMode!!,
          System.currentTimeMillis(),
          BatteryNoRestrictionsStatus.DIAGNOSTIC_AUTHORITATIVE_SOURCES_RECONCILED
            .takeIf { aidlState == providerState },
        )
      PowerKeeperResultSelection.PROVIDER ->
        BatteryNoRestrictionsStatus(
          stateOf(providerState), Source.POWERKEEPER_PROVIDER, Availability.AVAILABLE,
          Verification.AUTHORITATIVE, Provenance.NATIVE_POWERKEEPER_PROVIDER, providerMode!!,
          System.currentTimeMillis(),
        )
      PowerKeeperResultSelection.UNAVAILABLE -> unavailable("powerkeeper_mode_unknown", Availability.AVAILABLE)
    }
  }

  private fun genericStatus(diagnostics: MutableMap<String, Any?>): BatteryNoRestrictionsStatus {
    // An explicit background restriction decides the answer as DENIED before any other signal is
    // read.
    val restricted = boundedRunner.run<Boolean?>(null) {
      context.getSystemService(ActivityManager::class.java)!!.isBackgroundRestricted
    }
    diagnostics["backgroundRestricted"] = restricted
    if (restricted == true) {
      return BatteryNoRestrictionsStatus(
        State.DENIED, Source.ANDROID_BACKGROUND_RESTRICTION, Availability.AVAILABLE,
        Verification.AUTHORITATIVE, Provenance.PUBLIC_ANDROID_BACKGROUND_RESTRICTION,
        "background_restricted", System.currentTimeMillis(),
      )
    }
    val settingsAvailable = boundedRunner.run<Boolean?>(null) { createBatteryNoRestrictionsIntent() != null }
    // Null only when MANUFACTURER is null; otherwise compared ignoring case and surrounding
    // spaces.
    val samsungPolicyUnreadable = Build.MANUFACTURER?.trim()?.equals("samsung", ignoreCase = true)
    // The last flag tells the classifier whether the device runs API 31 (S) or later.
    val genericRoute = classifier.selectGenericReaderRoute(
      settingsAvailable, samsungPolicyUnreadable, Build.VERSION.SDK_INT >= Build.VERSION_CODES.S,
    )
    diagnostics["genericReaderRoute"] = genericRoute.name
    if (genericRoute != GenericReaderRoute.READ_APP_BATTERY_USAGE) {
      // Maps the three-valued settingsAvailable onto Availability; the code is "generic_" followed
      // by the lowercased route name.
      val availability = when (settingsAvailable) {
        true -> Availability.AVAILABLE
        false -> Availability.NOT_AVAILABLE
        null -> Availability.UNKNOWN
      }
      return unavailable("generic_" + genericRoute.name.lowercase(), availability)
    }
    // unsafeCheckOpNoThrow takes the op as a string and reports a denied op as a mode instead of
    // throwing.
    val appOpMode = boundedRunner.run<Int?>(null) {
      context.getSystemService(AppOpsManager::class.java)!!
        .unsafeCheckOpNoThrow(OP_RUN_ANY_IN_BACKGROUND, Process.myUid(), packageName)
    }
    val unrestricted = boundedRunner.run<Boolean?>(null) {
      context.getSystemService(PowerManager::class.java)!!.isIgnoringBatteryOptimizations(packageName)
    }
    diagnostics["appOpMode"] = appOpMode
    diagnostics["ignoringBatteryOptimizations"] = unrestricted
    // A non-null result is one of State's values as a string; null ends the read as
    // generic_state_unknown.
    val state = classifier.classifyGenericState(appOpMode, unrestricted)
      ?: return unavailable("generic_state_unknown", Availability.AVAILABLE)
    // The three choices of the app battery usage screen.
    val detail = when {
      state == State.GRANTED.value -> "unrestricted"
      // A non-granted state counts as restricted only for MODE_IGNORED; any other mode, including
      // null, is reported as optimized.
      appOpMode == AppOpsManager.MODE_IGNORED -> "restricted"
      else -> "optimized"
    }
    // Marked HEURISTIC, unlike the AUTHORITATIVE statuses built from the background restriction or
    // the POWER_KEEPER_PACKAGE sources.
    return BatteryNoRestrictionsStatus(
      stateOf(state), Source.ANDROID_APP_BATTERY_USAGE, Availability.AVAILABLE,
      Verification.HEURISTIC, Provenance.GENERIC_ANDROID_SIGNALS, detail, System.currentTimeMillis(),
    )
  }

  /**
   * Binds if needed, sends this app's package name as the only argument of one transaction and
   * reads a string reply; both IllegalStateExceptions and any RemoteException leave the block for
   * sourceRunner to handle.
   */
  private fun readPowerKeeperServiceMode(): BatterySourceOperationOutcome<String?> =
    sourceRunner.run(SOURCE_POWER_KEEPER_AIDL, executor, SOURCE_TIMEOUT_MILLIS) {
      val binder = powerKeeperBinder() ?: throw IllegalStateException("powerkeeper_service_unbound")
      val data = Parcel.obtain()
      val reply = Parcel.obtain()
      // Both parcels go back to the pool even when the transaction is refused or throws.
      try {
        data.writeString(packageName)
        // Flag 0 makes a two-way call that waits for the reply; a false return becomes an
        // exception.
        check(binder.transact(TRANSACTION_GET_MODE, data, reply, 0)) { "powerkeeper_transaction_refused" }
        reply.readString()
      } finally {
        data.recycle()
        reply.recycle()
      }
    }

  // The query runs as PackageScanTask kind 3, which is readCancellable; a timeout cancels it.
  private fun readPowerKeeperProviderMode(): BatterySourceOperationOutcome<String?> {
    // A fresh signal per read, shared by the timeout callback, the query and readCancellable's
    // registry, so any of them stops the same query.
    val signal = CancellationSignal()
    return sourceRunner.run(SOURCE_POWER_KEEPER_PROVIDER, executor, SOURCE_TIMEOUT_MILLIS, { signal.cancel() }) {
      // The task returns Any?, hence the cast; null means the provider had no row for this
      // package.
      PackageScanTask({ queryPowerKeeperProvider(signal) }, this, signal, 3).invoke() as String?
    }
  }

  private fun queryPowerKeeperProvider(signal: CancellationSignal): String? {
    // The package name is the only selection argument and the selection string is null; a null
    // cursor becomes an exception, and use closes the cursor on every path.
    val cursor = context.contentResolver.query(
      POWER_KEEPER_MODE_URI, arrayOf(COLUMN_MODE), null, arrayOf(packageName), null, signal,
    ) ?: throw IllegalStateException("powerkeeper_provider_unavailable")
    return cursor.use { if (it.moveToFirst()) it.getString(0) else null }
  }

  private fun powerKeeperBinder(): IBinder? {
    // The lock covers only lookup and bind, never the wait below, so close can take it while
    // another thread waits on the latch.
    val current = synchronized(this) {
      connection ?: PowerKeeperConnection().also {
        val intent = Intent(POWER_KEEPER_SERVICE_ACTION).setPackage(POWER_KEEPER_PACKAGE)
        // This bindService overload delivers callbacks on the pool; a failed bind returns null
        // without caching the connection.
        if (!context.bindService(intent, Context.BIND_AUTO_CREATE, executor, it)) return null
        connection = it
      }
    }
    // The source runner's timeout bounds this wait.
    current.connected.await()
    // Null after a disconnect, since onServiceDisconnected clears the binder while the latch stays
    // open.
    return current.binder
  }

  private class PowerKeeperConnection : ServiceConnection {
    /**
     * Counts down on the first connection only; a reconnect updates binder but the latch is
     * already open.
     */
    val connected = CountDownLatch(1)
    @Volatile var binder: IBinder? = null

    override fun onServiceConnected(name: ComponentName?, service: IBinder?) {
      binder = service
      connected.countDown()
    }

    override fun onServiceDisconnected(name: ComponentName?) {
      binder = null
    }
  }

  /**
   * Build strings plus two system properties; a property that cannot be read is passed as null.
   */
  private fun isXiaomiFamilyDevice(): Boolean =
    classifier.isXiaomiFamilyDevice(
      Build.MANUFACTURER, Build.BRAND, systemProperty("ro.miui.ui.version.name"),
      systemProperty("ro.miui.ui.version.code"),
    )

  private fun systemProperty(key: String): String? =
    runCatching {
      // SystemProperties is hidden from the SDK, so it is reached through reflection; any failure
      // yields null.
      Class.forName("android.os.SystemProperties").getMethod("get", String::class.java).invoke(null, key) as String?
    }.getOrNull()

  // A source that answered is readable, one that failed is not; a timeout or open circuit is unknown.
  private fun readable(outcome: BatterySourceOperationOutcome<String?>?): Boolean? =
    when (outcome) {
      is BatterySourceOperationOutcome.Success -> true
      BatterySourceOperationOutcome.Failed, BatterySourceOperationOutcome.Rejected -> false
      else -> null
    }

  /**
   * For diagnostics: the read mode on success, otherwise the outcome's class name, or null when
   * the source was never asked.
   */
  private fun describe(outcome: BatterySourceOperationOutcome<String?>?): Any? =
    if (outcome is BatterySourceOperationOutcome.Success) outcome.value else outcome?.javaClass?.simpleName

  /**
   * MODE_NO_RESTRICT is passed apart from the other canonical modes; a null classification becomes
   * UNAVAILABLE's value.
   */
  private fun classifyPowerKeeperMode(mode: String?): String =
    classifier.classifyPowerKeeperState(
      mode,
      BatteryNoRestrictionsStatus.MODE_NO_RESTRICT,
      BatteryNoRestrictionsStatus.CANONICAL_MODES - BatteryNoRestrictionsStatus.MODE_NO_RESTRICT,
    ) ?: State.UNAVAILABLE.value

  /**
   * Throws NoSuchElementException for a value no State has, so callers pass only values taken from
   * State.
   */
  private fun stateOf(value: String): State = State.entries.first { it.value == value }

  /**
   * The code doubles as the diagnostic code; availability defaults to UNKNOWN.
   */
  private fun unavailable(code: String, availability: Availability = Availability.UNKNOWN) =
    BatteryNoRestrictionsStatus.unavailable(code, availability, diagnosticCode = code)

  companion object {
    private const val PREFERENCES = "battery_no_restrictions_trusted_result"
    private const val KEY_PACKAGE = "packageName"
    private const val KEY_STATE = "state"
    private const val KEY_SOURCE = "source"
    private const val KEY_MODE = "mode"
    private const val KEY_TOKEN = "requestToken"
    private const val KEY_RECORDED_AT = "recordedAt"
    // Limit in ms for each single system call run through boundedRunner.
    private const val BOUNDED_TIMEOUT_MILLIS = 1_000L
    // Limit in ms for each source read, including binding to the service.
    private const val SOURCE_TIMEOUT_MILLIS = 1_500L
    private const val SOURCE_POWER_KEEPER_AIDL = "powerKeeperAidl"
    private const val SOURCE_POWER_KEEPER_PROVIDER = "powerKeeperProvider"
    private const val ACTION_APP_BATTERY_USAGE = "android.settings.VIEW_ADVANCED_POWER_USAGE_DETAIL"
    private const val OP_RUN_ANY_IN_BACKGROUND = "android:run_any_in_background"
    private const val OP_MIUI_AUTOSTART = 10008
    private const val POWER_KEEPER_PACKAGE = "com.miui.powerkeeper"
    private const val POWER_KEEPER_SERVICE_ACTION = "com.miui.powerkeeper.BATTERY_MODE"
    private const val TRANSACTION_GET_MODE = IBinder.FIRST_CALL_TRANSACTION
    private const val COLUMN_MODE = "mode"
    private val POWER_KEEPER_MODE_URI = Uri.parse("content://com.miui.powerkeeper.battery_mode/mode")

    /** True when the enabled-accessibility-services setting names a service of this package. */
    fun isAccessibilityServiceEnabled(context: Context): Boolean =
      Settings.Secure.getString(context.contentResolver, Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES)
        ?.split(':')
        ?.any { ComponentName.unflattenFromString(it.trim())?.packageName == context.packageName } == true

    /** PackageScanTask kind 3: runs the query unless cancelled; close() cancels it while it runs. */
    @JvmStatic
    fun readCancellable(query: () -> Any?, reader: AndroidOemBatteryModeReader, signal: CancellationSignal): Any? {
      // Registered for the whole query so close can cancel it; throwIfCanceled stops a query whose
      // signal was already cancelled, for example by a timeout that fired while the task was still
      // queued.
      reader.activeSignals += signal
      try {
        signal.throwIfCanceled()
        return query.invoke()
      } finally {
        // Removed in finally so finished or failed queries are not cancelled later.
        reader.activeSignals -= signal
      }
    }
  }
}
