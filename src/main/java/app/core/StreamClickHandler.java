/*
 * Handles a tap on a smart-home entity and picks the first matching outcome in order: restoring a
 * hidden entity, refusing a camera whose stream status is not HLS, opening a camera stream,
 * showing an empty-state dialog, or toggling the entity. The constructor only stores the dialog's
 * views and shared state so that each outcome can pass them on to DialogFactory or to the result
 * handler. stateHolder carries the dialog's current mode, and the helpers receive that same object
 * rather than a copy of its value.
 */
package app.core;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

public final class StreamClickHandler implements View.OnClickListener {
    public final Activity activity;
    public final LinearLayout actionArea;
    public final LinearLayout leftPanel;
    public final HorizontalScrollView scroller;
    public final Dialog dialog;
    public final LinearLayout rightPanel;
    public final TextView statusText;
    public final ImageView thumbnail;
    public final TextView primaryText;
    public final TextView secondaryText;
    public final TextView tertiaryText;
    public final TextView quaternaryText;
    public final ScrollContainer resultInfo;
    public final TextView footerText;
    /**
     * Holds the dialog's mode; the value "hidden" routes the next tap to the unhide path.
     */
    public final Holder stateHolder;
    public final DoorbellScrollView overlay;
    public final ThemeColors controller;
    /**
     * The entity this listener was built for; its id, domain and value decide every branch of
     * onClick.
     */
    public final SmartEntity source;

    public StreamClickHandler(
            Activity activity,
            Dialog dialog,
            HorizontalScrollView scroller,
            ImageView thumbnail,
            LinearLayout actionArea,
            LinearLayout leftPanel,
            LinearLayout rightPanel,
            TextView statusText,
            TextView primaryText,
            TextView secondaryText,
            TextView tertiaryText,
            TextView quaternaryText,
            TextView footerText,
            ScrollContainer resultInfo,
            Holder stateHolder,
            DoorbellScrollView overlay,
            ThemeColors controller,
            SmartEntity source) {
        this.activity = activity;
        this.dialog = dialog;
        this.scroller = scroller;
        this.thumbnail = thumbnail;
        this.actionArea = actionArea;
        this.leftPanel = leftPanel;
        this.rightPanel = rightPanel;
        this.statusText = statusText;
        this.primaryText = primaryText;
        this.secondaryText = secondaryText;
        this.tertiaryText = tertiaryText;
        this.quaternaryText = quaternaryText;
        this.footerText = footerText;
        this.resultInfo = resultInfo;
        this.stateHolder = stateHolder;
        this.overlay = overlay;
        this.controller = controller;
        this.source = source;
    }

    @Override
    public final void onClick(View view) {
        SmartEntity entity = this.source;
        String entityId = entity.id;

        // Checked first, so a hidden entity is only unhidden and redrawn, never toggled or opened,
        // whatever its domain.
        if (StringUtils2.isEqual(this.stateHolder.value, "hidden")) {
            // Unhiding in the store comes before the hidden dialog is rebuilt with the same views
            // and state holder.
            SettingsHelper.unhideEntity(this.activity, entityId);
            ScrollContainer fadeLayout = this.resultInfo;
            TextView textFooter = this.footerText;
            DoorbellScrollView scrollView = this.overlay;
            ThemeColors theme = this.controller;
            HorizontalScrollView horizontal = this.scroller;
            TextView textQuaternary = this.quaternaryText;
            TextView textTernary = this.tertiaryText;
            LinearLayout leftLayout = this.leftPanel;
            LinearLayout rightLayout = this.rightPanel;
            TextView textSecondary = this.secondaryText;
            TextView textPrimary = this.primaryText;
            SmartHomeDialog.render(this.dialog, textPrimary, textSecondary, leftLayout, rightLayout, this.activity, textTernary, textQuaternary, horizontal, theme, this.stateHolder, scrollView, textFooter, fadeLayout);
            return;
        }

        // cameras that are not streamed over HLS cannot be opened here
        if (StringUtils2.isEqual(entity.domain, "camera")) {
            YandexTarget yandexTarget = entity.yandex;
            // A camera with no target skips this refusal and falls through to the stream dialog;
            // with a target whose camera status is anything other than HLS, the entity's detail
            // text is shown as a short toast (duration 0) and nothing opens.
            if (yandexTarget != null && yandexTarget.camera != StreamStatus.HLS) {
                Toast.makeText(this.activity, entity.detail, 0).show();
                return;
            }
        }
        // Reaching here with domain "camera" means the entity either has no target or streams over
        // HLS.
        if (StringUtils2.isEqual(entity.domain, "camera")) {
            SmartHomeDialog.showCameraStream(this.activity, entityId, entity.name, new UiTaskDispatcher((byte) 14));
            return;
        }

        // Entities for which hasDisplayableValue is false get the empty-state dialog instead of a
        // toggle request.
        if (!SettingsHelper.hasDisplayableValue(entity)) {
            SmartHomeDialog.openEntityMenu(this.activity, this.dialog, this.scroller, this.leftPanel, this.rightPanel, this.primaryText, this.secondaryText, this.tertiaryText, this.quaternaryText, this.footerText, this.resultInfo, this.stateHolder, this.overlay, this.controller, entity);
            return;
        }

        // Automation-domain entities get a launch label, others just an ellipsis, while the
        // request is in flight.
        this.statusText.setText(entity.isAutomationDomain() ? "Запуск…" : "…");
        // Clicks on the action area are turned off before the request starts, so a repeated tap
        // cannot send a second toggle; the same actionArea is passed into the result handler.
        this.actionArea.setClickable(false);

        Activity act = this.activity;
        SmartEntity entity2 = this.source;
        TextView statusView = this.statusText;
        LinearLayout actionArea2 = this.actionArea;
        LinearLayout leftLayout = this.leftPanel;
        LinearLayout rightLayout = this.rightPanel;
        TextView textSecondary = this.secondaryText;
        TextView textTernary = this.tertiaryText;
        TextView textQuaternary = this.quaternaryText;
        HorizontalScrollView horizontal = this.scroller;
        TextView textFooter = this.footerText;
        ScrollContainer fadeLayout = this.resultInfo;
        Holder state = this.stateHolder;
        DoorbellScrollView scrollView = this.overlay;
        ThemeColors theme = this.controller;
        ImageView thumbView = this.thumbnail;
        Dialog activeDialog = this.dialog;

        TextView textPrimary = this.primaryText;
        // toggleEntity receives every view plus the state holder and theme, so the result handler
        // works on the same dialog and views this tap used.
        SettingsHelper.toggleEntity(act, entity2, new RunOnUiResultHandler(
                act,
                activeDialog,
                horizontal,
                thumbView,
                actionArea2,
                leftLayout,
                rightLayout,
                statusView,
                textPrimary,
                textSecondary,
                textTernary,
                textQuaternary,
                textFooter,
                fadeLayout,
                state,
                scrollView,
                theme,
                entity2
        ));
    }
}
