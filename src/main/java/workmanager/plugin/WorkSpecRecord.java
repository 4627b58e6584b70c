/*
 * Immutable snapshot of one workspec row as WorkSpecDao reads and writes it. The constructor's
 * argument positions are the bit numbers the copy mask uses. copy replaces only a chosen subset of
 * ten fields and takes the rest, including input, output and constraints, from the source spec as
 * the same references.
 */
package workmanager.plugin;

import work.BackoffPolicy;
import work.OutOfQuotaPolicy;
import work.WorkConstraints;
import work.WorkData;
import work.WorkState;

/** One workspec row. */
public final class WorkSpecRecord {
    public final String id;
    public final WorkState state;
    public final String workerClassName;
    public final String inputMergerClassName;
    public final WorkData input;
    public final WorkData output;
    public final long initialDelay;
    public final long intervalDuration;
    public final long flexDuration;
    public final WorkConstraints constraints;
    public final int runAttemptCount;
    public final BackoffPolicy backoffPolicy;
    public final long backoffDelayDuration;
    public final long lastEnqueueTime;
    public final long minimumRetentionDuration;
    /**
     * -1 after UpdateWorkRunnable updates work that is not running. Otherwise it is the clock time
     * at which ScheduleUtils last marked the spec.
     */
    public final long scheduleRequestedAt;
    public final boolean runInForeground;
    public final OutOfQuotaPolicy outOfQuotaPolicy;
    public final int periodCount;
    /**
     * UpdateWorkRunnable stores the current generation plus one on each update.
     */
    public final int generation;
    public final long nextScheduleTimeOverride;
    public final int nextScheduleTimeOverrideGeneration;
    public final int stopReason;
    /**
     * May be null, and WorkSpecDao stores and reads it as SQL NULL.
     */
    public final String traceTag;
    /**
     * Null is kept apart from false, and WorkSpecDao writes null as SQL NULL rather than 0.
     */
    public final Boolean backoffOnSystemInterruptions;

    /**
     * The 25 arguments are numbered 0 (id) through 24 (backoffOnSystemInterruptions), and these
     * positions are the bit numbers copy tests. For example, runAttemptCount is argument 10 and
     * generation is 19.
     */
    public WorkSpecRecord(String id, WorkState state, String workerClassName, String inputMergerClassName, WorkData input, WorkData output, long initialDelay,
            long intervalDuration, long flexDuration, WorkConstraints constraints, int runAttemptCount, BackoffPolicy backoffPolicy, long backoffDelayDuration,
            long lastEnqueueTime, long minimumRetentionDuration, long scheduleRequestedAt, boolean runInForeground, OutOfQuotaPolicy outOfQuotaPolicy,
            int periodCount, int generation, long nextScheduleTimeOverride, int nextScheduleTimeOverrideGeneration, int stopReason, String traceTag,
            Boolean backoffOnSystemInterruptions) {
        this.id = id;
        this.state = state;
        this.workerClassName = workerClassName;
        this.inputMergerClassName = inputMergerClassName;
        this.input = input;
        this.output = output;
        this.initialDelay = initialDelay;
        this.intervalDuration = intervalDuration;
        this.flexDuration = flexDuration;
        this.constraints = constraints;
        this.runAttemptCount = runAttemptCount;
        this.backoffPolicy = backoffPolicy;
        this.backoffDelayDuration = backoffDelayDuration;
        this.lastEnqueueTime = lastEnqueueTime;
        this.minimumRetentionDuration = minimumRetentionDuration;
        this.scheduleRequestedAt = scheduleRequestedAt;
        this.runInForeground = runInForeground;
        this.outOfQuotaPolicy = outOfQuotaPolicy;
        this.periodCount = periodCount;
        this.generation = generation;
        this.nextScheduleTimeOverride = nextScheduleTimeOverride;
        this.nextScheduleTimeOverrideGeneration = nextScheduleTimeOverrideGeneration;
        this.stopReason = stopReason;
        this.traceTag = traceTag;
        this.backoffOnSystemInterruptions = backoffOnSystemInterruptions;
    }

    /**
     * Any nonzero interval counts as periodic, including a negative one. Only 0 means one-time
     * work.
     */
    public boolean isPeriodic() {
        return intervalDuration != 0L;
    }

    /**
     * A copy of spec. Bit k of mask stands for constructor argument k: set keeps spec's value,
     * clear takes the given one (id 0, state 1, workerClassName 2, inputMergerClassName 3,
     * runAttemptCount 10, lastEnqueueTime 13, periodCount 18, generation 19,
     * nextScheduleTimeOverride 20, nextScheduleTimeOverrideGeneration 21).
     */
    public static WorkSpecRecord copy(WorkSpecRecord spec, String id, WorkState state, String workerClassName, String inputMergerClassName,
            int runAttemptCount, long lastEnqueueTime, int periodCount, int generation, long nextScheduleTimeOverride,
            int nextScheduleTimeOverrideGeneration, int mask) {
        // Only bits 0 to 3, 10, 13 and 18 to 21 are tested. Any other bit has no effect, and every
        // other field always comes from spec. Mask 0x1fffffd clears only bit 1, so the copy is
        // spec with just the given state. Mask 0 takes all ten given values. KEEP_UPDATED instead
        // clears bits 0, 1, 10, 13 and 18 to 21, so those eight come from the arguments.
        return new WorkSpecRecord((mask & 1) != 0 ? spec.id : id, (mask & 1 << 1) != 0 ? spec.state : state,
                (mask & 1 << 2) != 0 ? spec.workerClassName : workerClassName, (mask & 1 << 3) != 0 ? spec.inputMergerClassName : inputMergerClassName,
                spec.input, spec.output, spec.initialDelay, spec.intervalDuration, spec.flexDuration, spec.constraints,
                (mask & 1 << 10) != 0 ? spec.runAttemptCount : runAttemptCount, spec.backoffPolicy, spec.backoffDelayDuration,
                (mask & 1 << 13) != 0 ? spec.lastEnqueueTime : lastEnqueueTime, spec.minimumRetentionDuration, spec.scheduleRequestedAt,
                spec.runInForeground, spec.outOfQuotaPolicy, (mask & 1 << 18) != 0 ? spec.periodCount : periodCount,
                (mask & 1 << 19) != 0 ? spec.generation : generation, (mask & 1 << 20) != 0 ? spec.nextScheduleTimeOverride : nextScheduleTimeOverride,
                (mask & 1 << 21) != 0 ? spec.nextScheduleTimeOverrideGeneration : nextScheduleTimeOverrideGeneration, spec.stopReason, spec.traceTag,
                spec.backoffOnSystemInterruptions);
    }
}
