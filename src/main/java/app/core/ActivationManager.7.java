/*
 * Static helpers that drive a launcher's app carousel and build its scrolling app grid. selectItem
 * clamps a requested index and publishes the chosen item's label, status key and accent through
 * LauncherActions. It then calls updateItemColors to refresh the indicator dots and card scale,
 * and either snaps the shared carousel position or animates it with a ValueAnimator kept in a
 * Holder so the next call can cancel it. buildGrid makes one tile per item and lays the tiles out
 * in rows of five. It runs icon loaders for the first rows at once and hands later rows to a
 * scroll listener, which removeScrollListener can detach. State passes between calls through
 * mutable holders supplied by the caller, not through fields of this class.
 */
package app.core;

import android.animation.ValueAnimator;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import java.util.ArrayList;
import java.util.List;

import ru.brivotra.launcher.MainActivity;

public abstract class ActivationManager {
    public static boolean initialized;
    public static long trustedAnchorMs;
    /**
     * Declared volatile so a write on one thread is visible to reads on other threads without
     * locking.
     */
    public static volatile ConfigHolder4 sharedConfig;
    public static volatile boolean isReloading;

    // Moves the selection to the clamped index, updates the indicator dots and
    // moves the carousel to it, animated only when motion is enabled.
    public static final void selectItem(
            final List allItems,
            final MutableInt currentIndex,
            final LauncherActions actions,
            final Holder carouselAnimRef,
            final MainActivity activity,
            final FloatValue carouselPos,
            final ArrayList carouselViews,
            final MutableInt prevCarouselIndex,
            final ArrayList dotDrawables,
            final int dotActive,
            final int dotInactive,
            final boolean animate,
            final ArrayList appIconHolders,
            final MutableInt loaderNext,
            final float firstCardX,
            final float cardSize,
            final float cardGap,
            final float carouselHeight,
            final ArrayList viewPool,
            final Holder usedViews,
            final DecelerateInterpolator interp,
            final int index,
            final CarouselLayout carouselTrack) {
        // With an empty list there is nothing to select, so the clamp below always gets a
        // non-negative upper bound.
        if (allItems.isEmpty()) return;
        final int fixedMax = CollectionUtils2.lastIndex(allItems);
        // Out-of-range requests land on the nearest end: with 8 items, index 11 becomes 7 and
        // index -2 becomes 0.
        final int clamped = MathUtils2.coerceIn(index, 0, fixedMax);
        final int prev = currentIndex.value;
        // Re-selecting the current item returns before anything changes, so labels, colors and any
        // running animation are left alone; for example, moving right on the last card clamps back
        // to the same index and does nothing.
        if (clamped == prev) return;

        // The index is written before updateItemColors runs, because that method reads
        // currentIndex to decide which dot and card are active.
        currentIndex.value = clamped;
        // Every element must be a KeyedLabel; any other element makes this cast throw
        // ClassCastException.
        final KeyedLabel item = (KeyedLabel) allItems.get(clamped);
        // The track carries the selected item as its tag and the item's label as its accessibility
        // description.
        carouselTrack.setTag(item);
        carouselTrack.setContentDescription(item.getLabel());

        actions.setStatusText(item.getKey());

        // The accent depends on the item key and on whether the item is an ActionItem, and it is
        // handed on as the display mode.
        final int accent = Prefs.accentFor(item.getKey(), item instanceof ActionItem);
        actions.setDisplayMode(accent);

        updateItemColors(carouselViews, currentIndex, prevCarouselIndex,
                dotDrawables, dotActive, dotInactive, animate);

        // The previous animation is cancelled first so that two animators never write carouselPos
        // at once when selections arrive quickly.
        final ValueAnimator oldAnim = (ValueAnimator) carouselAnimRef.value;
        if (oldAnim != null) oldAnim.cancel();

        // With motion disabled the carousel jumps straight to the integer position of the new
        // index and is laid out once, with no animator started.
        if (!AppStyle.isMotionEnabled(activity)) {
            final float snapTarget = (float) currentIndex.value;
            carouselPos.value = snapTarget;
            updateCarousel(appIconHolders, loaderNext, firstCardX, cardSize, cardGap,
                    carouselHeight, viewPool, usedViews, snapTarget);
            return;
        }

        // The animation starts from the current, possibly fractional, position, so an interrupted
        // move continues without a jump: if the carousel is at 2.4 on its way to 3 and index 5 is
        // chosen, it runs from 2.4 to 5.0 over 260 ms.
        final ValueAnimator anim = ValueAnimator.ofFloat(carouselPos.value, (float) currentIndex.value);
        anim.setDuration(260L);
        anim.setInterpolator(interp);
        // The update listener receives carouselPos and the same layout arguments that
        // updateCarousel takes in the snap path.
        anim.addUpdateListener(new ValueAnimatorListener(carouselPos, appIconHolders, loaderNext, firstCardX,
                cardSize, cardGap, carouselHeight, viewPool, usedViews));
        anim.start();
        // The animator is stored so the next selectItem call can cancel it.
        carouselAnimRef.value = anim;
    }

