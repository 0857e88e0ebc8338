/*
 * Calls DialogFactory.startYaosHome after device boot or after this app's package is replaced,
 * passing true only for the boot action.
 */
package ru.brivotra.launcher;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.core.DialogFactory;
import app.core.StringUtils2;

public final class YaosBootReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        context.getClass();
        intent.getClass();
        if (StringUtils2.areEqual(intent.getAction(), "android.intent.action.BOOT_COMPLETED") || StringUtils2.areEqual(intent.getAction(), "android.intent.action.MY_PACKAGE_REPLACED")) {
            DialogFactory.startYaosHome(context, StringUtils2.areEqual(intent.getAction(), "android.intent.action.BOOT_COMPLETED"));
        }
    }
}
