/*
 * Groups a key and IV with mutable nonce and offset counters and a per-instance lock object.
 */
package app.core;

public final class CryptoState {
    public long nonce;
    public long offset;
    public final byte[] key;
    public final byte[] iv;
    public final Object lock;

    public CryptoState(byte[] key, byte[] iv) {
        this.key = key;
        this.iv = iv;
        this.lock = new Object();
    }
}
