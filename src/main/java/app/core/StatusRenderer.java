/*
 * Updates a preview dialog's status views for each stream state, given as an enum ordinal plus
 * optional text. Nothing changes once the dialog is no longer showing. state.enabled records that
 * a live or frame state has been seen, and that flag later decides whether the connecting and
 * no-image messages may replace what is on screen.
 */
package app.core;

import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.TextView;

public final class StatusRenderer implements BiAction {
    public final FullscreenDialog dialog;
    public final BooleanHolder state;
    public final TextView statusText;
    public final View preview;
    public final GradientDrawable liveBackground;
    public final TextView frameText;
    public final GradientDrawable frameBackground;
    public final GradientDrawable idleBackground;
    /**
     * When true, the no-image state shows its message even after a picture has been seen.
     */
    public final boolean keepText;

    public StatusRenderer(FullscreenDialog dialog, BooleanHolder state, TextView statusText, View preview, GradientDrawable liveBackground, TextView frameText, GradientDrawable frameBackground, GradientDrawable idleBackground, boolean keepText) {
        this.dialog = dialog;
        this.state = state;
        this.statusText = statusText;
        this.preview = preview;
        this.liveBackground = liveBackground;
        this.frameText = frameText;
        this.frameBackground = frameBackground;
        this.idleBackground = idleBackground;
        this.keepText = keepText;
    }

    @Override
    public final Object invoke(Object value1, Object value2) {
        StreamInfo2 info = (StreamInfo2) value1;
        String text = (String) value2;
        info.getClass();
        text.getClass();
        // Calls that arrive after the dialog is dismissed are ignored, so no views are touched.
        if (dialog.isShowing()) {
            int ordinal = info.ordinal();
            BooleanHolder state = this.state;
            TextView statusText = this.statusText;
            View preview = this.preview;
            TextView frameText = this.frameText;
            GradientDrawable idleBackground = this.idleBackground;
            // Ordinal 0 shows a connecting label, 1 and 2 the live style, 3 the frame style, and 4
            // the no-image message; any other ordinal throws AppRuntimeException.
            if (ordinal != 0) {
                if (ordinal == 1 || ordinal == 2) {
                    state.enabled = true;
                    statusText.setVisibility(8);
                    preview.setBackground(liveBackground);
                    frameText.setTextColor(-13315175);
                    // Empty text falls back to a default label, e.g. "" shows LIVE while "HD"
                    // shows HD.
                    frameText.setText(text.length() == 0 ? "LIVE" : text);
                    frameText.setVisibility(0);
                } else if (ordinal != 3) {
                    if (ordinal != 4) {
                        throw new AppRuntimeException(0);
                    }
                    preview.setBackground(idleBackground);
                    // The no-image message replaces the frame label only if no live or frame state
                    // has been seen yet, or if keepText is set.
                    if (!state.enabled || keepText) {
                        frameText.setVisibility(8);
                        statusText.setText(text.length() == 0 ? "Нет изображения с камеры" : text);
                        statusText.setVisibility(0);
                    }
                } else {
                    state.enabled = true;
                    statusText.setVisibility(8);
                    preview.setBackground(frameBackground);
                    frameText.setTextColor(-856231449);
                    frameText.setText(text.length() == 0 ? "Кадр" : text);
                    frameText.setVisibility(0);
                }
            } else {
                preview.setBackground(idleBackground);
                frameText.setTextColor(-680437);
                frameText.setText(text.length() == 0 ? "Подключение…" : text);
                frameText.setVisibility(0);
                // Once enabled is set, a later connecting state updates only the frame label and
                // leaves the last status text in place.
                if (!state.enabled) {
                    statusText.setText(text.length() == 0 ? "Подключение к камере…" : text);
                    statusText.setVisibility(0);
                }
            }
        }
        return Unit.INSTANCE;
    }
}
