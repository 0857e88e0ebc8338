/*
 * Checks two small pieces. StringUtils2.createFailure wraps an exception into a value that Result2
 * recognises as a failure. AerialDelayPrefs.getAerialDelay maps the stored «aerialDelay» string
 * onto a fixed set of values. Each write uses commit() so it is in place before the next read.
 */
package app.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;

import java.io.IOException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Background jobs report failures as values, and settings are read through fixed tables. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ResultsAndSettingsTest {

    @Test
    public void createdFailureIsRecognisedAndKeepsItsCause() {
        IOException cause = new IOException("offline");
        Object failed = StringUtils2.createFailure(cause);
        assertTrue(Result2.isFailure(failed));
        // The cause comes back as the same object, not a copy.
        assertSame(cause, Result2.exceptionOrNull(failed));
        // Any other value, null included, is a success with no exception.
        assertTrue(Result2.isSuccess("answer"));
        assertTrue(Result2.isSuccess(null));
        assertNull(Result2.exceptionOrNull("answer"));
    }

    @Test
    public void aerialDelayKeepsOnlyKnownValues() {
        SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("aerial", 0);
        // An unset key falls back to «5».
        assertEquals("5", AerialDelayPrefs.getAerialDelay(prefs));
        prefs.edit().putString("aerialDelay", "off").commit();
        // «off» is stored as a word but read back as «0».
        assertEquals("0", AerialDelayPrefs.getAerialDelay(prefs));
        prefs.edit().putString("aerialDelay", "15").commit();
        assertEquals("15", AerialDelayPrefs.getAerialDelay(prefs));
        prefs.edit().putString("aerialDelay", "7").commit();
        // «7» is not among the kept values, so the default «5» comes back.
        assertEquals("5", AerialDelayPrefs.getAerialDelay(prefs));
    }
}
