// How one encrypted sample is encrypted: key, IV, mode, the clear and encrypted byte counts of its
// subsamples and the block pattern, kept both here and in the framework's MediaCodec.CryptoInfo.
package app.core;

import android.media.MediaCodec;

public final class CryptoData {
    public byte[] iv;
    public byte[] key;
    public int mode;
    public int numSubSamples;
    public int[] clearBytes;
    public int[] encryptedBytes;
    public int encryptedBlocks;
    public int clearBlocks;
    public final MediaCodec.CryptoInfo frameworkCryptoInfo;
    /** The framework's block pattern, set on frameworkCryptoInfo. */
    public final CryptoHolder holder;

    public CryptoData() {
        this.frameworkCryptoInfo = new MediaCodec.CryptoInfo();
        this.holder = new CryptoHolder(this.frameworkCryptoInfo, new MediaCodec.CryptoInfo.Pattern(0, 0));
    }
}
