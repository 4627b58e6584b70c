package tasks;

import android.os.Process;
import android.os.StrictMode;

import java.io.File;

import app.fileobserver.MediaDirObserver;
import app.fileobserver.MediaFileObserver;
import app.threading.NamedThreadFactory;

/**
 * One Runnable for several call sites, chosen by kind: 27 and 28 hand an image file to the
 * observer's watcher, 29 prepares a NamedThreadFactory thread and then runs its task.
 */
public final class TaskRunnable implements Runnable {

    public final int kind;
    public final Object owner;
    public final Object arg;

    public TaskRunnable(int kind, Object owner, Object arg) {
        this.kind = kind;
        this.owner = owner;
        this.arg = arg;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 27:
                ((MediaDirObserver) owner).owner.onImage((File) arg);
                break;
            case 28:
                ((MediaFileObserver) owner).owner.onImage((File) arg);
                break;
            case 29:
                NamedThreadFactory factory = (NamedThreadFactory) owner;
                Process.setThreadPriority(factory.priority);
                if (factory.threadPolicy != null) {
                    StrictMode.setThreadPolicy(factory.threadPolicy);
                }
                ((Runnable) arg).run();
                break;
            default:
                throw new IllegalArgumentException("kind " + kind);
        }
    }
}
