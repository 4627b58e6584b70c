package collections;

import builders.MutableListBuilder;

import java.util.Collections;
import java.util.List;

public final class ListBuilders {
    private ListBuilders() {
    }

    /** The built list, read-only. */
    public static List<Object> build(MutableListBuilder builder) {
        return Collections.unmodifiableList(builder.elements);
    }
}
