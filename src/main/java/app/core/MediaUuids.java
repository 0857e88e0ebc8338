// UUIDs that name DRM systems in stream init data.
package app.core;

import java.util.UUID;

public final class MediaUuids {
    /** The system ID of the common PSSH box (W3C Common Encryption), shared by all systems. */
    public static final UUID COMMON = new UUID(0x1077EFECC0B24D02L, 0xACE33C1E52E2FB4BL);

    private MediaUuids() {
    }
}
