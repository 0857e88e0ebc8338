package app.core;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import content.ContentStub;

import java.nio.charset.StandardCharsets;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The remote video behind a wallpaper thumbnail is read in byte ranges
 * (WallpaperLoader.loadVideoFrame hands HttpMediaDataSource to the frame grabber).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class VideoFrameSourceTest {
    private ContentStub stub;

    @After
    public void stop() {
        stub.stop();
    }

    @Test
    public void lengthFromContentRangeAndReadsAtOffsets() throws Exception {
        stub = new ContentStub(0);
        StringBuilder body = new StringBuilder();
        for (int i = 0; i < 100000; i++) body.append((char) ('a' + i % 26));
        stub.put("/launcher/wallpapers/clip.mp4", "video/mp4", body.toString());
        HttpMediaDataSource source = new HttpMediaDataSource(stub.url("/launcher/wallpapers/clip.mp4"));
        try {
            // The total comes from "Content-Range: bytes 0-65535/100000" of the first ranged answer.
            assertEquals(100000L, source.fetchTotalLength());
            byte[] buf = new byte[5];
            // Inside the first 64 KiB: served from what that answer brought.
            assertEquals(5, source.readAt(26 * 100 + 3, buf, 0, 5));
            assertEquals("defgh", new String(buf, StandardCharsets.US_ASCII));
            // Beyond it, near the end: a second ranged request; the read is cut to what is left.
            assertEquals(2, source.readAt(99998, buf, 0, 5));
            assertEquals("cd", new String(buf, 0, 2, StandardCharsets.US_ASCII));
            assertEquals(-1, source.readAt(100000, buf, 0, 5));
        } finally {
            source.close();
        }
        assertEquals(2, stub.requests.size());
    }
}
