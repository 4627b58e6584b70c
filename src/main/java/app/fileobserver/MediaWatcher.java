package app.fileobserver;

import android.os.Build;
import android.os.FileObserver;
import android.os.Handler;
import android.os.SystemClock;

import java.io.File;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;

/**
 * Owner that MediaDirObserver and MediaFileObserver report to. Keeps whether a video is being
 * written (active) and when that video began (video state), and passes both to its listener.
 */
public final class MediaWatcher {

    public interface Listener {
        // Runs on the watcher's handler thread.
        void onImage(File file);

        // videoStartedAt is the uptime when the current video began, 0 once cleared.
        void onState(boolean active, long videoStartedAt);
    }

    public final Handler handler;
    private final List<File> directories;
    private final Listener listener;
    FileObserver observer;
    private volatile boolean active;
    private volatile long videoStartedAt;

    public MediaWatcher(Handler handler, List<File> directories, Listener listener) {
        this.handler = handler;
        this.directories = directories;
        this.listener = listener;
    }

    public final synchronized void start() {
        if (observer != null) {
            return;
        }
        if (Build.VERSION.SDK_INT >= 29) {
            ArrayList<String> paths = new ArrayList<>();
            for (File dir : directories) {
                paths.add(dir.getAbsolutePath());
            }
            observer = new MediaDirObserver(this, new ArrayList<>(directories), paths);
        } else {
            // Before SDK 29 FileObserver takes one path, so only the first directory is watched.
            File dir = directories.get(0);
            observer = new MediaFileObserver(this, dir.getAbsolutePath(), new PathResolver(dir));
        }
        observer.startWatching();
    }

    public final synchronized void stop() {
        if (observer != null) {
            observer.stopWatching();
            observer = null;
        }
    }

    public final void setActive(boolean active) {
        if (active && !this.active) {
            videoStartedAt = SystemClock.uptimeMillis();
        }
        this.active = active;
    }

    public final void refresh() {
        listener.onState(active, videoStartedAt);
    }

    public final void onImage(File file) {
        listener.onImage(file);
    }

    public static String mimeTypeOf(String path) {
        return URLConnection.guessContentTypeFromName(path);
    }

    public static void clearVideoState(MediaWatcher owner) {
        owner.videoStartedAt = 0;
    }
}
