// How the samples of one MP4 sample description are encrypted: whether they are, the scheme, the per-sample IV size (or a constant IV) and the key id.
package app.core;

public final class Sample {
    public final boolean encrypted;
    public final String schemeType;
    public final int ivSize;
    public final byte[] constantIv;
    public final byte[] keyId;

    public Sample(boolean encrypted, String schemeType, int ivSize, byte[] keyId, byte[] constantIv) {
        this.encrypted = encrypted;
        this.schemeType = schemeType;
        this.ivSize = ivSize;
        this.keyId = keyId;
        this.constantIv = constantIv;
    }
}
