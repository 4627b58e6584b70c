package collections;

import java.util.Collection;

public final class CollectionUtils2 {
    private CollectionUtils2() {
    }

    /** The size of a collection, or 10 for any other iterable. */
    public static int collectionSizeOrDefault(Iterable<?> iterable) {
        return iterable instanceof Collection ? ((Collection<?>) iterable).size() : 10;
    }

    public static int sizeHint(Collection<?> collection) {
        return collection.size();
    }
}
