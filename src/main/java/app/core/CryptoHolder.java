// Holds a framework MediaCodec.CryptoInfo together with the block pattern that goes with it.
package app.core;

public final class CryptoHolder {
    public Object cryptoInfo;
    public Object pattern;

    public CryptoHolder(Object cryptoInfo, Object pattern) {
        this.cryptoInfo = cryptoInfo;
        this.pattern = pattern;
    }
}
