/*
 * Callback for a text input: apply takes the entered text, writes its trimmed form into
 * entry.value, and has DialogFactory.showTabContent redraw the row from the views and state captured
 * at construction.
 */
package app.core;

import android.widget.FrameLayout;
import android.widget.TextView;

import ru.brivotra.launcher.MainActivity;

// Stores the trimmed input text in the entry and refreshes the row.
public final class TextInputCallback implements ResultCallback2 {
    public final Holder entry;
    public final FrameLayout container;
    public final MutableInt adapter;
    public final Holder pendingEntry;
    public final BooleanHolder screen;
    public final MainActivity activity;
    public final float scale;
    public final TextView titleView;
    public final TextView subtitleView;
    public final TextView hintView;
    public final SettingsRow focusState;

    public TextInputCallback(BooleanHolder screen, FrameLayout container, Holder entry, MutableInt adapter, Holder pendingEntry, MainActivity activity, float scale, TextView titleView, TextView subtitleView, TextView hintView, SettingsRow focusState) {
        this.entry = entry;
        this.container = container;
        this.adapter = adapter;
        this.pendingEntry = pendingEntry;
        this.screen = screen;
        this.activity = activity;
        this.scale = scale;
        this.titleView = titleView;
        this.subtitleView = subtitleView;
        this.hintView = hintView;
        this.focusState = focusState;
    }

    @Override
    public final Object invoke(Object obj) {
        // The input must be a String; any other type fails the cast.
        String r = (String) obj;
        // The entry is updated before showTabContent runs, so the row is rebuilt from the new value,
        // and leading and trailing whitespace never reaches it.
        this.entry.value = StringUtils.trim(r).toString();
        // Every captured field is passed on unchanged; the callback keeps no state beyond them.
        DialogFactory.showTabContent(this.screen, this.container, this.entry, this.adapter, this.pendingEntry,
                this.activity, this.scale, this.titleView, this.subtitleView, this.hintView, this.focusState);
        return Unit.INSTANCE;
    }
}
