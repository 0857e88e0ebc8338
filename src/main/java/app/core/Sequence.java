/*
 * Declares a stepping contract (current, limit, next) with a shared DEFAULT key.
 */
package app.core;

public interface Sequence {
    ByteKey DEFAULT = new ByteKey((byte) 1);

    long current();

    long limit();

    boolean next();
}
