// The launcher's place among the TV's home screens: whether it is the default home, and opening
// the TV's own (stock) home screen.
package app.core;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import java.util.List;

public abstract class HomeButtonCompanion {
    private static Intent homeIntent() {
        return new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME);
    }

    /** True when HOME resolves to this app. */
    public static boolean isDefaultHome(Activity activity) {
        ResolveInfo home = activity.getPackageManager().resolveActivity(homeIntent(), 0);
        return home != null && home.activityInfo != null && activity.getPackageName().equals(home.activityInfo.packageName);
    }

    /** Opens the first home screen of another app; false when the TV has none. */
    public static boolean hasStockScreen(Activity activity) {
        List<ResolveInfo> homes = activity.getPackageManager().queryIntentActivities(homeIntent(), 0);
        for (ResolveInfo info : homes) {
            if (info.activityInfo != null && !activity.getPackageName().equals(info.activityInfo.packageName)) {
                try {
                    activity.startActivity(homeIntent().setClassName(info.activityInfo.packageName, info.activityInfo.name)
                            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                    return true;
                } catch (RuntimeException e) {
                    // A home that cannot be started counts as missing; try the next.
                }
            }
        }
        return false;
    }
}
