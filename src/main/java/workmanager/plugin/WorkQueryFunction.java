/*
 * Packs many small one-argument operations into one Function1, and the integer fixed at
 * construction picks which one invoke runs. About half of them run SQL on the workspec table
 * through a SqlConnection or SqlStatement: they read rows into WorkSpecRecord objects, count rows,
 * test for unfinished work, reset schedule_requested_at, or step a statement the caller owns. The
 * rest adapt values for Flutter channel replies, permission queries, coroutine context elements,
 * files and preference dumps, mostly by handing off to static helpers or to the private methods
 * below. The only state is the final variant field. Any throwable raised inside invoke leaves it
 * unchanged through sneakyThrow.
 */
package workmanager.plugin;

import crypto.StringCipher;

import kotlin.collections.ArraysKt;
import kotlin.collections.CollectionsKt;
import kotlin.collections.EmptyList;

import kotlin.collections.builders.ListBuilder;

import android.content.Context;

import io.e4a.galaxy.device.AndroidPermissionChannelHandler;
import io.e4a.galaxy.device.AndroidPermissionHost;
import io.e4a.galaxy.device.BatterySourceOperationRunner;
import io.e4a.galaxy.device.UnusedAppRestrictionsManager;
import io.e4a.galaxy.device.UnusedAppRestrictionsSystemExemptionReason;
import io.flutter.Log;
import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodChannel;
import io.sentry.Integration;
import io.sentry.flutter.SentryFlutterPlugin;

import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.Map;

import kotlin.jvm.functions.Function1;

import kotlin.jvm.internal.Intrinsics;

import sqlite.SqlConnection;
import sqlite.SqlStatement;

import network.NetworkRequest;

import dbutil.ConnectionUtils;
import dbutil.HashUtils;
import dbutil.StatementUtils;
import dbutil.TypeConverters;

import serialization.WorkDataParser;

import paths.CanonicalPath;

import work.BackoffPolicy;
import work.NetworkType;
import work.OutOfQuotaPolicy;
import work.WorkConstraints;
import work.WorkData;
import work.WorkState;

import operations.OperationCallback;

import kotlin.coroutines.CoroutineContext;

import kotlinx.coroutines.Job;

import core.NoValue;
import core.Outcome;
import core.UnsupportedCallError;

import database.ConfigHost;
import database.OpenHelperConfig;

import callbacks.VoidMapping;

import channels.MessengerHolder;

import prefs.PreferenceKey;

/**
 * One-argument function whose behaviour is selected by {@link #variant}.
 */
public final class WorkQueryFunction implements Function1 {
    /**
     * Chooses the branch of invoke. Values 0 to 22 each have their own case, and any other int,
     * negatives included, falls to the default branch, which formats a map entry. The field is
     * final, so an instance runs the same operation on every call.
     */
    public final int variant;

    /**
     * The caller must know which number maps to which operation, because nothing here checks that
     * the argument later passed to invoke fits the chosen variant. A mismatch surfaces as a
     * ClassCastException from the cast in that branch.
     */
    public WorkQueryFunction(int variant) {
        this.variant = variant;
    }

    /**
     * Each of these thin adapters casts the untyped argument to the type the static helper expects
     * and returns the helper's result unchanged. A wrong argument type fails at the cast, inside
     * invoke's try block.
     */
    private final Object fetchAutostart(Object o) {
        return AndroidPermissionChannelHandler.fetchAutostart((AndroidPermissionHost) o);
    }

    private final Object fetchBatteryNoRestrictions(Object o) {
        return AndroidPermissionChannelHandler.fetchBatteryNoRestrictions((AndroidPermissionHost) o);
    }

    private final Object fetchBatteryDiagnostics(Object o) {
        return AndroidPermissionChannelHandler.fetchBatteryDiagnostics((AndroidPermissionHost) o);
    }

    /**
     * Hands the callback to BatterySourceOperationRunner and returns whatever that call returns.
     * Nothing is kept in this object.
     */
    private final Object startCancellationThread(Object o) {
        return BatterySourceOperationRunner.startCancellationThread((OperationCallback) o);
    }

    /**
     * Converts the exemption reason through UnusedAppRestrictionsManager. Because invoke returns
     * Object, any primitive result comes back boxed.
     */
    private final Object mapExemptionReason(Object o) {
        return UnusedAppRestrictionsManager.mapExemptionReason((UnusedAppRestrictionsSystemExemptionReason) o);
    }

    /**
     * Turns a File into a CanonicalPath. getCanonicalFile resolves "." and ".." segments and, as
     * java.io.File documents, symbolic links, so "a/../b" under working directory /data becomes
     * "/data/b". It can throw IOException, which invoke passes on through sneakyThrow.
     */
    private final Object canonicalPath(Object o) throws IOException {
        File file = (File) o;
        // The null check runs before any filesystem access, so a null argument fails with Kotlin's
        // parameter error naming "it" rather than with a later NullPointerException.
        Intrinsics.checkNotNullParameter(file, "it");
        String absolutePath = file.getCanonicalFile().getAbsolutePath();
        Intrinsics.checkNotNullExpressionValue(absolutePath, "getAbsolutePath(...)");
        return new CanonicalPath(absolutePath);
    }

    /**
     * Returns the element only when it is a Job. Any other element, and null, gives null.
     */
    private final Object asJobElement(Object o) {
        // A null argument passes this cast and then fails the instanceof test below, which is why
        // null gives null.
        CoroutineContext.Element element = (CoroutineContext.Element) o;
        if (element instanceof Job) {
            return (Job) element;
        }
        return null;
    }

    /**
     * The context's content is never read, but a null context is still rejected. Every non-null
     * context gives the shared empty list singleton.
     */
    private final Object emptyForContext(Object o) {
        Intrinsics.checkNotNullParameter((Context) o, "it");
        return EmptyList.INSTANCE;
    }

