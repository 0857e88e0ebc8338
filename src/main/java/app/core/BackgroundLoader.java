/*
 * Runs one of seven settings jobs, chosen by the task byte. Each job calls LauncherModelProvider, AdbHelper or
 * RedeskGuard and then posts a follow-up runnable to the activity's mainHandler with the result.
 * Failures of the status calls wrapped in try are caught as Failure and replaced by null or
 * a fallback, so a result is still posted. Task 0 posts something only when the APK check fails.
 */
package app.core;

import android.content.Context;

import java.util.Set;

import ru.brivotra.launcher.RedeskGuard;
import ru.brivotra.launcher.SettingsActivity;

public final class BackgroundLoader implements Runnable {
    public final byte task;
    public final Context context;
    public final SettingsActivity activity;

    /**
     * This constructor always sets task 6, which runs the default branch that requests forwarding
     * permissions.
     */
    public BackgroundLoader(SettingsActivity activity, Context context) {
        this.task = 6;
        this.activity = activity;
        this.context = context;
    }

    @Override
    public final void run() {
        byte task = this.task;
        Context context = this.context;
        SettingsActivity settingsActivity = this.activity;
        switch (task) {
            case 0: {
                Set<String> sectionKeys = SettingsActivity.mainSectionKeys;
                // Nothing is posted while isApkValid returns true.
                if (!RedeskGuard.INSTANCE.isApkValid(context)) {
                    settingsActivity.mainHandler.post(new SettingsUpdateTask2(settingsActivity, (byte) 1));
                }
                break;
            }
            case 1: {
                Set<String> sectionKeys = SettingsActivity.mainSectionKeys;
                // cleanBackgroundApps is outside the try block, so an exception from it escapes
                // run and nothing is posted.
                CleanResult cleanResult = LauncherModelProvider.cleanBackgroundApps(context);
                Object memoryStatus;
                try {
                    memoryStatus = LauncherModelProvider.getMemoryStatus(context);
                } catch (Throwable error) {
                    memoryStatus = new Failure(error);
                }
                // A failed memory query is passed on as a null status next to the clean result.
                if (memoryStatus instanceof Failure) {
                    memoryStatus = null;
                }
                // Tasks 1 and 4 differ only in the final byte given to MemoryStatusTask.
                settingsActivity.mainHandler.post(new MemoryStatusTask(settingsActivity, (LoadedProfile) memoryStatus, cleanResult, (byte) 0));
                break;
            }
            case 2: {
                Set<String> sectionKeys = SettingsActivity.mainSectionKeys;
                Result screensaverResult = AdbHelper.setAsScreensaver(context);
                Object screensaverSet;
                try {
                    screensaverSet = AdbHelper.isScreensaverSet(context);
                } catch (Throwable error) {
                    screensaverSet = new Failure(error);
                }
                Boolean fallback = settingsActivity.isFirstRun;
                // When the screensaver check fails, isFirstRun is used instead; if that Boolean is
                // null, unboxing it throws NullPointerException.
                boolean isSet = (Boolean) (screensaverSet instanceof Failure ? fallback : screensaverSet);
                settingsActivity.mainHandler.post(new SettingsRunnable(settingsActivity, isSet, screensaverResult, (byte) 0));
                break;
            }
            case 3: {
                Set<String> sectionKeys = SettingsActivity.mainSectionKeys;
                // Tasks 3 and 5 differ in the flag passed to requestLocalAdbStatus and in the byte
                // given to AdbStatusRunnable.
                Result adbStatus = AdbHelper.requestLocalAdbStatus(context, true);
                settingsActivity.mainHandler.post(new AdbStatusRunnable(settingsActivity, adbStatus, (byte) 0));
                break;
            }
            case 4: {
                Set<String> sectionKeys = SettingsActivity.mainSectionKeys;
                CleanResult cleanResult = LauncherModelProvider.cleanBackgroundApps(context);
                Object memoryStatus;
                try {
                    memoryStatus = LauncherModelProvider.getMemoryStatus(context);
                } catch (Throwable error) {
                    memoryStatus = new Failure(error);
                }
                if (memoryStatus instanceof Failure) {
                    memoryStatus = null;
                }
                settingsActivity.mainHandler.post(new MemoryStatusTask(settingsActivity, (LoadedProfile) memoryStatus, cleanResult, (byte) 1));
                break;
            }
            case 5: {
                Set<String> sectionKeys = SettingsActivity.mainSectionKeys;
                Result adbStatus = AdbHelper.requestLocalAdbStatus(context, false);
                settingsActivity.mainHandler.post(new AdbStatusRunnable(settingsActivity, adbStatus, (byte) 1));
                break;
            }
            default: {
                Set<String> sectionKeys = SettingsActivity.mainSectionKeys;
                Object permissions;
                try {
                    permissions = AdbHelper.requestForwardingPermissions(context);
                } catch (Throwable error) {
                    permissions = new Failure(error);
                }
                // A failed permission request is posted as a null Result with byte 2.
                settingsActivity.mainHandler.post(new AdbStatusRunnable(settingsActivity, (Result) (!(permissions instanceof Failure) ? permissions : null), (byte) 2));
                break;
            }
        }
    }

    /**
     * Any byte from 0 to 5 picks its matching case; every other value, negative ones included,
     * runs the default branch.
     */
    public BackgroundLoader(byte task, Context context, SettingsActivity settingsActivity) {
        this.task = task;
        this.context = context;
        this.activity = settingsActivity;
    }
}
