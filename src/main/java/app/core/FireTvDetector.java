/*
 * Computes once, at class load, whether the build manufacturer and model match the listed
 * constants.
 */
package app.core;

import android.os.Build;

public abstract class FireTvDetector {
    public static final boolean IS_FIRE_TV = "Amazon".equals(Build.MANUFACTURER) && (("AFTM".equals(Build.MODEL) || "AFTB".equals(Build.MODEL))) ? true : false;
}
