/*
 * Runs one step of the cloud backup flow on the settings screen, with the state byte choosing the
 * step. A step that needs confirmation creates a new instance with a later state and passes it as
 * the continuation to requirePin or showConfirmDialog. State 0 leads through a PIN check to 3
 * (confirm the save) and then to 6 (start the save). State 1 leads through a PIN check to 4
 * (restore), and state 2 leads through a confirmation to 5 (record auto-save consent). Fields are
 * fixed at construction, and invoke always returns Unit.INSTANCE.
 */
package app.core;

import java.util.Set;

import ru.brivotra.launcher.SettingsActivity;

public final class SettingsActionTask2 implements ValueProvider {
    public final byte state;
    public final SettingsActivity activity;
    public final TaggedValue2 profile;

    /**
     * Entry constructor: the state is always 0, so the instance starts the save flow.
     */
    public SettingsActionTask2(TaggedValue2 profile, SettingsActivity activity) {
        this.state = 0;
        this.profile = profile;
        this.activity = activity;
    }

    /**
     * Used for the chained continuations, which need an explicit state; any value other than 0 to
     * 5 falls through to the save step.
     */
    public SettingsActionTask2(SettingsActivity activity, TaggedValue2 backupResult, byte b) {
        this.state = b;
        this.activity = activity;
        this.profile = backupResult;
    }

    @Override // app.core.ValueProvider
    public final Object getValue() {
        final SettingsActivity activity;
        TaggedValue2 profile;
        final SettingsActivity activity2;
        final TaggedValue2 profile2;
        final SettingsActivity activity3;
        final TaggedValue2 profile3;
        final TaggedValue2 profile5;
        switch (this.state) {
            case 0:
                // A null profile ends this step without any dialog, so there is nothing to save.
                profile = this.profile;
                activity = this.activity;
                Set set = SettingsActivity.mainSectionKeys;
                if (profile != null) {
                    activity.requirePin(profile, new SettingsActionTask2(activity, profile, (byte) 3));
                }
                return Unit.INSTANCE;
            case 1:
                activity = this.activity;
                profile = this.profile;
                Set set2 = SettingsActivity.mainSectionKeys;
                // Unlike state 0, this step does not check profile for null before asking for the
                // PIN.
                activity.requirePin(profile, new SettingsActionTask2(activity, profile, (byte) 4));
                return Unit.INSTANCE;
            case 2:
                activity3 = this.activity;
                profile3 = this.profile;
                Set set3 = SettingsActivity.mainSectionKeys;
                activity3.showConfirmDialog(profile3, "Включить автосохранение?", "В зашифрованную копию войдут все профили, PIN, настройки VPN и доступ к смарт-устройствам, включая камеры и домофон. Для восстановления нужен вход в ваш аккаунт Acme+.", "Включить", new SettingsActionTask2(activity3, profile3, (byte) 5));
                return Unit.INSTANCE;
            case 3:
                activity2 = this.activity;
                profile2 = this.profile;
                Set set4 = SettingsActivity.mainSectionKeys;
                // The warning that the copy will be replaced is added only when
                // settings.existingCopy is non-null; otherwise the prefix is empty and only the
                // fixed description is shown.
                activity2.showConfirmDialog(profile2, "Сохранить в облаке?", (profile2.name.match != null ? "Копия этого ТВ будет заменена. " : "").concat("Копия содержит профили, PIN, VPN, календарь и доступ к умным домам, камерам, домофону и блокировщику рекламы. Её можно восстановить с другого ТВ через ваш аккаунт Acme+."), "Сохранить", new SettingsActionTask2(activity2, profile2, (byte) 6));
                return Unit.INSTANCE;
            case 4:
                activity = this.activity;
                profile = this.profile;
                Set set5 = SettingsActivity.mainSectionKeys;
                // The restore starts only after the PIN continuation from state 1 has run.
                activity.confirmRestore(profile, null);
                return Unit.INSTANCE;
            case 5:
                activity = this.activity;
                profile5 = this.profile;
                Set set6 = SettingsActivity.mainSectionKeys;
                ActivationCache backupSync = ActivationCache.INSTANCE;
                profile5.getClass();
                // Consent is stored only for an enabled profile that ActivationCache reports as linked;
                // the section is redrawn either way.
                if (profile5.defaultValue && ActivationCache.isLinkedToBackup(activity, profile5)) {
                    // The account is saved as the profile name cut at the first ':' (via
                    // StringUtils.cutAt), together with the settings slot.
                    activity.getSharedPreferences("cloud_consent_v3", 0).edit().putString("account", StringUtils.cutAt(profile5.value, ':')).putString("slot", profile5.name.key).apply();
                    backupSync.registerListeners(activity);
                }
                activity.showSection();
                return Unit.INSTANCE;
            default:
                activity2 = this.activity;
                profile2 = this.profile;
                // These fields are set and the section is redrawn before the async save starts, so
                // the screen shows the in-progress status while runAsync works.
                activity2.pinRequired = true;
                activity2.accessStatus = "Сохраняем зашифрованную копию…";
                activity2.showSection();
                long lastSyncTime = activity2.lastSyncTime;
                ActivationCache backupSync2 = ActivationCache.INSTANCE;
                SessionTask sessionTask = new SessionTask(activity2, lastSyncTime, (byte) 1);
                profile2.getClass();
                // SessionTask receives the last sync time read above, and ValueMapper state 4
                // receives the profile; both are handed to runAsync with the profile name.
                ActivationCache.runAsync(activity2, profile2.value, sessionTask, new ValueMapper(profile2, (byte) 4));
                return Unit.INSTANCE;
        }
    }
}
