/*
 * Immutable description of a launcher theme: asset names, layout flags, clock position and size
 * values, and an optional ClockScene. The constructor follows a default-argument convention in
 * which bits of mask replace optional arguments with null, false or 0. equals, hashCode and
 * toString cover every field, so two specs built from the same values compare equal and hash
 * alike.
 */
package app.core;

public final class ThemeSpec {
    public final String id;
    public final String title;
    public final String bgAsset;
    public final String glassAsset;
    public final String fgAsset;
    public final boolean waterSplit;
    public final boolean leftAlign;
    public final boolean darkClock;
    public final float clockTopU;
    public final float clockSizeU;
    public final float clockLeftU;
    public final boolean lightSky;
    public final ClockScene atlas;

    /**
     * id, title and bgAsset are always stored as given, and no mask bit covers them. Each bit from
     * 8 to 4096 covers one later argument. For example, mask 24 (8 + 16) sets both glassAsset and
     * fgAsset to null and keeps everything else.
     */
    public ThemeSpec(String id, String title, String bgAsset, String glassAsset, String fgAsset, boolean waterSplit, boolean leftAlign, boolean darkClock, float clockTopU, float clockSizeU, float clockLeftU, boolean lightSky, ClockScene atlas, int mask) {
        // Bits in mask select the default value for the matching optional argument.
        String glassAsset2 = (mask & 8) != 0 ? null : glassAsset;
        String fgAsset2 = (mask & 16) != 0 ? null : fgAsset;
        boolean waterSplit2 = (mask & 32) != 0 ? false : waterSplit;
        boolean leftAlign2 = (mask & 64) != 0 ? false : leftAlign;
        boolean darkClock2 = (mask & 128) != 0 ? false : darkClock;
        float clockTopU2 = (mask & 256) != 0 ? 0.0f : clockTopU;
        float clockSizeU2 = (mask & 512) != 0 ? 0.0f : clockSizeU;
        float clockLeftU2 = (mask & 1024) != 0 ? 0.0f : clockLeftU;
        boolean lightSky2 = (mask & 2048) != 0 ? false : lightSky;
        ClockScene atlas2 = (mask & 4096) != 0 ? null : atlas;
        this.id = id;
        this.title = title;
        this.bgAsset = bgAsset;
        this.glassAsset = glassAsset2;
        this.fgAsset = fgAsset2;
        this.waterSplit = waterSplit2;
        this.leftAlign = leftAlign2;
        this.darkClock = darkClock2;
        this.clockTopU = clockTopU2;
        this.clockSizeU = clockSizeU2;
        this.clockLeftU = clockLeftU2;
        this.lightSky = lightSky2;
        this.atlas = atlas2;
    }

    public final ClockScene getAtlas() {
        return this.atlas;
    }

    public final String getId() {
        return this.id;
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof ThemeSpec)) {
            return false;
        }
        ThemeSpec spec = (ThemeSpec) other;
        // Strings and the scene are compared with the null-tolerant helper, except bgAsset, which
        // is dereferenced and so must be non-null. Floats go through Float.compare, which treats
        // NaN as equal to itself and 0.0 as different from -0.0.
        return StringUtils2.areEqual(this.id, spec.id) && StringUtils2.areEqual(this.title, spec.title) && this.bgAsset.equals(spec.bgAsset) && StringUtils2.areEqual(this.glassAsset, spec.glassAsset) && StringUtils2.areEqual(this.fgAsset, spec.fgAsset) && this.waterSplit == spec.waterSplit && this.leftAlign == spec.leftAlign && this.darkClock == spec.darkClock && Float.compare(this.clockTopU, spec.clockTopU) == 0 && Float.compare(this.clockSizeU, spec.clockSizeU) == 0 && Float.compare(this.clockLeftU, spec.clockLeftU) == 0 && this.lightSky == spec.lightSky && StringUtils2.areEqual(this.atlas, spec.atlas);
    }

    @Override
    public final int hashCode() {
        // Folds in each field in declaration order, multiplying by 31 at each step. id is
        // dereferenced directly, so it must be non-null, while a null glassAsset, fgAsset or atlas
        // contributes 0.
        int result = this.id.hashCode();
        int result2 = TextFormat.addStringHash(TextFormat.addStringHash(result * 31, 31, this.title), 31, this.bgAsset);
        String str = this.glassAsset;
        int result3 = (result2 + (str == null ? 0 : str.hashCode())) * 31;
        String str2 = this.fgAsset;
        int result4 = TextFormat.addBooleanHash(TextFormat.addBooleanHash(TextFormat.addBooleanHash((result3 + (str2 == null ? 0 : str2.hashCode())) * 31, 31, this.waterSplit), 31, this.leftAlign), 31, this.darkClock);
        int result5 = (Float.hashCode(this.clockTopU) + result4) * 31;
        int result6 = (Float.hashCode(this.clockSizeU) + result5) * 31;
        int result7 = TextFormat.addBooleanHash((Float.hashCode(this.clockLeftU) + result6) * 31, 31, this.lightSky);
        return result7 + (this.atlas != null ? this.atlas.hashCode() : 0);
    }

    @Override
    public final String toString() {
        // Prints every field in declaration order inside Spec(...), and values appended through
        // the builder print as null when absent.
        StringBuilder sb = TextFormat.startBuilder("Spec(id=", this.id, ", title=", this.title, ", bgAsset=");
        TextFormat.appendFields(sb, this.bgAsset, ", glassAsset=", this.glassAsset, ", fgAsset=");
        sb.append(this.fgAsset);
        sb.append(", waterSplit=");
        sb.append(this.waterSplit);
        sb.append(", leftAlign=");
        sb.append(this.leftAlign);
        sb.append(", darkClock=");
        sb.append(this.darkClock);
        sb.append(", clockTopU=");
        sb.append(this.clockTopU);
        sb.append(", clockSizeU=");
        sb.append(this.clockSizeU);
        sb.append(", clockLeftU=");
        sb.append(this.clockLeftU);
        sb.append(", lightSky=");
        sb.append(this.lightSky);
        sb.append(", atlas=");
        sb.append(this.atlas);
        sb.append(")");
        return sb.toString();
    }
}
