/*
 * Parser that a MediaResolver makes for one Format: turns whole sample bytes into a SegmentIndex
 * of timed items; reset clears any state kept between samples.
 */
package app.core;

public interface ResolvedMedia {
    SegmentIndex parse(byte[] data, int offset, int length);

    void reset();
}
