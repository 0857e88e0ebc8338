/*
 * Immutable value describing a connection: a ConnectionState, two display strings, a latency in
 * milliseconds and an error string. The no-arg constructor gives state OFF, latency -1 and an
 * empty error. Equality and hashing cover all five fields, so two snapshots with the same values
 * compare equal. The getters and the two state checks only read the final fields.
 */
package app.core;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class VpnSnapshot {
    public final ConnectionState state;

    @NotNull
    public final String label;

    @NotNull
    public final String detail;
    /**
     * The no-arg constructor sets this to -1; other constructors store whatever they are given.
     */
    public final long latencyMs;

    @NotNull
    public final String error;

    public VpnSnapshot() {
        this(ConnectionState.OFF, "Acme VPN", "Acme VPN", -1L, "");
    }

    public VpnSnapshot(@NotNull ConnectionState state, @NotNull String label, @NotNull String detail, long latencyMs, @NotNull String error) {
        this.state = state;
        this.label = label;
        this.detail = detail;
        this.latencyMs = latencyMs;
        this.error = error;
    }

    public final boolean isConnected() {
        return this.state == ConnectionState.CONNECTED;
    }

    public final boolean isConnecting() {
        return this.state == ConnectionState.CONNECTING;
    }

    @NotNull
    public final String getDetail() {
        return this.detail;
    }

    @NotNull
    public final String getError() {
        return this.error;
    }

    @NotNull
    public final String getLabel() {
        return this.label;
    }

    public final long getLatencyMs() {
        return this.latencyMs;
    }

    @NotNull
    public final ConnectionState getState() {
        return this.state;
    }

    public int hashCode() {
        // Folds state, label, detail and latency in that order with multiplier 31, then adds the
        // error's hash. These are the same fields equals compares, so equal snapshots hash alike.
        return TextFormat.hashLong(TextFormat.hashString(TextFormat.hashString(this.state.hashCode() * 31, 31, this.label), 31, this.detail), 31, this.latencyMs) + this.error.hashCode();
    }

    public boolean equals(@Nullable Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof VpnSnapshot)) {
            return false;
        }
        VpnSnapshot other2 = (VpnSnapshot) other;
        // State is compared by reference, which is exact for enum constants; strings go through
        // StringUtils2.areEqual.
        if (this.state != other2.state || !StringUtils2.areEqual(this.label, other2.label) || !StringUtils2.areEqual(this.detail, other2.detail) || this.latencyMs != other2.latencyMs || !StringUtils2.areEqual(this.error, other2.error)) {
            return false;
        }
        return true;
    }

    @NotNull
    public String toString() {
        return "Snapshot(state=" + this.state + ", label=" + this.label + ", detail=" + this.detail + ", latencyMs=" + this.latencyMs + ", error=" + this.error + ")";
    }
}
