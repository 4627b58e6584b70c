/*
 * Robolectric tests for three helpers. The first is a media watcher that reports images, and the
 * start and end of a video, to a listener on a handler thread. The second is a thread factory that
 * numbers threads and applies a priority and a StrictMode policy. The third is a generator
 * sequence that ends at the first null.
 */
package app.fileobserver;

import static org.junit.Assert.*;

import android.os.FileObserver;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Process;
import android.os.StrictMode;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.threading.NamedThreadFactory;
import generator.GeneratorSequence;
import kotlin.sequences.SequencesKt;

@RunWith(RobolectricTestRunner.class)
public class MediaTasksTest {

    @Test
    public void imagesAndVideosFromTheWatchedDirectoryReachTheListener() throws Exception {
        // A real directory under the app cache dir, so the file observer watches actual file
        // creation.
        File dir = new File(RuntimeEnvironment.getApplication().getCacheDir(), "shots");
        dir.mkdirs();
        HandlerThread thread = new HandlerThread("media");
        thread.start();
        LinkedBlockingQueue<String> images = new LinkedBlockingQueue<>();
        LinkedBlockingQueue<String> states = new LinkedBlockingQueue<>();
        MediaWatcher watcher = new MediaWatcher(new Handler(thread.getLooper()), Arrays.asList(dir),
                new MediaWatcher.Listener() {
                    public void onImage(File file) {
                        // Recording the thread name shows that the callback runs on the handler's
                        // "media" thread.
                        images.add(Thread.currentThread().getName() + ":" + file.getName());
                    }

                    public void onState(boolean active, long videoStartedAt) {
                        // videoStartedAt > 0 reduces the timestamp to whether a start time is set.
                        states.add(active + ":" + (videoStartedAt > 0));
                    }
                });
        watcher.start();
        assertTrue(watcher.observer instanceof MediaDirObserver);
        // Unknown type first: by the time the image arrives its event was seen and ignored.
        assertTrue(new File(dir, "notes.xyz").createNewFile());
        assertTrue(new File(dir, "shot.jpg").createNewFile());
        assertEquals("media:shot.jpg", images.poll(10, TimeUnit.SECONDS));
        // An image alone causes no state change.
        assertTrue(states.isEmpty());

        assertTrue(new File(dir, "clip.mp4").createNewFile());
        // Creating a video reports active with a start time set.
        assertEquals("true:true", states.poll(10, TimeUnit.SECONDS));
        FileObserver observer = watcher.observer;
        watcher.stop();
        // stop clears the field, so the reference saved above is used to deliver the close event
        // directly.
        assertNull(watcher.observer);
        // The shadow observer reports only create/modify/delete, so the close comes from its observer here.
        observer.onEvent(FileObserver.CLOSE_WRITE, "clip.mp4");
        // The close ends the video state, inactive with no start time, and the video was never
        // reported as an image.
        assertEquals("false:false", states.poll(1, TimeUnit.SECONDS));
        assertTrue(images.isEmpty());
        thread.quit();
    }

    @Test
    public void namedThreadsGetNamesPriorityAndPolicy() throws Exception {
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().detectDiskReads().penaltyLog().build();
        // The factory gets the name prefix "io", background priority, and a policy to install on
        // each new thread.
        NamedThreadFactory factory = new NamedThreadFactory("io", Process.THREAD_PRIORITY_BACKGROUND, policy);
        List<Object> seen = new ArrayList<>();
        Thread first = factory.newThread(() -> {
            seen.add(Process.getThreadPriority(Process.myTid()));
            seen.add(StrictMode.getThreadPolicy().toString());
        });
        // Numbering starts at 0 and advances on each newThread call, before any thread has
        // started.
        assertEquals("io Thread #0", first.getName());
        assertEquals("io Thread #1", factory.newThread(() -> { }).getName());
        first.start();
        first.join();
        // Priority and policy are read inside the new thread, so they show what the factory
        // applied there.
        assertEquals(Arrays.asList(Process.THREAD_PRIORITY_BACKGROUND, policy.toString()), seen);
    }

    @Test
    public void generatedSequenceEndsOnNull() {
        // The seed is 1, and each step doubles until 8, where the next function returns null,
        // giving 1, 2, 4, 8.
        GeneratorSequence<Integer> doubling = new GeneratorSequence<>(() -> 1, n -> n < 8 ? n * 2 : null);
        assertEquals(Arrays.asList(1, 2, 4, 8), SequencesKt.toList(doubling));
        // A second listing gives the same values, so each iteration restarts from the seed.
        assertEquals(Arrays.asList(1, 2, 4, 8), SequencesKt.toList(doubling));
        // A null seed gives an empty sequence, whose next throws NoSuchElementException.
        Iterator<Integer> empty = new GeneratorSequence<Integer>(() -> null, n -> n).iterator();
        assertFalse(empty.hasNext());
        assertThrows(NoSuchElementException.class, empty::next);
    }
}
