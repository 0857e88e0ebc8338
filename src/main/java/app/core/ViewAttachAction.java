/*
 * Deferred loader of a folder tile in the all-apps grid: fills the tile's square with the icons
 * of the folder's first four apps, two by two, each bound in the accent on light themes and white
 * on dark.
 */
package app.core;

import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;

import java.util.List;

import ru.brivotra.launcher.MainActivity;

public final class ViewAttachAction implements ValueProvider {
    public final FrameLayout layout;
    public final MainActivity activity;
    public final Folder folder;
    public final int size;
    public final boolean light;
    public final ThemeColors theme;
    public final AppIconLoader loader;

    public ViewAttachAction(FrameLayout layout, MainActivity activity, Folder folder, int size, boolean light, ThemeColors theme, AppIconLoader loader) {
        this.layout = layout;
        this.activity = activity;
        this.folder = folder;
        this.size = size;
        this.light = light;
        this.theme = theme;
        this.loader = loader;
    }

    @Override
    public final Object getValue() {
        FrameLayout layout = this.layout;
        layout.removeAllViews();
        List members = this.folder.getMembers();
        int gap = AppStyle.dpToPx(this.activity, 4f);
        int cell = (this.size - gap) / 2;
        int count = Math.min(members.size(), 4);
        for (int i = 0; i < count; i++) {
            ImageView icon = new ImageView(this.activity);
            icon.setScaleType(ImageView.ScaleType.FIT_CENTER);
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(cell, cell, Gravity.TOP | Gravity.START);
            params.leftMargin = (i % 2) * (cell + gap);
            params.topMargin = (i / 2) * (cell + gap);
            layout.addView(icon, params);
            IconHelper.bindIcon(this.activity, (KeyedLabel) members.get(i), icon, this.light ? this.theme.accent : -1, this.loader, false, null, null, null, 480);
        }
        return Unit.INSTANCE;
    }
}
