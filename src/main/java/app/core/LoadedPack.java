/*
 * Immutable value bundle for a loaded theme pack: its ThemeSpec, background, foreground and glass
 * bitmaps, a shader for the glass, an int row value and a clock atlas bitmap. All fields are
 * public and final and are set once in the constructor. equals and hashCode both use all seven
 * fields, so two packs are equal only when every field matches.
 */
package app.core;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;

public final class LoadedPack {
    public final ThemeSpec spec;
    public final Bitmap background;
    public final Bitmap foreground;
    public final Bitmap glass;
    public final BitmapShader glassShader;

    /**
     * Compared directly in equals and mixed into hashCode; the constructor stores any value
     * without a range check.
     */
    public final int fgFirstOpaqueRow;

    public final Bitmap clockAtlas;

    public LoadedPack(ThemeSpec spec, Bitmap background, Bitmap foreground, Bitmap glass, BitmapShader glassShader, int fgFirstOpaqueRow, Bitmap clockAtlas) {
        this.spec = spec;
        this.background = background;
        this.foreground = foreground;
        this.glass = glass;
        this.glassShader = glassShader;
        this.fgFirstOpaqueRow = fgFirstOpaqueRow;
        this.clockAtlas = clockAtlas;
    }

    public final Bitmap getBackground() {
        return this.background;
    }

    public final ThemeSpec getSpec() {
        return this.spec;
    }

    public String toString() {
        var sb = new StringBuilder();
        sb.append("LoadedPack(spec=").append(this.spec).append(", bg=");
        sb.append(this.background).append(", fg=").append(this.foreground);
        sb.append(", glass=").append(this.glass).append(", glassShader=");
        sb.append(this.glassShader).append(", fgFirstOpaqueRow=").append(this.fgFirstOpaqueRow);
        sb.append(", clockAtlas=").append(this.clockAtlas).append(')');

        return sb.toString();
    }

    public int hashCode() {
        // spec is dereferenced without a null check here and in equals, so spec must be non-null;
        // the other object fields contribute 0 to the hash when null.
        int result = this.spec.hashCode() * 31;
        result = (result + (this.background == null ? 0 : this.background.hashCode())) * 31;
        result = (result + (this.foreground == null ? 0 : this.foreground.hashCode())) * 31;
        result = (result + (this.glass == null ? 0 : this.glass.hashCode())) * 31;
        result = (result + (this.glassShader == null ? 0 : this.glassShader.hashCode())) * 31;
        // The int field is folded in through TextFormat.combine, and clockAtlas is added last
        // without a further multiply by 31.
        result = TextFormat.combine(this.fgFirstOpaqueRow, result, 31);
        return result + (this.clockAtlas != null ? this.clockAtlas.hashCode() : 0);
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) return true;
        if (!(other instanceof LoadedPack)) return false;
        var pack = (LoadedPack) other;

        return this.spec.equals(pack.spec) &&
               StringUtils2.areEqual(this.background, pack.background) &&
               StringUtils2.areEqual(this.foreground, pack.foreground) &&
               StringUtils2.areEqual(this.glass, pack.glass) &&
               StringUtils2.areEqual(this.glassShader, pack.glassShader) &&
               this.fgFirstOpaqueRow == pack.fgFirstOpaqueRow &&
               StringUtils2.areEqual(this.clockAtlas, pack.clockAtlas);
    }
}
