/*
 * Immutable media item with titles, artwork links, playback position and duration, descriptive
 * text and an optional cloudNewsKey. copy builds a new item that keeps or replaces selected
 * fields, and the secondary constructor fills in cloudNewsKey and hubId. The artwork and thumbnail
 * getters return filtered, deduplicated link lists in opposite orders of preference. equals and
 * hashCode cover every field, so two items with the same data are interchangeable.
 */
package app.core;

import java.util.ArrayList;
import java.util.List;


public final class ReeloItem {
    public final String title;
    public final String section;
    public final String intentUri;
    public final String artwork;
    public final long position;
    public final long duration;
    public final String episode;
    public final int aspect;
    public final String description;
    public final String publisher;
    public final String thumbnail;
    public final String year;
    public final String rating;
    public final String genre;
    public final String episodeTitle;
    public final String cloudNewsKey;
    public final String hubId;

    public ReeloItem(String title, String section, String intentUri, String artwork, long position, long duration, String episode, int aspect,
            String description, String publisher, String thumbnail, String year, String rating, String genre, String episodeTitle,
            String cloudNewsKey, String hubId) {
        // Null checks that throw at construction; section, description, rating and cloudNewsKey
        // are not checked here.
        title.getClass();
        intentUri.getClass();
        artwork.getClass();
        episode.getClass();
        publisher.getClass();
        thumbnail.getClass();
        year.getClass();
        genre.getClass();
        episodeTitle.getClass();
        hubId.getClass();
        this.title = title;
        this.section = section;
        this.intentUri = intentUri;
        this.artwork = artwork;
        this.position = position;
        this.duration = duration;
        this.episode = episode;
        this.aspect = aspect;
        this.description = description;
        this.publisher = publisher;
        this.thumbnail = thumbnail;
        this.year = year;
        this.rating = rating;
        this.genre = genre;
        this.episodeTitle = episodeTitle;
        this.cloudNewsKey = cloudNewsKey;
        this.hubId = hubId;
    }

    // Bits in mask mark which arguments keep the item's current value
    public static ReeloItem copy(ReeloItem item, String intentUri, String artwork, int aspect, String publisher, String thumbnail,
            String rating, String cloudNewsKey, int mask) {
        // Each mask bit matches a constructor parameter by position, bit n for parameter n + 1: 4
        // intentUri, 8 artwork, 0x80 aspect, 0x200 publisher, 0x400 thumbnail, 0x1000 rating,
        // 0x8000 cloudNewsKey. Fields without a bit always come from item; for example, mask 12
        // keeps intentUri and artwork and takes the other five from the arguments.
        String title = item.title;
        String section = item.section;
        String newIntentUri = (mask & 4) != 0 ? item.intentUri : intentUri;
        String newArtwork = (mask & 8) != 0 ? item.artwork : artwork;
        long position = item.position;
        long duration = item.duration;
        String episode = item.episode;
        int newAspect = (mask & 0x80) != 0 ? item.aspect : aspect;
        String description = item.description;
        String newPublisher;
        if ((mask & 0x200) != 0) {
            newPublisher = item.publisher;
        } else {
            newPublisher = publisher;
        }
        String newThumbnail;
        if ((mask & 0x400) != 0) {
            newThumbnail = item.thumbnail;
        } else {
            newThumbnail = thumbnail;
        }
        String year = item.year;
        String newRating;
        if ((mask & 0x1000) != 0) {
            newRating = item.rating;
        } else {
            newRating = rating;
        }
        String genre = item.genre;
        String episodeTitle = item.episodeTitle;
        String newCloudNewsKey;
        if ((mask & 0x8000) != 0) {
            newCloudNewsKey = item.cloudNewsKey;
        } else {
            newCloudNewsKey = cloudNewsKey;
        }
        String hubId = item.hubId;
        item.getClass();
        // Unlike the constructor, copy also rejects a null section, description or rating, so
        // copying an item built with those null throws; only cloudNewsKey may stay null.
        title.getClass();
        section.getClass();
        newIntentUri.getClass();
        newArtwork.getClass();
        episode.getClass();
        description.getClass();
        newPublisher.getClass();
        newThumbnail.getClass();
        year.getClass();
        newRating.getClass();
        genre.getClass();
        episodeTitle.getClass();
        hubId.getClass();
        return new ReeloItem(title, section, newIntentUri, newArtwork, position, duration, episode, newAspect, description, newPublisher,
                newThumbnail, year, newRating, genre, episodeTitle, newCloudNewsKey, hubId);
    }

    /**
     * Artwork is tried before the thumbnail; candidates the filter rejects are dropped, and equal
     * links collapse to one entry.
     */
    public final List getArtworkUrls() {
        Iterable candidates = CollectionUtils2.listOf(new String[]{artwork, this.thumbnail});
        ImageSourceFilter filter = ImageSources.filter;
        ArrayList list = new ArrayList<>();
        for (Object candidate : candidates) {
            if (ImageSourceFilter.accepts((String) candidate)) {
                list.add(candidate);
            }
        }
        return ListUtils.toList(ListUtils.toMutableSet(list));
    }

    /**
     * Same filtering and deduplication as getArtworkUrls, but with the thumbnail first.
     */
    public final List getThumbnailUrls() {
        Iterable candidates = CollectionUtils2.listOf(new String[]{this.thumbnail, artwork});
        ImageSourceFilter filter = ImageSources.filter;
        ArrayList list = new ArrayList<>();
        for (Object candidate : candidates) {
            if (ImageSourceFilter.accepts((String) candidate)) {
                list.add(candidate);
            }
        }
        return ListUtils.toList(ListUtils.toMutableSet(list));
    }

