// Mutable fields of a TrackMetadata under construction; every field starts unset (null).
package app.core;

/**
 * Holds a track's metadata fields while they are set one at a time. Numbers and flags are boxed,
 * so null still means a field was never set and is told apart from 0 or false.
 */
public final class TrackMetadataBuilder {
    public CharSequence title;
    public CharSequence artist;
    public CharSequence albumTitle;
    public CharSequence albumArtist;
    public CharSequence displayTitle;
    public byte[] artworkData;
    public Integer artworkNumber;
    public Integer trackNumber;
    public Integer totalTrackCount;
    public Integer folderType;
    public Boolean isPlayable;
    public Integer year;
    public Integer recordingMonth;
    public Integer recordingDay;
    public Integer releaseYear;
    public Integer releaseMonth;
    public Integer releaseDay;
    public CharSequence writer;
    public CharSequence composer;
    public CharSequence conductor;
    public CharSequence discJockey;
    public Integer arranger;
    public Integer genre;
    public CharSequence description;
    public CharSequence comment;
    public Integer mediaType;
    public ImmutableList rating;
}
