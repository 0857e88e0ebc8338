/*
 * Immutable record for one watch-next entry, holding its identity, display text, playback
 * progress, image and intent URIs, engagement time and source URI. The nine-argument constructor
 * fills sourceUri from intentUri and delegates to the full constructor. equals, hashCode and
 * toString all cover the same ten fields, so two items are equal only when every field matches.
 */
package app.core;

public final class WatchNextItem {
    public final String id;
    public final String packageName;
    public final String title;
    public final String subtitle;
    public final float progress;
    public final long minutesLeft;
    public final String imageUri;
    public final String intentUri;
    public final long engagedAt;
    /**
     * Исходный URI записи. По умолчанию равен {@code intentUri}.
     */
    public final String sourceUri;

    /**
     * Passes intentUri in the sourceUri slot, so an item built here equals one built with the full
     * constructor only if that one repeated intentUri as its last argument.
     */
    public WatchNextItem(String id, String packageName, String title,
                         String subtitle, float progress, long minutesLeft,
                         String imageUri, String intentUri, long engagedAt) {
        this(id, packageName, title, subtitle, progress, minutesLeft,
                imageUri, intentUri, engagedAt, intentUri);
    }

    public WatchNextItem(String id, String packageName, String title,
                         String subtitle, float progress, long minutesLeft,
                         String imageUri, String intentUri, long engagedAt,
                         String sourceUri) {
        this.id = id;
        this.packageName = packageName;
        this.title = title;
        this.subtitle = subtitle;
        this.progress = progress;
        this.minutesLeft = minutesLeft;
        this.imageUri = imageUri;
        this.intentUri = intentUri;
        this.engagedAt = engagedAt;
        this.sourceUri = sourceUri;
    }


    public final String getImageUri() {
        return imageUri;
    }


    public final String getIntentUri() {
        return intentUri;
    }


    public final long getMinutesLeft() {
        return minutesLeft;
    }


    public final String getPackageName() {
        return packageName;
    }


    public final float getProgress() {
        return progress;
    }


    public final String getSubtitle() {
        return subtitle;
    }


    public final String getTitle() {
        return title;
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) return true;
        if (!(other instanceof WatchNextItem)) return false;
        WatchNextItem that = (WatchNextItem) other;
        if (!StringUtils2.equal(this.id, that.id)) return false;
        if (!StringUtils2.equal(this.packageName, that.packageName)) return false;
        if (!StringUtils2.equal(this.title, that.title)) return false;
        if (!StringUtils2.equal(this.subtitle, that.subtitle)) return false;
        // Float.compare, not ==, treats NaN as equal to NaN and tells 0.0f from -0.0f, which keeps
        // equals consistent with Float.hashCode below.
        if (Float.compare(this.progress, that.progress) != 0) return false;
        if (this.minutesLeft != that.minutesLeft) return false;
        if (!StringUtils2.equal(this.imageUri, that.imageUri)) return false;
        if (!StringUtils2.equal(this.intentUri, that.intentUri)) return false;
        if (this.engagedAt != that.engagedAt) return false;
        if (!StringUtils2.equal(this.sourceUri, that.sourceUri)) return false;
        return true;
    }

    @Override
    public final int hashCode() {
        // Combines field hashes in declaration order as h = 31 * h + next. Each String field is
        // dereferenced directly, so id, packageName, title, subtitle, imageUri, intentUri and
        // sourceUri must be non-null whenever the item is hashed, for example as a HashMap key.
        int h = this.id.hashCode();
        h = 31 * h + this.packageName.hashCode();
        h = 31 * h + this.title.hashCode();
        h = 31 * h + this.subtitle.hashCode();
        h = 31 * h + Float.hashCode(this.progress);
        h = 31 * h + Long.hashCode(this.minutesLeft);
        h = 31 * h + this.imageUri.hashCode();
        h = 31 * h + this.intentUri.hashCode();
        h = 31 * h + Long.hashCode(this.engagedAt);
        h = 31 * h + this.sourceUri.hashCode();
        return h;
    }

    @Override
    public final String toString() {
        // Prints every field in declaration order as name=value; null String fields print as
        // "null".
        StringBuilder sb = new StringBuilder();
        sb.append("WatchNextItem(");
        sb.append("id=");
        sb.append(this.id);
        sb.append(", packageName=");
        sb.append(this.packageName);
        sb.append(", title=");
        sb.append(this.title);
        sb.append(", subtitle=");
        sb.append(this.subtitle);
        sb.append(", progress=");
        sb.append(this.progress);
        sb.append(", minutesLeft=");
        sb.append(this.minutesLeft);
        sb.append(", imageUri=");
        sb.append(this.imageUri);
        sb.append(", intentUri=");
        sb.append(this.intentUri);
        sb.append(", engagedAt=");
        sb.append(this.engagedAt);
        sb.append(", sourceUri=");
        sb.append(this.sourceUri);
        sb.append(")");
        return sb.toString();
    }
}
