package paths;

/** An absolute path with ".", ".." and links resolved. */
public final class CanonicalPath {
    public final String path;

    public CanonicalPath(String path) {
        this.path = path;
    }
}
