/*
 * Bound action with no arguments. The constructors record a receiver and a kind byte and pass a
 * method name and "()V" signature to FunctionReference. get dispatches on the kind to call the
 * matching launcher, main-activity or migration-activity operation. Kinds 0 to 17 expect a
 * LauncherActions receiver and mostly act on its activity, 18 to 21 expect a MainActivity, and 22
 * and above a MigrationActivity. A receiver of any other type fails the cast, and every branch
 * returns Unit.INSTANCE.
 */
package app.core;

import android.content.Intent;
import android.os.Handler;

import ru.brivotra.launcher.AerialActivity;
import ru.brivotra.launcher.MainActivity;
import ru.brivotra.launcher.MigrationActivity;

public final class MainActionRunnable extends FunctionRef implements ValueProvider {
    /**
     * Chooses the branch in get; the name strings handed to the superclass are never consulted
     * there.
     */
    public final byte kind;

    /**
     * For LauncherActions receivers, the reported name comes from methodName. Kind 4 gives
     * "onOpenSystemSettings" with signature "onOpenSystemSettings()V", while kind 0 and kinds 7
     * and above fall to the default "onOpenAllApps".
     */
    public MainActionRunnable(Object receiver, byte kind) {
        super(0, receiver, LauncherActions.class, methodName(kind), methodName(kind) + "()V");
        this.kind = kind;
    }

    /**
     * For MainActivity receivers, kind 19 reports "openReelo()V", kind 20 "showReeloAppearance()V"
     * and every other kind "reloadReelo()V".
     */
    public MainActionRunnable(MainActivity activity, byte kind) {
        super(0, activity, MainActivity.class, reeloName(kind), reeloNameWithSignature(kind));
        this.kind = kind;
    }

