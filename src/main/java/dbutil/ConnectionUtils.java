package dbutil;

import sqlite.SqlConnection;
import sqlite.SqlStatement;

public final class ConnectionUtils {
    private ConnectionUtils() {
    }

    /** Rows changed by the connection's last INSERT, UPDATE or DELETE (SQLite's changes()). */
    public static int getChangedRows(SqlConnection connection) {
        SqlStatement statement = connection.prepare("SELECT changes()");
        try {
            statement.step();
            return (int) statement.getLong(0);
        } finally {
            statement.close();
        }
    }
}
