/*
 * Reads and writes rows of the workspec table and its workname and worktag link tables through the
 * work database's connection. Lookups and small writes use prepared statements, each closed in a
 * finally block even when binding or stepping throws. Full-row writes go through values and
 * full-row reads through read, which map record fields to columns in both directions. Enums are
 * stored as ordinals and WorkData as serialized bytes. No method here opens a transaction, so
 * callers that need several writes to land together wrap them in one, as EnqueueRunnable does for
 * a spec with its name and tags.
 */
package workmanager.plugin;

import android.content.ContentValues;

import androidx.work.impl.WorkDatabase;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import dbutil.StatementUtils;
import dbutil.TypeConverters;
import serialization.WorkDataParser;
import sqlite.SqlConnection;
import sqlite.SqlStatement;
import work.WorkConstraints;

public final class WorkSpecDao {
    private final WorkDatabase database;

    public WorkSpecDao(WorkDatabase database) {
        this.database = database;
    }

    private SqlConnection connection() {
        return database.connection;
    }

    public WorkSpecRecord findById(String id) {
        SqlStatement statement = connection().prepare("SELECT * FROM workspec WHERE id=?");
        try {
            statement.bindText(1, id);
            // Only the first row that step yields is decoded. A null result means no row has this
            // id.
            return statement.step() ? read(statement) : null;
        } finally {
            statement.close();
        }
    }

    /** Id and state of every spec enqueued under the name. */
    public List<WorkNameRecord> findByName(String name) {
        // The subquery maps the name to spec ids through workname, so a name shared by several
        // specs yields one record per spec. An unknown name yields an empty list, not null.
        SqlStatement statement = connection().prepare("SELECT id, state FROM workspec WHERE id IN (SELECT work_spec_id FROM workname WHERE name=?)");
        ArrayList<WorkNameRecord> records = new ArrayList<>();
        try {
            statement.bindText(1, name);
            while (statement.step()) {
                // Indexes 0 and 1 are positional because the SELECT lists exactly id then state.
                // The stored integer code is converted back into a WorkState.
                records.add(new WorkNameRecord(statement.getText(0), TypeConverters.toWorkState((int) statement.getLong(1))));
            }
        } finally {
            statement.close();
        }
        return records;
    }

    /** Deletes the spec; its name, tag and progress rows go with it (ON DELETE CASCADE). */
    public void delete(String id) {
        // A null second argument makes run bind only the single placeholder.
        run("DELETE FROM workspec WHERE id=?", id, null);
    }

    public void insert(WorkSpecRecord spec) {
        // insertOrThrow raises an SQLException when a constraint stops the insert, where plain
        // insert would only return -1.
        connection().database.insertOrThrow("workspec", null, values(spec));
    }

    public void update(WorkSpecRecord spec) {
        // Every column, including id, is rewritten from the record on the row whose id equals
        // spec.id. The affected-row count is ignored, so a missing row changes nothing without any
        // error.
        connection().database.update("workspec", values(spec), "id=?", new String[]{spec.id});
    }

    public void insertName(String name, String id) {
        run("INSERT INTO workname(name, work_spec_id) VALUES(?, ?)", name, id);
    }

    public void replaceTags(String id, Set<String> tags) {
        // Deleting first makes the given set the spec's complete tag list, and an empty set leaves
        // it with no tags. The delete and the inserts only commit together inside the caller's
        // transaction.
        run("DELETE FROM worktag WHERE work_spec_id=?", id, null);
        for (String tag : tags) {
            run("INSERT INTO worktag(tag, work_spec_id) VALUES(?, ?)", tag, id);
        }
    }

    /**
     * Changes only schedule_requested_at. ScheduleUtils passes the current clock time, and
     * UpdateWorkRunnable passes -1 for work that is not running.
     */
    public void markScheduled(String id, long scheduleRequestedAt) {
        SqlStatement statement = connection().prepare("UPDATE workspec SET schedule_requested_at=? WHERE id=?");
        try {
            statement.bindLong(1, scheduleRequestedAt);
            statement.bindText(2, id);
            statement.step();
        } finally {
            statement.close();
        }
    }

    /**
     * Executes a statement that returns no rows, with one or two text parameters. When second is
     * null, parameter 2 is left unbound, so that form is meant for SQL with a single placeholder.
     */
    private void run(String sql, String first, String second) {
        SqlStatement statement = connection().prepare(sql);
        try {
            statement.bindText(1, first);
            if (second != null) {
                statement.bindText(2, second);
            }
            statement.step();
        } finally {
            statement.close();
        }
    }

