/*
 * Receives a Boolean result and forwards it to a ButtonFeedbackRunnable posted on the activity's
 * uiHandler. The button's views, drawables, strings, colours and flags captured at construction go
 * with it. The constructor only stores references, and nothing is drawn until onResult runs. The
 * runnable then does the view work on the handler's thread, not on the caller's.
 */
package app.core;

import android.graphics.drawable.GradientDrawable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import ru.brivotra.launcher.MainActivity;

public final class PostResultCallback implements ResultCallback2 {
    public final MainActivity activity;
    public final GradientDrawable backgroundDrawable;
    public final ImageView icon;
    public final GradientDrawable focusedDrawable;
    public final GradientDrawable pressedDrawable;
    public final LinearLayout container;
    public final TextView label;
    public final SmartEntity text;
    public final String background;
    public final String backdrop;
    public final ThemeColors dotOff;
    public final int flags;

    public PostResultCallback(
            MainActivity activity,
            LinearLayout container,
            TextView label,
            String background,
            SmartEntity text,
            ImageView icon,
            GradientDrawable backgroundDrawable,
            GradientDrawable focusedDrawable,
            GradientDrawable pressedDrawable,
            String backdrop,
            ThemeColors dotOff,
            int flags
    ) {
        this.activity = activity;
        this.container = container;
        this.label = label;
        this.background = background;
        this.text = text;
        this.icon = icon;
        this.backgroundDrawable = backgroundDrawable;
        this.focusedDrawable = focusedDrawable;
        this.pressedDrawable = pressedDrawable;
        this.backdrop = backdrop;
        this.dotOff = dotOff;
        this.flags = flags;
    }

    @Override
    public final Object invoke(Object obj) {
        // The result must be a non-null Boolean. Anything else fails the cast or the unboxing
        // before anything is posted.
        boolean z = ((Boolean) obj).booleanValue();
        // Posting keeps view changes out of the calling thread; the runnable runs later, in queue
        // order.
        this.activity.uiHandler.post(new ButtonFeedbackRunnable(
                this.activity,
                this.container,
                z,
                this.label,
                this.background,
                this.text,
                this.icon,
                this.backgroundDrawable,
                this.focusedDrawable,
                this.pressedDrawable,
                this.backdrop,
                this.dotOff,
                this.flags
        ));
        // Returns Unit.INSTANCE whether or not the posted runnable has run yet.
        return Unit.INSTANCE;
    }
}
