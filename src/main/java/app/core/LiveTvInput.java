/*
 * Holds one live TV input and gives it value semantics over all six fields. toPair reduces it to
 * an id-and-name ActionItem for selection lists, and getUri derives an hdmi-scheme string from the
 * encoded id.
 */
package app.core;

import android.net.Uri;

/** Value type for a live TV input source. */
public final class LiveTvInput {

    public final String id;
    public final String name;
    public final String portLabel;
    public final int type;
    public final int state;
    public final boolean audioOnly;

    /**
     * Argument order differs from field order: type and state come first, then id and name, and
     * the last two are the port label and the audio-only flag.
     */
    public LiveTvInput(int type, int state, String id, String name,
                       String portLabel, boolean audioOnly) {
        this.type = type;
        this.state = state;
        this.id = id;
        this.name = name;
        this.audioOnly = audioOnly;
        this.portLabel = portLabel;
    }

    public static ActionItem toPair(LiveTvInput input) {
        return new ActionItem(input.id, input.name);
    }

    /**
     * State 0 counts as idle; every other value, negative included, counts as not idle.
     */
    public final boolean isIdle() {
        return state == 0;
    }

    public final String getId() {
        return id;
    }

    /** The id URI-encoded behind an {@code hdmi:} prefix. */
    public final String getUri() {
        return TextFormat.concat("hdmi:", Uri.encode(id));
    }

    public final boolean isAudioOnly() {
        return audioOnly;
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof LiveTvInput)) {
            return false;
        }
        LiveTvInput input = (LiveTvInput) other;
        // All six fields take part; id, name and portLabel are compared with equals, so a null in
        // one of them on this object throws NullPointerException.
        return id.equals(input.id) && name.equals(input.name) && portLabel.equals(input.portLabel)
                && type == input.type && state == input.state && audioOnly == input.audioOnly;
    }

    @Override
    public final int hashCode() {
        // Folds id, name, portLabel, type and state in the same order as equals with multiplier
        // 31, then adds the audio-only hash, so equal inputs hash alike.
        int result = TextFormat.hashString(
                TextFormat.hashString(id.hashCode() * 31, 31, name), 31, portLabel);
        result = TextFormat.hashInt(type, result, 31);
        result = TextFormat.hashInt(state, result, 31);
        return Boolean.hashCode(audioOnly) + result;
    }

    @Override
    public final String toString() {
        return new StringBuilder("LiveTvInput(id=").append(id).append(", name=").append(name).append(", portLabel=")
                .append(portLabel).append(", type=").append(type)
                .append(", state=").append(state).append(", isAudioOnly=").append(audioOnly)
                .append(")").toString();
    }
}
