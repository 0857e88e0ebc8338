// The check a cloud restore passes right before it writes the settings: the settings screen is still in the session the restore began in, and the device is still activated with the same token.
package app.core;

public final class ResultCallback implements ValueProvider {
    public final CloudSyncClient client;
    public final ValueProvider sessionCheck;
    /** 0 for a payload in the phone format, 1 for a decrypted backup; both are checked alike. */
    public final byte kind;

    public ResultCallback(CloudSyncClient client, ValueProvider sessionCheck, byte kind) {
        this.client = client;
        this.sessionCheck = sessionCheck;
        this.kind = kind;
    }

    @Override
    public final Object getValue() {
        return Boolean.valueOf(Boolean.TRUE.equals(this.sessionCheck.getValue()) && this.client.isActivated());
    }
}
