/*
 * A Watch Next program's score (how much the user engaged with it) under the two keys it can be
 * found by (its own id and its title key).
 */
package app.core;

public final class WatchNextProgram {
    public final String primaryKey;
    public final String secondaryKey;
    public final long score;

    public WatchNextProgram(String primaryKey, String secondaryKey, long score) {
        this.primaryKey = primaryKey;
        this.secondaryKey = secondaryKey;
        this.score = score;
    }
}
