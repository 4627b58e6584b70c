package app.crypto;

import java.util.ArrayList;
import java.util.List;

/** The rule matches found while inspecting one package. */
public final class FindingCollector {
    public final List<String> entries = new ArrayList<>();
}
