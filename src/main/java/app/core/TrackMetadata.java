/*
 * Immutable description of a media item holding text, artwork bytes, numbering, dates, credits and
 * type fields. It is built from a TrackMetadataBuilder and turned back into one by buildUpon.
 * Before storing builder fields, the constructor reconciles isPlayable, folderType and mediaType,
 * so that one given value fills in the others. equals and hashCode cover the stored fields,
 * comparing text and artwork bytes by content and numbers by value. A shared EMPTY instance is
 * created when the class loads.
 */
package app.core;

import android.text.TextUtils;

import java.util.Arrays;
import java.util.Objects;

import app.core.AbstractImmutableList;

public final class TrackMetadata {
    /**
     * Built from a fresh builder whose only set field is rating, assigned
     * ImmutableArrayList.EMPTY, so every other field holds whatever a new builder starts with.
     */
    public static final TrackMetadata EMPTY;
    public final CharSequence title;
    public final CharSequence artist;
    public final CharSequence albumTitle;
    public final CharSequence albumArtist;
    public final CharSequence displayTitle;
    public final byte[] artworkData;
    public final Integer artworkNumber;
    public final Integer trackNumber;
    public final Integer totalTrackCount;
    public final Integer folderType;
    public final Boolean isPlayable;
    /**
     * Always equal to recordingYear, since both are set from builder.year.
     */
    public final Integer year;
    public final Integer recordingYear;
    public final Integer recordingMonth;
    public final Integer recordingDay;
    public final Integer releaseYear;
    public final Integer releaseMonth;
    public final Integer releaseDay;
    public final CharSequence writer;
    public final CharSequence composer;
    public final CharSequence conductor;
    public final CharSequence discJockey;
    public final Integer arranger;
    public final Integer genre;
    public final CharSequence description;
    public final CharSequence comment;
    public final Integer mediaType;
    public final ImmutableList rating;

    static {
        // EMPTY is assigned before the key calls below, so those calls run after it
        // exists, once at class load.
        TrackMetadataBuilder builder = new TrackMetadataBuilder();
        builder.rating = ImmutableArrayList.EMPTY;
        EMPTY = new TrackMetadata(builder);
        Util.bundleKeys(0, 1, 2, 3, 4);
        Util.bundleKeys(5, 6, 8, 9, 10);
        Util.bundleKeys(11, 12, 13, 14, 15);
        Util.bundleKeys(16, 17, 18, 19, 20);
        Util.bundleKeys(21, 22, 23, 24, 25);
        Util.bundleKeys(26, 27, 28, 29, 30);
        Util.bundleKeys(31, 32, 33, 34, 35);
        Util.intToStringMaxRadix(1000);
    }

    /**
     * Derivation changes only local copies, never the builder itself, and the copies are then
     * stored.
     */
    public TrackMetadata(TrackMetadataBuilder builder) {
        Boolean isPlayable = builder.isPlayable;
        Integer folderType = builder.folderType;
        Integer mediaType = builder.mediaType;
        // code starts at 1, so media types in the long case list keep it and give folder type 1,
        // while unlisted ones reset it to 0.
        int code = 1;
        int mapped = 0;
        // Fill in folder type, playability and media type from one another
        if (isPlayable != null) {
            // isPlayable false wins: folderType becomes -1 whatever the builder held, and
            // mediaType is kept as given.
            if (!isPlayable) {
                folderType = -1;
            } else if (folderType == null || folderType.intValue() == -1) {
                if (mediaType != null) {
                    switch (mediaType) {
                        case 1:
                        case 2:
                        case 3:
                        case 4:
                        case 5:
                        case 6:
                        case 7:
                        case 8:
                        case 9:
                        case 10:
                        case 11:
                        case 12:
                        case 13:
                        case 14:
                        case 15:
                        case 16:
                        case 17:
                        case 18:
                        case 19:
                        case 31:
                        case 32:
                        case 33:
                        case 34:
                        case 35:
                            break;
                        // Media types 21 to 25 map to folder types 2 to 6; for example, mediaType
                        // 23 gives code 4.
                        case 21:
                            code = 2;
                            break;
                        case 22:
                            code = 3;
                            break;
                        case 23:
                            code = 4;
                            break;
                        case 24:
                            code = 5;
                            break;
                        case 25:
                            code = 6;
                            break;
                        default:
                            code = 0;
                            break;
                    }
                    mapped = code;
                }
                // With mediaType null, mapped stays 0, so a playable item with no folder or media
                // type gets folderType 0.
                folderType = mapped;
            }
        } else if (folderType != null) {
            // Here isPlayable is missing: folderType -1 makes it false, and any other value makes
            // it true.
            if (folderType.intValue() == -1) {
                code = 0;
            }
            isPlayable = code != 0;
            // mediaType is derived only when the item is playable and no media type was supplied.
            // folderType 2 to 6 gives 21 to 25, 1 gives 0 and anything else gives 20; for example,
            // folderType 4 gives 23.
            if (code != 0 && mediaType == null) {
                switch (folderType) {
                    case 1:
                        break;
                    case 2:
                        mapped = 21;
                        break;
                    case 3:
                        mapped = 22;
                        break;
                    case 4:
                        mapped = 23;
                        break;
                    case 5:
                        mapped = 24;
                        break;
                    case 6:
                        mapped = 25;
                        break;
                    default:
                        mapped = 20;
                        break;
                }
                mediaType = mapped;
            }
        }
        // When isPlayable and folderType were both null, none of the three values changed above.
        this.title = builder.title;
        this.artist = builder.artist;
        this.albumTitle = builder.albumTitle;
        this.albumArtist = builder.albumArtist;
        this.displayTitle = builder.displayTitle;
        // The byte array is stored as given, not copied, so it is shared with the builder.
        this.artworkData = builder.artworkData;
        this.artworkNumber = builder.artworkNumber;
        this.trackNumber = builder.trackNumber;
        this.totalTrackCount = builder.totalTrackCount;
        this.folderType = folderType;
        this.isPlayable = isPlayable;
        // recordingYear and year both take builder.year, which buildUpon fills back from
        // recordingYear, so a round trip keeps it.
        this.recordingYear = this.year = builder.year;
        this.recordingMonth = builder.recordingMonth;
        this.recordingDay = builder.recordingDay;
        this.releaseYear = builder.releaseYear;
        this.releaseMonth = builder.releaseMonth;
        this.releaseDay = builder.releaseDay;
        this.writer = builder.writer;
        this.composer = builder.composer;
        this.conductor = builder.conductor;
        this.discJockey = builder.discJockey;
        this.arranger = builder.arranger;
        this.genre = builder.genre;
        this.description = builder.description;
        this.comment = builder.comment;
        this.mediaType = mediaType;
        this.rating = builder.rating;
    }

