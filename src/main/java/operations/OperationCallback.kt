package operations

/** A cancellation handed to BatterySourceOperationRunner.startCancellationThread. */
fun interface OperationCallback {
  fun invoke()
}
