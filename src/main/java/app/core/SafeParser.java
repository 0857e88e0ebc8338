/*
 * Parses signed integers into boxed Integer or Long, returning null instead of throwing for empty
 * input, a lone sign, a bad character or overflow. Both parsers share one scheme: the limit is set
 * by the sign, and the magnitude is negated at the end unless a minus sign was seen.
 */
package app.core;

public abstract class SafeParser extends NumberParser {

    /**
     * Delegates to parseIntRadix with radix 10; a null value throws NullPointerException from
     * getClass.
     */
    public static Integer parseIntOrNull(String value) {
        value.getClass();
        return parseIntRadix(10, value);
    }

    public static Long parseLongOrNull(String value) {
        value.getClass();
        MathUtils2.checkRadix(10);
        int length = value.length();
        if (length == 0) {
            return null;
        }
        int index = 0;
        char first = value.charAt(0);
        // Without a minus sign the result may reach only -Long.MAX_VALUE before negation; a minus
        // sign lowers the limit to Long.MIN_VALUE.
        long limit = -9223372036854775807L;
        boolean negative;
        // '+' and '-' are the only characters below '0' that are accepted, and a sign alone gives
        // null.
        if (first < '0') {
            negative = true;
            if (length == 1) {
                return null;
            }
            if (first != '+') {
                if (first != '-') {
                    return null;
                }

                limit = Long.MIN_VALUE;
                index = 1;
            } else {
                negative = false;
                index = 1;
            }
        } else {
            negative = false;
        }

        // The value is accumulated as a negative number so that Long.MIN_VALUE fits
        long result = 0L;
        // This starting bound is replaced once by limit / 10 the first time result falls below it.
        // Falling below the replaced bound means the next multiply would pass the limit, so null
        // is returned.
        long limitBeforeMultiply = -256204778801521550L;
        for (; index < length; index++) {
            // Character.digit also accepts non-ASCII Unicode digits.
            int digit = Character.digit(value.charAt(index), 10);
            if (digit < 0) {
                return null;
            }

            if (result < limitBeforeMultiply) {
                if (limitBeforeMultiply != -256204778801521550L) {
                    return null;
                }

                limitBeforeMultiply = limit / 10L;
                if (result < limitBeforeMultiply) {
                    return null;
                }
            }

            long multiplied = result * 10L;
            long digitValue = digit;
            // Checks result * 10 - digit against the limit before subtracting. Example:
            // "9223372036854775808" reaches -9223372036854775800 here, below -9223372036854775807
            // + 8, so it returns null. A final 7 passes and yields Long.MAX_VALUE.
            if (multiplied < limit + digitValue) {
                return null;
            }

            result = multiplied - digitValue;
        }

        if (negative) {
            return result;
        }

        return -result;
    }

    /**
     * Example: parseIntRadix(16, "-80000000") returns Integer.MIN_VALUE, while "80000000" returns
     * null because the positive limit stops one short.
     */
    public static Integer parseIntRadix(int radix, String value) {
        value.getClass();
        MathUtils2.checkRadix(radix);
        int length = value.length();
        if (length == 0) {
            return null;
        }
        int result = 0;
        char first = value.charAt(0);
        int limit = -2147483647;
        int index;
        boolean negative;
        if (first < '0') {
            index = 1;
            if (length == 1) {
                return null;
            }

            if (first != '+') {
                if (first != '-') {
                    return null;
                }

                limit = Integer.MIN_VALUE;
                negative = true;
            } else {
                negative = false;
            }
        } else {
            negative = false;
            index = 0;
        }

        // The value is accumulated as a negative number so that Integer.MIN_VALUE fits
        int limitBeforeMultiply = -59652323;
        for (; index < length; index++) {
            int digit = Character.digit(value.charAt(index), radix);
            if (digit < 0) {
                return null;
            }

            if (result < limitBeforeMultiply) {
                if (limitBeforeMultiply != -59652323) {
                    return null;
                }

                limitBeforeMultiply = limit / radix;
                if (result < limitBeforeMultiply) {
                    return null;
                }
            }

            int multiplied = result * radix;
            if (multiplied < limit + digit) {
                return null;
            }

            result = multiplied - digit;
        }

        if (negative) {
            return result;
        }

        return -result;
    }

}
