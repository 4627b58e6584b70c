/*
 * Outcome of one battery source operation: Success carries its value, and the value-free objects
 * are typed Nothing, so through out they fit an outcome of any T.
 */
package io.e4a.galaxy.device

internal sealed class BatterySourceOperationOutcome<out T> {
  data class Success<out T>(val value: T) : BatterySourceOperationOutcome<T>()

  object CircuitOpen : BatterySourceOperationOutcome<Nothing>()

  object Rejected : BatterySourceOperationOutcome<Nothing>()

  object TimedOut : BatterySourceOperationOutcome<Nothing>()

  object Interrupted : BatterySourceOperationOutcome<Nothing>()

  object Failed : BatterySourceOperationOutcome<Nothing>()
}