    public final String getEpisode() {
        return episode;
    }

    public final String getEpisodeTitle() {
        return episodeTitle;
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof ReeloItem)) {
            return false;
        }
        ReeloItem that = (ReeloItem) other;
        // Strings are compared through Equality.areEqual and numbers with !=; the first differing
        // field ends the check.
        if (!Equality.areEqual(title, that.title)) {
            return false;
        }
        if (!Equality.areEqual(section, that.section)) {
            return false;
        }
        if (!Equality.areEqual(intentUri, that.intentUri)) {
            return false;
        }
        if (!Equality.areEqual(artwork, that.artwork)) {
            return false;
        }
        if (position != that.position) {
            return false;
        }
        if (duration != that.duration) {
            return false;
        }
        if (!Equality.areEqual(episode, that.episode)) {
            return false;
        }
        if (aspect != that.aspect) {
            return false;
        }
        if (!Equality.areEqual(description, that.description)) {
            return false;
        }
        if (!Equality.areEqual(publisher, that.publisher)) {
            return false;
        }
        if (!Equality.areEqual(thumbnail, that.thumbnail)) {
            return false;
        }
        if (!Equality.areEqual(year, that.year)) {
            return false;
        }
        if (!Equality.areEqual(rating, that.rating)) {
            return false;
        }
        if (!Equality.areEqual(genre, that.genre)) {
            return false;
        }
        if (!Equality.areEqual(episodeTitle, that.episodeTitle)) {
            return false;
        }
        if (!Equality.areEqual(cloudNewsKey, that.cloudNewsKey)) {
            return false;
        }
        if (!Equality.areEqual(hubId, that.hubId)) {
            return false;
        }
        return true;
    }

    public final String getIntentUri() {
        return intentUri;
    }

    // Falls back to the description when the episode is blank
    public final String getDetailsText() {
        String episode = this.episode;
        String line = StringUtils.isBlank(episode) ? description : episode;
        // The result has one line each for publisher, section, intentUri and the episode or
        // description text, in that order.
        return ListUtils.joinToString(CollectionUtils2.listOf(new String[]{publisher, section, intentUri, line}), "\n", null, 62);
    }

    public final String getSection() {
        return section;
    }

    @Override
    public final int hashCode() {
        // Folds the fields in constructor order with multiplier 31; cloudNewsKey is the one field
        // mixed with an explicit null check, adding 0 when it is absent.
        int head = TextFormat.mixString(TextFormat.mixLong(TextFormat.mixLong(TextFormat.mixString(TextFormat.mixString(
                TextFormat.mixString(title.hashCode() * 31, 31, section), 31, this.intentUri), 31, artwork), 31, position), 31, duration),
                31, episode);
        int tail = TextFormat.mixString(TextFormat.mixString(TextFormat.mixString(TextFormat.mixString(TextFormat.mixString(
                TextFormat.mixString(TextFormat.mixString(TextFormat.mixInt(aspect, head, 31), 31, this.description), 31, publisher), 31,
                thumbnail), 31, year), 31, rating), 31, genre), 31, episodeTitle);
        String cloudNewsKey = this.cloudNewsKey;
        int result = (tail + (cloudNewsKey == null ? 0 : cloudNewsKey.hashCode())) * 31;
        return hubId.hashCode() + result;
    }

    public final String getTitle() {
        return title;
    }

    public final boolean isNewSection() {
        String section = this.section;
        // True only when section equals one of the two fixed section labels.
        return Equality.areEqual(section, "\u041d\u043e\u0432\u044b\u0435 \u0441\u0435\u0440\u0438\u0438")
                || Equality.areEqual(section, "\u041d\u043e\u0432\u0438\u043d\u043a\u0438 \u0432 Reelo");
    }

    @Override
    public final String toString() {
        // Fields are written in constructor order, and each TextFormat call adds values together
        // with the label of the next field.
        StringBuilder builder = TextFormat.begin("ReeloItem(title=", title, ", section=", section, ", intentUri=");
        TextFormat.appendFields(builder, intentUri, ", artwork=", artwork, ", position=");
        builder.append(position);
        builder.append(", duration=");
        builder.append(duration);
        builder.append(", episode=");
        builder.append(episode);
        builder.append(", aspect=");
        builder.append(aspect);
        builder.append(", description=");
        TextFormat.appendFields(builder, description, ", publisher=", publisher, ", thumbnail=");
        TextFormat.appendFields(builder, thumbnail, ", year=", year, ", rating=");
        TextFormat.appendFields(builder, rating, ", genre=", genre, ", episodeTitle=");
        TextFormat.appendFields(builder, episodeTitle, ", cloudNewsKey=", cloudNewsKey, ", hubId=");
        return TextFormat.finish(builder, hubId, ")");
    }

    public ReeloItem(String title, String section, String intentUri, String artwork, long position, long duration, String episode, int aspect,
            String description, String publisher, String thumbnail, String year, String rating, String genre, String episodeTitle,
            String hubId, int mask) {
        // cloudNewsKey is always null here, and mask bit 0x10000 replaces the hubId argument with
        // an empty string.
        this(title, section, intentUri, artwork, position, duration, episode, aspect, description, publisher, thumbnail, year, rating, genre,
                episodeTitle, null, (mask & 0x10000) != 0 ? "" : hubId);
    }
}
