package util;

import androidx.work.impl.WorkDatabase;

public final class CancellableSupport {
    private CancellableSupport() {
    }

    /**
     * Runs block on the database, inside a transaction when inTransaction is set; a read-only
     * transaction is deferred so it takes no write lock.
     */
    public static void perform(WorkDatabase database, boolean readOnly, boolean inTransaction, Runnable block) {
        if (!inTransaction) {
            block.run();
            return;
        }
        if (readOnly) {
            database.connection.database.beginTransactionNonExclusive();
        } else {
            database.beginTransaction();
        }
        try {
            block.run();
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }
}
