/*
 * Creates threads through the platform's default factory, wrapping each Runnable in a TaskRunnable
 * and naming the thread from namePrefix plus a running number, such as "Worker Thread #0" for the
 * first. The counter is atomic, so numbers stay unique when threads are made concurrently.
 */
package app.threading;

import android.os.StrictMode;

import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicLong;

import tasks.TaskRunnable;

public final class NamedThreadFactory implements ThreadFactory {
    public static final ThreadFactory defaultFactory;
    public final AtomicLong counter;
    public final String namePrefix;
    public final int priority;
    public final StrictMode.ThreadPolicy threadPolicy;


    static {
        defaultFactory = Executors.defaultThreadFactory();
    }

    public NamedThreadFactory(String namePrefix, int priority, StrictMode.ThreadPolicy threadPolicy) {
        this.counter = new AtomicLong();
        this.namePrefix = namePrefix;
        this.priority = priority;
        this.threadPolicy = threadPolicy;
    }


    @Override
    public final Thread newThread(Runnable r) {

        TaskRunnable runnable = new TaskRunnable(29, this, r);

        Thread newThread = defaultFactory.newThread(runnable);
        // getAndIncrement returns the value before adding one, so numbering starts at 0.
        long threadNumber = this.counter.getAndIncrement();
        newThread.setName(
                namePrefix
                        + " Thread #"
                        + threadNumber
        );

        return newThread;
    }
}