    /**
     * Builds the full column map used by both insert and update. Enums are written by ordinal, so
     * reordering an enum's constants changes what stored rows mean. Booleans become 1 or 0, and
     * data, network request and trigger objects become bytes through the converters.
     */
    private static ContentValues values(WorkSpecRecord spec) {
        ContentValues v = new ContentValues();
        WorkConstraints c = spec.constraints;
        v.put("id", spec.id);
        v.put("state", spec.state.ordinal());
        v.put("worker_class_name", spec.workerClassName);
        v.put("input_merger_class_name", spec.inputMergerClassName);
        v.put("input", WorkDataParser.toBytes(spec.input));
        v.put("output", WorkDataParser.toBytes(spec.output));
        v.put("initial_delay", spec.initialDelay);
        v.put("interval_duration", spec.intervalDuration);
        v.put("flex_duration", spec.flexDuration);
        v.put("run_attempt_count", spec.runAttemptCount);
        v.put("backoff_policy", spec.backoffPolicy.ordinal());
        v.put("backoff_delay_duration", spec.backoffDelayDuration);
        v.put("last_enqueue_time", spec.lastEnqueueTime);
        v.put("minimum_retention_duration", spec.minimumRetentionDuration);
        v.put("schedule_requested_at", spec.scheduleRequestedAt);
        v.put("run_in_foreground", spec.runInForeground ? 1 : 0);
        v.put("out_of_quota_policy", spec.outOfQuotaPolicy.ordinal());
        v.put("period_count", spec.periodCount);
        v.put("generation", spec.generation);
        v.put("next_schedule_time_override", spec.nextScheduleTimeOverride);
        v.put("next_schedule_time_override_generation", spec.nextScheduleTimeOverrideGeneration);
        v.put("stop_reason", spec.stopReason);
        v.put("trace_tag", spec.traceTag);
        // The nullable Boolean maps to SQL NULL, 1 or 0, and read turns NULL back into null, so
        // unset stays distinct from false.
        v.put("backoff_on_system_interruptions", spec.backoffOnSystemInterruptions == null ? null : spec.backoffOnSystemInterruptions ? 1 : 0);
        // Constraint fields are flattened into workspec's own columns.
        v.put("required_network_type", c.requiredNetworkType.ordinal());
        v.put("required_network_request", TypeConverters.fromNetworkRequest(c.requiredNetworkRequest));
        v.put("requires_charging", c.requiresCharging ? 1 : 0);
        v.put("requires_device_idle", c.requiresDeviceIdle ? 1 : 0);
        v.put("requires_battery_not_low", c.requiresBatteryNotLow ? 1 : 0);
        v.put("requires_storage_not_low", c.requiresStorageNotLow ? 1 : 0);
        v.put("trigger_content_update_delay", c.contentTriggerUpdateDelay);
        v.put("trigger_max_content_delay", c.contentTriggerMaxDelay);
        v.put("content_uri_triggers", TypeConverters.fromTriggers(c.contentUriTriggers));
        return v;
    }

    /**
     * Resolves the column by name on every call, so read does not depend on the column order
     * SELECT * returns.
     */
    private static long number(SqlStatement s, String column) {
        return s.getLong(StatementUtils.columnIndex(s, column));
    }

    private static byte[] blob(SqlStatement s, String column) {
        return s.getBlob(StatementUtils.columnIndex(s, column));
    }

    private static WorkSpecRecord read(SqlStatement s) {
        // These two indexes are kept so that isNull can be checked before reading, which returns
        // NULL as null instead of an empty or zero value.
        int traceTag = StatementUtils.columnIndex(s, "trace_tag");
        int interruptions = StatementUtils.columnIndex(s, "backoff_on_system_interruptions");
        WorkConstraints constraints = new WorkConstraints(TypeConverters.toNetworkRequest(blob(s, "required_network_request")),
                TypeConverters.toNetworkType((int) number(s, "required_network_type")), number(s, "requires_charging") != 0,
                number(s, "requires_device_idle") != 0, number(s, "requires_battery_not_low") != 0, number(s, "requires_storage_not_low") != 0,
                number(s, "trigger_content_update_delay"), number(s, "trigger_max_content_delay"), TypeConverters.toTriggers(blob(s, "content_uri_triggers")));
        // Arguments follow the WorkSpecRecord constructor order exactly. Numeric columns are
        // narrowed with (int) where the field is an int, and any nonzero flag reads as true.
        return new WorkSpecRecord(s.getText(StatementUtils.columnIndex(s, "id")), TypeConverters.toWorkState((int) number(s, "state")),
                s.getText(StatementUtils.columnIndex(s, "worker_class_name")), s.getText(StatementUtils.columnIndex(s, "input_merger_class_name")),
                WorkDataParser.fromBytes(blob(s, "input")), WorkDataParser.fromBytes(blob(s, "output")), number(s, "initial_delay"),
                number(s, "interval_duration"), number(s, "flex_duration"), constraints, (int) number(s, "run_attempt_count"),
                TypeConverters.toBackoffPolicy((int) number(s, "backoff_policy")), number(s, "backoff_delay_duration"), number(s, "last_enqueue_time"),
                number(s, "minimum_retention_duration"), number(s, "schedule_requested_at"), number(s, "run_in_foreground") != 0,
                TypeConverters.toOutOfQuotaPolicy((int) number(s, "out_of_quota_policy")), (int) number(s, "period_count"), (int) number(s, "generation"),
                number(s, "next_schedule_time_override"), (int) number(s, "next_schedule_time_override_generation"), (int) number(s, "stop_reason"),
                s.isNull(traceTag) ? null : s.getText(traceTag), s.isNull(interruptions) ? null : s.getLong(interruptions) != 0);
    }
}
