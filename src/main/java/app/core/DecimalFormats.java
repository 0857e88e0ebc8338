/*
 * Normalizes a user-typed decimal number to one fractional digit and accepts either a dot or a
 * comma as the separator.
 */
package app.core;

public abstract class DecimalFormats {
    public static final PatternWrapper NUMBER_PATTERN = new PatternWrapper("[0-9]+(?:[.,][0-9]+)?");

    // Число больше 0 и не больше 10 с одним знаком после точки; иначе пустая строка.
    public static final String formatTenth(String text) {
        double doubleValue;
        String trimmed = StringUtils.trim(text).toString();
        // The pattern rejects signs, spaces and exponents, so only plain digits with an optional
        // fraction reach the parser.
        if (!NUMBER_PATTERN.matchesAll(trimmed)) {
            return "";
        }
        Double parsed = NumberParser.parseDouble(trimmed.replace(',', '.'));
        if (parsed == null || (doubleValue = parsed.doubleValue()) <= 0.0d || doubleValue > 10.0d){
            return "";
    }

        // Example: "2,46" parses to 2.46, which gives 25 tenths and the result "2.5"; an input of
        // 10 gives 100 tenths and "10.0".
        int tenths = AppInitializer.roundToInt(doubleValue * 10.0d);
        if (tenths == 0){
            return "";
    }

        return (tenths / 10) + "." + (tenths % 10);
    }
}
