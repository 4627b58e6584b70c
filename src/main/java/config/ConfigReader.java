package config;

import java.io.File;

public final class ConfigReader {
    private ConfigReader() {
    }

    /** The name resolved under the base path. */
    public static String join(String base, String name) {
        return new File(base, name).getPath();
    }
}
