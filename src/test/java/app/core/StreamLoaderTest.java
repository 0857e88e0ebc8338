/*
 * Runs ByteArrayLoader jobs through an Allocator and records each callback in a Recorder.
 * runWhileLoading alternates short sleeps with advancing the main looper, because the load runs on
 * another thread but its outcome is delivered on the looper. One test loads a temporary copy of a
 * resource file and compares the bytes. The other points at a missing file and expects one retry,
 * then a fatal error that maybeThrowError rethrows.
 */
package app.core;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.os.Looper;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

// An Allocator acting as loader runs a load on its own thread and reports how it ended on the
// looper that started it: a whole file read into memory, and a failure it is told to give up on.
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class StreamLoaderTest {
    /**
     * Appends one entry per callback in the order they arrive; the tests compare the whole list,
     * so any extra callback fails them.
     */
    static final class Recorder implements LoadCallback {
        final List<String> events = new ArrayList<>();

        @Override
        public void onLoadCompleted(LoadJob job, long elapsedRealtimeMs, long loadDurationMs) {
            events.add("completed");
        }

        @Override
        public void onLoadCanceled(LoadJob job, long elapsedRealtimeMs, long loadDurationMs, boolean released) {
            events.add("canceled " + released);
        }

        @Override
        public RecordHeader onLoadError(LoadJob job, long elapsedRealtimeMs, long loadDurationMs, IOException error, int errorCount) {
            events.add("error " + errorCount);
            // Any count below 2 gets RecordHeader(0, 10L), which the second test shows leads to
            // another attempt. The second error gets the fatal action, so a failing job logs
            // exactly "error 1" and "error 2".
            return errorCount < 2 ? new RecordHeader(0, 10L) : Allocator.DONT_RETRY_FATAL_ACTION;
        }
    }

    static void runWhileLoading(Allocator loader) throws InterruptedException {
        // At most 500 rounds, ending as soon as loading stops. idleFor moves the looper's clock 10
        // ms each round, so tasks posted with a delay also come due.
        for (int i = 0; i < 500 && loader.isLoading(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(10));
        }
    }

    static ByteArrayLoader job(Uri uri) {
        DataRequest request = new DataRequest(uri, 0L, 1, null, Collections.emptyMap(), 0L, -1L, null, 0);
        return new ByteArrayLoader(new ContentDataSource(RuntimeEnvironment.getApplication()), request, 4, null, 0, null,
                -9223372036854775807L, -9223372036854775807L, null);
    }

    @Test
    public void readsAFileOnTheLoaderThreadAndReportsOnTheLooper() throws Exception {
        // The resource bytes go to a real temporary file so the data source reads from disk.
        byte[] data = RecordingOutput.file("tone.wav");
        File file = File.createTempFile("tone", ".wav");
        Files.write(file.toPath(), data);
        Allocator loader = new Allocator("test", (byte) 0);
        Recorder recorder = new Recorder();
        ByteArrayLoader job = job(Uri.fromFile(file));
        loader.startLoading(job, recorder, 0);
        // Still loading right after startLoading, before the looper runs, because the work is on
        // the loader's own thread.
        assertTrue(loader.isLoading());
        runWhileLoading(loader);
        assertFalse(loader.isLoading());
        assertEquals(Collections.singletonList("completed"), recorder.events);
        // The job holds the whole file in memory once it completes.
        assertArrayEquals(data, job.result);
    }

    @Test
    public void aFailedLoadIsRetriedThenGivenUpAndTheErrorKept() throws Exception {
        Allocator loader = new Allocator("test", (byte) 0);
        Recorder recorder = new Recorder();
        // The parent directory does not exist, so every attempt to open fails.
        loader.startLoading(job(Uri.fromFile(new File("/nonexistent/tone.wav"))), recorder, 0);
        runWhileLoading(loader);
        assertEquals(java.util.Arrays.asList("error 1", "error 2"), recorder.events);
        try {
            // The error the callback made fatal is expected back here as an IOException.
            loader.maybeThrowError(0);
            throw new AssertionError("no error kept");
        } catch (IOException expected) {
            // The failure the callback called fatal stays with the loader.
        }
    }
}
