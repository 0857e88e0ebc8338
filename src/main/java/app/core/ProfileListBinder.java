/*
 * Rebuilds a three-row profile chooser inside a dialog: a top row of two fixed tabs, a middle row
 * of profile cards plus an optional add card, and a bottom row of action buttons. The constructor
 * captures every view, color, size and callback. populate clears all three rows, reads the
 * profiles and the active one from ProfileStore.instance, builds the views, then links D-pad focus
 * between the rows by view id. Click, long-click and focus listeners receive the dialog, the
 * callbacks and the shared state Holder. populate can be called repeatedly, and each call replaces
 * the rows' children.
 */
package app.core;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.ListIterator;

import ru.brivotra.launcher.MainActivity;

public final class ProfileListBinder implements ResultCallback2 {
    public final Dialog dialog;
    public final LinearLayout firstRow;
    public final LinearLayout secondRow;
    public final LinearLayout thirdRow;
    public final MainActivity activity;
    /**
     * Selects the smaller text sizes, paddings, margins and button heights throughout populate.
     */
    public final boolean compact;
    public final ThemeColors theme;
    public final String tag;
    /**
     * A dp value: dpToPx turns it into the avatar box size, and half of it is the add
     * placeholder's corner radius, which equals half the box side.
     */
    public final float avatarSize;
    /**
     * tileWidth and tileHeight are passed straight into LayoutParams for every card without
     * dpToPx, so they are expected in pixels.
     */
    public final int tileWidth;
    public final int tileHeight;
    public final ActionDispatcher onEdit;
    public final ActionDispatcher onDelete;
    /**
     * Passed to the card background and border helpers, and also picks the action buttons' normal
     * background color.
     */
    public final boolean highlightActive;
    public final LauncherCallback onSelect;
    public final Bitmap icon;
    public final ActionDispatcher onAdd;
    /**
     * Shared Holder handed on to the long-click, add, configure and startup listeners; populate
     * itself never reads or writes it.
     */
    public final Holder state;

    public ProfileListBinder(Dialog dialog, LinearLayout firstRow, LinearLayout secondRow, LinearLayout thirdRow, MainActivity activity, boolean compact, ThemeColors theme, String tag, float avatarSize, int tileWidth, int tileHeight, ActionDispatcher onEdit, ActionDispatcher onDelete, boolean highlightActive, LauncherCallback onSelect, Bitmap icon, ActionDispatcher onAdd, Holder state) {
        this.dialog = dialog;
        this.firstRow = firstRow;
        this.secondRow = secondRow;
        this.thirdRow = thirdRow;
        this.activity = activity;
        this.compact = compact;
        this.theme = theme;
        this.tag = tag;
        this.avatarSize = avatarSize;
        this.tileWidth = tileWidth;
        this.tileHeight = tileHeight;
        this.onEdit = onEdit;
        this.onDelete = onDelete;
        this.highlightActive = highlightActive;
        this.onSelect = onSelect;
        this.icon = icon;
        this.onAdd = onAdd;
        this.state = state;
    }

