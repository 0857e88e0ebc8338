/*
 * Builds a ranked candidate for one track in a track group from the values of the inherited entry
 * entry, the selection parameters and the support bitmask. The constructor derives limit checks,
 * language and MIME preference indexes, a codec rank and a selection tier of 0, 1 or 2. compare()
 * orders two candidates by a fixed chain of those fields. getPriority() exposes the tier, and
 * isCompatible() decides
 * whether two candidates may be grouped together.
 */
package app.core;

import java.util.Objects;


/**
 * Video track candidate holding the values it is ranked by in {@link #compare}.
 */
public final class VideoTrackCandidate extends Slot {
    public final boolean forceIncluded;

    public final boolean withinMaxLimits;

    public final boolean withinMinLimits;

    public final boolean formatSupported;

    public final boolean highFrameRate;

    public final int bitrate;

    public final int pixelCount;

    public final int matchIndex;

    public final int matchScore;

    public final int decoderRank;

    public final boolean isAutoFlag;

    public final int formatScore;

    public final int preferenceRank;

    public final int rankBonus;

    public final boolean isUsable;

    public final boolean isHdr;

    public final boolean isFullFlag;

    public final String mimeType;

    public final int codecRank;

    public final boolean hasHighProfile;

    public final int selectionTier;

    public final SettingsState selectionParams;

    public VideoTrackCandidate(int renderIndex, Options trackGroup, int trackIndex,
                               SettingsState parameters, int support,
                               String formatLanguage,
                               int isWithinConstraints, boolean displayMode) {
        super(renderIndex, trackGroup, trackIndex);
        this.selectionParams = parameters;
        // requiredAdaptiveSupport becomes 24 when parameters.compactIcons is set and 16 otherwise; it
        // is
        // ANDed with support in the tier check below.
        boolean tunnelingEnabled = parameters.compactIcons;
        ImmutableList requiredMimeTypes = parameters.ranges;
        ImmutableList preferredLanguage = parameters.meta;
        int requiredAdaptiveSupport = tunnelingEnabled ? 24 : 16;
        this.forceIncluded = false;

        Format entry = this.entry;
        // Each of width, height, frameRate and bitrate passes if it is -1 (unknown) or does not
        // exceed parameters width, height, depth and frames in turn; when displayMode is false the check fails outright.
        this.withinMaxLimits = displayMode
                && (entry.width == -1 || entry.width <= parameters.width)
                && (entry.height == -1 || entry.height <= parameters.height)
                && (entry.frameRate == -1.0f || entry.frameRate <= parameters.depth)
                && (entry.bitrate == -1 || entry.bitrate <= parameters.frames);
        this.withinMinLimits = displayMode
                && (entry.width == -1 || entry.width >= 0)
                && (entry.height == -1 || entry.height >= 0)
                && (entry.frameRate == -1.0f || entry.frameRate >= 0.0f)
                && (entry.bitrate == -1 || entry.bitrate >= 0);
        this.formatSupported = Renderer.isSupported(support, false);
        // Requires a known frame rate of at least 10.0; -1.0 means unknown and counts as false.
        this.highFrameRate = entry.frameRate != -1.0f && entry.frameRate >= 10.0f;
        this.bitrate = entry.bitrate;
        // Product of width and height, or -1 if either is unknown; for example, 1920 by 1080 gives 2073600.
        int pixelCount = (entry.width == -1 || entry.height == -1) ? -1 : entry.width * entry.height;
        this.pixelCount = pixelCount;

        // First preferred language that matches, with its score.
        int matchIndex = Integer.MAX_VALUE;
        int matchScore = 0;
        int index = 0;
        while (true) {
            // Finds the first entry in parameters.meta for which getLanguageMatchScore scores above
            // zero; with an
            // empty list or no match, matchIndex stays Integer.MAX_VALUE and matchScore stays 0.
            if (index >= preferredLanguage.size()) {
                break;
            }
            int languageScore = DefaultTrackSelector.getLanguageMatchScore(entry, (String) preferredLanguage.get(index), false);
            if (languageScore > 0) {
                matchIndex = index;
                matchScore = languageScore;
                break;
            }
            index++;
        }
        this.matchIndex = matchIndex;
        this.matchScore = matchScore;

        int selectionFlags = entry.roleFlags;
        this.decoderRank = selectionFlags != 0 && selectionFlags == 0 ? Integer.MAX_VALUE : Integer.bitCount(0);
        this.isAutoFlag = entry.roleFlags == 0 || (entry.roleFlags & 1) != 0;
        boolean isNoLanguage = DefaultTrackSelector.normalizeLanguage(formatLanguage) == null;
        this.formatScore = DefaultTrackSelector.getLanguageMatchScore(entry, formatLanguage, isNoLanguage);

        String str = entry.sampleMimeType;
        // Masks support with 384 to keep two bits; a value of 256 swaps in the type that
        // MimeTypes.alternativeMimeType gives when there is one.
        int supportType = support & 384;
        if (supportType == 256) {
            String codecString = MimeTypes.alternativeMimeType(entry);
            if (codecString != null) {
                str = codecString;
            }
        }
        int preferenceIndex = Integer.MAX_VALUE;
        // Index of the first required MIME type equal to str, or Integer.MAX_VALUE when str is
        // null or nothing matches.
        for (int mimeIndex = 0; mimeIndex < requiredMimeTypes.size(); mimeIndex++) {
            if (str != null && str.equals(requiredMimeTypes.get(mimeIndex))) {
                preferenceIndex = mimeIndex;
                break;
            }
        }
        this.preferenceRank = preferenceIndex;
        this.rankBonus = DefaultTrackSelector.findPreferredLanguageIndex(entry, parameters.extras);
        this.isUsable = supportType == 128 || supportType == 256;
        this.isHdr = supportType == 128;
        this.isFullFlag = (support & 64) == 64;
        this.mimeType = str;

        String str2 = this.mimeType;
        int codecRank = 0;
        if (str2 != null) {
            byte b2 = -1;
            // Switches on the string hash and confirms with equals, so a hash collision cannot
            // pick the wrong branch.
            switch (str2.hashCode()) {
                case -1851077871:
                    if (str2.equals("video/dolby-vision")) {
                        b2 = 0;
                    }
                    break;
                case -1662735862:
                    if (str2.equals("video/av01")) {
                        b2 = 1;
                    }
                    break;
                case -1662541442:
                    if (str2.equals("video/hevc")) {
                        b2 = 2;
                    }
                    break;
                case 1331836730:
                    if (str2.equals("video/avc")) {
                        b2 = 3;
                    }
                    break;
                case 1599127257:
                    if (str2.equals("video/x-vnd.on2.vp9")) {
                        b2 = 4;
                    }
                    break;
            }
            // Maps the matched branch to a rank: dolby-vision 5, av01 4, hevc 3, vp9 2, avc 1, and
            // any other or null type 0.
            codecRank = b2 != 0 ? b2 != 1 ? b2 != 2 ? b2 != 3 ? b2 != 4 ? 0 : 2 : 1 : 3 : 4 : 5;
        }
        this.codecRank = codecRank;
        // Only evaluated when isHdr holds, and needs a non-null colorInfo whose colorTransfer is 6 or 7.
        this.hasHighProfile = this.isHdr ? entry.colorInfo != null && (entry.colorInfo.colorTransfer == 7 || entry.colorInfo.colorTransfer == 6) : false;

        boolean withinMax = this.withinMaxLimits;
        // Tier 0 excludes the track (bit 16384 set in roleFlags, support failing Renderer.isSupported
        // against parameters.animate, or limits exceeded without parameters.autoStart); tier 2 also
        // needs min and max limits met, a known bitrate and a support bit from requiredAdaptiveSupport; everything else is
        // tier 1.
        this.selectionTier = (entry.roleFlags & 16384) == 0 && Renderer.isSupported(support, parameters.animate) && (withinMax || parameters.autoStart)
                ? Renderer.isSupported(support, false) && this.withinMinLimits && withinMax && entry.bitrate != -1 && (requiredAdaptiveSupport & support) != 0 ? 2 : 1
                : 0;
    }

