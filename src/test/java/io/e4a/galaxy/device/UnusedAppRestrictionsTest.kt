/*
 * Pins down how UnusedAppRestrictionsStatusResolver.resolve merges an AndroidX status with an
 * app-ops read and a system-exemption read, and how AndroidUnusedAppRestrictionsTimeoutScheduler
 * posts and cancels delayed callbacks. In every expected status the third field is the app-ops
 * read's number, 1 or 3, and the reasons survive only when the system exemption decides. The timer
 * tests advance Robolectric's main looper by hand with idleFor.
 */
package io.e4a.galaxy.device

import android.os.Handler
import android.os.HandlerThread
import android.os.Looper
import io.e4a.galaxy.device.UnusedAppRestrictionsManager.Source
import io.e4a.galaxy.device.UnusedAppRestrictionsManager.State
import io.e4a.galaxy.device.UnusedAppRestrictionsManager.Status
import io.e4a.galaxy.device.UnusedAppRestrictionsStatusResolver.resolve
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class UnusedAppRestrictionsTest {
  private val reasons = listOf(UnusedAppRestrictionsSystemExemptionReason.SYSTEM_APP)
  private val exempt = UnusedAppRestrictionsSystemExemptionRead(UnusedAppRestrictionsSystemExemption.EXEMPT, reasons)
  private val notExempt = UnusedAppRestrictionsSystemExemptionRead(UnusedAppRestrictionsSystemExemption.NOT_EXEMPT, reasons)
  private val userExempt = UnusedAppRestrictionsAppOpsRead(1, UnusedAppRestrictionsUserExemption.USER_EXEMPT)
  private val userNotExempt = UnusedAppRestrictionsAppOpsRead(3, UnusedAppRestrictionsUserExemption.NOT_EXEMPT)

  /**
   * Every input claims APPOPS and a null third field, so neither is copied into any expected
   * result.
   */
  private fun status(state: State) = Status(state, Source.APPOPS, null, reasons)

  @Test
  fun unsupportedAndCheckedErrorsAreNeverCorrected() {
    assertEquals(
      Status(State.FEATURE_NOT_AVAILABLE, Source.ANDROIDX, 1, emptyList()),
      resolve(status(State.FEATURE_NOT_AVAILABLE), userExempt, exempt, checkError = false),
    )
    // With the default checkError, ERROR stays even with both exemptions present; the test below
    // corrects it only when checkError is false.
    assertEquals(
      Status(State.ERROR, Source.ANDROIDX, 1, emptyList()),
      resolve(status(State.ERROR), userExempt, exempt),
    )
  }

  @Test
  fun systemExemptionOutranksAndroidxAndKeepsReasons() {
    for (state in listOf(State.RESTRICTIONS_DISABLED, State.RESTRICTIONS_ENABLED)) {
      assertEquals(
        Status(State.RESTRICTIONS_DISABLED, Source.SYSTEM_EXEMPTION, 1, reasons),
        resolve(status(state), userExempt, exempt),
      )
    }
  }

  @Test
  fun androidxDisabledBeatsUserExemption() {
    // AndroidX already reports restrictions off, so its source wins over the user exemption that
    // would give the same state.
    assertEquals(
      Status(State.RESTRICTIONS_DISABLED, Source.ANDROIDX, 1, emptyList()),
      resolve(status(State.RESTRICTIONS_DISABLED), userExempt, notExempt),
    )
  }

  @Test
  fun enabledRestrictionsAndUncheckedErrorsAreCorrectedByUserExemptionOnly() {
    for ((state, checkError) in listOf(State.RESTRICTIONS_ENABLED to true, State.ERROR to false)) {
      assertEquals(
        Status(State.RESTRICTIONS_DISABLED, Source.APPOPS, 1, emptyList()),
        resolve(status(state), userExempt, notExempt, checkError),
      )
      // Without a user exemption the state stays as given and the source becomes ANDROIDX.
      assertEquals(
        Status(state, Source.ANDROIDX, 3, emptyList()),
        resolve(status(state), userNotExempt, notExempt, checkError),
      )
    }
  }

  @Test
  fun timeoutFiresAfterDelayAndCancelRemovesOnlyItsOwn() {
    val fired = mutableListOf<String>()
    val scheduler = AndroidUnusedAppRestrictionsTimeoutScheduler()
    val first = scheduler.schedule(1000) { fired += "first" }
    scheduler.schedule(1000) { fired += "second" }
    // 999 ms stops one millisecond short of both 1000 ms delays.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(999))
    assertEquals(emptyList<String>(), fired)
    first.cancel()
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1))
    // Only second fires, so cancelling first's handle removed just its own callback.
    assertEquals(listOf("second"), fired)
  }

  @Test(expected = IllegalStateException::class)
  fun schedulingOnQuitLooperThrows() {
    val looper = HandlerThread("quit").apply { start() }.looper
    val handler = Handler(looper)
    looper.quit()
    // Android's Handler reports a post to a quit looper by returning false rather than throwing,
    // so the expected IllegalStateException must come from schedule.
    AndroidUnusedAppRestrictionsTimeoutScheduler(handler).schedule(10) {}
  }
}
