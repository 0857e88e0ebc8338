/*
 * Immutable record of one news item whose equals, hashCode and toString all cover the same six
 * fields.
 */
package app.core;

public final class NewsHeadline {
    public final String link;
    public final long publishedAt;
    public final String pubDateText;
    public final String source;
    public final String summary;
    public final String title;

    /**
     * The arguments come in the order title, source, summary, link, publishedAt, pubDateText,
     * which differs from the field declaration order.
     */
    public NewsHeadline(String str, String str2, String str3, String str4, long j, String str5) {
        this.title = str;
        this.source = str2;
        this.summary = str3;
        this.link = str4;
        this.publishedAt = j;
        this.pubDateText = str5;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this != obj) {
            if (obj instanceof NewsHeadline) {
                NewsHeadline newsHeadline = (NewsHeadline) obj;
                // Each String field is dereferenced here, so a headline holding a null field
                // throws NullPointerException when compared. Two headlines are equal only when all
                // six fields match.
                if (this.title.equals(newsHeadline.title) && this.source.equals(newsHeadline.source) && this.summary.equals(newsHeadline.summary) && this.link.equals(newsHeadline.link) && this.publishedAt == newsHeadline.publishedAt && this.pubDateText.equals(newsHeadline.pubDateText)) {
                    return true;
                }
            }
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        // title, source, summary, link and publishedAt are folded with multiplier 31 through the
        // Strings helpers, then pubDateText's hash is added. Because these are the fields equals
        // compares, equal headlines hash alike.
        return this.pubDateText.hashCode() + Strings.mixLong(Strings.mixString(Strings.mixString(Strings.mixString(this.title.hashCode() * 31, 31, this.source), 31, this.summary), 31, this.link), 31, this.publishedAt);
    }

    @Override
    public final String toString() {
        StringBuilder m = Strings.startBuilder("NewsHeadline(title=", this.title, ", source=", this.source, ", summary=");
        Strings.appendStrings(m, this.summary, ", link=", this.link, ", publishedAt=");
        m.append(this.publishedAt);
        m.append(", pubDateText=");
        m.append(this.pubDateText);
        m.append(")");
        return m.toString();
    }
}
