/*
 * Runnable with two jobs chosen by kind. Kind 0 finishes a scheduled backup step: it empties
 * ActivationCache.pendingTask and, if cloud consent is given and the context is linked to message,
 * starts ActivationCache.runAsync. Any other kind shows message as a short toast.
 */
package app.core;

import android.content.Context;
import android.widget.Toast;

public final class ShowToastTask implements Runnable {
    public final byte kind;
    public final Context context;
    public final String message;

    public ShowToastTask(Context context, String str, byte b) {
        this.kind = b;
        this.context = context;
        this.message = str;
    }

    @Override // java.lang.Runnable
    public final void run() {
        switch (this.kind) {
            case 0:
                Context context = this.context;
                String str = this.message;
                // Cleared first, so the slot is empty even when the checks below stop the sync.
                ActivationCache.pendingTask = null;
                ActivationCache backupSync = ActivationCache.INSTANCE;
                if (ActivationCache.isCloudConsentGiven(context) && ActivationCache.isLinkedTo(context, str)) {
                    ActivationCache.runAsync(context, str, new TypedValueConverter((byte) 2), new SettingsToggleAction(context, (byte) 0));
                    return;
                }
                return;
            default:
                Context context2 = this.context;
                String str2 = this.message;
                // Application context keeps the toast alive apart from the caller; 0 is
                // Toast.LENGTH_SHORT.
                Toast.makeText(context2.getApplicationContext(), str2, 0).show();
                return;
        }
    }
}