    public static int compare(VideoTrackCandidate thisCandidate,
                              VideoTrackCandidate otherCandidate) {
        // Compares the fields in a fixed order, starting with formatSupported, matchIndex and
        // matchScore and ending with isUsable and isFullFlag; the index-style fields matchIndex,
        // rankBonus and preferenceRank are passed with NaturalOrdering.REVERSED.
        return ComparisonChain.EQUAL.compareBooleans(thisCandidate.formatSupported, otherCandidate.formatSupported).compareWith(thisCandidate.matchIndex, otherCandidate.matchIndex, NaturalOrdering.REVERSED).compareInts(thisCandidate.matchScore, otherCandidate.matchScore).compareInts(thisCandidate.decoderRank, otherCandidate.decoderRank).compareWith(thisCandidate.rankBonus, otherCandidate.rankBonus, NaturalOrdering.REVERSED).compareBooleans(thisCandidate.isAutoFlag, otherCandidate.isAutoFlag).compareInts(thisCandidate.formatScore, otherCandidate.formatScore).compareBooleans(thisCandidate.highFrameRate, otherCandidate.highFrameRate).compareBooleans(thisCandidate.withinMaxLimits, otherCandidate.withinMaxLimits).compareBooleans(thisCandidate.withinMinLimits, otherCandidate.withinMinLimits).compareWith(thisCandidate.preferenceRank, otherCandidate.preferenceRank, NaturalOrdering.REVERSED).compareBooleans(thisCandidate.isUsable, otherCandidate.isUsable).compareBooleans(thisCandidate.isFullFlag, otherCandidate.isFullFlag).getResult();
    }

    @Override
    public final int getPriority() {
        return this.selectionTier;
    }

    @Override
    public final boolean isCompatible(Slot other) {
        VideoTrackCandidate otherCandidate = (VideoTrackCandidate) other;
        return (forceIncluded || Objects.equals(mimeType, otherCandidate.mimeType))
                && isUsable == otherCandidate.isUsable && isFullFlag == otherCandidate.isFullFlag;
    }
}
