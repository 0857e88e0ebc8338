/*
 * Looks up, once per cursor, where each program field sits in the cursor's columns: title,
 * artwork, description, playback progress, episode details, rating, genre, browsable flag,
 * engagement time, channel and weight. Callers can then read every row by position without
 * matching names again. All indices are fixed when the object is built and never change
 * afterwards.
 */
package app.core;

import android.database.Cursor;

public final class ProgramColumnIndices {
    /**
     * Each index comes from Cursor.getColumnIndex, so it is -1 when the cursor has no column of
     * that name; check for -1 before reading a value with it.
     */
    public final int titleIndex;
    public final int intentUriIndex;
    public final int posterArtUriIndex;
    public final int posterArtAspectRatioIndex;
    public final int thumbnailUriIndex;
    public final int thumbnailAspectRatioIndex;
    public final int shortDescriptionIndex;
    public final int lastPlaybackPositionMillisIndex;
    public final int durationMillisIndex;
    public final int seasonDisplayNumberIndex;
    public final int episodeDisplayNumberIndex;
    public final int episodeTitleIndex;
    public final int releaseDateIndex;
    public final int reviewRatingIndex;
    public final int genreIndex;
    public final int browsableIndex;
    public final int lastEngagementTimeUtcMillisIndex;
    public final int channelIdIndex;
    public final int weightIndex;

    /**
     * The positions only hold for cursors with this cursor's projection, so build a new instance
     * for any cursor whose columns differ in order or set.
     */
    public ProgramColumnIndices(Cursor cursor) {
        this.titleIndex = cursor.getColumnIndex("title");
        this.intentUriIndex = cursor.getColumnIndex("intent_uri");
        this.posterArtUriIndex = cursor.getColumnIndex("poster_art_uri");
        this.posterArtAspectRatioIndex = cursor.getColumnIndex("poster_art_aspect_ratio");
        this.thumbnailUriIndex = cursor.getColumnIndex("thumbnail_uri");
        this.thumbnailAspectRatioIndex = cursor.getColumnIndex("thumbnail_aspect_ratio");
        this.shortDescriptionIndex = cursor.getColumnIndex("short_description");
        this.lastPlaybackPositionMillisIndex = cursor.getColumnIndex("last_playback_position_millis");
        this.durationMillisIndex = cursor.getColumnIndex("duration_millis");
        this.seasonDisplayNumberIndex = cursor.getColumnIndex("season_display_number");
        this.episodeDisplayNumberIndex = cursor.getColumnIndex("episode_display_number");
        this.episodeTitleIndex = cursor.getColumnIndex("episode_title");
        this.releaseDateIndex = cursor.getColumnIndex("release_date");
        this.reviewRatingIndex = cursor.getColumnIndex("review_rating");
        this.genreIndex = cursor.getColumnIndex("genre");
        this.browsableIndex = cursor.getColumnIndex("browsable");
        this.lastEngagementTimeUtcMillisIndex = cursor.getColumnIndex("last_engagement_time_utc_millis");
        this.channelIdIndex = cursor.getColumnIndex("channel_id");
        this.weightIndex = cursor.getColumnIndex("weight");
    }
}
