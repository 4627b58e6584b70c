package support;

import java.io.Closeable;

public final class ResourceCloser {
    private ResourceCloser() {
    }

    /** Closes the resource; a failure to close is added to the cause as suppressed. */
    public static void closeSuppressed(Closeable closeable, Throwable cause) {
        if (closeable == null) return;
        try {
            closeable.close();
        } catch (Throwable closeFailure) {
            if (cause != null) cause.addSuppressed(closeFailure);
        }
    }
}
