/*
 * Builds and animates parts of a home screen through static helpers that read none of the class's
 * static fields and share state only through the holders and views passed in. showPanel fades a
 * container and a gear row out, brings the bottom navigation back to rest with one shared
 * duration, and then moves focus to a remembered view or the first card. buildCards rebuilds a
 * header holding a shelf tab strip or a single title, then a scrolling row of up to twelve cards,
 * and wires focus order and key handling between the cards. updateCarousel lays out carousel items
 * by their fractional distance from a scroll offset and reports when the centred index changes.
 */
package app.core;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewPropertyAnimator;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import ru.brivotra.launcher.MainActivity;

/*
 * Static UI helpers for the launcher panel and the watch-next shelves.
 */
public abstract class ActivationManager {
    public static volatile long startedAt;
    public static volatile long updatedAt;
    public static boolean active;
    public static long lastActionTime;
    public static int count;
    /**
     * Volatile, so a write from one thread is seen by readers on other threads without locking;
     * active, lastActionTime and count are plain fields and have no such guarantee.
     */
    public static volatile ConfigHolder4 sharedConfig;
    public static final java.lang.Object lock2 = new java.lang.Object();

    /**
     * Returns false and does nothing when panelState.enabled is already false, so a repeated call
     * is a no-op until something sets the flag back to true. Otherwise it clears the flag first,
     * so a second call made while these animations run cannot restart them.
     */
    public static final boolean showPanel(BooleanHolder panelState, LauncherActions actions, MainActivity activity, LinearLayout bottomNav, LinearLayout settingsGear,
                     View container, TextView adaptiveSpacing, DecelerateInterpolator navInterp, Holder focusHolder,
                     ArrayList<View> cards, LinearLayout contentClock) {
        if (!panelState.enabled) return false;
        panelState.enabled = false;
        actions.setQuietMode(false);
        // One duration drives every animation below: 260 ms when motion is enabled and 0 ms
        // otherwise, so every view reaches its end values at once when motion is off.
        long num = AppStyle.isMotionEnabled(activity) ? 260L : 0L;
        // Running animations are cancelled first so that an earlier show or hide cannot keep
        // writing alpha or translation values over the ones set here.
        bottomNav.animate().cancel();
        settingsGear.animate().cancel();
        container.animate().cancel();
        if (adaptiveSpacing != null) {
            ViewPropertyAnimator spacingAnimator = adaptiveSpacing.animate();
            if (spacingAnimator != null) {
                spacingAnimator.cancel();
            }
        }
        // Returns the navigation bar to its rest state: no vertical offset, full scale and full
        // opacity.
        ViewPropertyAnimator navAnimator = bottomNav.animate().translationY(0.0f).scaleX(1.0f).scaleY(1.0f).alpha(1.0f).setDuration(num).setInterpolator(navInterp);
        // A hardware layer is only requested when there is an actual animation; with a zero
        // duration it would buy nothing.
        if (num > 0) {
            navAnimator.withLayer();
        }
        navAnimator.start();
        if (adaptiveSpacing != null) {
            ViewPropertyAnimator fadeAnimator = adaptiveSpacing.animate();
            if (fadeAnimator != null) {
                ViewPropertyAnimator alphaAnimator = fadeAnimator.alpha(1.0f);
                if (alphaAnimator != null) {
                    ViewPropertyAnimator duration = alphaAnimator.setDuration(num);
                    if (duration != null) {
                        ViewPropertyAnimator interpolator = duration.setInterpolator(navInterp);
                        if (interpolator != null) {
                            interpolator.start();
                        }
                    }
                }
            }
        }
        container.animate().alpha(0.0f).setDuration(num).setInterpolator(navInterp).withEndAction(new VisibilityTask(panelState, container, (byte) 0)).start();
        // The gear row fades out while it slides down 36 dp, using the same duration and
        // interpolator as the navigation bar, so both movements finish together.
        ViewPropertyAnimator gearAnimator = settingsGear.animate().alpha(0.0f).translationY((float) AppStyle.dpToPx(activity, 36.0f)).setDuration(num).setInterpolator(navInterp);
        if (num > 0) {
            gearAnimator.withLayer();
        }
        gearAnimator.withEndAction(new DispatchTask(panelState, settingsGear, contentClock, (byte) 8)).start();
        // Focus goes to the view held in focusHolder and falls back to the first card; if both are
        // missing, focus is left unchanged.
        View target = (View) focusHolder.value;
        if (target == null) target = (View) ListUtils.firstOrNull(cards);
        if (target != null) {
            target.requestFocus();
        }
        if (target != null) target.getTag();
        return true;
    }

