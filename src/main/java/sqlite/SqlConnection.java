/*
 * Wraps an SQLiteDatabase; prepare only builds an SqlStatement on it and runs nothing until that
 * statement is stepped.
 */
package sqlite;

import android.database.sqlite.SQLiteDatabase;

/** A connection over an Android SQLite database. */
public final class SqlConnection {
    public final SQLiteDatabase database;

    public SqlConnection(SQLiteDatabase database) {
        this.database = database;
    }

    public SqlStatement prepare(String sql) {
        return new SqlStatement(database, sql);
    }
}