    @Override
    public final Object invoke(Object obj) {
        Dialog dialog = this.dialog;
        LinearLayout firstRow = this.firstRow;
        LinearLayout secondRow = this.secondRow;
        LinearLayout thirdRow = this.thirdRow;
        MainActivity activity = this.activity;
        boolean compact = this.compact;
        ThemeColors theme = this.theme;
        int textColor = theme.textColor;
        int accentColor = theme.accentColor;
        int surfaceColor = theme.surfaceColor;
        String tag = this.tag;
        float avatarSize = this.avatarSize;
        int tileWidth = this.tileWidth;
        int tileHeight = this.tileHeight;
        ActionDispatcher onEdit = this.onEdit;
        ActionDispatcher onDelete = this.onDelete;
        boolean highlightActive = this.highlightActive;
        LauncherCallback onSelect = this.onSelect;
        Bitmap icon = this.icon;
        ActionDispatcher onAdd = this.onAdd;
        Holder state = this.state;
        // The argument must be a Boolean. true forces a rebuild; otherwise the rows are rebuilt
        // only while the dialog is showing, so a refresh arriving after dismissal leaves the views
        // alone.
        if ((Boolean) obj || dialog.isShowing()) {
            // Clearing first keeps repeated calls from stacking duplicate tabs, cards and buttons.
            firstRow.removeAllViews();
            secondRow.removeAllViews();
            thirdRow.removeAllViews();
            // Read fresh on every rebuild, so changes made through the store since the last call
            // appear here.
            List<LabelItem> profiles = ProfileStore.instance.getProfiles(activity);
            LabelItem activeProfile = ProfileStore.instance.getActiveProfile(activity);
            ArrayList tabViews = new ArrayList();
            // Two fixed tabs; the first wraps onEdit and the second wraps onDelete, each together
            // with the dialog.
            Pair2[] tabs = new Pair2[2];
            tabs[0] = new Pair2("Экранное время", new BackgroundTask7(dialog, onEdit, (byte) 27));
            tabs[1] = new Pair2("PIN и контроль", new BackgroundTask7(dialog, onDelete, (byte) 28));
            int tabIndex = 0;
            for (Object item : CollectionUtils2.asList(tabs)) {
                // The next index is computed before use. A negative index can only come from int
                // overflow; the branch never falls through, because throw null raises
                // NullPointerException if throwOverflow returns.
                int nextTabIndex = tabIndex + 1;
                if (tabIndex < 0) {
                    CollectionUtils2.throwOverflow();
                    throw null;
                }
                Pair2 tab = (Pair2) item;
                String title = (String) tab.first;
                ValueProvider action = (ValueProvider) tab.second;
                GradientDrawable roundedBackground = Prefs.roundedBackground(activity, surfaceColor, 14.0f, 0, 0.0f);
                TextView tabView = AppStyle.createTextView(activity, title, compact ? 13.0f : 14.0f, theme.textColor, 500, true, tag);
                tabView.setId(View.generateViewId());
                tabView.setFocusable(true);
                tabView.setClickable(true);
                // Gravity 17 is Gravity.CENTER.
                tabView.setGravity(17);
                tabView.setPadding(AppStyle.dpToPx(activity, 14.0f), AppStyle.dpToPx(activity, 7.0f), AppStyle.dpToPx(activity, 14.0f), AppStyle.dpToPx(activity, 7.0f));
                tabView.setOnFocusChangeListener(new ThemeFocusListener(roundedBackground, null, tabView, theme, (byte) 1));
                tabView.setOnClickListener(new CallbackClickListener(action, (byte) 9));
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(-2, -2);
                // Only tabs after the first get a 6dp start gap, so the row starts flush.
                if (tabIndex > 0) {
                    layoutParams.setMarginStart(AppStyle.dpToPx(activity, 6.0f));
                }
                firstRow.addView(tabView, layoutParams);
                tabViews.add(tabView);
                tabIndex = nextTabIndex;
            }
            ArrayList profileViews = new ArrayList();
            // Receives the active profile's card during the loop; later code falls back to the
            // first card when it still holds null.
            Holder focusTarget = new Holder(0);
            int profileIndex = 0;
            for (LabelItem profile : profiles) {
                int nextProfileIndex = profileIndex + 1;
                if (profileIndex < 0) {
                    CollectionUtils2.throwOverflow();
                    throw null;
                }
                String profileId = profile.id;
                boolean isKid = profile.kids;
                // If several profiles share the active id, each is styled as active and the last
                // one ends up in focusTarget.
                boolean isActive = StringUtils2.areEqual(profileId, activeProfile.id);
                GradientDrawable itemBackground = DialogFactory.itemBackground(activity, highlightActive, theme, isActive);
                RoundRectBorderDrawable strokeBorder = Prefs.strokeBorder(activity, theme, highlightActive, 20.0f, true);
                LinearLayout profileCard = new LinearLayout(activity);
                profileCard.setId(View.generateViewId());
                // Vertical orientation with horizontal centering: avatar, then name, then badge
                // row.
                profileCard.setOrientation(1);
                profileCard.setGravity(1);
                profileCard.setFocusable(true);
                profileCard.setClickable(true);
                profileCard.setLongClickable(true);
                profileCard.setClipChildren(false);
                profileCard.setClipToPadding(false);
                profileCard.setBackground(itemBackground);
                profileCard.setPadding(AppStyle.dpToPx(activity, 14.0f), AppStyle.dpToPx(activity, compact ? 16.0f : 22.0f), AppStyle.dpToPx(activity, 14.0f), AppStyle.dpToPx(activity, compact ? 14.0f : 18.0f));
                profileCard.setContentDescription(profile.name);
                FrameLayout avatarView = ProfileStore.createAvatarView(activity, profile, avatarSize);
                // The active profile's name is drawn in the accent color; all others use the text
                // color.
                TextView nameView = AppStyle.createTextView(activity, profile.name, compact ? 14.5f : 16.0f, isActive ? accentColor : textColor, 600, true, tag);
                nameView.setGravity(17);
                // Names wider than 98dp in compact mode, or 114dp otherwise, are cut with an
                // ellipsis at the end.
                nameView.setMaxWidth(AppStyle.dpToPx(activity, compact ? 98.0f : 114.0f));
                nameView.setEllipsize(TextUtils.TruncateAt.END);
                LinearLayout badgeRow = new LinearLayout(activity);
                badgeRow.setOrientation(0);
                badgeRow.setGravity(17);
                // Only the active card gets a 6dp dot in the profile's own color; its 3dp radius
                // is half its side.
                if (isActive) {
                    View dot = new View(activity);
                    dot.setBackground(Prefs.roundedBackground(activity, profile.color, 3.0f, 0, 0.0f));
                    LinearLayout.LayoutParams dotParams = new LinearLayout.LayoutParams(AppStyle.dpToPx(activity, 6.0f), AppStyle.dpToPx(activity, 6.0f));
                    dotParams.setMarginEnd(AppStyle.dpToPx(activity, 5.0f));
                    badgeRow.addView(dot, dotParams);
                }
                // Four cases for the badge text: active and kid, active only, kid only, or an
                // empty string. Only a kid profile that is not active uses the fixed color instead
                // of textColor.
                badgeRow.addView(AppStyle.createTextView(activity, isActive && isKid ? "Активен · Дети" : isActive ? "Активен" : isKid ? "Детский" : "", compact ? 11.0f : 12.0f, isKid && !isActive ? -1723317 : textColor, 500, true, tag));
                profileCard.addView(avatarView, new LinearLayout.LayoutParams(AppStyle.dpToPx(activity, avatarSize), AppStyle.dpToPx(activity, avatarSize)));
                LinearLayout.LayoutParams nameParams = new LinearLayout.LayoutParams(-2, -2);
                nameParams.topMargin = AppStyle.dpToPx(activity, compact ? 10.0f : 14.0f);
                profileCard.addView(nameView, nameParams);
                // The badge row has a fixed 18dp height, so cards keep the same layout even when
                // the badge text is empty.
                LinearLayout.LayoutParams badgeParams = new LinearLayout.LayoutParams(-2, AppStyle.dpToPx(activity, 18.0f));
                badgeParams.topMargin = AppStyle.dpToPx(activity, 3.0f);
                profileCard.addView(badgeRow, badgeParams);
                profileCard.setOnFocusChangeListener(new FocusHighlighter4(strokeBorder, itemBackground, nameView, isActive, theme, activity));
                // A click selects the profile through onSelect; a long click hands the profile,
                // icon, onAdd and state to DialogLongClickListener.
                profileCard.setOnClickListener(new ActionClickListener2(dialog, onSelect, profile, (byte) 2));
                profileCard.setOnLongClickListener(new DialogLongClickListener(dialog, icon, onAdd, state, profile, activity));
                LinearLayout.LayoutParams cardParams = new LinearLayout.LayoutParams(tileWidth, tileHeight);
                if (profileIndex > 0) {
                    cardParams.setMarginStart(AppStyle.dpToPx(activity, compact ? 10.0f : 14.0f));
                }
                secondRow.addView(profileCard, cardParams);
                profileViews.add(profileCard);
                // Records the active card as the target for downward focus from the tabs and for
                // initial focus.
                if (isActive) {
                    focusTarget.value = profileCard;
                }
                profileIndex = nextProfileIndex;
            }
            // The add card appears only while fewer than six profiles exist. For example, 5
            // profiles give 5 cards plus the add card, while 6 profiles give no add card.
            if (profiles.size() < 6) {
                // Always styled as not active, because false is passed for the active flag.
                GradientDrawable itemBackground = DialogFactory.itemBackground(activity, highlightActive, theme, false);
                RoundRectBorderDrawable strokeBorder = Prefs.strokeBorder(activity, theme, highlightActive, 20.0f, true);

                LinearLayout addProfileCard = new LinearLayout(activity);
                addProfileCard.setId(View.generateViewId());
                addProfileCard.setOrientation(1);
                addProfileCard.setGravity(1);
                addProfileCard.setFocusable(true);
                addProfileCard.setClickable(true);
                addProfileCard.setClipChildren(false);
                addProfileCard.setBackground(itemBackground);
                addProfileCard.setPadding(AppStyle.dpToPx(activity, 14.0f), AppStyle.dpToPx(activity, compact ? 16.0f : 22.0f), AppStyle.dpToPx(activity, 14.0f), AppStyle.dpToPx(activity, compact ? 14.0f : 18.0f));
                addProfileCard.setContentDescription("Добавить профиль");

                FrameLayout avatarPlaceholder = new FrameLayout(activity);
                // The placeholder fill is the accent color at 0.1 alpha, drawn behind the plus
                // sign.
                int placeholderColor = Prefs.withAlpha(0.1f, accentColor);
                avatarPlaceholder.setBackground(Prefs.roundedBackground(activity, placeholderColor, avatarSize / 2.0f, 0, 0.0f));

                TextView plusText = AppStyle.createTextView(activity, "+", compact ? 26.0f : 32.0f, theme.accentColor, 300, true, tag);
                plusText.setGravity(17);
                FrameLayout.LayoutParams plusParams = new FrameLayout.LayoutParams(-2, -2, 17);
                avatarPlaceholder.addView(plusText, plusParams);

                TextView addText = AppStyle.createTextView(activity, "Добавить", compact ? 14.0f : 15.0f, theme.textColor, 500, true, tag);

                LinearLayout.LayoutParams avatarParams = new LinearLayout.LayoutParams(AppStyle.dpToPx(activity, avatarSize), AppStyle.dpToPx(activity, avatarSize));
                addProfileCard.addView(avatarPlaceholder, avatarParams);

                LinearLayout.LayoutParams nameParams = new LinearLayout.LayoutParams(-2, -2);
                nameParams.topMargin = AppStyle.dpToPx(activity, compact ? 10.0f : 14.0f);
                addProfileCard.addView(addText, nameParams);

                // A 1px-wide, 18dp-tall spacer with a 3dp top margin, matching the badge row's
                // size and margin so the add card lines up with the profile cards.
                View subSpacer = new View(activity);
                LinearLayout.LayoutParams subSpacerParams = new LinearLayout.LayoutParams(1, AppStyle.dpToPx(activity, 18.0f));
                subSpacerParams.topMargin = AppStyle.dpToPx(activity, 3.0f);
                addProfileCard.addView(subSpacer, subSpacerParams);

                addProfileCard.setOnFocusChangeListener(new FocusHighlighter4(strokeBorder, itemBackground, addText, false, theme, activity));
                // The add card has a click listener but no long-click listener.
                addProfileCard.setOnClickListener(new ProfileMenuClickListener(activity, icon, onAdd, dialog, state));

                LinearLayout.LayoutParams itemParams = new LinearLayout.LayoutParams(tileWidth, tileHeight);
                // The start margin is applied unconditionally, including when the add card is the
                // only card in the row.
                itemParams.setMarginStart(AppStyle.dpToPx(activity, compact ? 10.0f : 14.0f));

                secondRow.addView(addProfileCard, itemParams);
                profileViews.add(addProfileCard);
            }
            RowGroups actionRows = MathUtils2.newRowGroups();
            // The configure action is always first and is titled with the active profile's name.
            String configureTitle = TextFormat.format("Настроить «", activeProfile.name, "»");
            actionRows.add(new Pair2(configureTitle, new ShowDialogImageTask(dialog, icon, onAdd, state, activeProfile, activity)));
            // The startup-behaviour toggle is shown only when at least two profiles exist. Its
            // title reflects the current setting, and DeferredAction2 receives that current value.
            if (profiles.size() >= 2) {
                boolean shouldAskOnStart = ProfileStore.instance.shouldAskOnStart(activity);
                String startupTitle = "При запуске: ".concat(shouldAskOnStart ? "спрашивать" : "сразу вход");
                actionRows.add(new Pair2(startupTitle, new DeferredAction2(activity, shouldAskOnStart, state)));
            }
            // The buttons are built from the RowGroups returned by copyRows rather than from
            // actionRows itself.
            RowGroups rowGroups = MathUtils2.copyRows(actionRows);
            ArrayList actionViews = new ArrayList();
            ListIterator rowIterator = rowGroups.listIterator(0);
            int actionIndex = 0;
            while (rowIterator.hasNext()) {
                Object item = rowIterator.next();
                int nextActionIndex = actionIndex + 1;
                if (actionIndex < 0) {
                    CollectionUtils2.throwOverflow();
                    throw null;
                }
                Pair2 row = (Pair2) item;
                String label = (String) row.first;
                ValueProvider action = (ValueProvider) row.second;
                // The normal background depends on highlightActive; the focused background uses
                // surfaceColor. Both are handed to ThemeFocusListener.
                GradientDrawable normalBackground = Prefs.roundedBackground(activity, highlightActive ? 587202559 : theme.dimColor, 14.0f, 0, 0.0f);
                GradientDrawable focusedBackground = Prefs.roundedBackground(activity, surfaceColor, 14.0f, 0, 0.0f);
                TextView actionButton = AppStyle.createTextView(activity, label, compact ? 13.0f : 14.0f, theme.accentColor, 500, true, tag);
                actionButton.setId(View.generateViewId());
                actionButton.setFocusable(true);
                actionButton.setClickable(true);
                actionButton.setGravity(17);
                actionButton.setBackground(normalBackground);
                actionButton.setPadding(AppStyle.dpToPx(activity, 18.0f), AppStyle.dpToPx(activity, compact ? 7.0f : 9.0f), AppStyle.dpToPx(activity, 18.0f), AppStyle.dpToPx(activity, compact ? 7.0f : 9.0f));
                actionButton.setOnFocusChangeListener(new ThemeFocusListener(focusedBackground, normalBackground, actionButton, theme, (byte) 2));
                actionButton.setOnClickListener(new CallbackClickListener(action, (byte) 8));
                // Buttons wrap their text width and have a fixed height of 34dp in compact mode or
                // 38dp otherwise.
                LinearLayout.LayoutParams btnLayoutParams = new LinearLayout.LayoutParams(-2, AppStyle.dpToPx(activity, compact ? 34.0f : 38.0f));
                if (actionIndex > 0) {
                    btnLayoutParams.setMarginStart(AppStyle.dpToPx(activity, 10.0f));
                }
                thirdRow.addView(actionButton, btnLayoutParams);
                actionViews.add(actionButton);
                actionIndex = nextActionIndex;
            }
            View firstTab = (View) ListUtils.firstOrNull(tabViews);
            // -1 equals View.NO_ID, so a missing row leaves that focus direction without an
            // explicit target.
            int tabId = firstTab != null ? firstTab.getId() : -1;
            View firstAction = (View) ListUtils.firstOrNull(actionViews);
            int actionId = firstAction != null ? firstAction.getId() : -1;
            // Vertical moves land on the active profile card, or on the first card when no card is
            // active.
            View focusedProfile = (View) focusTarget.value;
            if (focusedProfile == null) {
                focusedProfile = (View) ListUtils.firstOrNull(profileViews);
            }
            int profileId = focusedProfile != null ? focusedProfile.getId() : -1;
            // Wire D-pad navigation: tabs on top, profile cards in the middle, action buttons at the bottom.
            int tabPosition = 0;
            for (Object item : tabViews) {
                int nextTabPosition = tabPosition + 1;
                if (tabPosition < 0) {
                    CollectionUtils2.throwOverflow();
                    throw null;
                }
                View tabView = (View) item;
                // Left and right point to the neighbouring tabs; at either end a tab points to
                // itself, so focus stops at the edge instead of leaving the row. Up stays on the
                // tab itself.
                tabView.setNextFocusLeftId(((View) ListUtils.getOrNull(tabPosition - 1, tabViews)) != null ? ((View) ListUtils.getOrNull(tabPosition - 1, tabViews)).getId() : tabView.getId());
                tabView.setNextFocusRightId(((View) ListUtils.getOrNull(nextTabPosition, tabViews)) != null ? ((View) ListUtils.getOrNull(nextTabPosition, tabViews)).getId() : tabView.getId());
                tabView.setNextFocusUpId(tabView.getId());
                tabView.setNextFocusDownId(profileId);
                tabPosition = nextTabPosition;
            }
            int profilePosition = 0;
            for (Object item : profileViews) {
                int nextProfilePosition = profilePosition + 1;
                if (profilePosition < 0) {
                    CollectionUtils2.throwOverflow();
                    throw null;
                }
                View profileView = (View) item;
                // For example, with profileViews [A, B, add]: A's left is A, A's right is B, and
                // add's right is add. Every card's up is the first tab and its down is the first
                // action.
                profileView.setNextFocusLeftId(((View) ListUtils.getOrNull(profilePosition - 1, profileViews)) != null ? ((View) ListUtils.getOrNull(profilePosition - 1, profileViews)).getId() : profileView.getId());
                profileView.setNextFocusRightId(((View) ListUtils.getOrNull(nextProfilePosition, profileViews)) != null ? ((View) ListUtils.getOrNull(nextProfilePosition, profileViews)).getId() : profileView.getId());
                profileView.setNextFocusUpId(tabId);
                profileView.setNextFocusDownId(actionId);
                profilePosition = nextProfilePosition;
            }
            int actionPosition = 0;
            for (Object item : actionViews) {
                int nextActionPosition = actionPosition + 1;
                if (actionPosition < 0) {
                    CollectionUtils2.throwOverflow();
                    throw null;
                }
                View actionView = (View) item;
                actionView.setNextFocusLeftId(((View) ListUtils.getOrNull(actionPosition - 1, actionViews)) != null ? ((View) ListUtils.getOrNull(actionPosition - 1, actionViews)).getId() : actionView.getId());
                actionView.setNextFocusRightId(((View) ListUtils.getOrNull(nextActionPosition, actionViews)) != null ? ((View) ListUtils.getOrNull(nextActionPosition, actionViews)).getId() : actionView.getId());
                // Up returns to the active card, not to the card focused last. Down stays on the
                // button itself, making this the bottom row.
                actionView.setNextFocusUpId(profileId);
                actionView.setNextFocusDownId(actionView.getId());
                actionPosition = nextActionPosition;
            }
            // profileViews is never empty here: with fewer than six profiles the add card exists,
            // otherwise there are profile cards. So initialFocus is always set.
            View initialFocus = (View) focusTarget.value;
            if (initialFocus == null) {
                initialFocus = (View) ListUtils.firstOrNull(profileViews);
            }
            if (initialFocus != null) {
                // Posting defers the DispatchTask until the view's message queue runs it, which is
                // after this rebuild has finished.
                initialFocus.post(new DispatchTask(dialog, focusTarget, profileViews, (byte) 5));
            }
        }
        // Returns the same value whether or not a rebuild happened.
        return Unit.INSTANCE;
    }
}
