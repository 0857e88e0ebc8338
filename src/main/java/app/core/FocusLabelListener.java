/*
 * Focus listener for one launcher item that highlights the focused view and drives the activity's
 * shared utilFocusLabel TextView. On focus gain it shows the focus background at full opacity and
 * gives tap feedback, and may ping an active VPN. For "icons" items, or "reelo" items with a
 * badge, it fills the label with mode-specific text, colour and a weighted typeface and shows it;
 * for other items it hides the label. On focus loss it restores the background and dimmed alpha,
 * and for the same label-bearing items posts a HomeActionRunnable to the label.
 */
package app.core;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.TextView;

import ru.brivotra.launcher.MainActivity;

public final class FocusLabelListener implements View.OnFocusChangeListener {
    public final String mode;
    public final MainActivity activity;
    public final float dimAlpha;
    public final Drawable focusBackground;
    public final String category;
    public final String labelText;
    public final int textColor;
    public final String fontFamily;

    public FocusLabelListener(String mode, MainActivity activity, float dimAlpha, Drawable focusBackground, String category, String labelText, int textColor, String fontFamily) {
        super();
        this.mode = mode;
        this.activity = activity;
        this.dimAlpha = dimAlpha;
        this.focusBackground = focusBackground;
        this.category = category;
        this.labelText = labelText;
        this.textColor = textColor;
        this.fontFamily = fontFamily;
    }

    @Override
    public final void onFocusChange(View view, boolean hasFocus) {
        // Sets the unfocused alpha. For "vpn" items it is read from the activity at each focus
        // change, so later changes to itemAlpha apply; other items keep the dimAlpha given at
        // construction.
        float alpha = this.mode.equals("vpn") ? this.activity.itemAlpha : this.dimAlpha;
        // A null background removes the highlight when focus leaves.
        view.setBackground(hasFocus ? this.focusBackground : null);
        view.setAlpha(hasFocus ? 1f : alpha);
        // Computed before branching so that focus gain and focus loss use the same rule for when
        // the shared label is touched.
        boolean hasBadge = this.mode.equals("reelo") && this.activity.badgeCount > 0;
        if(hasFocus) {
            AppStyle.tapFeedback(view);
            // The ping is requested only while the VPN state reports active.
            if(this.mode.equals("vpn") && SyncScheduler.currentState.isConnected()) {
                SyncScheduler.pingIfStale(this.activity);
            }
            if(this.category.equals("icons") || hasBadge) {
                TextView textView = this.activity.utilFocusLabel;
                // Every read of utilFocusLabel is checked again; if throwMissing returns, throw
                // null raises a NullPointerException, so a missing label never reaches the
                // setters.
                if(textView == null) {
                    StringUtils2.throwMissing("utilFocusLabel");
                    throw null;
                }
                String s = this.mode;
                String s1 = this.labelText;
                // A string switch compiled to hash codes, where each equals call guards against
                // collisions. "control_center" gets fixed text, "vpn" gets the live VPN status,
                // "reelo" gets activity.currentLabel, and any other mode keeps labelText.
                switch(s.hashCode()) {
                    case -1089662601: {
                        if(s.equals("control_center")) {
                            s1 = "Пункт управления";
                        }
                        break;
                    }
                    case 116980: {
                        if(s.equals("vpn")) {
                            s1 = SyncScheduler.getStatusLabel(this.activity);
                            break;
                        }
                        break;
                    }
                    case 108390805: {
                        // As the last case, it needs no break.
                        if(s.equals("reelo")) {
                            s1 = this.activity.currentLabel;
                        }
                    }
                }
                textView.setText(((CharSequence)s1));
                TextView textView1 = this.activity.utilFocusLabel;
                if(textView1 == null) {
                    StringUtils2.throwMissing("utilFocusLabel");
                    throw null;
                }
                textView1.setTextColor(this.textColor);
                TextView textView2 = this.activity.utilFocusLabel;
                if(textView2 == null) {
                    StringUtils2.throwMissing("utilFocusLabel");
                    throw null;
                }
                // Map the configured text weight to a numeric font weight
                String weight = Prefs.getString(this.activity, "textWeight");
                int fontWeight;
                // Any stored value other than the three listed, including an empty string, falls
                // to weight 500.
                switch(weight) {
                    case "bold":
                        fontWeight = 700;
                        break;
                    case "light":
                        fontWeight = 300;
                        break;
                    case "regular":
                        fontWeight = 400;
                        break;
                    default:
                        fontWeight = 500;
                }
                textView2.setTypeface(AppStyle.loadTypeface(fontWeight, this.activity, this.fontFamily));
                TextView textView3 = this.activity.utilFocusLabel;
                if(textView3 == null) {
                    StringUtils2.throwMissing("utilFocusLabel");
                    throw null;
                }
                // 0 is View.VISIBLE.
                textView3.setVisibility(0);
                return;
            }
            TextView textView4 = this.activity.utilFocusLabel;
            if(textView4 == null) {
                StringUtils2.throwMissing("utilFocusLabel");
                throw null;
            }
            // 8 is View.GONE. Focused items without a label clear any label left by a previous
            // item.
            textView4.setVisibility(8);
            return;
        }
        // Only items that could have shown the label act on focus loss. The runnable is posted to
        // the label's message queue, so it runs after the current focus change is handled.
        if(this.category.equals("icons") || hasBadge) {
            TextView textView5 = this.activity.utilFocusLabel;
            if(textView5 == null) {
                StringUtils2.throwMissing("utilFocusLabel");
                throw null;
            }
            textView5.post(new HomeActionRunnable(this.activity, (byte) 12));
        }
    }
}