    /**
     * Marks the dot and card at currentIndex as active. The active dot gets dotActive and the
     * active card is stretched horizontally to 2.2 times its width; all others go back to
     * dotInactive and scale 1. prevCarouselIndex remembers the last applied index, so a repeat
     * call with the same index does nothing. dotDrawables needs at least as many entries as
     * carouselViews, and each entry must be a GradientDrawable.
     */
    public static final void updateItemColors(final ArrayList carouselViews, final MutableInt currentIndex, final MutableInt prevCarouselIndex, final ArrayList dotDrawables, final int dotActive, final int dotInactive, final boolean animate) {
        if (carouselViews.isEmpty()) return;
        final int fixedMax = CollectionUtils2.lastIndex(carouselViews);
        // The clamp uses the card list, not the item list, so if there are fewer cards than items,
        // a selection past the end keeps the last card highlighted.
        final int clamped = MathUtils2.coerceIn(currentIndex.value, 0, fixedMax);
        // prevCarouselIndex changes only here, so to force a refresh a caller has to set it to a
        // value that no card index uses.
        if (clamped == prevCarouselIndex.value) return;
        prevCarouselIndex.value = clamped;
        final int itemCount = carouselViews.size();
        for (int i = 0; i < itemCount; i++) {
            final boolean active = i == clamped;
            ((GradientDrawable) dotDrawables.get(i)).setColor(active ? dotActive : dotInactive);
            final View view = (View) carouselViews.get(i);
            final float targetScale = active ? 2.2f : 1.0f;
            // Any scale animation still running on the card is cancelled before the new target is
            // applied, so quick moves never leave two animations competing over scaleX.
            view.animate().cancel();
            if (animate) {
                view.animate()
                        .scaleX(targetScale)
                        .setDuration(140L)
                        .setInterpolator(Prefs.standardInterpolator)
                        .start();
            } else {
                view.setScaleX(targetScale);
            }
        }
    }

