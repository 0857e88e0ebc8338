/*
 * Immutable value holding a session string, a code, a polling interval and a time-to-live in
 * seconds, with equality, hashing and toString over all four fields.
 */
package app.core;

public final class Session {
    public final String session;
    public final String code;
    public final int intervalSec;
    public final int ttlSec;

    /**
     * The arguments come ints first, then the two strings, which is not the order the fields are
     * declared in. Check the argument order when calling.
     */
    public Session(final int intervalSec, final int ttlSec, final String session, final String code) {
        this.session = session;
        this.code = code;
        this.intervalSec = intervalSec;
        this.ttlSec = ttlSec;
    }

    @Override
    public final boolean equals(final Object other) {
        if (this != other) {
            // Both strings must be non-null, because equals is called on them directly.
            if (!(other instanceof Session) || !this.session.equals(((Session) other).session) || !this.code.equals(((Session) other).code) || this.intervalSec != ((Session) other).intervalSec || this.ttlSec != ((Session) other).ttlSec) {
                return false;
            }
        }

        return true;
    }

    @Override
    public final int hashCode() {
        // Integer.hashCode returns the int itself, so the hash is session, code, intervalSec and
        // ttlSec folded with 31, in that order.
        return (((((this.session.hashCode() * 31 + this.code.hashCode()) * 31) + Integer.hashCode(this.intervalSec)) * 31 + Integer.hashCode(this.ttlSec)));
    }

    @Override
    public final String toString() {
        String sessionValue = this.session;
        String codeValue = this.code;
        int interval = this.intervalSec;
        int ttl = this.ttlSec;
        return "Session(session=" + sessionValue + ", code=" + codeValue + ", intervalSec=" + interval + ", ttlSec=" + ttl + ")";
    }
}
