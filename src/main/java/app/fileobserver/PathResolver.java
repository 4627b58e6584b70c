package app.fileobserver;

import java.io.File;

/**
 * Gives MediaFileObserver its directory prefix on each event, ending in '/'.
 */
public final class PathResolver {

    public final File directory;

    public PathResolver(File directory) {
        this.directory = directory;
    }

    public final String resolve() {
        String path = directory.getAbsolutePath();
        return path.endsWith("/") ? path : path + "/";
    }
}
