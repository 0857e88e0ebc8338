package app.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

// Waits here until DecimalFormats is in the build (it reaches AppInitializer, which reaches
// RemoteKeyStore and DispatchTask4); then it goes back into CorePartRulesTest.
public class DecimalFormatsRuleTest {
    @Test
    public void decimalSettingIsRoundedToOneTenth() {
        assertEquals("2.5", DecimalFormats.formatTenth(" 2,46 "));
        assertEquals("10.0", DecimalFormats.formatTenth("10"));
        assertEquals("", DecimalFormats.formatTenth("11"));
        assertEquals("", DecimalFormats.formatTenth("1e1"));
        assertNull(NumberParser.parseDouble("1d"));
    }
}
