package work;

import java.util.Collections;
import java.util.Map;

/** Key-value data of a work item; values are null, Boolean, Integer, Long, Double or String. */
public final class WorkData {
    public static final WorkData EMPTY = new WorkData(Collections.emptyMap());

    public final Map<String, Object> values;

    public WorkData(Map<String, Object> values) {
        this.values = values;
    }

    @Override
    public String toString() {
        return "Data " + values;
    }
}