    @Override
    public final Object getValue() {
        Unit result;

        switch (kind) {
            case 0: {
                MainActivity mainActivity = ((LauncherActions) this.receiver).activity;
                Pair2[] pairs2 = MainActivity.PAIRS;
                // Kinds 0, 2 and 8 all switch to the APPS page, passing true.
                mainActivity.switchPage(HomeScreen.APPS, true);
                result = Unit.INSTANCE;
                break;
            }
            case 1: {
                MainActivity mainActivity2 = ((LauncherActions) this.receiver).activity;
                Pair2[] pairs3 = MainActivity.PAIRS;
                // Kinds 1, 3 and 12 hand MenuAction kind 5 to requirePin with false rather than
                // running it directly.
                mainActivity2.requirePin(false, new MenuAction(mainActivity2, (byte) 5));
                result = Unit.INSTANCE;
                break;
            }
            case 2: {
                MainActivity mainActivity3 = ((LauncherActions) this.receiver).activity;
                Pair2[] pairs4 = MainActivity.PAIRS;
                mainActivity3.switchPage(HomeScreen.APPS, true);
                result = Unit.INSTANCE;
                break;
            }
            case 3: {
                MainActivity mainActivity4 = ((LauncherActions) this.receiver).activity;
                Pair2[] pairs5 = MainActivity.PAIRS;
                mainActivity4.requirePin(false, new MenuAction(mainActivity4, (byte) 5));
                result = Unit.INSTANCE;
                break;
            }
            case 4: {
                MainActivity mainActivity5 = ((LauncherActions) this.receiver).activity;
                ActionDispatcher actionDispatcher = new ActionDispatcher(mainActivity5, (byte) 11);
                Pair2[] pairs6 = MainActivity.PAIRS;
                // The dispatcher is built first and passed to requirePin as the action to run.
                mainActivity5.requirePin(false, actionDispatcher);
                result = Unit.INSTANCE;
                break;
            }
            case 5: {
                MainActivity mainActivity6 = ((LauncherActions) this.receiver).activity;
                Pair2[] pairs7 = MainActivity.PAIRS;
                // Only when no PIN is set does this leave compact mode, drop the AccessoryInfoSource
                // cache and register the back callback. With a PIN set, the call does nothing.
                if (!Prefs.isPinSet(mainActivity6)) {
                    LauncherCallback launcherCallback = new LauncherCallback(mainActivity6, (byte) 6);
                    mainActivity6.compactMode = false;
                    AccessoryInfoSource.invalidateCache();
                    mainActivity6.backHandler.register(true, launcherCallback);
                    result = Unit.INSTANCE;
                    break;
                }
                result = Unit.INSTANCE;
                break;
            }
            case 6: {
                MainActivity mainActivity7 = ((LauncherActions) this.receiver).activity;
                Pair2[] pairs8 = MainActivity.PAIRS;
                // Kinds 6, 10 and 14 restart the video wallpaper before starting AerialActivity,
                // with the "manual" extra set to true.
                mainActivity7.restartVideoWallpaper();
                mainActivity7.startActivity(new Intent(mainActivity7, AerialActivity.class).putExtra("manual", true));
                result = Unit.INSTANCE;
                break;
            }
            case 7: {
                MainActivity mainActivity8 = ((LauncherActions) this.receiver).activity;
                Pair2[] pairs9 = MainActivity.PAIRS;
                mainActivity8.showPrivacyDialog();
                result = Unit.INSTANCE;
                break;
            }
            case 8: {
                MainActivity mainActivity9 = ((LauncherActions) this.receiver).activity;
                Pair2[] pairs10 = MainActivity.PAIRS;
                mainActivity9.switchPage(HomeScreen.APPS, true);
                result = Unit.INSTANCE;
                break;
            }
            case 9: {
                LauncherActions launcherActions = (LauncherActions) this.receiver;
                // Kinds 9 and 15 call the receiver itself instead of its activity.
                launcherActions.openReelo();
                result = Unit.INSTANCE;
                break;
            }
            case 10: {
                MainActivity mainActivity10 = ((LauncherActions) this.receiver).activity;
                Pair2[] pairs11 = MainActivity.PAIRS;
                mainActivity10.restartVideoWallpaper();
                mainActivity10.startActivity(new Intent(mainActivity10, AerialActivity.class).putExtra("manual", true));
                result = Unit.INSTANCE;
                break;
            }
            case 11: {
                MainActivity mainActivity11 = ((LauncherActions) this.receiver).activity;
                Pair2[] pairs12 = MainActivity.PAIRS;
                // Kinds 11 and 17 (onOpenSmartHome) open the smart-home panel directly, with no requirePin step.
                mainActivity11.showPinSetupDialog();
                result = Unit.INSTANCE;
                break;
            }
            case 12: {
                MainActivity mainActivity12 = ((LauncherActions) this.receiver).activity;
                Pair2[] pairs13 = MainActivity.PAIRS;
                mainActivity12.requirePin(false, new MenuAction(mainActivity12, (byte) 5));
                result = Unit.INSTANCE;
                break;
            }
            case 13: {
                MainActivity mainActivity13 = ((LauncherActions) this.receiver).activity;
                Pair2[] pairs14 = MainActivity.PAIRS;
                mainActivity13.showAddDialog();
                result = Unit.INSTANCE;
                break;
            }
            case 14: {
                MainActivity mainActivity14 = ((LauncherActions) this.receiver).activity;
                Pair2[] pairs15 = MainActivity.PAIRS;
                mainActivity14.restartVideoWallpaper();
                mainActivity14.startActivity(new Intent(mainActivity14, AerialActivity.class).putExtra("manual", true));
                result = Unit.INSTANCE;
                break;
            }
            case 15: {
                LauncherActions launcherActions2 = (LauncherActions) this.receiver;
                launcherActions2.openReelo();
                result = Unit.INSTANCE;
                break;
            }
            case 16: {
                LauncherActions launcherActions3 = (LauncherActions) this.receiver;
                // Kind 16 is the only one that refreshes the receiver's list.
                launcherActions3.refreshList();
                result = Unit.INSTANCE;
                break;
            }
            case 17: {
                MainActivity mainActivity15 = ((LauncherActions) this.receiver).activity;
                Pair2[] pairs16 = MainActivity.PAIRS;
                mainActivity15.showPinSetupDialog();
                result = Unit.INSTANCE;
                break;
            }
            case 18: {
                MainActivity mainActivity16 = (MainActivity) this.receiver;
                Pair2[] pairs17 = MainActivity.PAIRS;
                // Shows a progress toast, refreshes HubCache for the activity with null and 4,
                // then requests the sync, in that order.
                mainActivity16.showToast2("Обновляем Reelo…");
                Handler handler = HubCache.mainHandler;
                HubCache.refresh(mainActivity16, null, 4);
                mainActivity16.requestReeloSync();
                result = Unit.INSTANCE;
                break;
            }
            case 19: {
                MainActivity mainActivity17 = (MainActivity) this.receiver;
                Pair2[] pairs18 = MainActivity.PAIRS;
                Intent intent = mainActivity17.createLaunchIntent();
                // A null intent leaves nothing to launch, so the user gets a toast asking to
                // install the app instead.
                if (intent != null) {
                    mainActivity17.launchSettingsIntent(intent, new ProviderFactory2((byte) 12));
                } else {
                    mainActivity17.showToast2("Установите Reelo для Android TV");
                }
                result = Unit.INSTANCE;
                break;
            }
            case 20: {
                MainActivity mainActivity18 = (MainActivity) this.receiver;
                Pair2[] pairs19 = MainActivity.PAIRS;
                // Kinds 20 and 21 put MenuAction kind 11 behind requirePin.
                mainActivity18.requirePin(false, new MenuAction(mainActivity18, (byte) 11));
                result = Unit.INSTANCE;
                break;
            }
            case 21: {
                MainActivity mainActivity19 = (MainActivity) this.receiver;
                Pair2[] pairs20 = MainActivity.PAIRS;
                mainActivity19.requirePin(false, new MenuAction(mainActivity19, (byte) 11));
                result = Unit.INSTANCE;
                break;
            }
            case 22: {
                MigrationActivity migrationActivity = (MigrationActivity) this.receiver;
                // Kinds 22, 23 and any higher value all start the transfer.
                migrationActivity.transfer();
                result = Unit.INSTANCE;
                break;
            }
            case 23: {
                MigrationActivity migrationActivity2 = (MigrationActivity) this.receiver;
                migrationActivity2.transfer();
                result = Unit.INSTANCE;
                break;
            }
            default: {
                MigrationActivity migrationActivity3 = (MigrationActivity) this.receiver;
                migrationActivity3.transfer();
                result = Unit.INSTANCE;
                break;
            }
        }
        return result;
    }

    /**
     * Supplies only the name reported to FunctionReference.
     */
    private static String methodName(byte b) {
        switch (b) {
            case 1:
                return "onOpenSettings";
            case 2:
                return "onOpenAllApps";
            case 3:
                return "onOpenSettings";
            case 4:
                return "onOpenSystemSettings";
            case 5:
                return "onOpenInputs";
            case 6:
                return "onOpenScreensaver";
            default:
                return "onOpenAllApps";
        }
    }

    private static String reeloNameWithSignature(byte b) {
        return reeloName(b) + "()V";
    }

    private static String reeloName(byte b) {
        switch (b) {
            case 19:
                return "openReelo";
            case 20:
                return "showReeloAppearance";
            default:
                return "reloadReelo";
        }
    }

    /**
     * Lets the caller set every FunctionReference field directly, along with the kind.
     */
    public MainActionRunnable(int i, Object obj, Class cls, String str, String str2, byte b) {
        super(i, obj, cls, str, str2);
        this.kind = b;
    }
}
