package workruntime;

import java.util.HashMap;
import java.util.Map;

/** Tracks the work that is running; guard the map with lock. */
public final class Processor {
    public final Object lock = new Object();
    public final Map<String, Object> runningWork = new HashMap<>();

    /** The running worker for the id, or null when the work is not running. */
    public Object findRunningWork(String workSpecId) {
        return runningWork.get(workSpecId);
    }
}
