// Gives the process-wide AppIconLoader, whose saved list holds the launcher's apps.
package app.core;

import android.content.Context;

public final class AppRepository {
    public static final AppRepository provider = new AppRepository();

    private AppRepository() {
    }

    public final synchronized AppIconLoader get(Context context) {
        AppIconLoader loader = AppIconLoader.instance;
        if (loader == null) {
            loader = new AppIconLoader(context.getApplicationContext());
            AppIconLoader.instance = loader;
        }
        return loader;
    }
}
