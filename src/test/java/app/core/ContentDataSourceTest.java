/*
 * A stub provider serves one file for every URI. The tests read it through ContentDataSource as a
 * content URI, whole and over two byte ranges, and as a file URI. They read a second file by its
 * bare absolute path through SchemeDataSource. Each open returns the byte count, and each read
 * must match that slice of the written bytes.
 */
package app.core;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.FileNotFoundException;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

// The content data source reads a content URI that a provider serves, whole and from an offset,
// and a file URI directly; the player's scheme router reads a plain local path as a file.
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ContentDataSourceTest {
    /**
     * Static so the provider instance, which Robolectric creates, reaches the file; it must be set
     * before any open.
     */
    static File served;

    /**
     * Returns the same read-only file whatever URI is asked for. The other operations return null
     * or 0.
     */
    public static class FileProvider extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            return ParcelFileDescriptor.open(served, ParcelFileDescriptor.MODE_READ_ONLY);
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            return null;
        }

        @Override
        public String getType(Uri uri) {
            return "video/mp4";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Test
    public void readsContentAndFileUrisFromAnOffset() throws Exception {
        Application context = RuntimeEnvironment.getApplication();
        byte[] body = new byte[2500];
        for (int i = 0; i < body.length; i++) {
            // i × 13 cast to a byte makes neighbouring bytes differ, so a read from a wrong offset
            // fails the comparison.
            body[i] = (byte) (i * 13);
        }
        served = new File(context.getCacheDir(), "clip.mp4");
        Files.write(served.toPath(), body);
        // Registers the provider under the authority used in the content URIs below.
        Robolectric.setupContentProvider(FileProvider.class, "app.test.media");

        ContentDataSource source = new ContentDataSource(context);
        // Length -1 reads to the end, so open reports all 2500 bytes.
        assertEquals(body.length, source.open(DataSourcesTest.request("content://app.test.media/clip.mp4", 0, -1)));
        assertArrayEquals(body, DataSourcesTest.readAll(source));
        // Closing after each read lets the same source be opened again.
        source.close();

        // Position 1000 with length 300 gives bytes 1000 to 1299.
        assertEquals(300, source.open(DataSourcesTest.request("content://app.test.media/clip.mp4", 1000, 300)));
        assertArrayEquals(Arrays.copyOfRange(body, 1000, 1300), DataSourcesTest.readAll(source));
        source.close();

        // A file URI at position 2000 with no length gives 2500 − 2000 = 500 bytes.
        assertEquals(500, source.open(DataSourcesTest.request(Uri.fromFile(served).toString(), 2000, -1)));
        assertArrayEquals(Arrays.copyOfRange(body, 2000, 2500), DataSourcesTest.readAll(source));
        source.close();
    }

    @Test
    public void schemeDataSourceReadsAPlainLocalPath() throws Exception {
        Application context = RuntimeEnvironment.getApplication();
        byte[] body = new byte[1200];
        for (int i = 0; i < body.length; i++) {
            body[i] = (byte) (i * 7);
        }
        File local = new File(context.getCacheDir(), "local.mp4");
        Files.write(local.toPath(), body);

        ProviderUtils.SchemeDataSource source = new ProviderUtils.SchemeDataSource(context, null);
        // A path with no scheme is read as a file: 1200 − 1000 = 200 bytes from position 1000.
        assertEquals(200, source.open(DataSourcesTest.request(local.getAbsolutePath(), 1000, -1)));
        assertArrayEquals(Arrays.copyOfRange(body, 1000, 1200), DataSourcesTest.readAll(source));
        source.close();
    }
}
