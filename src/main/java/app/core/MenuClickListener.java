/*
 * Turns a tap on a launcher menu item into an action on the main activity, chosen by kind and a
 * target string. Kinds 0 and 1 both pass the target to handleShortcut. Any other kind treats the
 * target as a fixed command name; this includes kind 2, which the two-argument constructor always
 * sets.
 */
package app.core;

import android.view.View;

import ru.brivotra.launcher.MainActivity;

/** Обработчик нажатий на пункты меню лаунчера. */
public final class MenuClickListener implements View.OnClickListener {
    public final byte kind;
    public final MainActivity activity;
    public final String target;

    /**
     * Always produces kind 2, so the target must be one of the command names handled in the
     * default branch.
     */
    public MenuClickListener(String name, MainActivity activity) {
        kind = 2;
        this.target = name;
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        {
            byte kind = this.kind;
            {
                MainActivity activity = this.activity;
                String target = this.target;
                switch (kind) {
                    case 0:
                        Pair2[] pairArr = MainActivity.PAIRS;
                        activity.handleShortcut(target);
                        return;
                    case 1:
                        Pair2[] pairArr2 = MainActivity.PAIRS;
                        activity.handleShortcut(target);
                        return;
                    default:
                        Pair2[] pairArr3 = MainActivity.PAIRS;
                        // An unknown target does nothing, and a null target throws
                        // NullPointerException from the string switch.
                        switch (target) {
                            case "left":
                                // The pending folder is opened before the view switches to the
                                // apps page.
                                activity.openPendingFolder();
                                activity.switchPage(HomeScreen.APPS, true);
                                break;
                            case "home":
                                // The home command always goes through requirePin rather than
                                // acting directly.
                                activity.requirePin(false, new MenuAction(activity, (byte) 14));
                                break;
                            case "reelo":
                                activity.switchPage(HomeScreen.REELO, true);
                                break;
                            case "search":
                                activity.dismissAndShow("");
                                break;
                        }
                        return;
                }
            }
        }
    }

    public MenuClickListener(byte kind, String target, MainActivity activity) {
        this.kind = kind;
        this.activity = activity;
        this.target = target;
    }
}
