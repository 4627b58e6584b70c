/*
 * Picks the final battery no-restrictions sample from the samples taken after the user returns,
 * and spaces out up to two follow-up retries. selectFinalSample walks the samples in order. It
 * keeps three things: the latest conclusive observation from each source, a baseline set by the
 * newest reconciled sample, and any pending conflict. A pending conflict wins over the last
 * sample. The optional latch is told about each conflict and reconciliation as it is seen.
 */
package io.e4a.galaxy.device

internal object BatteryPostReturnRetryPolicy {
  /**
   * Offsets are targets measured from one common start, not gaps between retries: index 0 aims at
   * 250 ms, index 1 at 750 ms, and index 2 or higher gets no retry.
   */
  private val retryTargetOffsetsMillis = longArrayOf(250L, 750L)

  /**
   * Copies the triggering sample and keeps its other keys, but marks it unavailable and unverified
   * with conflict diagnostics so callers cannot treat it as granted or denied.
   */
  private fun conflictingSample(
    sample: Map<String, Any?>,
  ): MutableMap<String, Any?> {
    return sample.toMutableMap().apply {
      this["state"] = BatteryNoRestrictionsStatus.State.UNAVAILABLE.value
      this["source"] = BatteryNoRestrictionsStatus.Source.UNAVAILABLE.value
      this["availability"] = BatteryNoRestrictionsStatus.Availability.AVAILABLE.value
      this["verification"] = BatteryNoRestrictionsStatus.Verification.UNVERIFIED.value
      this["provenance"] = BatteryNoRestrictionsStatus.Provenance.NONE.value
      this["observedAt"] = null
      this["detail"] = "conflicting_post_return_samples"
      this["diagnosticCode"] = "conflicting_authoritative_sources"
    }
  }

  private fun isConclusive(sample: Map<String, Any?>): Boolean {
    return sample["state"] == BatteryNoRestrictionsStatus.State.GRANTED.value ||
      sample["state"] == BatteryNoRestrictionsStatus.State.DENIED.value
  }

  private fun isReconciledConclusive(sample: Map<String, Any?>): Boolean {
    return isConclusive(sample) && sample["diagnosticCode"] == "authoritative_sources_reconciled"
  }

  private fun observationOf(sample: Map<String, Any?>): Pair<String?, String?> {
    return Pair(sample["state"] as? String, sample["detail"] as? String)
  }

  /**
   * Example: index 1 with 900 ms already elapsed gives 750 - 900, which is clamped to 0, so retry
   * at once; a negative elapsed time counts as 0.
   */
  fun nextDelayMillis(index: Int, elapsedMillis: Long): Long? {
    val targetOffset = retryTargetOffsetsMillis.getOrNull(index) ?: return null
    val safeElapsed = elapsedMillis.coerceAtLeast(0L)
    return (targetOffset - safeElapsed).coerceAtLeast(0L)
  }

  fun selectFinalSample(
    samples: List<Map<String, Any?>>,
    conflictLatch: BatteryAuthoritativeConflictLatch? = null,
  ): Map<String, Any?> {
    val authoritativeObservations =
      linkedMapOf<String, Pair<String?, String?>>()
    var conflict: Map<String, Any?>? = null
    var latestReconciledConclusive: Pair<String?, String?>? = null

    for (sample in samples) {
      // An incoming conflict replaces any earlier one, and only a later reconciled sample clears
      // it.
      if (sample["diagnosticCode"] == "conflicting_authoritative_sources") {
        conflictLatch?.recordConflict()
        conflict = sample
        continue
      }

      // A reconciled conclusive sample becomes the new baseline, so earlier per-source
      // observations and any pending conflict are dropped.
      if (isReconciledConclusive(sample)) {
        conflictLatch?.recordReconciliation()
        authoritativeObservations.clear()
        latestReconciledConclusive = observationOf(sample)
        conflict = null
        continue
      }
      if (!isConclusive(sample)) continue
      val source = sample["source"] as? String
      val observation = observationOf(sample)
      // While no conflict is pending, a conflict needs either a mismatch with the reconciled
      // baseline or a different (state, detail) pair already recorded from another source.
      // Example: source A granted, then source B denied, is a conflict, but a second reading from
      // the same source A just overwrites its entry.
      val hasConflict =
        conflict == null &&
          ((latestReconciledConclusive != null && latestReconciledConclusive != observation) ||
            (source != null && authoritativeObservations.any { (recordedSource, recordedObservation) ->
              recordedSource != source && recordedObservation != observation
            }))

      if (hasConflict) {
        conflict = conflictingSample(sample)
        conflictLatch?.recordConflict()
      } else if (conflict == null && source != null) {
        // A later authoritative source can supplement or corroborate, but never
        // overrides an earlier conflict in the same bounded window.
        authoritativeObservations[source] = observation
      }
    }

    // With no pending conflict the last sample is returned, even if it is inconclusive; an empty
    // list makes last() throw NoSuchElementException.
    return conflict ?: samples.last()
  }

}
