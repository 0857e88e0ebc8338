/*
 * Looks up one of YaosHomeService's system services when its lazy value is first needed: 0 the
 * PowerManager, 1 the KeyguardManager, otherwise the UsageStatsManager.
 */
package app.core;

import android.app.KeyguardManager;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.os.PowerManager;

public final class SystemServiceProvider implements ValueProvider {
    public final Context context;
    public final byte kind;

    public SystemServiceProvider(Context context, byte kind) {
        this.context = context;
        this.kind = kind;
    }

    @Override
    public final Object getValue() {
        switch (this.kind) {
            case 0:
                return this.context.getSystemService(PowerManager.class);
            case 1:
                return this.context.getSystemService(KeyguardManager.class);
            default:
                return this.context.getSystemService(UsageStatsManager.class);
        }
    }
}
