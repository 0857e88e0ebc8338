// Finds the index of an item by its uid (-1 when absent); holds the saturating addition that seek
// bounds use.
package app.core;

public interface IndexLookup {
    int indexOfUid(Object uid);

    /** a + b, or Long.MAX_VALUE / Long.MIN_VALUE when the sum overflows. */
    static long saturatedAdd(long a, long b) {
        long sum = a + b;
        if (((a ^ sum) & (b ^ sum)) < 0) {
            return a < 0 ? Long.MIN_VALUE : Long.MAX_VALUE;
        }
        return sum;
    }
}
