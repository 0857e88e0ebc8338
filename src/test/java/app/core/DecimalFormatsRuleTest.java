/*
 * Checks how formatTenth rounds decimal settings and gives an empty string for input it refuses,
 * and that parseDouble refuses a suffixed number.
 */
package app.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class DecimalFormatsRuleTest {
    @Test
    public void decimalSettingIsRoundedToOneTenth() {
        // Spaces are trimmed and the comma read as a decimal point: 2.46 rounds to 2.5.
        assertEquals("2.5", DecimalFormats.formatTenth(" 2,46 "));
        assertEquals("10.0", DecimalFormats.formatTenth("10"));
        // 10 is kept but 11 gives empty, as does exponent notation.
        assertEquals("", DecimalFormats.formatTenth("11"));
        assertEquals("", DecimalFormats.formatTenth("1e1"));
        assertNull(NumberParser.parseDouble("1d"));
    }
}
