/*
 * Checks that choosing a news preset and then a custom RSS feed on the news screen stores both in
 * NewsRepository, and that a refresh then fetches the feed from a local ContentStub. While the
 * preset is chosen, every ShoreExecutors IO thread is held on a latch, so the refresh that choice
 * queues cannot run until the custom stub URL is stored. The latch is then released, a manual
 * refresh is pressed, and the cached items are polled until the stub's headline arrives.
 */
package ru.brivotra.launcher;

import static ru.brivotra.launcher.SettingsJobsTest.press;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;

import java.util.concurrent.CountDownLatch;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import app.core.NewsHeadline;
import app.core.NewsRepository;
import app.core.SettingsStringAction;
import app.core.ShoreExecutors;
import content.ContentStub;

/** News from the settings: the news screen picks a preset and stores a custom feed that NewsRepository reads. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class SettingsNewsScreenTest {


    @Test
    public void presetPickedThenCustomFeedStoredAndFetched() throws Exception {
        ContentStub stub = new ContentStub(0);
        stub.put("/feed.xml", "application/rss+xml", "<?xml version=\"1.0\"?><rss version=\"2.0\"><channel><title>Local</title>"
                + "<item><title>Headline one</title><link>http://127.0.0.1/a</link></item></channel></rss>");
        CountDownLatch release = new CountDownLatch(1);
        try {
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), SettingsActivity.class).putExtra("section", "news");
            SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class, intent).setup().get();
            // The four IO threads wait, so the preset's refresh stays queued until the feed is ours (no outside host).
            CountDownLatch busy = new CountDownLatch(4);
            for (int i = 0; i < 4; i++) {
                ShoreExecutors.ioExecutor.execute(() -> {
                    busy.countDown();
                    try {
                        release.await();
                    } catch (InterruptedException ignored) {
                    }
                });
            }
            busy.await();
            press(activity, "news:ria");
            assertEquals("ria", NewsRepository.getPresetId(activity));
            // The status shows the loading message at once, because the refresh is only queued
            // while the threads are held.
            assertEquals("Загрузка: РИА Новости…", activity.accessStatus);

            press(activity, "news:custom");
            assertNotNull(ShadowDialog.getLatestDialog());
            // What the feed dialog hands back when confirmed.
            new SettingsStringAction(activity, (byte) 13).invoke(stub.url("/feed.xml"));
            assertEquals(stub.url("/feed.xml"), NewsRepository.getCustomRssUrl(activity));
            assertEquals("custom", NewsRepository.getPresetId(activity));
            // Releasing the latch frees the IO threads, and the queued work now runs against the
            // stored stub feed.
            release.countDown();

            press(activity, "Обновить сейчас");
            long end = System.currentTimeMillis() + 10000;
            // Polls for up to 10 seconds, and NewsRepository.cachedItems is cleared before each
            // retry so each pass starts without the in-memory list.
            while (NewsRepository.loadCachedItems(activity).isEmpty()) {
                if (System.currentTimeMillis() > end) fail("no news from the custom feed");
                Thread.sleep(20);
                NewsRepository.cachedItems = null;
            }
            assertEquals("Headline one", ((NewsHeadline) NewsRepository.loadCachedItems(activity).get(0)).title);
            // The stub's request log must include the feed path, showing the headline came from
            // the local feed.
            assertTrue(stub.requests.toString().contains("/feed.xml"));
        } finally {
            // Counting down again in finally frees the held threads even if the test failed before
            // the first release; a latch already at zero ignores the call.
            release.countDown();
            stub.stop();
        }
    }
}
