package paths;

/** An absolute path with ".", ".." and links resolved. */
public final class CanonicalPath {
    public final String path;

    public CanonicalPath(String path) {
        this.path = path;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof CanonicalPath && ((CanonicalPath) other).path.equals(path);
    }

    @Override
    public int hashCode() {
        return path.hashCode();
    }
}