    /**
     * Does nothing when shelves.value holds no shelf at shelfIndex.value. Otherwise it clears
     * cardsHeader and fills it with a header row and then a card row. shelves.value must be a List
     * of ServiceShelf, or the casts below fail.
     */
    public static final void buildCards(View rootView, DecelerateInterpolator adaptiveInterp, LinearLayout cardsHeader, LinearLayout cardsScrollWrapper, LinearLayout cardsGrid,
                      TextView cardsSection, String mainContent, ArrayList<View> carouselCards, LauncherActions adaptiveGoal,
                      BooleanHolder panelState, MutableInt shelfIndex, Holder shelves, Holder currentPackage,
                      Holder currentLabel, Holder stateHolder, MainActivity activity) {
        List<ServiceShelf> list = (List<ServiceShelf>) shelves.value;
        ServiceShelf shelf = (ServiceShelf) ListUtils.getOrNull(shelfIndex.value, list);
        if (shelf != null) {
            cardsHeader.removeAllViews();
            LinearLayout linearLayout = new LinearLayout(activity);
            linearLayout.setOrientation(0);
            linearLayout.setGravity(Gravity.CENTER_VERTICAL);
            TextView selectedTab = null;
            // With two or more shelves the header becomes a tab per shelf followed by a hint
            // label. With one shelf it is a single larger title.
            if (((List) shelves.value).size() > 1) {
                int i = 0;
                for (Object entry : (Iterable) shelves.value) {
                    int i2 = i + 1;
                    // The counter can only be negative after int overflow, so this guard never
                    // trips on real list sizes.
                    if (i < 0) {
                        ArrayUtils2.throwIndexOverflow();
                        throw null;
                    }
                    ServiceShelf tabShelf = (ServiceShelf) entry;
                    // The selected tab gets a rounded background and wider horizontal padding: 13
                    // dp on each side instead of 9 dp. selectedTab keeps a reference to it so the
                    // strip can be scrolled to it later.
                    boolean selected = i == shelfIndex.value;
                    TextView tabView = AppStyle.createTextView(activity, tabShelf.getTitle(), 15.0f, selected ? -1 : -2130706433, selected ? 600 : 500, true, mainContent);
                    if (selected) {
                        tabView.setBackground(AppSettings.roundedDrawable(activity, 704643071, 15.0f, 0, 0.0f));
                        tabView.setPadding(AppStyle.dpToPx(activity, 13.0f), AppStyle.dpToPx(activity, 5.0f), AppStyle.dpToPx(activity, 13.0f), AppStyle.dpToPx(activity, 5.0f));
                    } else {
                        tabView.setPadding(AppStyle.dpToPx(activity, 9.0f), AppStyle.dpToPx(activity, 5.0f), AppStyle.dpToPx(activity, 9.0f), AppStyle.dpToPx(activity, 5.0f));
                    }
                    if (selected) {
                        selectedTab = tabView;
                    }
                    ViewGroup.MarginLayoutParams marginLayoutParams = new LinearLayout.LayoutParams(-2, -2);
                    marginLayoutParams.setMarginEnd(AppStyle.dpToPx(activity, 8.0f));
                    linearLayout.addView(tabView, marginLayoutParams);
                    i = i2;
                }
                TextView hintView = AppStyle.createTextView(activity, "▾ Вниз — другая полка", 12.0f, 1895825407, 500, true, mainContent);
                LinearLayout.LayoutParams layoutParamsWrapWrap = new LinearLayout.LayoutParams(-2, -2);
                layoutParamsWrapWrap.leftMargin = AppStyle.dpToPx(activity, 10.0f);
                linearLayout.addView(hintView, layoutParamsWrapWrap);
            } else {
                String title = shelf.getTitle();
                // The current label is appended, as "Title · Label", only when the shelf has a
                // non-empty package name equal to currentPackage.value and its title does not
                // already contain that label. This keeps the label from appearing twice.
                if (shelf.getPackageName().length() > 0 && StringUtils.areEqual(shelf.getPackageName(), currentPackage.value) && !StringUtils2.contains(shelf.getTitle(), (CharSequence) currentLabel.value, true)) {
                    title = shelf.getTitle() + " · " + currentLabel.value;
                }
                TextView titleView = AppStyle.createTextView(activity, title, 18.0f, -1, 600, true, mainContent);
                titleView.setShadowLayer(AppStyle.dpToPx(activity, 3.0f), 0.0f, AppStyle.dpToPx(activity, 1.0f), 1711276032);
                linearLayout.addView(titleView);
            }
            HorizontalScrollView horizontalScrollView = new HorizontalScrollView(activity);
            horizontalScrollView.setHorizontalScrollBarEnabled(false);
            horizontalScrollView.setOverScrollMode(2);
            horizontalScrollView.setFocusable(false);
            horizontalScrollView.addView(linearLayout, new FrameLayout.LayoutParams(-2, -2));
            // The scroll to the selected tab is posted rather than run now, so it runs after the
            // strip has been attached and laid out. It is skipped entirely in single-title mode,
            // where selectedTab stays null.
            if (selectedTab != null) {
                horizontalScrollView.post(new DispatchTask(horizontalScrollView, selectedTab, activity, (byte) 9));
            }
            LinearLayout.LayoutParams layoutParamsMatchWrap = new LinearLayout.LayoutParams(-1, -2);
            layoutParamsMatchWrap.leftMargin = AppStyle.dpToPx(activity, 48.0f);
            layoutParamsMatchWrap.rightMargin = AppStyle.dpToPx(activity, 48.0f);
            layoutParamsMatchWrap.bottomMargin = AppStyle.dpToPx(activity, 6.0f);
            cardsHeader.addView(horizontalScrollView, layoutParamsMatchWrap);
            // The card row sits inside a FadeEdgeLayout. The row is padded 48 dp on each side and
            // does not clip its children, so focused cards can grow past their slots.
            FadeEdgeLayout fadeEdgeLayout = new FadeEdgeLayout(64.0f, activity, true);
            HorizontalScrollView cardScroller = new HorizontalScrollView(activity);
            cardScroller.setHorizontalScrollBarEnabled(false);
            cardScroller.setOverScrollMode(2);
            cardScroller.setFocusable(false);
            cardScroller.setClipChildren(true);
            cardScroller.setClipToPadding(true);
            LinearLayout linearLayout2 = new LinearLayout(activity);
            linearLayout2.setOrientation(0);
            linearLayout2.setClipChildren(false);
            linearLayout2.setClipToPadding(false);
            linearLayout2.setPadding(AppStyle.dpToPx(activity, 48.0f), AppStyle.dpToPx(activity, 14.0f), AppStyle.dpToPx(activity, 48.0f), AppStyle.dpToPx(activity, 12.0f));
            // At most the first 12 items of the shelf become cards. Each card is 204 by 115 dp and
            // starts at 0.8 alpha.
            List items = ListUtils.take(shelf.getItems(), 12);
            ArrayList cardViews = new ArrayList();
            Iterator it = items.iterator();
            int i3 = 0;
            while (it.hasNext()) {
                Object next = it.next();
                int i4 = i3 + 1;
                if (i3 < 0) {
                    ArrayUtils2.throwIndexOverflow();
                    throw null;
                }
                WatchNextItem watchNextItem = (WatchNextItem) next;
                GradientDrawable focusBorder = AppSettings.roundedDrawable(activity, 0, 13.0f, -318767105, 1.8f);
                int cardWidth = AppStyle.dpToPx(activity, 204.0f);
                int cardHeight = AppStyle.dpToPx(activity, 115.0f);
                LinearLayout linearLayout3 = new LinearLayout(activity);
                linearLayout3.setId(View.generateViewId());
                linearLayout3.setOrientation(1);
                linearLayout3.setFocusable(true);
                linearLayout3.setClickable(true);
                linearLayout3.setClipChildren(false);
                linearLayout3.setClipToPadding(false);
                linearLayout3.setAlpha(0.8f);
                FrameLayout frameLayout = new FrameLayout(activity);
                frameLayout.setPadding(AppStyle.dpToPx(activity, 2.0f), AppStyle.dpToPx(activity, 2.0f), AppStyle.dpToPx(activity, 2.0f), AppStyle.dpToPx(activity, 2.0f));
                frameLayout.setClipChildren(false);
                frameLayout.setClipToPadding(false);
                FrameLayout frameLayout2 = new FrameLayout(activity);
                frameLayout2.setBackground(AppSettings.roundedDrawable(activity, -870835424, 11.0f, 0, 0.0f));
                frameLayout2.setClipToOutline(true);
                ImageView imageView = new ImageView(activity);
                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                TextView overlayTitle = AppStyle.createTextViewDefaults(activity, watchNextItem.getTitle(), 13.5f, -1, 500, false, mainContent, 32);
                overlayTitle.setMaxLines(2);
                overlayTitle.setPadding(AppStyle.dpToPx(activity, 12.0f), AppStyle.dpToPx(activity, 10.0f), AppStyle.dpToPx(activity, 12.0f), AppStyle.dpToPx(activity, 18.0f));
                frameLayout2.addView(imageView, new FrameLayout.LayoutParams(-1, -1));
                frameLayout2.addView(overlayTitle, new FrameLayout.LayoutParams(-1, -2, 80));
                // The shade and the progress bar are added only when progress is above zero.
                if (watchNextItem.getProgress() > 0.0f) {
                    // Bottom shade with a progress bar
                    View view2 = new View(activity);
                    view2.setBackground(new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[]{0, -872019699}));
                    frameLayout2.addView(view2, new FrameLayout.LayoutParams(-1, AppStyle.dpToPx(activity, 34.0f), 80));
                    int barInset = AppStyle.dpToPx(activity, 10.0f);
                    // The bar spans the card width, minus the 2 dp padding on each side, minus a
                    // 10 dp inset on each side. That is 204 - 4 - 20 = 180 dp, and it is never
                    // less than 40 dp.
                    int barWidth = MathUtils2.coerceAtLeastInt((cardWidth - AppStyle.dpToPx(activity, 4.0f)) - (barInset * 2), AppStyle.dpToPx(activity, 40.0f));
                    FrameLayout frameLayout3 = new FrameLayout(activity);
                    frameLayout3.setBackground(AppSettings.roundedDrawable(activity, 1392508927, 2.0f, 0, 0.0f));
                    frameLayout3.setClipToOutline(true);
                    // Progress is clamped to the range 0.05 to 1, so even a tiny value shows a
                    // visible sliver. For example, 0.01 becomes 0.05 × 180 dp = 9 dp of fill, and
                    // any value above 1 fills the full 180 dp.
                    float progress = MathUtils2.coerceIn(watchNextItem.getProgress(), 0.05f, 1.0f);
                    int fillWidth = (int) (progress * barWidth);
                    View view3 = new View(activity);
                    view3.setBackground(AppSettings.roundedDrawable(activity, -167772161, 2.0f, 0, 0.0f));
                    frameLayout3.addView(view3, new FrameLayout.LayoutParams(fillWidth, -1));
                    FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(-1, AppStyle.dpToPx(activity, 3.5f), 80);
                    layoutParams.leftMargin = barInset;
                    layoutParams.rightMargin = barInset;
                    layoutParams.bottomMargin = AppStyle.dpToPx(activity, 8.0f);
                    frameLayout2.addView(frameLayout3, layoutParams);
                }
                // The poster request carries both the image view and the overlay title, so
                // whatever arrives can be applied to either of them.
                WatchNextUtils.INSTANCE.loadPosterBitmap(activity, watchNextItem, new CallbackDispatcher(imageView, overlayTitle, (byte) 15));
                frameLayout.addView(frameLayout2, new FrameLayout.LayoutParams(-1, -1));
                linearLayout3.addView(frameLayout, new LinearLayout.LayoutParams(cardWidth, cardHeight));
                TextView cardTitle = AppStyle.createTextView(activity, watchNextItem.getTitle(), 14.5f, -1, 600, true, mainContent);
                cardTitle.setEllipsize(TextUtils.TruncateAt.END);
                cardTitle.setShadowLayer(AppStyle.dpToPx(activity, 2.0f), 0.0f, AppStyle.dpToPx(activity, 1.0f), 1711276032);
                LinearLayout.LayoutParams tlp = new LinearLayout.LayoutParams(cardWidth - AppStyle.dpToPx(activity, 6.0f), -2);
                tlp.topMargin = AppStyle.dpToPx(activity, 9.0f);
                tlp.leftMargin = AppStyle.dpToPx(activity, 3.0f);
                linearLayout3.addView(cardTitle, tlp);
                LinearLayout linearLayout4 = new LinearLayout(activity);
                linearLayout4.setOrientation(0);
                linearLayout4.setGravity(Gravity.CENTER_VERTICAL);
                Drawable serviceMark = null;
                // When the package maps to an empty service key, no mark icon is added and the
                // details text fills the row alone.
                String serviceKey = IconHelper.detectServiceKey(watchNextItem.getPackageName());
                if (serviceKey.length() > 0) {
                    serviceMark = IconHelper.markDrawable(-1191182337, activity, serviceKey);
                }
                if (serviceMark != null) {
                    ImageView imageView2 = new ImageView(activity);
                    imageView2.setScaleType(ImageView.ScaleType.FIT_CENTER);
                    imageView2.setImageDrawable(serviceMark);
                    ViewGroup.MarginLayoutParams marginLayoutParams2 = new LinearLayout.LayoutParams(AppStyle.dpToPx(activity, 13.0f), AppStyle.dpToPx(activity, 13.0f));
                    marginLayoutParams2.setMarginEnd(AppStyle.dpToPx(activity, 6.0f));
                    linearLayout4.addView(imageView2, marginLayoutParams2);
                }
                String subtitle = watchNextItem.getSubtitle();
                long minutesLeft = watchNextItem.getMinutesLeft();
                String timeLeft;
                // Minutes are turned into a remaining-time label. A value of 0 or less gives an
                // empty string. 45 gives "45 мин осталось", 120 gives "2 ч осталось", and 135
                // gives "2 ч 15 мин осталось".
                if (minutesLeft <= 0L) {
                    timeLeft = "";
                } else if (minutesLeft >= 60L) {
                    long hours = minutesLeft / 60L;
                    long minutes = minutesLeft % 60L;
                    timeLeft = minutes > 0L
                            ? hours + " ч " + minutes + " мин осталось"
                            : hours + " ч осталось";
                } else {
                    timeLeft = minutesLeft + " мин осталось";
                }
                Iterable parts = ArrayUtils2.listOf(new String[]{subtitle, timeLeft});
                ArrayList nonBlankParts = new ArrayList<>();
                // Blank parts are dropped so that the separator never appears with nothing on one
                // side. A subtitle with no time left shows only the subtitle.
                for (Object part : parts) {
                    if (!StringUtils2.isBlank((String) part)) {
                        nonBlankParts.add(part);
                    }
                }
                String details = ListUtils.joinToString(nonBlankParts, " · ", null, 62);
                // When both the subtitle and the time-left text are blank, the app label for the
                // item's package is shown instead.
                if (details.length() == 0) {
                    details = WatchNextUtils.getAppLabel(activity, watchNextItem.getPackageName());
                }
                TextView detailsView = AppStyle.createTextView(activity, details, 12.5f, -1191182337, 500, true, mainContent);
                detailsView.setEllipsize(TextUtils.TruncateAt.END);
                linearLayout4.addView(detailsView, new LinearLayout.LayoutParams(0, -2, 1.0f));
                LinearLayout.LayoutParams layoutParams2 = new LinearLayout.LayoutParams(cardWidth - AppStyle.dpToPx(activity, 6.0f), -2);
                layoutParams2.topMargin = AppStyle.dpToPx(activity, 3.0f);
                layoutParams2.leftMargin = AppStyle.dpToPx(activity, 3.0f);
                linearLayout3.addView(linearLayout4, layoutParams2);
                // The focus listener receives the card's index and the card scroller, along with
                // the focus border drawable made for this card.
                linearLayout3.setOnFocusChangeListener(new FocusHighlightListener7(frameLayout, focusBorder, activity, i3, cardScroller));
                linearLayout3.setOnClickListener(new ClickHandler(adaptiveGoal, watchNextItem, (byte) 18));
                linearLayout3.setOnLongClickListener(new LongClickAction(adaptiveGoal, watchNextItem, (byte) 9));
                ViewGroup.MarginLayoutParams marginLayoutParams3 = new LinearLayout.LayoutParams(-2, -2);
                // Only cards before the last one get a 16 dp end margin, so no gap trails the
                // final card.
                if (i3 < ArrayUtils2.lastIndex(items)) {
                    marginLayoutParams3.setMarginEnd(AppStyle.dpToPx(activity, 16.0f));
                }
                linearLayout2.addView(linearLayout3, marginLayoutParams3);
                cardViews.add(linearLayout3);
                i3 = i4;
            }
            cardScroller.addView(linearLayout2);
            fadeEdgeLayout.addView(cardScroller, new FrameLayout.LayoutParams(-1, -2));
            // fadeEdgeLayout is both the scroller's parent and attached to it, so the fade can
            // follow the scroll position.
            fadeEdgeLayout.attachTo(cardScroller);
            cardsHeader.addView(fadeEdgeLayout, new LinearLayout.LayoutParams(-1, -2));
            // Link left/right focus between neighbouring cards; the edge cards point to themselves
            int i7 = 0;
            for (Object obj2 : cardViews) {
                int i9 = i7 + 1;
                if (i7 < 0) {
                    ArrayUtils2.throwIndexOverflow();
                    throw null;
                }
                View view4 = (View) obj2;
                View view5 = (View) ListUtils.getOrNull(i7 - 1, cardViews);
                view4.setNextFocusLeftId(view5 == null ? view4.getId() : view5.getId());
                View view6 = (View) ListUtils.getOrNull(i7 + 1, cardViews);
                view4.setNextFocusRightId(view6 == null ? view4.getId() : view6.getId());
                // Every card gets a key handler holding the same arguments this method received,
                // so key handling from any card works against the same holders and containers.
                view4.setOnKeyListener(new KeyHandler(rootView, adaptiveInterp, cardsHeader, cardsScrollWrapper,
                        cardsGrid, cardsSection, mainContent, carouselCards, adaptiveGoal, panelState, shelfIndex, shelves, currentPackage, currentLabel, stateHolder, activity));
                i7 = i9;
            }
            View firstCard = (View) ListUtils.firstOrNull(cardViews);
            if (firstCard != null) {
                // The header fades in over 170 ms only when the scroll wrapper is already visible,
                // more than half opaque, and motion is enabled. A rebuild that happens off-screen
                // or with motion off shows the header at once.
                if (cardsScrollWrapper.getVisibility() == 0 && cardsScrollWrapper.getAlpha() > 0.5f && AppStyle.isMotionEnabled(activity)) {
                    cardsHeader.animate().cancel();
                    cardsHeader.setAlpha(0.0f);
                    cardsHeader.animate().alpha(1.0f).setDuration(170L).setInterpolator(adaptiveInterp).start();
                }
                // The first card is handed to a task that is posted, so it runs after the new
                // views have been added. With no items, nothing is posted.
                cardsScrollWrapper.post(new VisibilityTask(panelState, firstCard, (byte) 1));
            }
        }
    }

    /**
     * offset is a fractional item position: 1.4 means between items 1 and 2, nearer to 1. Each
     * item's look depends only on its distance from offset. labels must have at least as many
     * entries as items, because it is indexed with the same index.
     */
    public static final void updateCarousel(final ArrayList<View> items, final MutableInt selectedIndex,
                            final float nearShift, final float midStep, final float farShift, final float farStep,
                            final ArrayList<TextView> labels, final Holder listenerHolder,
                            final float offset) {
        if (items.isEmpty()) {
            return;
        }
        int lastIndex = ArrayUtils2.lastIndex(items);
        // Math.rint rounds halves to the even integer, so an offset of 2.5 selects index 2 and 3.5
        // selects index 4. The result is then clamped to the valid index range.
        int nearest = MathUtils2.coerceInInt((int) ((float) Math.rint(offset)), 0, lastIndex);
        boolean changed = nearest != selectedIndex.value;
        if (lastIndex >= 0) {
            int i2 = 0;
            while (true) {
                View view = items.get(i2);
                float position = i2;
                float distance = Math.abs(position - offset);
                // Cards too far from the centre are hidden
                if (distance > 3.2f) {
                    if (view.getVisibility() != 4) {
                        view.setVisibility(4);
                    }
                } else {
                    if (view.getVisibility() != 0) {
                        view.setVisibility(0);
                    }
                    // direction is -1 for items before the offset, +1 for items after it, and 0
                    // for the item exactly at it. The 0 gives the centred item no shift and no
                    // rotation.
                    float direction = position < offset ? -1.0f : position > offset ? 1.0f : 0.0f;
                    float alpha = 1.0f;
                    // The shift grows in three linear pieces: nearShift × d up to d = 1, then
                    // nearShift + (d - 1) × midStep up to d = 2, then farShift + (d - 2) × farStep
                    // beyond that. The sign comes from direction. For example, d = 1.5 gives
                    // nearShift + 0.5 × midStep.
                    float shift = distance <= 1.0f ? direction * nearShift * distance : (distance <= 2.0f ? (distance - 1.0f) * midStep + nearShift : (distance - 2.0f) * farStep + farShift) * direction;
                    // Scale falls from 1 at the centre to 0.79 at d = 1 and 0.63 at d = 2. After
                    // that it drops 0.14 per unit with a floor of 0.45, so d = 3.2 gives 0.462.
                    float scale = distance <= 1.0f ? 1.0f - (0.21f * distance) : distance <= 2.0f ? 0.79f - ((distance - 1.0f) * 0.16f) : MathUtils2.coerceAtLeast(0.63f - ((distance - 2.0f) * 0.14f), 0.45f);
                    // The rotation sign is opposite to direction. Its size reaches 24 degrees at d
                    // = 1 and 34 degrees at d = 2, then holds at 38 degrees beyond that.
                    float rotation = distance <= 1.0f ? (-direction) * 1.0f * distance * 24.0f : distance <= 2.0f ? (-direction) * ((distance - 1.0f) * 10.0f + 24.0f) : (-direction) * 38.0f;
                    // Alpha falls from 1 to 0.72 at d = 1 and 0.38 at d = 2, then 0.26 per unit,
                    // clamped between 0 and 0.38. For example, d = 1.5 gives 0.55 and d = 3.2
                    // gives 0.068.
                    if (distance <= 1.0f) {
                        alpha = 1.0f - (0.28f * distance);
                    } else if (distance <= 2.0f) {
                        alpha = 0.72f - ((distance - 1.0f) * 0.34f);
                    } else {
                        alpha = MathUtils2.coerceIn(0.38f - ((distance - 2.0f) * 0.26f), 0.0f, 0.38f);
                    }
                    view.setTranslationX(shift);
                    view.setScaleX(scale);
                    view.setScaleY(scale);
                    view.setRotationY(rotation);
                    view.setAlpha(alpha);
                    // Labels fade much faster than cards. Their alpha is 1 - 1.8 × d, which
                    // reaches 0 from about d = 0.56, so only the centred item's label shows
                    // clearly.
                    labels.get(i2).setAlpha(MathUtils2.coerceIn(1.0f - (distance * 1.8f), 0.0f, 1.0f));
                }
                if (i2 == lastIndex) {
                    break;
                } else {
                    i2++;
                }
            }
        }
        // Notify the listener when the centred card changes
        if (changed) {
            // The new index is stored before the listener runs, so a listener that reads
            // selectedIndex sees the value it was just given. Scrolling within the same rounded
            // index triggers no callback.
            selectedIndex.value = nearest;
            ResultCallback2 listener = (ResultCallback2) listenerHolder.value;
            if (listener != null) listener.onResult(nearest);
        }
    }
}
