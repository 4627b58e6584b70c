/*
 * Handles events like the directory observer, but for one location: the file is found by appending
 * the event name to whatever pathResolver returns at the moment of the event, so the resolved
 * location can differ from initialPath.
 */
package app.fileobserver;

import android.os.FileObserver;

import java.io.File;

import tasks.TaskRunnable;

public final class MediaFileObserver extends FileObserver {

    public final MediaWatcher owner;
    public final PathResolver pathResolver;

    public MediaFileObserver(final MediaWatcher owner, String initialPath, PathResolver pathResolver) {
        super(initialPath);
        this.owner = owner;
        this.pathResolver = pathResolver;
    }

    @Override
    public final void onEvent(int event, String name) {
        // resolve() is joined to name by plain string concatenation, so its result must end with a
        // path separator for the lookup to land inside the directory.
        File file = new File(this.pathResolver.resolve() + name);
        if (file.exists()) {
            String mime = MediaWatcher.mimeTypeOf(file.getPath());
            if (mime != null) {
                final MediaWatcher owner = this.owner;
                if (event == FileObserver.CREATE || event == FileObserver.MODIFY) {
                    if (mime.contains("video")) {
                        owner.setActive(true);
                        owner.refresh();
                        return;
                    } else if (mime.contains("image")) {
                        owner.handler.post(
                                new TaskRunnable(28, this, file)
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
