/*
 * Obtains the user's VPN consent, then starts the connection, and finishes itself on every path.
 * resultDelivered records that some outcome (connect, denial or error) has already been reported
 * to SyncScheduler. It survives recreation through the saved state, so onDestroy resets a
 * CONNECTING state only when the activity closes without any outcome.
 */
package ru.brivotra.launcher;

import android.app.Activity;
import android.content.Intent;
import android.net.VpnService;
import android.os.Bundle;

import app.core.ConnectionState;
import app.core.Failure;
import app.core.SyncScheduler;
import app.core.Result2;
import app.core.StringUtils2;
import app.core.Unit;

public final class VpnPermissionActivity extends Activity {
    public boolean resultDelivered;

    @Override
    public void onCreate(Bundle bundle) {
        Throwable failure;
        Intent intent;
        super.onCreate(bundle);
        if (StringUtils2.locked || StringUtils2.restricted) {
            finish();
            return;
        }
        this.resultDelivered = bundle != null ? bundle.getBoolean("delivered", false) : false;
        // On recreation the consent screen was already launched, so the activity only restores the
        // flag and waits for onActivityResult instead of launching it a second time.
        if (bundle != null) {
            return;
        }
        Object result = null;
        try {
            intent = VpnService.prepare(this);
            failure = null;
        } catch (Throwable e) {
            failure = e;
            intent = null;
        }
        if (failure != null) {
            intent = null;
        }
        Intent intent2 = intent;
        // VpnService.prepare returns null when consent is already held. A thrown exception also
        // leaves the intent null at this point, so both cases connect directly.
        if (intent2 == null) {
            this.resultDelivered = true;
            SyncScheduler.connect(this);
            finish();
            return;
        }
        Object unit = Unit.INSTANCE;
        try {
            startActivityForResult(intent2, 4108);
            result = unit;
        } catch (Throwable e) {
            result = new Failure(e);
        }
        // If the consent screen cannot be started, the state moves to ERROR with a message and the
        // activity closes.
        if (Result2.exceptionOrNull(result) != null) {
            this.resultDelivered = true;
            SyncScheduler.setState(ConnectionState.ERROR, "ТВ не разрешает запуск VPN", 14);
            SyncScheduler.showToast(this, "ТВ не разрешает запуск VPN");
            finish();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle bundle) {
        bundle.getClass();
        super.onSaveInstanceState(bundle);
        bundle.putBoolean("delivered", this.resultDelivered);
    }

    @Override
    public void onActivityResult(int i, int i2, Intent intent) {
        super.onActivityResult(i, i2, intent);
        if (i == 4108) {
            this.resultDelivered = true;
            // The lock and restriction flags are checked again at this point, not only in
            // onCreate. Any result other than OK, or a set flag, turns the state OFF and shows a
            // denial toast.
            if (i2 == -1 && !StringUtils2.locked && !StringUtils2.restricted) {
                SyncScheduler.connect(this);
            } else {
                SyncScheduler.setState(ConnectionState.OFF, (String) null, 30);
                SyncScheduler.showToast(this, "Доступ к VPN не выдан");
            }
            finish();
        }
    }

    @Override
    public void onDestroy() {
        if (!this.resultDelivered && isFinishing() && SyncScheduler.currentState.state == ConnectionState.CONNECTING) {
            SyncScheduler.setState(ConnectionState.OFF, (String) null, 30);
        }
        super.onDestroy();
    }
}
