/*
 * Routes a click to one of four actions chosen by the action byte, with target cast to the type
 * that action expects. The actions are refreshing a CallOverlay, running a SettingsToggleTask,
 * passing a ReeloView's selected item to its listener, or focusing a TextView.
 */
package app.core;

import android.view.View;
import android.widget.TextView;

import java.util.Set;

import ru.brivotra.launcher.MainActivity;
import ru.brivotra.launcher.SettingsActivity;

public final class ClickDispatcher implements View.OnClickListener {
    public final byte action;
    public final Object target;

    /**
     * A target of the wrong type for its action fails with ClassCastException only when clicked,
     * not at construction.
     */
    public ClickDispatcher(Object target, byte action) {
        this.action = action;
        this.target = target;
    }

    @Override
    public final void onClick(View view) {
        byte action = this.action;
        Object target = this.target;
        switch (action) {
            case 0:
                ((CallOverlay) target).refreshWindow();
                return;
            case 1:
                {
                    SettingsToggleTask task = (SettingsToggleTask) target;
                    Pair2[] pairs = MainActivity.PAIRS;
                    task.run();
                    return;
                }
            case 2:
                {
                    ReeloView reeloView = (ReeloView) target;
                    ReeloItem item = reeloView.selectedItem;
                    // A click with no selected item does nothing.
                    if (item != null) {
                        reeloView.clickListener.invoke(item);
                    }
                    return;
                }
            default:
                {
                    TextView textView = (TextView) target;
                    Set mainSectionKeys = SettingsActivity.mainSectionKeys;
                    textView.requestFocus();
                    return;
                }
        }
    }
}
