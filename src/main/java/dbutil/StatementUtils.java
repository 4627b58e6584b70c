package dbutil;

import sqlite.SqlStatement;

public final class StatementUtils {
    private StatementUtils() {
    }

    /** Index of the named result column; a missing column throws IllegalArgumentException. */
    public static int columnIndex(SqlStatement statement, String name) {
        return statement.columnIndexOrThrow(name);
    }
}
