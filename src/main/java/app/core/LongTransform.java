/*
 * Single-method interface that maps one long value to another.
 */
package app.core;

public interface LongTransform {
    long transform(long value);
}
