/*
 * Stores a work spec's progress as a serialized blob in the workprogress table. It writes through
 * the database's underlying SQLite connection rather than a prepared statement.
 */
package workmanager.plugin;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import androidx.work.impl.WorkDatabase;

import serialization.WorkDataParser;

public final class WorkProgressDao {
    public final WorkDatabase database;

    public WorkProgressDao(WorkDatabase database) {
        this.database = database;
    }

    /** Stores the progress, replacing the spec's earlier progress. */
    public void insert(WorkProgressRecord record) {
        ContentValues values = new ContentValues();
        values.put("work_spec_id", record.workSpecId);
        values.put("progress", WorkDataParser.toBytes(record.progress));
        // CONFLICT_REPLACE deletes any row that conflicts on a unique key before inserting. A
        // plain insert would fail on that conflict instead.
        database.connection.database.insertWithOnConflict("workprogress", null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }
}
