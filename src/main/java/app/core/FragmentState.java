// What a fragmented MP4 parser has read of one track's current fragment (moof/traf): its defaults, its runs (trun) and which samples are sync frames, and its sample encryption data.
package app.core;

public final class FragmentState {
    /** The fragment's sample defaults (tfhd over trex). */
    public SampleDefaults header;
    /** The fragment's own encryption box; null means the track's sample description gives it. */
    public Sample sample;
    /** Number of track runs in the fragment. */
    public int runCount;
    /** Samples in each run. */
    public int[] runLengths = new int[0];
    public boolean[] syncFrames = new boolean[0];
    /** The decode time the next fragment starts at. */
    public long nextDecodeTime;
    public boolean decodeTimeIncludesMoov;
    /** Whether the fragment carries per-sample encryption data (IVs and subsample tables). */
    public boolean definesEncryptionData;
    /** Whether encryptionData must still be read from the input. */
    public boolean encryptionDataNeedsFill;
    /** Per sample: whether its encryption data holds a subsample table. */
    public boolean[] subsampleEncryption = new boolean[0];
    /** The fragment's per-sample IVs and subsample tables, in sample order. */
    public final BufferReader encryptionData = new BufferReader();
}
