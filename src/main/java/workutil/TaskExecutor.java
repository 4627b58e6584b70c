package workutil;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** Runs background work one task at a time, in submission order. */
public final class TaskExecutor {
    private static final ExecutorService SERIAL = Executors.newSingleThreadExecutor(runnable -> {
        Thread thread = new Thread(runnable, "work-task-executor");
        thread.setDaemon(true);
        return thread;
    });

    private TaskExecutor() {
    }

    public static void execute(Runnable task) {
        SERIAL.execute(task);
    }
}
