/*
 * Collects positional arguments in a list and applies them in order to whichever SQLite program
 * runs the SQL. A query's cursor is made on first use and then cached, so binds made afterwards do
 * not reach it; the getters read that cursor's current row and need step or columnIndexOrThrow to
 * have run first.
 */
package sqlite;

import android.database.Cursor;
import android.database.sqlite.SQLiteCursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteProgram;
import android.database.sqlite.SQLiteStatement;

import java.util.ArrayList;

/**
 * A prepared statement. Queries run on the first step or column lookup through a cursor that
 * binds the values with their types; other statements run once on step.
 */
public final class SqlStatement {
    private final SQLiteDatabase database;
    private final String sql;
    private final boolean query;
    private final ArrayList<Object> args = new ArrayList<>();
    private Cursor cursor;

    SqlStatement(SQLiteDatabase database, String sql) {
        this.database = database;
        this.sql = sql;
        // Prefix check after trimming, ignoring case: "  select 1" is a query, while anything
        // else, including text shorter than six characters, runs through step as a statement.
        this.query = sql.trim().regionMatches(true, 0, "SELECT", 0, 6);
    }

    public void bindLong(int index, long value) {
        bind(index, value);
    }

    public void bindText(int index, String value) {
        bind(index, value);
    }

    private void bind(int index, Object value) {
        // Indexes are 1-based; binding index 3 first pads the list to [null, null, value], and the
        // gaps bind as NULL.
        while (args.size() < index) {
            args.add(null);
        }
        args.set(index - 1, value);
    }

    private void bindAll(SQLiteProgram program) {
        for (int i = 0; i < args.size(); i++) {
            Object value = args.get(i);
            // Only bindLong and bindText fill the list, so any non-null, non-Long value is a
            // String.
            if (value == null) {
                program.bindNull(i + 1);
            } else if (value instanceof Long) {
                program.bindLong(i + 1, (Long) value);
            } else {
                program.bindString(i + 1, (String) value);
            }
        }
    }

    private Cursor cursor() {
        if (cursor == null) {
            // The factory binds the collected arguments into the query program before the cursor
            // is built.
            cursor = database.rawQueryWithFactory((db, driver, table, program) -> {
                bindAll(program);
                return new SQLiteCursor(driver, table, program);
            }, sql, null, null);
        }
        return cursor;
    }

    /** Moves to the next row of a query; any other statement is executed and gives false. */
    public boolean step() {
        if (query) {
            return cursor().moveToNext();
        }
        // Each step compiles a fresh statement, and finally closes it even when execute throws; it
        // gives false because such a statement has no rows.
        SQLiteStatement statement = database.compileStatement(sql);
        try {
            bindAll(statement);
            statement.execute();
        } finally {
            statement.close();
        }
        return false;
    }

    public int columnIndexOrThrow(String name) {
        return cursor().getColumnIndexOrThrow(name);
    }

    public String getText(int index) {
        return cursor.getString(index);
    }

    public long getLong(int index) {
        return cursor.getLong(index);
    }

    public byte[] getBlob(int index) {
        return cursor.getBlob(index);
    }

    public boolean isNull(int index) {
        return cursor.isNull(index);
    }

    /**
     * Only the query cursor is kept open; statements run by step are already closed.
     */
    public void close() {
        if (cursor != null) {
            cursor.close();
        }
    }
}
