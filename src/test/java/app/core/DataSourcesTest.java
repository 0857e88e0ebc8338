package app.core;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.net.Uri;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

// The asset data source reads the app's own asset, whole or from an offset, directly and through a DataSourceInputStream.
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DataSourcesTest {
    static DataRequest request(String uri, long offset, long length) {
        return new DataRequest(Uri.parse(uri), 0, 1, null, Collections.emptyMap(), offset, length, null, 0);
    }

    static byte[] readAll(DataSource source) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[700];
        int read;
        while ((read = source.read(buffer, 0, buffer.length)) != -1) {
            out.write(buffer, 0, read);
        }
        return out.toByteArray();
    }

    @Test
    public void assetSourceReadsWholeAssetAndFromAnOffset() throws Exception {
        Application context = RuntimeEnvironment.getApplication();
        byte[] expected;
        try (InputStream in = context.getAssets().open("companion.html")) {
            expected = in.readAllBytes();
        }
        AssetDataSource source = new AssetDataSource(context);
        assertEquals(expected.length, source.open(request("asset:///companion.html", 0, -1)));
        assertArrayEquals(expected, readAll(source));
        source.close();

        assertEquals(expected.length - 100, source.open(request("asset:///companion.html", 100, -1)));
        assertArrayEquals(Arrays.copyOfRange(expected, 100, expected.length), readAll(source));
        source.close();

        DataSourceInputStream stream = new DataSourceInputStream(new AssetDataSource(context), request("file:///android_asset/companion.html", 0, 50));
        byte[] head = new byte[80];
        int total = 0;
        int read;
        while ((read = stream.read(head, total, head.length - total)) != -1 && total < head.length) {
            total += read;
        }
        stream.close();
        assertEquals(50, total);
        assertArrayEquals(Arrays.copyOf(expected, 50), Arrays.copyOf(head, 50));
    }
}
