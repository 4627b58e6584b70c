/*
 * Reacts to file events under several directories by the MIME type of the named file: a created or
 * modified video activates and refreshes the shared MediaWatcher, an image is posted to its
 * handler, and any other event on a video clears its video state, deactivates it and refreshes it.
 */
package app.fileobserver;

import android.os.FileObserver;

import java.io.File;
import java.util.ArrayList;

import tasks.TaskRunnable;

public final class MediaDirObserver extends FileObserver {

    public final MediaWatcher owner;
    public final ArrayList<String> paths;

    public MediaDirObserver(final MediaWatcher owner, ArrayList pathList, ArrayList<String> paths) {
        super(pathList);
        this.owner = owner;
        this.paths = paths;
    }

    @Override
    public final void onEvent(int event, String name) {
        // The event name is tried against each directory in paths, so a name that exists in two
        // directories is handled twice.
        for (final String path : this.paths) {
            File file = new File(path, name);
            if (file.exists()) {
                String mime = MediaWatcher.mimeTypeOf(file.getPath());
                if (mime != null) {
                    final MediaWatcher owner = this.owner;
                    if (event == FileObserver.CREATE || event == FileObserver.MODIFY) {
                        if (mime.contains("video")) {
                            owner.setActive(true);
                            owner.refresh();
                            // Skips the image check for this directory.
                            continue;
                        }
                        if (mime.contains("image")) {
                            owner.handler.post(
                                    new TaskRunnable(27, this, file)
                            );
                        }
                    } else if (mime.contains("video")) {
                        MediaWatcher.clearVideoState(owner);
                        owner.setActive(false);
                        owner.refresh();
                    }
                }
            }
        }
    }
}
