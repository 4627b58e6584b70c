package builders;

import java.util.ArrayList;
import java.util.List;

public final class MutableListBuilder {
    public final List<Object> elements = new ArrayList<>();

    public boolean add(Object element) {
        return elements.add(element);
    }
}
