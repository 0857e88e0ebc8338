/*
 * Handles long presses on launcher shortcuts by mapping the stored target string to an action on
 * the activity. The kind byte selects one of two tables. Kind 0 handles screensaver, reelo and
 * settings. Any other kind handles only screensaver and settings, and passes a different
 * MenuAction code for settings. Returning true consumes the press; an unknown target returns false
 * so the view's default handling can run.
 */
package app.core;

import android.view.View;

import ru.brivotra.launcher.MainActivity;

public final class ShortcutLongClickListener implements View.OnLongClickListener {
    public final byte kind;
    public final String target;
    public final MainActivity activity;

    public ShortcutLongClickListener(byte kind, String target, MainActivity activity) {
        this.kind = kind;
        this.target = target;
        this.activity = activity;
    }

    @Override
    public final boolean onLongClick(View v) {
        switch (this.kind) {
            case 0: {
                MainActivity activity = this.activity;
                String target = this.target;
                Pair2[] pairs = MainActivity.pairs;
                // Each hash case is followed by an equals check on the literal, so only an exact
                // match acts; a hash collision falls through to return false.
                switch (target.hashCode()) {
                    case -25161303:
                        if (target.equals("screensaver")) {
                            // The action is not run directly but handed to requirePin; both
                            // screensaver branches pass MenuAction code 25.
                            activity.requirePin(false, new MenuAction(activity, (byte) 25));
                            return true;
                        }
                        return false;
                    case 108390805:
                        if (target.equals("reelo")) {
                            ReeloItem reeloItem = activity.statusIcon;
                            // If no statusIcon is set, the press is not consumed.
                            if (reeloItem == null) {
                                return false;
                            }
                            activity.launchTvApp(reeloItem);
                            return true;
                        }
                        return false;
                    case 1434631203:
                        if (target.equals("settings")) {
                            activity.requirePin(false, new MenuAction(activity, (byte) 18));
                            return true;
                        }
                        return false;
                    default:
                        return false;
                }
            }
            default: {
                MainActivity activity = this.activity;
                String target = this.target;
                Pair2[] pairs = MainActivity.pairs;
                // Other kinds compare with areEqual instead of switching, and reelo has no entry
                // here.
                if (StringUtils2.areEqual(target, "screensaver")) {
                    activity.requirePin(false, new MenuAction(activity, (byte) 25));
                    return true;
                } else if (!StringUtils2.areEqual(target, "settings")) {
                    return false;
                } else {
                    // Settings passes MenuAction code 20 here, where kind 0 passes 18.
                    activity.requirePin(false, new MenuAction(activity, (byte) 20));
                    return true;
                }
            }
        }
    }
}
