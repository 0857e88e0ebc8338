/* Deferred loader of an HDMI input tile in the all-apps grid: binds the input's icon, in the accent on light themes and white on dark. */
package app.core;

import android.widget.ImageView;

import ru.brivotra.launcher.MainActivity;

public final class IconLoadAction implements ValueProvider {
    public final MainActivity activity;
    public final HdmiInput input;
    public final ImageView view;
    public final boolean light;
    public final ThemeColors theme;
    public final AppIconLoader loader;

    public IconLoadAction(MainActivity activity, HdmiInput input, ImageView view, boolean light, ThemeColors theme, AppIconLoader loader) {
        this.activity = activity;
        this.input = input;
        this.view = view;
        this.light = light;
        this.theme = theme;
        this.loader = loader;
    }

    @Override
    public final Object getValue() {
        IconHelper.bindIcon(this.activity, this.input.port, this.view, this.light ? this.theme.accent : -1, this.loader, false, null, null, null, 480);
        return Unit.INSTANCE;
    }
}