    /**
     * Builds the vertically scrolling app grid (rows of five tiles) inside the
     * overlay and returns the page handle for it.
     */
    public static GridPage buildGrid(final MainActivity activity,
                                     final FrameLayout overlayView,
                                     final List allItems,
                                     final AppIconLoader loader,
                                     final int allAppsChipViewId,
                                     final LauncherActions actions) {
        final ThemeColors theme = Prefs.themeOf(activity);
        final int accentColor = theme.primaryColor;
        final boolean shadowToggle = Prefs.shadowEnabled(activity);
        final String bg = Prefs.stringPref(activity, "bg");
        // OLED styling is chosen only when the stored bg preference equals "oled" exactly.
        final boolean isOled = StringUtils2.areEqual(bg, "oled");
        // Light styling only when the theme is light and shadows are off.
        final boolean isLight = theme.light && !shadowToggle;
        final String uiFont = getFontFamily(activity);
        final String iconStyle = Prefs.stringPref(activity, "iconStyle");
        final String iconPack = Prefs.stringPref(activity, "iconPack");
        final String textSizePref = Prefs.stringPref(activity, "textSize");
        // "small" gives 0.88 and "large" gives 1.12; any other value, including an unset one,
        // gives 1. A 13sp label therefore becomes about 11.4sp or 14.6sp.
        final float textScale = StringUtils2.areEqual(textSizePref, "small") ? 0.88f
                : StringUtils2.areEqual(textSizePref, "large") ? 1.12f : 1f;

        // The fade layout later receives the scroll view as a child and is tied to it through
        // attachTo.
        final FadeEdgeLayout grid = new FadeEdgeLayout(34f, activity, false);

        // Vertical scrolling page holding the rows of tiles.
        final ScrollView scroll = new ScrollView(activity);
        scroll.setVerticalScrollBarEnabled(false);
        scroll.setOverScrollMode(View.OVER_SCROLL_NEVER);
        scroll.setFocusable(false);
        scroll.setClipChildren(false);
        scroll.setClipToPadding(false);
        // Clipping is disabled on the scroll view and on every container below it, so drawing that
        // goes past a child's bounds stays visible inside this padding.
        scroll.setPadding(AppStyle.dpToPx(activity, 56f), AppStyle.dpToPx(activity, 14f),
                AppStyle.dpToPx(activity, 56f), AppStyle.dpToPx(activity, 36f));

        final LinearLayout rowsColumn = new LinearLayout(activity);
        rowsColumn.setOrientation(LinearLayout.VERTICAL);
        rowsColumn.setClipChildren(false);
        rowsColumn.setClipToPadding(false);

        final float radius = AppStyle.dpToPx(activity, 14f);
        final int tileHeight = AppStyle.dpToPx(activity, 90f);
        // Fill and stroke check light first, then OLED, then fall back to the default dark values,
        // so light styling wins even when bg is oled.
        final int actionItemFill;
        if (isLight) {
            actionItemFill = Prefs.blendWith(0.14f, accentColor);
        } else if (isOled) {
            actionItemFill = 0x1EFFFFFF;
        } else {
            actionItemFill = 0x22FFFFFF;
        }
        final int actionItemStroke;
        if (isLight) {
            actionItemStroke = accentColor;
        } else if (isOled) {
            actionItemStroke = 0xDDE2DFD8;
        } else {
            actionItemStroke = 0xFFFFFFFF;
        }
        final ArrayList<View> chipViews = new ArrayList<>();
        final ArrayList<View> firstRow = new ArrayList<>();

        final ArrayList appHolders = new ArrayList<>(allItems.size());

        // One focus ring, one focused-chip holder and one tile-animation holder are created here
        // and shared by every tile's FocusListener, so all tiles see the same focus state.
        final GradientDrawable focusRing = Prefs.roundedBox(activity, 0, 14f, actionItemStroke, 2.5f);
        final Holder chipFocused = new Holder();
        final Holder tileAnimRef = new Holder();

        // Each item yields a key, label, click target and accent according to its concrete type.
        // Any type other than AppData, Folder or HdmiInput throws AppRuntimeException, which
        // aborts building the whole grid.
        for (final InputSource item : (List<InputSource>) allItems) {
            final String key;
            final String label;
            final Object clickTarget;
            final int accent;

            if (item instanceof AppData) {
                key = ((AppData) item).getApp().packageName;
                label = ((AppData) item).getApp().label;
                accent = Prefs.accentFor(((AppData) item).getApp().packageName, false);
                clickTarget = ((AppData) item).getApp();
            } else if (item instanceof Folder) {
                key = "folder:".concat(((Folder) item).getFolder().id);
                label = ((Folder) item).getFolder().name;
                // The folder accent comes from the hash of the folder name. floorMod keeps a
                // negative hash in range for Prefs.ADJ, and the same name always maps to the same
                // color.
                accent = Prefs.ADJ[Math.floorMod(((Folder) item).getFolder().name.hashCode(), Prefs.ADJ.length)];
                clickTarget = ((Folder) item).getFolder();
            } else if (item instanceof HdmiInput) {
                key = ((HdmiInput) item).getPort().getKey();
                label = ((HdmiInput) item).getPort().getLabel();
                accent = 0xFF3A4250;
                clickTarget = ((HdmiInput) item).getPort();
            } else {
                throw new AppRuntimeException();
            }

            final LinearLayout holder = new LinearLayout(activity);
            // Each tile gets a generated id because the focus wiring below refers to tiles only by
            // id.
            holder.setId(View.generateViewId());
            holder.setOrientation(LinearLayout.VERTICAL);
            holder.setGravity(Gravity.CENTER_HORIZONTAL);
            holder.setFocusable(true);
            holder.setFocusableInTouchMode(true);
            holder.setClickable(true);
            holder.setLongClickable(true);
            holder.setClipChildren(false);
            holder.setClipToPadding(false);
            holder.setContentDescription(label);
            // The tag holds the underlying app, folder or port object, not the wrapper item.
            holder.setTag(clickTarget);

            // The background is a top-left to bottom-right gradient tinted by the accent. Here
            // OLED is tested before light, the reverse of the fill and stroke order above, so when
            // both apply the OLED gradient is used.
            final GradientDrawable bgBox;
            if (isOled) {
                final GradientDrawable.Orientation orientation = GradientDrawable.Orientation.TL_BR;
                final int color1 = ThemePalette.blendColors(0.14f, 0xFF0B0D12, accent);
                final int[] colors = {color1, 0xFF090B0E};
                bgBox = new GradientDrawable(orientation, colors);
                bgBox.setCornerRadius(radius);
            } else if (isLight) {
                final GradientDrawable.Orientation orientation = GradientDrawable.Orientation.TL_BR;
                final int color1 = ThemePalette.blendColors(0.14f, 0xFFECE8DF, accent);
                final int[] colors = {color1, 0xFFE4DFD5};
                bgBox = new GradientDrawable(orientation, colors);
                bgBox.setCornerRadius(radius);
            } else {
                final GradientDrawable.Orientation orientation = GradientDrawable.Orientation.TL_BR;
                final int color1 = ThemePalette.blendColors(0.24f, accent, 0xFF141820);
                final int color2 = ThemePalette.blendColors(0.52f, accent, 0xFF0A0D13);
                final int[] colors = {color1, color2};
                bgBox = new GradientDrawable(orientation, colors);
                bgBox.setCornerRadius(radius);
            }
            final GradientDrawable fgBox = Prefs.roundedBox(activity, 0, 14f, actionItemFill, 1f);
            final FrameLayout bgBox0 = new FrameLayout(activity);
            bgBox0.setBackground(bgBox);
            bgBox0.setForeground(fgBox);
            // Clipping to the outline keeps the icon and the gradient inside the rounded corners
            // of the background.
            bgBox0.setClipToOutline(true);

            // handler is a deferred content loader for the tile. It is not run here: it is
            // collected in appHolders and later run either during building or by row on demand.
            final Object handler;
            if (item instanceof AppData appItem) {
                final ImageView iconView = new ImageView(activity);
                iconView.setScaleType(ImageView.ScaleType.FIT_CENTER);

                final String override = Prefs.resolveIcon(activity, appItem.getApp().packageName);
                // Mono applies when the per-app override is exactly "mono", or when there is no
                // override and the global icon style is "mono". The override must not be null,
                // since its length is read.
                final boolean monoIcon = StringUtils2.areEqual(override, "mono") || (override.length() == 0 && StringUtils2.areEqual(iconStyle, "mono"));
                final boolean maskRender;
                // Masked rendering is used for mono icons and for "mark:" overrides; otherwise it
                // is used only when an icon pack is set and the override is not original-style.
                // Masked icons get 42dp and plain ones 46dp.
                if (monoIcon || StringExt.startsWith(override, "mark:")) {
                    maskRender = true;
                } else if (iconPack.length() > 0) {
                    maskRender = !IconHelper.isOriginalStyle(override);
                } else {
                    maskRender = false;
                }
                final int iconTint;
                if (isLight) {
                    iconTint = accentColor;
                } else {
                    iconTint = 0xFFFFFFFF;
                }
                if (!maskRender) {
                    {
                        final int iconSize = AppStyle.dpToPx(activity, 46f);
                        final int iconAreaSize = AppStyle.dpToPx(activity, 46f);
                        bgBox0.addView(iconView, new FrameLayout.LayoutParams(iconSize, iconAreaSize, Gravity.CENTER));
                    }
                    handler = new ImageAnimationAction(radius, iconTint, bgBox0, iconView, loader, appItem, activity, isOled, isLight);
                } else {
                    {
                        final int iconSize = AppStyle.dpToPx(activity, 42f);
                        final int iconAreaSize = AppStyle.dpToPx(activity, 42f);
                        bgBox0.addView(iconView, new FrameLayout.LayoutParams(iconSize, iconAreaSize, Gravity.CENTER));
                    }
                    handler = new IconLoader2(activity, appItem, iconView, iconTint, loader, monoIcon);
                }
            } else if (item instanceof Folder folderItem) {
                {
                    final int sizePx = AppStyle.dpToPx(activity, 54f);
                    final FrameLayout layout = new FrameLayout(activity);
                    bgBox0.addView(layout, new FrameLayout.LayoutParams(sizePx, sizePx, Gravity.CENTER));
                    // The badge shows the folder's member count, and getMembers must return an
                    // ArrayList for this cast to succeed.
                    final int count = ((ArrayList) folderItem.getMembers()).size();
                    final int badgeTextColor;
                    if (isLight) {
                        badgeTextColor = accentColor;
                    } else {
                        badgeTextColor = 0xCCFFFFFF;
                    }
                    final TextView badge = AppStyle.createTextView(activity, String.valueOf(count), 11f, badgeTextColor, 600, true, uiFont);
                    badge.setPadding(AppStyle.dpToPx(activity, 7f), AppStyle.dpToPx(activity, 2f), AppStyle.dpToPx(activity, 7f), AppStyle.dpToPx(activity, 2f));
                    final int badgeBg;
                    if (isLight) {
                        badgeBg = 0x1A000000;
                    } else {
                        badgeBg = 0x44000000;
                    }
                    badge.setBackground(Prefs.roundedBox(activity, badgeBg, 9f, 0, 0f));
                    // -2 is WRAP_CONTENT, so the badge keeps its natural size, pinned 7dp in from
                    // the top-end corner.
                    final FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(-2, -2, Gravity.TOP | Gravity.END);
                    lp.topMargin = AppStyle.dpToPx(activity, 7f);
                    lp.rightMargin = AppStyle.dpToPx(activity, 7f);
                    bgBox0.addView(badge, lp);
                    handler = new ViewAttachAction(layout, activity, folderItem, sizePx, isLight, theme, loader);
                }
            } else if (item instanceof HdmiInput hdmiItem) {
                {
                    final ImageView iconView = new ImageView(activity);
                    iconView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                    final int iconSize = AppStyle.dpToPx(activity, 42f);
                    final int iconAreaSize = AppStyle.dpToPx(activity, 42f);
                    bgBox0.addView(iconView, new FrameLayout.LayoutParams(iconSize, iconAreaSize, Gravity.CENTER));
                    handler = new IconLoadAction(activity, hdmiItem, iconView, isLight, theme, loader);
                }
            } else {
                throw new AppRuntimeException();
            }

            final float labelSizeSp = 13f * textScale;
            final TextView labelView = AppStyle.createTextView(activity, label, labelSizeSp, theme.primaryColor, getTextWeight(activity, 500), true, uiFont);
            labelView.setGravity(Gravity.CENTER);
            labelView.setEllipsize(TextUtils.TruncateAt.END);
            labelView.setAlpha(0.72f);
            if (shadowToggle) {
                final float shadowRadius = AppStyle.dpToPx(activity, 2f);
                final float shadowDy = AppStyle.dpToPx(activity, 1f);
                labelView.setShadowLayer(shadowRadius, 0f, shadowDy, 0x88000000);
            }

            holder.addView(bgBox0, new LinearLayout.LayoutParams(-1, tileHeight));
            final LinearLayout.LayoutParams labelParams = new LinearLayout.LayoutParams(-1, -2);
            labelParams.topMargin = AppStyle.dpToPx(activity, 7f);
            holder.addView(labelView, labelParams);

            // This listener stays on the tile until the focus wiring loop reads it back and passes
            // it to the FocusHighlighter that replaces it.
            holder.setOnFocusChangeListener(new FocusListener(chipFocused, bgBox0, tileAnimRef, fgBox, focusRing, labelView, activity, actions, key, accent));

            if (item instanceof AppData) {
                // Click and long-click handlers are chosen by item type, and each passes its own
                // byte code to the shared ClickHandler and LongClickAction classes.
                holder.setOnClickListener(new ClickHandler(actions, ((AppData) item), (byte) 15));
                holder.setOnLongClickListener(new LongClickAction(actions, ((AppData) item), (byte) 7));
            } else if (item instanceof Folder) {
                holder.setOnClickListener(new ClickHandler(actions, ((Folder) item), (byte) 16));
                holder.setOnLongClickListener(new LongClickAction(actions, ((Folder) item), (byte) 8));
            } else if (item instanceof HdmiInput) {
                holder.setOnClickListener(new ClickHandler(actions, ((HdmiInput) item), (byte) 17));
                holder.setOnLongClickListener(new LongClickAction(actions, ((HdmiInput) item), (byte) 6));
            } else {
                throw new AppRuntimeException();
            }

            // chipViews and appHolders grow together, so index i in both lists refers to the same
            // tile; the row loop relies on this pairing.
            chipViews.add(holder);
            appHolders.add(handler);
        }

        // Split the tiles into rows of five. The first five rows load their
        // icons at once; later rows keep their loaders for the scroll listener.
        final int cols = 5;
        // lastRow is the index of the final row: 12 tiles give (12 - 1) / 5 = 2, and with no tiles
        // the clamp yields 0 rather than a negative value.
        final int lastRow = MathUtils2.coerceAtLeast(chipViews.size() - 1, 0) / cols;
        final ArrayList rows = ListUtils.chunked(cols, chipViews);
        final ArrayList gridRowViews = new ArrayList<>(rows.size());
        // rowLoaders is indexed by row and stays null for rows loaded at once. pendingRows counts
        // its non-null entries.
        final DeferredTask[] rowLoaders = new DeferredTask[rows.size()];
        final MutableInt pendingRows = new MutableInt();

        int rowStart = 0;

        for (final Object rowEntry : rows) {
            final List row = (List) rowEntry;
            final LinearLayout rowLayout = new LinearLayout(activity);
            rowLayout.setOrientation(LinearLayout.HORIZONTAL);
            rowLayout.setClipChildren(false);
            rowLayout.setClipToPadding(false);

            final int rowIndex = rowStart;
            // rowIndex counts rows from zero, so chipIndex is the flat index of the row's first
            // tile; for example, row 3 starts at tile 15.
            final int chipIndex = rowIndex * cols;

            // Each row holds up to five equal-weight cells.
            final ArrayList rowLoaded = new ArrayList<>(row.size());
            int colIndex = 0;
            for (final Object chipEntry : row) {
                final View chip = (View) chipEntry;
                if (rowIndex == 0) firstRow.add(chip);

                final LinearLayout.LayoutParams lpChip =
                        new LinearLayout.LayoutParams(0, -2, 1f);
                // Every tile except one in the fifth column gets a 16dp end margin as the gutter.
                if (colIndex < cols - 1) {
                    lpChip.setMarginEnd(AppStyle.dpToPx(activity, 16f));
                }
                rowLayout.addView(chip, lpChip);
                // The handler at the tile's flat index is gathered so it can be run or deferred
                // together with its row.
                rowLoaded.add(appHolders.get(chipIndex + colIndex));
                colIndex++;
            }
            // Pad short rows so columns stay aligned.
            for (int ri = cols - row.size(); ri > 0; ri -- ) {
                final View pad = new View(activity);
                final LinearLayout.LayoutParams lpPad = new LinearLayout.LayoutParams(0, tileHeight, 1f);
                lpPad.setMarginStart(AppStyle.dpToPx(activity, 16f));
                rowLayout.addView(pad, lpPad);
            }
            final LinearLayout.LayoutParams rowLp =
                    new LinearLayout.LayoutParams(-1, -2);
            // Every row except the last gets a 16dp gap below it.
            rowLp.bottomMargin = rowIndex == lastRow ? 0 : AppStyle.dpToPx(activity, 16f);
            rowsColumn.addView(rowLayout, rowLp);
            gridRowViews.add(rowLayout);

            // Rows 0 to 4, the first 25 tiles, run their loaders while the grid is built. From row
            // 5 on, each row's loaders are wrapped in one BatchTask and counted as pending.
            if (rowIndex < 5) {
                for (final Object loaderTask : rowLoaded) ((DeferredTask) loaderTask).run();
            } else if (!rowLoaded.isEmpty()) {
                rowLoaders[rowIndex] = new BatchTask(rowLoaded, (byte) 1);
                pendingRows.value++;
            }

            rowStart = rowStart + 1;
        }

        // Deferred rows are loaded by a scroll listener while any remain.
        final int scrollStep = AppStyle.dpToPx(activity, 260f);
        final Holder scrollL = new Holder();
        // The listener is registered only if some row was deferred. It is also stored in scrollL
        // so it can be found and detached later, as removeScrollListener does with such a holder.
        if (pendingRows.value > 0) {
            final ScrollListener scrollListener = new ScrollListener(pendingRows, scroll, activity, scrollStep, gridRowViews, rowLoaders, scrollL);
            scrollL.value = scrollListener;
            scroll.getViewTreeObserver().addOnScrollChangedListener(scrollListener);
        }

        // Empty state when there are no tiles.
        if (chipViews.isEmpty()) {
            // Shown in place of rows when the item list produced no tiles.
            rowsColumn.addView(AppStyle.createTextViewDefaults(activity, "Нет доступных приложений", 18f, theme.secondaryColor, 500, false, uiFont, 32));
        }

        // Wire spatial focus: left/right stay inside the row, up leaves the first
        // row to the all-apps chip.
        final int rowWrap = AppStyle.dpToPx(activity, 44f);
        // Focus wiring uses the flat tile index: tile 7 is row 7 / 5 = 1, column 7 % 5 = 2.
        for (int flat = 0, n = chipViews.size(); flat < n; flat++) {
            final View chip = chipViews.get(flat);
            final int r = flat / cols;
            final int c = flat % cols;
            // At the row ends focus stays on the tile; moving down from a row with
            // no tile below goes to the last tile if a later row exists.
            chip.setNextFocusLeftId(c > 0 ? chipViews.get(flat - 1).getId() : chip.getId());
            View next;
            // Moving right also stops at the last tile of a short row, because getOrNull returns
            // null past the end of the list.
            chip.setNextFocusRightId(c < cols - 1 && (next = (View) ListUtils.getOrNull(flat + 1, chipViews)) != null ? next.getId() : chip.getId());
            final View up = (View) ListUtils.getOrNull(flat - cols, chipViews);
            chip.setNextFocusUpId(up != null ? up.getId() : allAppsChipViewId);
            // With 12 tiles, tile 8 in row 1 has no tile 13 below it; since row 1 is before
            // lastRow 2, down goes to tile 11, while tiles in the last row keep focus on down.
            final View down = (View) ListUtils.getOrNull(flat + cols, chipViews);
            chip.setNextFocusDownId(down != null ? down.getId()
                    : r < lastRow ? chipViews.get(n - 1).getId() : chip.getId());

            // Wrap the tile's own focus listener with the row scrolling and loading helper.
            final View.OnFocusChangeListener prevFocus = chip.getOnFocusChangeListener();
            // This helper and the scroll listener are given the same pendingRows counter and
            // rowLoaders array, so both see which rows are still deferred.
            chip.setOnFocusChangeListener(new FocusHighlighter(prevFocus, r, scroll, pendingRows, rowLoaders, rowsColumn, lastRow, rowWrap));
        }

        scroll.addView(rowsColumn);
        grid.addView(scroll, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // attachTo is called only after the scroll view has been added to grid.
        grid.attachTo(scroll);

        final FrameLayout.LayoutParams gridLp =
                new FrameLayout.LayoutParams(-1, -1);
        // The grid fills the overlay except for the top 104dp.
        gridLp.topMargin = AppStyle.dpToPx(activity, 104f);
        overlayView.addView(grid, gridLp);
        final RowViewsCallback firstRowCallback = new RowViewsCallback(firstRow, (byte) 1);
        final ScrollViewCallback scrollCallback = new ScrollViewCallback(scrollL, scroll, (byte) 0);
        // The page receives the tile list, the all-apps chip id, a callback holding the first
        // row's tiles and one holding the scroll listener holder and scroll view; the remaining
        // arguments are null, zero or a fixed constant.
        return new GridPage(chipViews, allAppsChipViewId, 0, null, null, firstRowCallback, null, null, null, null, null, scrollCallback, null, null, null, null, 63452);
    }

    /**
     * Detaches the listener stored in the holder, if there is one. The holder is cleared first, so
     * a second call does nothing. Removal is attempted only while the view tree observer is alive,
     * because a dead observer cannot be changed; the holder is cleared either way.
     */
    public static final void removeScrollListener(final Holder holder, final ScrollView scroll) {
        final ViewTreeObserver.OnScrollChangedListener listener = (ViewTreeObserver.OnScrollChangedListener) holder.value;
        if (listener != null) {
            holder.value = null;
            if (scroll.getViewTreeObserver().isAlive()) {
                scroll.getViewTreeObserver().removeOnScrollChangedListener(listener);
            }
        }
    }

    /**
     * Appends segment to panel only if its width fits the remaining budget. used counts each added
     * width plus one gap, but the fit check ignores the gap. With max 100, width 30 and gap 10,
     * the first add makes used 40 and the second 80; the third is rejected because 80 + 30 > 100.
     */
    public static final void addSegment(final MutableInt used, final int max,
                                        final LinearLayout panel, final int height, final int gap,
                                        final LinearLayout segment, final int wdp) {
        final int w = wdp;
        if (used.value + w > max) return;
        final LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(w, height);
        // The first segment has no start margin; each later one is separated from the previous by
        // gap.
        if (used.value > 0) lp.setMarginStart(gap);
        panel.addView(segment, lp);
        used.value = used.value + w + gap;
    }
}
