/*
 * Holds an ID3 chapter (CHAP) frame: an element id, start and end byte offsets, start and end
 * times in milliseconds, and its nested sub-frames. The constructor checks that the offsets are
 * ordered and looks for the first TIT2 text frame with at least one value. Equality compares every
 * field, including the sub-frames element by element, and the hash covers all of them except the
 * sub-frames.
 */
package app.core;

import java.util.Arrays;

public final class ChapterFrame extends Id3Frame implements Marker {
    public final String elementId;
    public final int endOffset;
    public final long endTimeMs;
    public final int startOffset;
    public final long startTimeMs;
    public final Id3Frame[] subFrames;

    public ChapterFrame(String str, int i, int i2, long j, long j2, Id3Frame[] id3FrameArr) {
        super("CHAP");
        // Precondition: start offset must not exceed end offset; equal offsets are allowed.
        StringUtils2.checkArgument(i <= i2);
        this.elementId = str;
        this.startOffset = i;
        this.endOffset = i2;
        int length = id3FrameArr.length;
        int i3 = 0;
        String str2 = null;
        // Stops at the first TIT2 frame with a non-empty value list and takes its first value;
        // later TIT2 frames are ignored.
        while (true) {
            if (i3 >= length) {
                break;
            }
            Id3Frame id3Frame = id3FrameArr[i3];
            if (id3Frame instanceof TextFrame) {
                TextFrame textFrame = (TextFrame) id3Frame;
                ImmutableList immutableList = textFrame.values;
                if (textFrame.id.equals("TIT2") && !immutableList.isEmpty()) {
                    str2 = (String) immutableList.get(0);
                    break;
                }
            }
            i3++;
        }
        if (str2 != null) {
            new ChapterTitle(null, str2);
        }
        this.startTimeMs = j;
        this.endTimeMs = j2;
        this.subFrames = id3FrameArr;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this != obj) {
            // Exact class comparison, so an instance of another class never equals a ChapterFrame.
            if (obj != null && ChapterFrame.class == obj.getClass()) {
                ChapterFrame chapterFrame = (ChapterFrame) obj;
                if (this.startOffset != chapterFrame.startOffset || this.endOffset != chapterFrame.endOffset || this.startTimeMs != chapterFrame.startTimeMs || this.endTimeMs != chapterFrame.endTimeMs || !this.elementId.equals(chapterFrame.elementId) || !Arrays.equals(this.subFrames, chapterFrame.subFrames)) {
                    return false;
                }
                return true;
            }
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        // Times are cut to int before mixing. Sub-frames are left out, which still keeps equal
        // objects' hashes equal, since equals also compares them.
        return this.elementId.hashCode() + ((((((((this.startOffset + 527) * 31) + this.endOffset) * 31) + ((int) this.startTimeMs)) * 31) + ((int) this.endTimeMs)) * 31);
    }
}
