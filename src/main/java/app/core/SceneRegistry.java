/* The clock scene that the depth-scene background shows, when the background is set to "scene". */
package app.core;

import android.content.Context;

public final class SceneRegistry {
    /** The selected depth scene's clock, or null when the background is not a scene. */
    public static ClockScene findScene(Context context) {
        if (!StringUtils2.areEqual(Prefs.getString(context, "bg"), "scene")) {
            return null;
        }
        return DialogFactory.parseScene(Prefs.getString(context, "depthScene")).atlas;
    }

    public static boolean isScene(String key, ClockScene scene) {
        return scene != null && scene.key.equals(key);
    }
}
