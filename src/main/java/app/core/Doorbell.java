/*
 * Immutable value type for one doorbell slot: its bell, camera and action strings, a duration in
 * seconds, and two boolean flags. New entries come from the short constructor with defaults. Edits
 * go through copy, which keeps any field whose flag bit is set. The alice: helpers filter or test
 * the strings by whether they carry that prefix, and equals and hashCode cover all seven fields.
 */
package app.core;

import java.util.List;
import java.util.Set;


public final class Doorbell {
    /**
     * Shared constants: preset minute choices, a lowercase dotted-identifier pattern and a set of
     * sensor keywords. None of them is read inside this class.
     */
    public static final List presetMinutes = CollectionUtils2.listOf(new Integer[]{15, 30, 60, 120});
    public static final PatternWrapper slotPattern = new PatternWrapper("[a-z_]+\\.[a-z0-9_]+");
    public static final Set sensorKeywords = SetUtils.setOf(new String[]{"motion", "occupancy", "presence", "door", "window", "opening"});
    public final int slot;
    public final String bell;
    public final String camera;
    public final String action;
    public final int seconds;
    public final boolean sound;
    public final boolean outside;

    public Doorbell(int slot, String bell, String camera, String action, int seconds,
                    boolean sound, boolean outside) {
        this.slot = slot;
        this.bell = bell;
        this.camera = camera;
        this.action = action;
        this.seconds = seconds;
        this.sound = sound;
        this.outside = outside;
    }

    /**
     * Bit 2 of flags replaces the given bell with the empty string. Every other field takes a
     * default: empty camera and action, 30 seconds, sound on, outside off.
     */
    public Doorbell(int slot, int flags, String bell) {
        this(slot, (flags & 2) != 0 ? "" : bell, "", "", 30, true, false);
    }

    /**
     * Each flag bit keeps the old value instead of the matching argument: 4 for camera, 8 for
     * action, 0x10 for seconds, 0x20 for sound and 0x40 for outside. For example, flags 12 keeps
     * camera and action and takes seconds, sound and outside from the arguments. Slot and bell are
     * always copied, and the getClass calls reject a null string before construction.
     */
    public static Doorbell copy(Doorbell doorbell, String newCamera, String newAction, int newSeconds,
                                boolean newSound, boolean newOutside, int flags) {
        int slot = doorbell.slot;
        String bell = doorbell.bell;
        String camera = (flags & 4) != 0 ? doorbell.camera : newCamera;
        String action = (flags & 8) != 0 ? doorbell.action : newAction;
        int seconds = (flags & 0x10) != 0 ? doorbell.seconds : newSeconds;
        boolean sound = (flags & 0x20) != 0 ? doorbell.sound : newSound;
        boolean outside = (flags & 0x40) != 0 ? doorbell.outside : newOutside;
        bell.getClass();
        camera.getClass();
        action.getClass();
        return new Doorbell(slot, bell, camera, action, seconds, sound, outside);
    }

    /**
     * Returns value when its alice: prefix state differs from alicePrefix, otherwise the empty
     * string. For example, ("alice:x", false) gives "alice:x" and ("alice:x", true) gives "". A
     * null value fails inside startsWith.
     */
    public static final String filterAlicePrefix(final String value, boolean alicePrefix) {
        String result = value;
        if (StringUtils3.startsWith(value, "alice:", false) == alicePrefix) {
            result = null;
        }
        return result == null ? "" : result;
    }

    /**
     * Uses the opposite sense to filterAlicePrefix: the result is true when some non-blank field's
     * prefix state equals alicePrefix. So hasAliceValue(true) asks whether any of bell, camera or
     * action starts with alice:, and blank strings never count.
     */
    public final boolean hasAliceValue(boolean alicePrefix) {
        final String[] strArr = {bell, camera, action};

        List list = CollectionUtils2.listOf(strArr);
        for (final String str : (List<String>) list) {
            if (!StringUtils.isBlank(str) && StringUtils3.startsWith(str, "alice:", false) == alicePrefix) {
                return true;
            }
        }
        return false;
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof Doorbell)) {
            return false;
        }
        Doorbell doorbell = (Doorbell) other;
        if (slot != doorbell.slot) {
            return false;
        }
        if (!StringUtils2.areEqual(bell, doorbell.bell)) {
            return false;
        }
        if (!StringUtils2.areEqual(camera, doorbell.camera)) {
            return false;
        }
        if (!StringUtils2.areEqual(action, doorbell.action)) {
            return false;
        }
        if (seconds != doorbell.seconds) {
            return false;
        }
        if (sound != doorbell.sound) {
            return false;
        }
        return outside == doorbell.outside;
    }

    /**
     * Folds slot, bell, camera, action, seconds and sound through the TextFormat mixers with
     * multiplier 31, then adds the hash of outside. It uses the same fields as equals, so equal
     * objects get equal hashes.
     */
    @Override
    public final int hashCode() {
        int textHash = TextFormat.mixString(TextFormat.mixString(TextFormat.mixString(Integer.hashCode(slot) * 31, 31, bell), 31, camera), 31, action);
        int valueHash = TextFormat.mixBoolean(TextFormat.mixInt(seconds, textHash, 31), 31, sound);
        return Boolean.hashCode(outside) + valueHash;
    }

    @Override
    public final String toString() {
        StringBuilder builder = new StringBuilder("Doorbell(slot=");
        builder.append(slot);
        builder.append(", bell=");
        builder.append(bell);
        builder.append(", camera=");
        TextFormat.appendFields(builder, camera, ", action=", action, ", seconds=");
        return builder.append(seconds).append(", sound=").append(sound).append(", outside=").append(outside).append(")").toString();
    }
}
