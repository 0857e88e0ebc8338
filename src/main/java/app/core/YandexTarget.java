/*
 * Immutable value holding an id, a kind, an optional primary command, a control map, an optional
 * camera mode and a button flag. The constructor takes a defaultMask whose bits replace chosen
 * arguments with defaults. equals, hashCode and toString all cover the same six fields.
 */
package app.core;

import java.util.LinkedHashMap;
import java.util.Map;

public final class YandexTarget {
    public final Map controls;
    public final StreamStatus camera;
    public final String id;
    public final String kind;
    public final boolean button;
    public final YandexCommand primary;

    public YandexTarget(String id, String kind, YandexCommand primary, LinkedHashMap controls, StreamStatus camera, boolean button, int defaultMask) {
        // Mask bit 8 substitutes the shared empty map, bit 16 a null camera and bit 32 a false
        // button. For example, mask 24 empties controls and nulls camera but keeps button from the
        // argument.
        Map controlsMap = (defaultMask & 8) != 0 ? java.util.Collections.EMPTY_MAP : controls;
        // getClass throws a NullPointerException on a null kind, so kind is never null afterwards.
        kind.getClass();
        camera = (defaultMask & 16) != 0 ? null : camera;
        button = (defaultMask & 32) != 0 ? false : button;
        this.id = id;
        this.kind = kind;
        this.primary = primary;
        this.controls = controlsMap;
        this.camera = camera;
        this.button = button;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof YandexTarget)) {
            return false;
        }
        YandexTarget other = (YandexTarget) obj;
        // camera is compared by identity, controls by map equality, and kind and primary through
        // areEqual.
        return this.id.equals(other.id) && StringUtils2.areEqual(this.kind, other.kind) && StringUtils2.areEqual(this.primary, other.primary) && this.controls.equals(other.controls) && this.camera == other.camera && this.button == other.button;
    }

    @Override
    public final int hashCode() {
        // id and kind are folded in through combineHash, then primary, controls, camera and button
        // are added in turn with a multiplier of 31; a null primary or camera contributes 0.
        int hash = TextFormat.combineHash(this.id.hashCode() * 31, 31, this.kind);
        YandexCommand yandexCommand = this.primary;
        int hashCode = this.controls.hashCode();
        StreamStatus cameraMode = this.camera;
        return Boolean.hashCode(this.button) + ((((hashCode + ((hash + (yandexCommand == null ? 0 : yandexCommand.hashCode())) * 31)) * 31) + (cameraMode == null ? 0 : cameraMode.hashCode())) * 31);
    }

    @Override
    public final String toString() {
        StringBuilder sb = new StringBuilder("YandexTarget(id=");
        sb.append(this.id);
        sb.append(", kind=");
        sb.append(this.kind);
        sb.append(", primary=");
        sb.append(this.primary);
        sb.append(", controls=");
        sb.append(this.controls);
        sb.append(", camera=");
        sb.append(this.camera);
        sb.append(", button=");
        sb.append(this.button);
        sb.append(")");
        return sb.toString();
    }
}
