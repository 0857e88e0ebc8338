// The header of one AVI stream: its type code, and the scale, rate and length that give its duration.
package app.core;

public final class Track {
    public final int streamType;
    public final int scale;
    public final int rate;
    public final int length;
    public final int suggestedBufferSize;

    public Track(int streamType, int scale, int rate, int length, int suggestedBufferSize) {
        this.streamType = streamType;
        this.scale = scale;
        this.rate = rate;
        this.length = length;
        this.suggestedBufferSize = suggestedBufferSize;
    }

    /** 2 for video ("vids"), 1 for audio ("auds"), 3 for text ("txts"), -1 for anything else. */
    public int getTrackType() {
        switch (this.streamType) {
            case 0x73646976:
                return 2;
            case 0x73647561:
                return 1;
            case 0x73747874:
                return 3;
            default:
                return -1;
        }
    }
}
