/*
 * Runs one fixed action chosen by the kind given at construction; target and argument are cast to
 * the types that kind needs only when run, so a wrong type fails then with ClassCastException, and
 * any other kind throws UnsupportedOperationException.
 */
package support;

import workmanager.plugin.WorkProgressDao;
import workmanager.plugin.WorkProgressRecord;

/** A database action selected by kind: 6 inserts a progress record through its DAO. */
public final class IndexedRunnable implements Runnable {
    private final int kind;
    private final Object target;
    private final Object argument;

    public IndexedRunnable(int kind, Object target, Object argument) {
        this.kind = kind;
        this.target = target;
        this.argument = argument;
    }

    @Override
    public void run() {
        switch (kind) {
            case 6:
                ((WorkProgressDao) target).insert((WorkProgressRecord) argument);
                break;
            default:
                throw new UnsupportedOperationException("kind " + kind);
        }
    }
}