    /**
     * Builds one indented "name = value" line, such as "  token = 1, -1" for a key named token
     * whose value is byte[]{1, (byte) 0xFF}. Byte arrays are joined with ", " and no prefix or
     * suffix. The limit of -1 means the list is never cut short, so the "..." marker never
     * appears. Any other value goes through String.valueOf, so a null value prints as "null".
     */
    private final Object formatPreferenceEntry(Object o) throws IOException {
        Map.Entry entry = (Map.Entry) o;
        Intrinsics.checkNotNullParameter(entry, "entry");
        Object value = entry.getValue();
        String text = value instanceof byte[] ? ArraysKt.joinToString((byte[]) value, ", ", "", "", -1, "...", null) : String.valueOf(entry.getValue());
        // The key must be a PreferenceKey, and its name field is used, not its toString. Any other
        // key type throws ClassCastException here.
        return new StringBuilder("  ").append(((PreferenceKey) entry.getKey()).name).append(" = ").append(text).toString();
    }

    @Override
    public final Object invoke(Object o) {
        try {
            switch (this.variant) {
                case 0:
                    {
                        // Lists workspec rows with state code 0, schedule_requested_at equal to -1
                        // and a non-empty content_uri_triggers blob, oldest last_enqueue_time
                        // first, each mapped to a WorkSpecRecord.
                        SqlConnection connection = (SqlConnection) o;
                        Intrinsics.checkNotNullParameter(connection, "_connection");
                        // Under SQL's three-valued logic, LENGTH(NULL)<>0 is NULL rather than
                        // true, so rows whose trigger column is NULL are left out along with rows
                        // holding a zero-length blob.
                        SqlStatement statement = connection.prepare("SELECT * FROM workspec WHERE state=0 AND schedule_requested_at=-1 AND LENGTH(content_uri_triggers)<>0 ORDER BY last_enqueue_time");
                        ArrayList list;
                        try {
                            // Every column index is looked up by name once, before the first step,
                            // so the loop reads by position and does not depend on the column
                            // order that SELECT * returns.
                            int idColumn = StatementUtils.columnIndex(statement, "id");
                            int stateColumn = StatementUtils.columnIndex(statement, "state");
                            int workerClassNameColumn = StatementUtils.columnIndex(statement, "worker_class_name");
                            int inputMergerClassNameColumn = StatementUtils.columnIndex(statement, "input_merger_class_name");
                            int inputColumn = StatementUtils.columnIndex(statement, "input");
                            int outputColumn = StatementUtils.columnIndex(statement, "output");
                            int initialDelayColumn = StatementUtils.columnIndex(statement, "initial_delay");
                            int intervalDurationColumn = StatementUtils.columnIndex(statement, "interval_duration");
                            int flexDurationColumn = StatementUtils.columnIndex(statement, "flex_duration");
                            int runAttemptCountColumn = StatementUtils.columnIndex(statement, "run_attempt_count");
                            int backoffPolicyColumn = StatementUtils.columnIndex(statement, "backoff_policy");
                            int backoffDelayDurationColumn = StatementUtils.columnIndex(statement, "backoff_delay_duration");
                            int lastEnqueueTimeColumn = StatementUtils.columnIndex(statement, "last_enqueue_time");
                            int minimumRetentionDurationColumn = StatementUtils.columnIndex(statement, "minimum_retention_duration");
                            int scheduleRequestedAtColumn = StatementUtils.columnIndex(statement, "schedule_requested_at");
                            int runInForegroundColumn = StatementUtils.columnIndex(statement, "run_in_foreground");
                            int outOfQuotaPolicyColumn = StatementUtils.columnIndex(statement, "out_of_quota_policy");
                            int periodCountColumn = StatementUtils.columnIndex(statement, "period_count");
                            int generationColumn = StatementUtils.columnIndex(statement, "generation");
                            int nextScheduleTimeOverrideColumn = StatementUtils.columnIndex(statement, "next_schedule_time_override");
                            int nextScheduleTimeOverrideGenerationColumn = StatementUtils.columnIndex(statement, "next_schedule_time_override_generation");
                            int stopReasonColumn = StatementUtils.columnIndex(statement, "stop_reason");
                            int traceTagColumn = StatementUtils.columnIndex(statement, "trace_tag");
                            int backoffOnSystemInterruptionsColumn = StatementUtils.columnIndex(statement, "backoff_on_system_interruptions");
                            int requiredNetworkTypeColumn = StatementUtils.columnIndex(statement, "required_network_type");
                            int requiredNetworkRequestColumn = StatementUtils.columnIndex(statement, "required_network_request");
                            int requiresChargingColumn = StatementUtils.columnIndex(statement, "requires_charging");
                            int requiresDeviceIdleColumn = StatementUtils.columnIndex(statement, "requires_device_idle");
                            int requiresBatteryNotLowColumn = StatementUtils.columnIndex(statement, "requires_battery_not_low");
                            int requiresStorageNotLowColumn = StatementUtils.columnIndex(statement, "requires_storage_not_low");
                            int triggerContentUpdateDelayColumn = StatementUtils.columnIndex(statement, "trigger_content_update_delay");
                            int triggerMaxContentDelayColumn = StatementUtils.columnIndex(statement, "trigger_max_content_delay");
                            int contentUriTriggersColumn = StatementUtils.columnIndex(statement, "content_uri_triggers");
                            // The list is created inside the try block, so a failing column lookup
                            // above still reaches the finally block that closes the statement.
                            list = new ArrayList<>();
                            // Each step moves to the next row. The loop ends when step returns
                            // false, and a query that matches nothing leaves the list empty, not
                            // null.
                            while (statement.step()) {
                                String id = statement.getText(idColumn);
                                // Integer codes from the table become enum values through
                                // TypeConverters. The long is first narrowed to int, which keeps
                                // only its low 32 bits.
                                WorkState state = TypeConverters.toWorkState((int) statement.getLong(stateColumn));
                                String workerClassName = statement.getText(workerClassNameColumn);
                                String inputMergerClassName = statement.getText(inputMergerClassNameColumn);
                                byte[] inputBlob = statement.getBlob(inputColumn);
                                WorkData empty = WorkData.EMPTY;
                                // Both the input and the output blobs are decoded by
                                // WorkDataParser.fromBytes, so every column that holds work data
                                // goes through the same parser.
                                WorkData input = WorkDataParser.fromBytes(inputBlob);
                                WorkData output = WorkDataParser.fromBytes(statement.getBlob(outputColumn));
                                long initialDelay = statement.getLong(initialDelayColumn);
                                long intervalDuration = statement.getLong(intervalDurationColumn);
                                long flexDuration = statement.getLong(flexDurationColumn);
                                int runAttemptCount = (int) statement.getLong(runAttemptCountColumn);
                                BackoffPolicy backoffPolicy = TypeConverters.toBackoffPolicy((int) statement.getLong(backoffPolicyColumn));
                                long backoffDelayDuration = statement.getLong(backoffDelayDurationColumn);
                                long lastEnqueueTime = statement.getLong(lastEnqueueTimeColumn);
                                long minimumRetentionDuration = statement.getLong(minimumRetentionDurationColumn);
                                long scheduleRequestedAt = statement.getLong(scheduleRequestedAtColumn);
                                // Flag columns store integers, and any non-zero value counts as
                                // true. A stored 2 therefore reads as true, just like 1.
                                boolean runInForeground = (int) statement.getLong(runInForegroundColumn) != 0;
                                OutOfQuotaPolicy outOfQuotaPolicy = TypeConverters.toOutOfQuotaPolicy((int) statement.getLong(outOfQuotaPolicyColumn));
                                int periodCount = (int) statement.getLong(periodCountColumn);
                                int generation = (int) statement.getLong(generationColumn);
                                long nextScheduleTimeOverride = statement.getLong(nextScheduleTimeOverrideColumn);
                                int nextScheduleTimeOverrideGeneration = (int) statement.getLong(nextScheduleTimeOverrideGenerationColumn);
                                int stopReason = (int) statement.getLong(stopReasonColumn);
                                // trace_tag is tested for NULL before it is read, so a NULL column
                                // becomes a Java null no matter what getText would return for it.
                                String traceTag = statement.isNull(traceTagColumn) ? null : statement.getText(traceTagColumn);
                                Number interruptionsFlag;
                                // backoff_on_system_interruptions has three states: NULL becomes a
                                // null Boolean, 0 becomes FALSE and any other value becomes TRUE.
                                // The intermediate Number keeps NULL apart from 0.
                                if (statement.isNull(backoffOnSystemInterruptionsColumn)) {
                                    interruptionsFlag = null;
                                } else {
                                    interruptionsFlag = (int) statement.getLong(backoffOnSystemInterruptionsColumn);
                                }
                                Boolean backoffOnSystemInterruptions = interruptionsFlag != null ? Boolean.valueOf(interruptionsFlag.intValue() != 0) : null;
                                NetworkType requiredNetworkType = TypeConverters.toNetworkType((int) statement.getLong(requiredNetworkTypeColumn));
                                // The network request is stored as a blob and decoded by
                                // TypeConverters, unlike required_network_type, which is stored as
                                // an integer code.
                                NetworkRequest requiredNetworkRequest = TypeConverters.toNetworkRequest(statement.getBlob(requiredNetworkRequestColumn));
                                boolean requiresCharging = (int) statement.getLong(requiresChargingColumn) != 0;
                                boolean requiresDeviceIdle = (int) statement.getLong(requiresDeviceIdleColumn) != 0;
                                boolean requiresBatteryNotLow = (int) statement.getLong(requiresBatteryNotLowColumn) != 0;
                                boolean requiresStorageNotLow = (int) statement.getLong(requiresStorageNotLowColumn) != 0;
                                long triggerContentUpdateDelay = statement.getLong(triggerContentUpdateDelayColumn);
                                long triggerMaxContentDelay = statement.getLong(triggerMaxContentDelayColumn);
                                // The trigger blob is decoded into a LinkedHashSet, which keeps
                                // the order in which the decoder adds entries.
                                LinkedHashSet contentUriTriggers = TypeConverters.toTriggers(statement.getBlob(contentUriTriggersColumn));
                                // The constraint columns are grouped into one WorkConstraints, and
                                // the record below takes it in place of the nine separate values.
                                WorkConstraints constraints = new WorkConstraints(requiredNetworkRequest, requiredNetworkType, requiresCharging, requiresDeviceIdle, requiresBatteryNotLow, requiresStorageNotLow, triggerContentUpdateDelay, triggerMaxContentDelay, contentUriTriggers);
                                // Arguments are matched by position. Several neighbours share the
                                // type long or int, so a reordered argument still compiles but
                                // silently swaps values.
                                list.add(new WorkSpecRecord(id, state, workerClassName, inputMergerClassName, input, output, initialDelay, intervalDuration, flexDuration, constraints, runAttemptCount, backoffPolicy, backoffDelayDuration, lastEnqueueTime, minimumRetentionDuration, scheduleRequestedAt, runInForeground,
                                        outOfQuotaPolicy, periodCount, generation, nextScheduleTimeOverride, nextScheduleTimeOverrideGeneration, stopReason, traceTag, backoffOnSystemInterruptions));
                            }
                        } finally {
                            // The finally block closes the statement whether the loop finishes or
                            // a read or decode throws partway through, and rows already added are
                            // discarded with the exception.
                            statement.close();
                        }
                        return list;
                    }
                case 1:
                    {
                        SqlConnection connection = (SqlConnection) o;
                        Intrinsics.checkNotNullParameter(connection, "_connection");
                        // Counts rows that have a non-empty content_uri_triggers blob and a state
                        // code other than 2, 3 or 5. The result is returned as a boxed Integer.
                        SqlStatement statement = connection.prepare("Select COUNT(*) FROM workspec WHERE LENGTH(content_uri_triggers)<>0 AND state NOT IN (2, 3, 5)");
                        int count;
                        try {
                            // COUNT(*) returns one row even when nothing matches, so the step
                            // normally succeeds. The 0 fallback covers a step that yields no row.
                            // The long count is narrowed to int.
                            count = statement.step() ? (int) statement.getLong(0) : 0;
                        } finally {
                            statement.close();
                        }
                        return count;
                    }
                case 2:
                    {
                        SqlConnection connection = (SqlConnection) o;
                        Intrinsics.checkNotNullParameter(connection, "_connection");
                        // "COUNT(*) > 0" yields 1 or 0. LIMIT 1 applies to that single aggregate
                        // row, not to the rows being counted.
                        SqlStatement statement = connection.prepare("SELECT COUNT(*) > 0 FROM workspec WHERE state NOT IN (2, 3, 5) LIMIT 1");
                        boolean hasUnfinished;
                        try {
                            // The value comes back as a boxed Boolean: true when the aggregate
                            // reads non-zero, and false when it reads zero or when no row is
                            // produced.
                            hasUnfinished = statement.step() ? (int) statement.getLong(0) != 0 : false;
                        } finally {
                            statement.close();
                        }
                        return hasUnfinished;
                    }
                case 3:
                    {
                        SqlConnection connection = (SqlConnection) o;
                        Intrinsics.checkNotNullParameter(connection, "_connection");
                        // Performs the same row-to-record mapping as case 0 for every row with
                        // state code 0, whatever its schedule or triggers, ordered oldest first
                        // and capped by the bound LIMIT parameter.
                        SqlStatement statement = connection.prepare("SELECT * FROM workspec WHERE state=0 ORDER BY last_enqueue_time LIMIT ?");
                        // With a cap of 200, a table holding 250 matching rows returns the 200
                        // with the smallest last_enqueue_time.
                        long limit = 200;
                        ArrayList list;
                        try {
                            // SQLite parameters are numbered from 1, and the value must be bound
                            // before the first step runs the query.
                            statement.bindLong(1, limit);
                            int idColumn = StatementUtils.columnIndex(statement, "id");
                            int stateColumn = StatementUtils.columnIndex(statement, "state");
                            int workerClassNameColumn = StatementUtils.columnIndex(statement, "worker_class_name");
                            int inputMergerClassNameColumn = StatementUtils.columnIndex(statement, "input_merger_class_name");
                            int inputColumn = StatementUtils.columnIndex(statement, "input");
                            int outputColumn = StatementUtils.columnIndex(statement, "output");
                            int initialDelayColumn = StatementUtils.columnIndex(statement, "initial_delay");
                            int intervalDurationColumn = StatementUtils.columnIndex(statement, "interval_duration");
                            int flexDurationColumn = StatementUtils.columnIndex(statement, "flex_duration");
                            int runAttemptCountColumn = StatementUtils.columnIndex(statement, "run_attempt_count");
                            int backoffPolicyColumn = StatementUtils.columnIndex(statement, "backoff_policy");
                            int backoffDelayDurationColumn = StatementUtils.columnIndex(statement, "backoff_delay_duration");
                            int lastEnqueueTimeColumn = StatementUtils.columnIndex(statement, "last_enqueue_time");
                            int minimumRetentionDurationColumn = StatementUtils.columnIndex(statement, "minimum_retention_duration");
                            int scheduleRequestedAtColumn = StatementUtils.columnIndex(statement, "schedule_requested_at");
                            int runInForegroundColumn = StatementUtils.columnIndex(statement, "run_in_foreground");
                            int outOfQuotaPolicyColumn = StatementUtils.columnIndex(statement, "out_of_quota_policy");
                            int periodCountColumn = StatementUtils.columnIndex(statement, "period_count");
                            int generationColumn = StatementUtils.columnIndex(statement, "generation");
                            int nextScheduleTimeOverrideColumn = StatementUtils.columnIndex(statement, "next_schedule_time_override");
                            int nextScheduleTimeOverrideGenerationColumn = StatementUtils.columnIndex(statement, "next_schedule_time_override_generation");
                            int stopReasonColumn = StatementUtils.columnIndex(statement, "stop_reason");
                            int traceTagColumn = StatementUtils.columnIndex(statement, "trace_tag");
                            int backoffOnSystemInterruptionsColumn = StatementUtils.columnIndex(statement, "backoff_on_system_interruptions");
                            int requiredNetworkTypeColumn = StatementUtils.columnIndex(statement, "required_network_type");
                            int requiredNetworkRequestColumn = StatementUtils.columnIndex(statement, "required_network_request");
                            int requiresChargingColumn = StatementUtils.columnIndex(statement, "requires_charging");
                            int requiresDeviceIdleColumn = StatementUtils.columnIndex(statement, "requires_device_idle");
                            int requiresBatteryNotLowColumn = StatementUtils.columnIndex(statement, "requires_battery_not_low");
                            int requiresStorageNotLowColumn = StatementUtils.columnIndex(statement, "requires_storage_not_low");
                            int triggerContentUpdateDelayColumn = StatementUtils.columnIndex(statement, "trigger_content_update_delay");
                            int triggerMaxContentDelayColumn = StatementUtils.columnIndex(statement, "trigger_max_content_delay");
                            int contentUriTriggersColumn = StatementUtils.columnIndex(statement, "content_uri_triggers");
                            list = new ArrayList<>();
                            // This loop and the reads inside it repeat case 0 field for field. A
                            // change to the record layout or to a column name has to be made in
                            // both places.
                            while (statement.step()) {
                                String id = statement.getText(idColumn);
                                WorkState state = TypeConverters.toWorkState((int) statement.getLong(stateColumn));
                                String workerClassName = statement.getText(workerClassNameColumn);
                                String inputMergerClassName = statement.getText(inputMergerClassNameColumn);
                                byte[] inputBlob = statement.getBlob(inputColumn);
                                WorkData empty = WorkData.EMPTY;
                                WorkData input = WorkDataParser.fromBytes(inputBlob);
                                WorkData output = WorkDataParser.fromBytes(statement.getBlob(outputColumn));
                                long initialDelay = statement.getLong(initialDelayColumn);
                                long intervalDuration = statement.getLong(intervalDurationColumn);
                                long flexDuration = statement.getLong(flexDurationColumn);
                                int runAttemptCount = (int) statement.getLong(runAttemptCountColumn);
                                BackoffPolicy backoffPolicy = TypeConverters.toBackoffPolicy((int) statement.getLong(backoffPolicyColumn));
                                long backoffDelayDuration = statement.getLong(backoffDelayDurationColumn);
                                long lastEnqueueTime = statement.getLong(lastEnqueueTimeColumn);
                                long minimumRetentionDuration = statement.getLong(minimumRetentionDurationColumn);
                                long scheduleRequestedAt = statement.getLong(scheduleRequestedAtColumn);
                                boolean runInForeground = (int) statement.getLong(runInForegroundColumn) != 0;
                                OutOfQuotaPolicy outOfQuotaPolicy = TypeConverters.toOutOfQuotaPolicy((int) statement.getLong(outOfQuotaPolicyColumn));
                                int periodCount = (int) statement.getLong(periodCountColumn);
                                int generation = (int) statement.getLong(generationColumn);
                                long nextScheduleTimeOverride = statement.getLong(nextScheduleTimeOverrideColumn);
                                int nextScheduleTimeOverrideGeneration = (int) statement.getLong(nextScheduleTimeOverrideGenerationColumn);
                                int stopReason = (int) statement.getLong(stopReasonColumn);
                                String traceTag = statement.isNull(traceTagColumn) ? null : statement.getText(traceTagColumn);
                                Number interruptionsFlag;
                                if (statement.isNull(backoffOnSystemInterruptionsColumn)) {
                                    interruptionsFlag = null;
                                } else {
                                    interruptionsFlag = (int) statement.getLong(backoffOnSystemInterruptionsColumn);
                                }
                                Boolean backoffOnSystemInterruptions = interruptionsFlag != null ? Boolean.valueOf(interruptionsFlag.intValue() != 0) : null;
                                NetworkType requiredNetworkType = TypeConverters.toNetworkType((int) statement.getLong(requiredNetworkTypeColumn));
                                NetworkRequest requiredNetworkRequest = TypeConverters.toNetworkRequest(statement.getBlob(requiredNetworkRequestColumn));
                                boolean requiresCharging = (int) statement.getLong(requiresChargingColumn) != 0;
                                boolean requiresDeviceIdle = (int) statement.getLong(requiresDeviceIdleColumn) != 0;
                                boolean requiresBatteryNotLow = (int) statement.getLong(requiresBatteryNotLowColumn) != 0;
                                boolean requiresStorageNotLow = (int) statement.getLong(requiresStorageNotLowColumn) != 0;
                                long triggerContentUpdateDelay = statement.getLong(triggerContentUpdateDelayColumn);
                                long triggerMaxContentDelay = statement.getLong(triggerMaxContentDelayColumn);
                                LinkedHashSet contentUriTriggers = TypeConverters.toTriggers(statement.getBlob(contentUriTriggersColumn));
                                WorkConstraints constraints = new WorkConstraints(requiredNetworkRequest, requiredNetworkType, requiresCharging, requiresDeviceIdle, requiresBatteryNotLow, requiresStorageNotLow, triggerContentUpdateDelay, triggerMaxContentDelay, contentUriTriggers);
                                // The argument order is identical to case 0's record construction,
                                // and the same positional risk applies.
                                list.add(new WorkSpecRecord(id, state, workerClassName, inputMergerClassName, input, output, initialDelay, intervalDuration, flexDuration, constraints, runAttemptCount, backoffPolicy, backoffDelayDuration, lastEnqueueTime, minimumRetentionDuration, scheduleRequestedAt, runInForeground,
                                        outOfQuotaPolicy, periodCount, generation, nextScheduleTimeOverride, nextScheduleTimeOverrideGeneration, stopReason, traceTag, backoffOnSystemInterruptions));
                            }
                        } finally {
                            statement.close();
                        }
                        return list;
                    }
                case 4:
                    {
                        SqlConnection connection = (SqlConnection) o;
                        Intrinsics.checkNotNullParameter(connection, "_connection");
                        // Sets schedule_requested_at to -1 on every row whose state code is not 2,
                        // 3 or 5. The -1 value is the one that case 0's query selects on.
                        SqlStatement statement = connection.prepare("UPDATE workspec SET schedule_requested_at=-1 WHERE state NOT IN (2, 3, 5)");
                        int changed;
                        try {
                            // A single step runs the UPDATE. The change count is read from the
                            // connection after that step and before the statement closes. For
                            // example, three rows in state 0 and two in state 2 give 3.
                            statement.step();
                            changed = ConnectionUtils.getChangedRows(connection);
                        } finally {
                            statement.close();
                        }
                        return changed;
                    }
                case 5:
                    {
                        // Reads the failure, if any, held in the Outcome's value. A failure is
                        // logged under the tag "MethodCallHandlerSink" and then rethrown as the
                        // same throwable, and success returns NoValue.INSTANCE.
                        Throwable e = Outcome.failureOf(((Outcome) o).value);
                        if (e != null) {
                            Log.e("MethodCallHandlerSink", "Result ended with failure");
                            throw e;
                        }
                        return NoValue.INSTANCE;
                    }
                case 6:
                    {
                        // Decodes a format pattern and formats the given byte with it.
                        Byte boxed = (Byte) o;
                        // Unboxing the Byte throws NullPointerException when the argument is null.
                        // All later arithmetic uses this signed value, in the range -128 to 127.
                        byte byteValue = boxed;
                        byte[] patternBytes = {-96, 55, -54, -70};
                        byte[] patternKey = new byte[8];
                        patternKey[0] = -44;
                        patternKey[1] = 13;
                        patternKey[2] = 125;
                        patternKey[3] = -71;
                        patternKey[4] = -32;
                        patternKey[5] = 78;
                        // ~byteValue equals -1 - byteValue. The key slot written below is computed
                        // from it rather than fixed, and that index must fall between 0 and 7 or
                        // ArrayIndexOutOfBoundsException escapes.
                        int inverted = ~byteValue;
                        patternKey[(0x14e0300c & (inverted ^ 0xc6e913d7) + (0xc6e913d7 & inverted)) + (0x3800200a & byteValue | 0x28008282)
                                ^ 0x3ce0b288] = -57;
                        patternKey[7] = 14;
                        // decode's return value is ignored and patternBytes is read straight
                        // afterwards, so the decoded text is taken from that array.
                        StringCipher.decode(patternBytes, patternKey);
                        Charset charset = StandardCharsets.UTF_8;
                        // The bytes are read as UTF-8, and intern returns the pooled instance of
                        // the resulting pattern string.
                        String pattern = new String(patternBytes, charset).intern();
                        Object[] args = new Object[1];
                        long seed1 = -1710849664;
                        long mixed1 = 0x9931a0ed | inverted;
                        // Each of the four low bytes of seed1 and mixed1 is spread so that its
                        // bits sit in even positions of a 16-bit lane, and the two spread forms
                        // are added. In every bit pair the carry into the odd position is set only
                        // when both input bits are set.
                        long interleaved1 = ((((seed1 >>> 24 & 0xffL) * 72340172838076673L & 0x8040201008040201L) * 72624976668147841L
                                >>> 49 & 0x5555L) << 48 | ((((seed1 >>> 16 & 0xffL) * 72340172838076673L
                                & 0x8040201008040201L) * 72624976668147841L >>> 49 & 0x5555L) << 32) + (((((seed1 >>> 8
                                & 0xffL) * 72340172838076673L & 0x8040201008040201L) * 72624976668147841L >>> 49
                                & 0x5555L) << 16) + (((seed1 & 0xffL) * 72340172838076673L & 0x8040201008040201L)
                                * 72624976668147841L >>> 49 & 0x5555L))) + (((((mixed1 >>> 24 & 0xffL) * 72340172838076673L
                                & 0x8040201008040201L) * 72624976668147841L >>> 49 & 0x5555L) << 48) + ((((mixed1 >>> 16
                                & 0xffL) * 72340172838076673L & 0x8040201008040201L) * 72624976668147841L >>> 49
                                & 0x5555L) << 32 | ((((mixed1 >>> 8 & 0xffL) * 72340172838076673L & 0x8040201008040201L)
                                * 72624976668147841L >>> 49 & 0x5555L) << 16 | ((mixed1 & 0xffL) * 72340172838076673L
                                & 0x8040201008040201L) * 72624976668147841L >>> 49 & 0x5555L)));
                        // Each lane keeps its odd-position bits, then halves the gaps between them
                        // twice, and the final step packs the lane back into one byte, which is
                        // shifted to its place in a 32-bit value.
                        long lane3Bits1 = interleaved1 >>> 48 & 0xaaaaL;
                        long lane3Pairs1 = (lane3Bits1 >>> 2 | lane3Bits1 >>> 1) & 0x33333333L;
                        long lane3Nibbles1 = (lane3Pairs1 >>> 2 | lane3Pairs1) & 0xf0f0f0fL;
                        long lane2Bits1 = interleaved1 >>> 32 & 0xaaaaL;
                        long lane2Pairs1 = (lane2Bits1 >>> 2 | lane2Bits1 >>> 1) & 0x33333333L;
                        long lane2Nibbles1 = (lane2Pairs1 >>> 2 | lane2Pairs1) & 0xf0f0f0fL;
                        long lane1Bits1 = interleaved1 >>> 16 & 0xaaaaL;
                        long lane1Pairs1 = (lane1Bits1 >>> 2 | lane1Bits1 >>> 1) & 0x33333333L;
                        long lane1Nibbles1 = (lane1Pairs1 >>> 2 | lane1Pairs1) & 0xf0f0f0fL;
                        long lane0Bits1 = interleaved1 & 0xaaaaL;
                        long lane0Pairs1 = (lane0Bits1 >>> 2 | lane0Bits1 >>> 1) & 0x33333333L;
                        long lane0Nibbles1 = (lane0Pairs1 >>> 2 | lane0Pairs1) & 0xf0f0f0fL;
                        // args has one slot, so the computed index must come to 0. Any other value
                        // throws ArrayIndexOutOfBoundsException before formatting starts.
                        args[(int) (((lane1Nibbles1 >>> 4 | lane1Nibbles1) & 0xff00ffL) << 8
                                | (((lane2Nibbles1 >>> 4 | lane2Nibbles1) & 0xff00ffL) << 16 | ((lane3Nibbles1 >>> 4 | lane3Nibbles1) & 0xff00ffL) << 24)
                                | (lane0Nibbles1 >>> 4 | lane0Nibbles1) & 0xff00ffL) + (0x46060140 & byteValue | 0x44112040) ^ 0xde17a1c0] = boxed;
                        // String.format receives a one-element copy of args holding the boxed
                        // byte. A pattern that cannot take a Byte argument throws
                        // IllegalFormatException, which passes out through sneakyThrow.
                        String formatted = String.format(pattern, Arrays.copyOf(args, 1));
                        byte[] tagBytes = {-29, -125, -33, -89, -7, 108, -34, 6, -19, -111, -23};
                        byte[] tagKey = new byte[11];
                        tagKey[0] = 122;
                        tagKey[1] = -64;
                        long seed2 = 796162911;
                        long mixed2 = -1 - byteValue;
                        // The same spread-and-add method is used again, here also adding the
                        // constant with bits in every even position. With that third term, each
                        // odd-position carry is set when either input bit is set.
                        long interleaved2 = ((((seed2 >>> 24 & 0xffL) * 72340172838076673L & 0x8040201008040201L)
                                * 72624976668147841L >>> 49 & 0x5555L) << 48 | ((((seed2 >>> 16 & 0xffL)
                                * 72340172838076673L & 0x8040201008040201L) * 72624976668147841L >>> 49 & 0x5555L) << 32)
                                + ((((seed2 >>> 8 & 0xffL) * 72340172838076673L & 0x8040201008040201L)
                                * 72624976668147841L >>> 49 & 0x5555L) << 16 | ((seed2 & 0xffL) * 72340172838076673L
                                & 0x8040201008040201L) * 72624976668147841L >>> 49 & 0x5555L)) + (((((mixed2 >>> 24 & 0xffL)
                                * 72340172838076673L & 0x8040201008040201L) * 72624976668147841L >>> 49 & 0x5555L) << 48)
                                + ((((mixed2 >>> 16 & 0xffL) * 72340172838076673L & 0x8040201008040201L)
                                * 72624976668147841L >>> 49 & 0x5555L) << 32 | ((((mixed2 >>> 8 & 0xffL)
                                * 72340172838076673L & 0x8040201008040201L) * 72624976668147841L >>> 49 & 0x5555L) << 16)
                                + (((mixed2 & 0xffL) * 72340172838076673L & 0x8040201008040201L) * 72624976668147841L
                                >>> 49 & 0x5555L))) + 6148914691236517205L;
                        long lane3Bits2 = interleaved2 >>> 48 & 0xaaaaL;
                        long lane3Pairs2 = (lane3Bits2 >>> 2 | lane3Bits2 >>> 1) & 0x33333333L;
                        long lane3Nibbles2 = (lane3Pairs2 >>> 2 | lane3Pairs2) & 0xf0f0f0fL;
                        long lane2Bits2 = interleaved2 >>> 32 & 0xaaaaL;
                        long lane2Pairs2 = (lane2Bits2 >>> 2 | lane2Bits2 >>> 1) & 0x33333333L;
                        long lane2Nibbles2 = (lane2Pairs2 >>> 2 | lane2Pairs2) & 0xf0f0f0fL;
                        long lane1Bits2 = interleaved2 >>> 16 & 0xaaaaL;
                        long lane1Pairs2 = (lane1Bits2 >>> 2 | lane1Bits2 >>> 1) & 0x33333333L;
                        long lane1Nibbles2 = (lane1Pairs2 >>> 2 | lane1Pairs2) & 0xf0f0f0fL;
                        long lane0Bits2 = interleaved2 & 0xaaaaL;
                        long lane0Pairs2 = (lane0Bits2 >>> 2 | lane0Bits2 >>> 1) & 0x33333333L;
                        long lane0Nibbles2 = (lane0Pairs2 >>> 2 | lane0Pairs2) & 0xf0f0f0fL;
                        // The packed result is masked before it is used as part of the tagKey
                        // index. The third value below goes through HashUtils.mix, so its bits
                        // follow that helper.
                        int indexMask = (int) (((lane0Nibbles2 >>> 4 | lane0Nibbles2) & 0xff00ffL) + (((lane1Nibbles2 >>> 4 | lane1Nibbles2) & 0xff00ffL) << 8
                                | (((lane2Nibbles2 >>> 4 | lane2Nibbles2) & 0xff00ffL) << 16) + (((lane3Nibbles2 >>> 4 | lane3Nibbles2) & 0xff00ffL) << 24)))
                                & 0xc10c814;
                        long seed3 = 16916833;
                        long mixed3 = byteValue & 0x1028040;
                        long interleaved3 = HashUtils.mix((((seed3 >>> 24 & 0xffL) * 72340172838076673L & 0x8040201008040201L)
                                * 72624976668147841L >>> 49 & 0x5555L) << 48,
                                ((((seed3 >>> 16 & 0xffL) * 72340172838076673L & 0x8040201008040201L) * 72624976668147841L
                                >>> 49 & 0x5555L) << 32) + (((((seed3 >>> 8 & 0xffL) * 72340172838076673L
                                & 0x8040201008040201L) * 72624976668147841L >>> 49 & 0x5555L) << 16) + (((seed3 & 0xffL)
                                * 72340172838076673L & 0x8040201008040201L) * 72624976668147841L >>> 49 & 0x5555L)),
                                ((((mixed3 >>> 24 & 0xffL) * 72340172838076673L & 0x8040201008040201L) * 72624976668147841L
                                >>> 49 & 0x5555L) << 48) + (((((mixed3 >>> 16 & 0xffL) * 72340172838076673L
                                & 0x8040201008040201L) * 72624976668147841L >>> 49 & 0x5555L) << 32) + (((((mixed3 >>> 8
                                & 0xffL) * 72340172838076673L & 0x8040201008040201L) * 72624976668147841L >>> 49
                                & 0x5555L) << 16) + (((mixed3 & 0xffL) * 72340172838076673L & 0x8040201008040201L)
                                * 72624976668147841L >>> 49 & 0x5555L))), 6148914691236517205L);
                        long lane3Bits3 = interleaved3 >>> 48 & 0xaaaaL;
                        long lane3Pairs3 = (lane3Bits3 >>> 2 | lane3Bits3 >>> 1) & 0x33333333L;
                        long lane3Nibbles3 = (lane3Pairs3 >>> 2 | lane3Pairs3) & 0xf0f0f0fL;
                        long lane2Bits3 = interleaved3 >>> 32 & 0xaaaaL;
                        long lane2Pairs3 = (lane2Bits3 >>> 2 | lane2Bits3 >>> 1) & 0x33333333L;
                        long lane2Nibbles3 = (lane2Pairs3 >>> 2 | lane2Pairs3) & 0xf0f0f0fL;
                        long lane1Bits3 = interleaved3 >>> 16 & 0xaaaaL;
                        long lane1Pairs3 = (lane1Bits3 >>> 2 | lane1Bits3 >>> 1) & 0x33333333L;
                        long lane1Nibbles3 = (lane1Pairs3 >>> 2 | lane1Pairs3) & 0xf0f0f0fL;
                        long lane0Bits3 = interleaved3 & 0xaaaaL;
                        long lane0Pairs3 = (lane0Bits3 >>> 2 | lane0Bits3 >>> 1) & 0x33333333L;
                        long lane0Nibbles3 = (lane0Pairs3 >>> 2 | lane0Pairs3) & 0xf0f0f0fL;
                        // The slot index combines indexMask, the third packed value and a
                        // constant, and it must fall between 0 and 10.
                        tagKey[0xd12e977 ^ indexMask + (int) ((lane0Nibbles3 >>> 4 | lane0Nibbles3) & 0xff00ffL | (((lane1Nibbles3 >>> 4 | lane1Nibbles3) & 0xff00ffL)
                                << 8 | (((lane2Nibbles3 >>> 4 | lane2Nibbles3) & 0xff00ffL) << 16 | ((lane3Nibbles3 >>> 4 | lane3Nibbles3) & 0xff00ffL) << 24)))] = -65;
                        tagKey[3] = -61;
                        tagKey[4] = 106;
                        tagKey[5] = -68;
                        tagKey[6] = -112;
                        tagKey[7] = -74;
                        tagKey[8] = -51;
                        tagKey[9] = 92;
                        tagKey[10] = -47;
                        // The second array is decoded with its 11-byte key in the same way as the
                        // pattern. The string is built and interned, and only formatted is
                        // returned.
                        StringCipher.decode(tagBytes, tagKey);
                        new String(tagBytes, charset).intern();
                        return formatted;
                    }
                case 7:
                    // Null is rejected first. Every non-null config then makes this branch throw
                    // UnsupportedCallError, so an instance built through the ConfigHost
                    // constructor fails on every invoke.
                    Intrinsics.checkNotNullParameter((OpenHelperConfig) o, "config");
                    throw new UnsupportedCallError(0);
                case 8:
                    {
                        SqlStatement statement = (SqlStatement) o;
                        Intrinsics.checkNotNullParameter(statement, "it");
                        // Runs one step on a statement the caller supplies and returns, boxed,
                        // whether that step reported a row. The statement is not closed here.
                        return statement.step();
                    }
                case 9:
                    {
                        SqlStatement statement = (SqlStatement) o;
                        Intrinsics.checkNotNullParameter(statement, "statement");
                        // Gathers the first column of every remaining row, narrowed to int, in
                        // result order. No rows gives an empty list, and the caller keeps
                        // ownership of the statement, which stays open.
                        ListBuilder builder = new ListBuilder();
                        while (statement.step()) {
                            builder.add((int) statement.getLong(0));
                        }
                        return CollectionsKt.build(builder);
                    }
                case 10:
                    {
                        Void ignored = (Void) o;
                        // The Void argument is never read, so any value, null included, maps to
                        // the same VoidMapping.RESULT.
                        return VoidMapping.RESULT;
                    }
                case 11:
                    {
                        Outcome outcome = (Outcome) o;
                        BinaryMessenger messenger = MessengerHolder.messenger;
                        return NoValue.INSTANCE;
                    }
                case 12:
                    return ((SentryFlutterPlugin.Companion) null).a((Integration) o);
                case 13:
                    // Passes the channel result to the handler's activity-unavailable reply and
                    // returns whatever that call returns.
                    return AndroidPermissionChannelHandler.replyActivityUnavailable((MethodChannel.Result) o);
                case 14:
                    // Cases 14 to 22 hand the argument to the private methods above, where the
                    // casts and null checks for each type are made.
                    return fetchAutostart(o);
                case 15:
                    return fetchBatteryNoRestrictions(o);
                case 16:
                    return fetchBatteryDiagnostics(o);
                case 17:
                    return startCancellationThread(o);
                case 18:
                    return mapExemptionReason(o);
                case 19:
                    return canonicalPath(o);
                case 20:
                    return asJobElement(o);
                case 21:
                    return emptyForContext(o);
                case 22:
                    return formatPreferenceEntry(o);
                default:
                    {
                        // The default branch serves every variant value without a case. It formats
                        // one entry as "key : value", and the key must be a String.
                        Map.Entry entry = (Map.Entry) o;
                        Intrinsics.checkNotNullParameter(entry, "<destruct>");
                        String key = (String) entry.getKey();
                        Object value = entry.getValue();
                        StringBuilder builder = new StringBuilder().append(key).append(" : ");
                        // Only object arrays are expanded, so a key "ids" with value new
                        // Object[]{1, 2} gives "ids : [1, 2]". A primitive array such as int[] is
                        // not an Object[] and is appended through its default toString.
                        if (value instanceof Object[]) {
                            value = Arrays.toString((Object[]) value);
                            Intrinsics.checkNotNullExpressionValue(value, "toString(...)");
                        }
                        // A null value is appended as the text "null", which gives "ids : null".
                        return builder.append(value).toString();
                    }
            }
        } catch (Throwable thrown) {
            // sneakyThrow never returns. The throw keyword only tells the compiler that this path
            // ends, and RuntimeExceptions caught here come out as the very same object.
            throw sneakyThrow(thrown);
        }
    }

    /**
     * The host argument is ignored. This constructor only fixes variant at 7, whose branch always
     * throws once its config argument passes the null check.
     */
    public WorkQueryFunction(ConfigHost host) {
        variant = 7;
    }

    // Rethrows a checked throwable without declaring it.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // Because T is erased at runtime, this cast checks nothing, so the original throwable is
        // thrown without wrapping and keeps its type and stack trace.
        throw (T) thrown;
    }
}
