/*
 * Runs one of two settings actions for an entity's key, chosen by which constructor built the
 * task, and returns Unit.INSTANCE.
 */
package app.core;

import java.util.Set;

import ru.brivotra.launcher.SettingsActivity;

public final class SettingsSaveTask implements ValueProvider {
    public final byte kind;
    public final SmartEntity entity;
    public final SettingsActivity activity;

    /**
     * Argument order selects the action: entity first gives kind 0, activity first gives kind 1.
     */
    public SettingsSaveTask(SmartEntity smartEntity, SettingsActivity settingsActivity) {
        this.kind = (byte) 0;
        this.entity = smartEntity;
        this.activity = settingsActivity;
    }

    public SettingsSaveTask(SettingsActivity settingsActivity, SmartEntity smartEntity) {
        this.kind = (byte) 1;
        this.activity = settingsActivity;
        this.entity = smartEntity;
    }

    @Override
    public Object getValue() {
        byte b = this.kind;
        SmartEntity smartEntity = this.entity;
        Object obj = Unit.INSTANCE;
        SettingsActivity settingsActivity = this.activity;
        switch (b) {
            // Kind 0 passes the activity and the key to SettingsActivity.unpinEntity.
            case 0: {
                Set set = SettingsActivity.sectionKeys;
                SettingsActivity.unpinEntity(settingsActivity, smartEntity.id);
                return obj;
            }
            default: {
                // Kind 1 appends the key through SettingsHelper.append, then calls
                // decodeApiResponse and forwardToStep on the activity, in that order.
                Set set = SettingsActivity.sectionKeys;
                Set keys = SettingsHelper.supportedDomains;
                SettingsHelper.append(settingsActivity, smartEntity.id);
                settingsActivity.decodeApiResponse();
                settingsActivity.forwardToStep();
                return obj;
            }
        }
    }
}
