/*
 * An immutable value object for a news preset, whose equality and hash cover all four strings.
 */
package app.core;

public final class NewsPreset {

    public final String presetId;
    public final String presetTitle;
    public final String presetDesc;
    public final String presetUrl;

    public NewsPreset(String id, String title, String desc, String url) {
        presetId = id;
        presetTitle = title;
        presetDesc = desc;
        presetUrl = url;
    }

    /**
     * All four fields must be non-null, because equals and hashCode call methods on each one, so a
     * null field throws NullPointerException.
     */
    public boolean equals(Object obj) {
        if (this != obj) {
            if (obj instanceof NewsPreset) {
                NewsPreset other = (NewsPreset) obj;
                return presetId.equals(other.presetId) && presetTitle.equals(other.presetTitle) && presetDesc.equals(other.presetDesc) && presetUrl.equals(other.presetUrl);
            }
            return false;
        }
        return true;
    }

    public int hashCode() {
        // Every field contributes to the hash, which keeps it consistent with equals.
        return presetUrl.hashCode() + TextFormat.combine(TextFormat.combine(presetId.hashCode() * 31, 31, presetTitle), 31, presetDesc);
    }
    public String toString() {
        return TextFormat.openBuilder("NewsPreset(id=", presetId, ", title=", presetTitle, ", desc=") + presetDesc + ", url=" + presetUrl + ")";
    }
}
