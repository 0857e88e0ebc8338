/*
 * The outcome of one licence check (ActivationManager.activate): whether the server answered,
 * whether the licence is active, and the verified ticket's parts to store, or the refusal reason
 * or transport error.
 */
package app.core;

public final class IconSet {
    public final boolean reachable;
    public final boolean active;
    public final long until;
    public final String reason;
    public final String error;
    public final String ticket;
    public final String signature;
    public final long graceUntil;
    public final String token;
    public final boolean leaveLegacyToken;

    /** Each set bit of defaults (bit 0 = reachable ... bit 9 = leaveLegacyToken) leaves that value at its default: "", 0 or false. */
    public IconSet(boolean reachable, boolean active, long until, String reason, String error, String ticket, String signature, long graceUntil, String token, boolean leaveLegacyToken, int defaults) {
        this.reachable = (defaults & 1) == 0 && reachable;
        this.active = (defaults & 2) == 0 && active;
        this.until = (defaults & 4) == 0 ? until : 0L;
        this.reason = (defaults & 8) == 0 && reason != null ? reason : "";
        this.error = (defaults & 16) == 0 && error != null ? error : "";
        this.ticket = (defaults & 32) == 0 && ticket != null ? ticket : "";
        this.signature = (defaults & 64) == 0 && signature != null ? signature : "";
        this.graceUntil = (defaults & 128) == 0 ? graceUntil : 0L;
        this.token = (defaults & 256) == 0 && token != null ? token : "";
        this.leaveLegacyToken = (defaults & 512) == 0 && leaveLegacyToken;
    }
}