    /**
     * Copies every stored field into a new builder, including the derived folderType, isPlayable
     * and mediaType, so a rebuild starts from the derived values. References such as the artwork
     * array and rating are shared.
     */
    public final TrackMetadataBuilder buildUpon() {
        TrackMetadataBuilder builder = new TrackMetadataBuilder();
        builder.title = title;
        builder.artist = artist;
        builder.albumTitle = albumTitle;
        builder.albumArtist = albumArtist;
        builder.displayTitle = displayTitle;
        builder.artworkData = artworkData;
        builder.artworkNumber = artworkNumber;
        builder.trackNumber = trackNumber;
        builder.totalTrackCount = totalTrackCount;
        builder.folderType = folderType;
        builder.isPlayable = isPlayable;
        builder.year = recordingYear;
        builder.recordingMonth = recordingMonth;
        builder.recordingDay = recordingDay;
        builder.releaseYear = releaseYear;
        builder.releaseMonth = releaseMonth;
        builder.releaseDay = releaseDay;
        builder.writer = writer;
        builder.composer = composer;
        builder.conductor = conductor;
        builder.arranger = arranger;
        builder.discJockey = discJockey;
        builder.genre = genre;
        builder.description = description;
        builder.comment = comment;
        builder.mediaType = mediaType;
        builder.rating = rating;
        return builder;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }
        TrackMetadata that = (TrackMetadata) obj;
        // TextUtils.equals compares CharSequences by content and Arrays.equals compares artwork
        // bytes element by element, so instances built from separate but equal data are equal.
        // year needs no check of its own, as it always equals recordingYear.
        return TextUtils.equals(title, that.title) && TextUtils.equals(artist, that.artist) && TextUtils.equals(albumTitle, that.albumTitle) && TextUtils.equals(albumArtist, that.albumArtist) && TextUtils.equals(null, null) && TextUtils.equals(null, null) && TextUtils.equals(displayTitle, that.displayTitle) && Arrays.equals(artworkData, that.artworkData) && Objects.equals(artworkNumber, that.artworkNumber) && Objects.equals(trackNumber, that.trackNumber) && Objects.equals(totalTrackCount, that.totalTrackCount) && Objects.equals(folderType, that.folderType) && Objects.equals(isPlayable, that.isPlayable) && Objects.equals(recordingYear, that.recordingYear) && Objects.equals(recordingMonth, that.recordingMonth) && Objects.equals(recordingDay, that.recordingDay) && Objects.equals(releaseYear, that.releaseYear) && Objects.equals(releaseMonth, that.releaseMonth) && Objects.equals(releaseDay, that.releaseDay) && TextUtils.equals(writer, that.writer) && TextUtils.equals(composer, that.composer) && TextUtils.equals(conductor, that.conductor) && TextUtils.equals(discJockey, that.discJockey) && Objects.equals(arranger, that.arranger) && Objects.equals(genre, that.genre) && TextUtils.equals(description, that.description) && TextUtils.equals(null, null) && TextUtils.equals(comment, that.comment) && Objects.equals(mediaType, that.mediaType) && Objects.equals(rating, that.rating);
    }

    @Override
    public final int hashCode() {
        // Each field has a fixed slot in the 36-element array, so moving a field changes every
        // hash; slots set to constants add the same amount for every instance.
        Object[] objArr = new Object[36];
        objArr[0] = title;
        objArr[1] = artist;
        objArr[2] = albumTitle;
        objArr[3] = albumArtist;
        objArr[4] = null;
        objArr[5] = null;
        objArr[6] = displayTitle;
        objArr[7] = null;
        objArr[8] = null;
        objArr[9] = null;
        // The artwork is hashed by content, matching Arrays.equals in equals, so equal instances
        // hash alike.
        objArr[10] = Integer.valueOf(Arrays.hashCode(artworkData));
        objArr[11] = artworkNumber;
        objArr[12] = null;
        objArr[13] = trackNumber;
        Integer num = totalTrackCount;
        objArr[14] = num;
        objArr[15] = folderType;
        objArr[16] = isPlayable;
        objArr[17] = null;
        objArr[18] = recordingYear;
        objArr[19] = recordingMonth;
        objArr[20] = recordingDay;
        objArr[21] = releaseYear;
        objArr[22] = releaseMonth;
        objArr[23] = releaseDay;
        objArr[24] = writer;
        objArr[25] = composer;
        objArr[26] = conductor;
        objArr[27] = discJockey;
        objArr[28] = arranger;
        objArr[29] = genre;
        objArr[30] = description;
        objArr[31] = null;
        objArr[32] = comment;
        objArr[33] = mediaType;
        objArr[34] = true;
        objArr[35] = rating;
        return Objects.hash(objArr);
    }
}
