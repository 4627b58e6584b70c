// Stand-in for androidx.work.impl.WorkDatabase (the work library's Room database): a plain SQLite
// database with the workspec, workname, worktag and workprogress tables the project's SQL reads.
package androidx.work.impl;

import android.database.sqlite.SQLiteDatabase;

import sqlite.SqlConnection;
import workmanager.plugin.WorkProgressDao;
import workmanager.plugin.WorkSpecDao;

public class WorkDatabase {
    public final SqlConnection connection;

    /** Opens or creates the database file at path; a null path gives an in-memory database. */
    public WorkDatabase(String path) {
        // The real WorkDatabase is abstract and built by Room, which also versions the schema;
        // here the constructor opens SQLite itself and creates only these tables with IF NOT
        // EXISTS.
        SQLiteDatabase database = path == null ? SQLiteDatabase.create(null) : SQLiteDatabase.openOrCreateDatabase(path, null);
        database.setForeignKeyConstraintsEnabled(true);
        database.execSQL("CREATE TABLE IF NOT EXISTS workspec (id TEXT PRIMARY KEY, state INTEGER, worker_class_name TEXT, input_merger_class_name TEXT,"
                + " input BLOB, output BLOB, initial_delay INTEGER, interval_duration INTEGER, flex_duration INTEGER, run_attempt_count INTEGER,"
                + " backoff_policy INTEGER, backoff_delay_duration INTEGER, last_enqueue_time INTEGER, minimum_retention_duration INTEGER,"
                + " schedule_requested_at INTEGER, run_in_foreground INTEGER, out_of_quota_policy INTEGER, period_count INTEGER, generation INTEGER,"
                + " next_schedule_time_override INTEGER, next_schedule_time_override_generation INTEGER, stop_reason INTEGER, trace_tag TEXT,"
                + " backoff_on_system_interruptions INTEGER, required_network_type INTEGER, required_network_request BLOB, requires_charging INTEGER,"
                + " requires_device_idle INTEGER, requires_battery_not_low INTEGER, requires_storage_not_low INTEGER, trigger_content_update_delay INTEGER,"
                + " trigger_max_content_delay INTEGER, content_uri_triggers BLOB)");
        String spec = " work_spec_id TEXT REFERENCES workspec(id) ON DELETE CASCADE";
        database.execSQL("CREATE TABLE IF NOT EXISTS workname (name TEXT," + spec + ", PRIMARY KEY(name, work_spec_id))");
        database.execSQL("CREATE TABLE IF NOT EXISTS worktag (tag TEXT," + spec + ", PRIMARY KEY(tag, work_spec_id))");
        database.execSQL("CREATE TABLE IF NOT EXISTS workprogress (" + spec + " PRIMARY KEY, progress BLOB)");
        this.connection = new SqlConnection(database);
    }

    public void beginTransaction() {
        connection.database.beginTransaction();
    }

    public void setTransactionSuccessful() {
        connection.database.setTransactionSuccessful();
    }

    public void endTransaction() {
        connection.database.endTransaction();
    }

    public void runInTransaction(Runnable body) {
        beginTransaction();
        try {
            body.run();
            setTransactionSuccessful();
        } finally {
            endTransaction();
        }
    }

    /**
     * Builds a new DAO on each call, unlike Room's generated database, which creates it once and
     * reuses it.
     */
    public WorkSpecDao workSpecDao() {
        return new WorkSpecDao(this);
    }

    public WorkProgressDao workProgressDao() {
        return new WorkProgressDao(this);
    }
}
