/*
 * Builds and recycles one preview tile for a row: the constructor stacks a title, image, bottom
 * gradient, optional action label, progress track and corner badge in a rounded FrameLayout whose
 * look depends on the row's wide flag. bind fills the tile from a media item and the row's
 * per-index size arrays, and clears image state only when the key or image list changes.
 * loadNextImage then asks the row's repository for one image, handing the callback the current
 * generation, key and position. cancelPending and reset bump that generation, drop pending work
 * and put the image back in its unloaded state.
 */
package app.core;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

public final class PreviewCard {
    /**
     * Item last passed to bind; reset sets it back to null.
     */
    public ReeloItem entry;
    /**
     * Runnable queued on root; it is always removed from root's queue before being replaced or
     * cleared.
     */
    public ShowCheckTask autoAdvance;
    /**
     * Restored to 2500 on every fresh bind and on every cancel.
     */
    public long autoAdvanceDelay;
    public final View badge;
    public final ReeloView config;
    /**
     * Either 0 or a fraction in [0.05, 1] computed in bind.
     */
    public float progress;
    /**
     * Handle from requestBitmap; while its listener is non-null, loadNextImage starts no second
     * request.
     */
    public ListenerRequestHolder loadTask;
    public final ImageView imageView;
    /**
     * Image URL list of the bound item, EmptyList.INSTANCE when unbound; bind compares it by
     * equals to decide whether the image must be dropped.
     */
    public List items;
    /**
     * An empty key means unbound, and loadNextImage loads nothing for it.
     */
    public String itemKey;
    public int position;
    /**
     * Raised on each content change and each cancel; each load callback receives the value current
     * when it was created.
     */
    public int generation;
    /**
     * Cached size, starting at the 16:9 size and updated from the row's size arrays in bind.
     */
    public int cardWidth;
    public int cardHeight;
    public final FrameLayout root;
    public final FrameLayout progressTrack;
    public final View progressBar;
    public final Drawable background;
    public final GradientDrawable borderDrawable;
    public final GradientDrawable foregroundBorder;
    public final View gradientView;
    public final TextView titleView;
    public final TextView actionView;
    /**
     * Index into items, clamped to the list's range at load time.
     */
    public int pageIndex;
    /**
     * While true, loadNextImage requests nothing; cancelPending clears the image only when it is
     * set.
     */
    public boolean imageLoaded;

    public PreviewCard(ReeloView config) {
        this.config = config;
        // Position -1 and an empty key mark the card as unbound.
        this.position = -1;
        this.itemKey = "";
        boolean wide = config.wide;
        float corner;
        // Wide cards scale their corner radius with uiScale; other cards use a fixed 16.
        if (wide) {
            corner = config.uiScale * 13.0f;
        } else {
            corner = 16.0f;
        }
        Drawable cardBackground;
        if (wide) {
            float density = config.getResources().getDisplayMetrics().density * config.uiScale;
            // Ring sizes are multiples of density times uiScale, e.g. density 2 and uiScale 1 give
            // 1, 4.5, 1.5 and 19.
            cardBackground = new RingDrawable(0.5f * density, 2.25f * density, 0.75f * density, 9.5f * density, AppStyle.colorScheme.ringColor, 2046820352);
        } else {
            Context context = config.getContext();
            cardBackground = Prefs.createRoundRect(context, 0, corner, AppStyle.colorScheme.ringColor, 3.0f);
        }
        this.background = cardBackground;
        Context context = config.getContext();
        this.borderDrawable = Prefs.createRoundRect(context, 0, corner, 1308622847, 1.5f);
        Context foregroundContext = config.getContext();
        this.foregroundBorder = Prefs.createRoundRect(foregroundContext, 0, corner, 520093695, 1.0f);
        this.items = EmptyList.INSTANCE;
        this.autoAdvanceDelay = 2500L;
        // Initial size for a 16:9 card.
        Pair2 size = config.cardSizeForRatio(1.7777778f);
        int initialWidth = ((Number) size.first).intValue();
        int initialHeight = ((Number) size.second).intValue();
        this.cardWidth = initialWidth;
        this.cardHeight = initialHeight;
        FrameLayout root = new FrameLayout(config.getContext());
        root.setBackground(Prefs.createRoundRect(root.getContext(), 587202559, corner, 0, 0.0f));
        // Clipping to the outline keeps the image and overlays inside the rounded background.
        root.setClipToOutline(true);
        root.setForeground(this.foregroundBorder);
        root.setCameraDistance(config.cameraDistance);
        // Value 2 is IMPORTANT_FOR_ACCESSIBILITY_NO, so the root itself is skipped by
        // accessibility services.
        root.setImportantForAccessibility(2);
        this.root = root;
        TextView titleTextView = AppStyle.createTextViewDefaults(config.getContext(), "", config.wide ? config.uiScale * 13.0f : 15.0f, config.wide ? -1 : config.palette.textColor, 600, false, config.fontName, 32);
        // 8388691 is START|BOTTOM for wide cards and 17 is CENTER for the rest.
        titleTextView.setGravity(config.wide ? 8388691 : 17);
        titleTextView.setPadding(config.dpInt(12), 0, config.dpInt(12), config.wide ? config.dp(config.uiScale * 15.0f) : 0);
        titleTextView.setMaxLines(config.wide ? 1 : 3);
        TextUtils.TruncateAt ellipsize = TextUtils.TruncateAt.END;
        titleTextView.setEllipsize(ellipsize);
        this.titleView = titleTextView;
        TextView actionTextView = null;
        if (config.wide) {
            actionTextView = AppStyle.createTextView(config.getContext(), "", config.uiScale * 13.0f, -1, 600, true, config.fontName);
            // INVISIBLE rather than GONE, so the label keeps its layout space; bind shows the
            // title only while this label is not VISIBLE.
            actionTextView.setVisibility(4);
            actionTextView.setGravity(16);
            Drawable playIcon = IconHelper.loadUiIcon(-1, actionTextView.getContext(), "play");
            int playSize = config.dp(config.uiScale * 18.0f);
            if (playIcon != null) {
                playIcon.setBounds(0, 0, playSize, playSize);
            }
            actionTextView.setCompoundDrawablesRelative(playIcon, null, null, null);
            actionTextView.setCompoundDrawablePadding(config.dp(config.uiScale * 2.0f));
            actionTextView.setPadding(config.dp(config.uiScale * 9.0f), 0, config.dp(config.uiScale * 6.0f), config.dp(config.uiScale * 15.0f));
            // The dp results are already pixels, hence unit 0 (COMPLEX_UNIT_PX) with a step of 1
            // between the two sizes.
            actionTextView.setAutoSizeTextTypeUniformWithConfiguration(config.dp(config.uiScale * 10.0f), config.dp(config.uiScale * 13.0f * config.autoSizeScale), 1, 0);
            actionTextView.setEllipsize(ellipsize);
        }
        this.actionView = actionTextView;
        ImageView imageView = new ImageView(config.getContext());
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        imageView.setImportantForAccessibility(2);
        this.imageView = imageView;
        View gradientTextView = new View(config.getContext());
        int[] gradientColors = {0, -939128563};
        gradientTextView.setBackground(new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, gradientColors));
        // Hidden until bind finds progress or a wide card.
        gradientTextView.setVisibility(8);
        this.gradientView = gradientTextView;
        View progressBarView = new View(config.getContext());
        progressBarView.setBackground(Prefs.createRoundRect(progressBarView.getContext(), config.accentColor, 2.0f, 0, 0.0f));
        this.progressBar = progressBarView;
        FrameLayout progressTrackLayout = new FrameLayout(config.getContext());
        progressTrackLayout.setBackground(Prefs.createRoundRect(progressTrackLayout.getContext(), 1308622847, 2.0f, 0, 0.0f));
        progressTrackLayout.setClipToOutline(true);
        progressTrackLayout.setVisibility(8);
        // Width starts at 0; bind sets it from the progress fraction.
        progressTrackLayout.addView(this.progressBar, new FrameLayout.LayoutParams(0, -1));
        this.progressTrack = progressTrackLayout;
        View badgeView = new View(config.getContext());
        badgeView.setBackground(Prefs.createRoundRect(badgeView.getContext(), config.accentColor, 4.5f, -1727657715, 1.0f));
        badgeView.setVisibility(8);
        this.badge = badgeView;
        // In wide mode the title is stacked above the image and gradient.
        if (!config.wide) {
            // Added before the image, so in the narrow layout the title is drawn beneath it.
            this.root.addView(this.titleView, new FrameLayout.LayoutParams(-1, -1));
        }
        this.root.addView(this.imageView, new FrameLayout.LayoutParams(-1, -1));
        int gradientHeight;
        if (config.wide) {
            // Wide gradients cover 74% of the row's base height, narrow ones a fixed 32dp.
            gradientHeight = MathUtils.roundToInt(config.baseHeight * 0.74f);
        } else {
            gradientHeight = config.dpInt(32);
        }
        this.root.addView(this.gradientView, new FrameLayout.LayoutParams(-1, gradientHeight, 80));
        if (config.wide) {
            // Added after the gradient, so in the wide layout the title is drawn above the image
            // and gradient.
            this.root.addView(this.titleView, new FrameLayout.LayoutParams(-1, -1));
        }
        if (this.actionView != null) {
            int actionHeight = config.dp(config.uiScale * 36.0f);
            this.root.addView(this.actionView, new FrameLayout.LayoutParams(-1, actionHeight, 80));
        }
        // Track is 3.5dp tall at the bottom, inset 10dp on each side; bind uses those 20dp when
        // sizing the bar.
        FrameLayout.LayoutParams progressLayoutParams = new FrameLayout.LayoutParams(-1, config.dp(3.5f), 80);
        progressLayoutParams.leftMargin = config.dpInt(10);
        progressLayoutParams.rightMargin = config.dpInt(10);
        progressLayoutParams.bottomMargin = config.wide ? config.dp(config.uiScale * 6.0f) : config.dpInt(10);
        this.root.addView(this.progressTrack, progressLayoutParams);
        // 9dp dot at TOP|END (8388661) with 10dp margins.
        FrameLayout.LayoutParams badgeLayoutParams = new FrameLayout.LayoutParams(config.dpInt(9), config.dpInt(9), 8388661);
        badgeLayoutParams.topMargin = config.dpInt(10);
        badgeLayoutParams.rightMargin = config.dpInt(10);
        this.root.addView(this.badge, badgeLayoutParams);
    }

    public final void bind(int index, ReeloItem item, String channelKey) {
        long durationValue = item.duration;
        long offsetValue = item.position;
        String title = item.title;
        boolean wide = config.wide;
        // Wide cards walk the image list in reverse order.
        List imageUrls = wide ? item.getArtworkUrls() : item.getThumbnailUrls();
        // The loaded image is kept when the same key and image list are bound again.
        boolean sameItem = this.itemKey.equals(channelKey) && this.items.equals(imageUrls);
        this.position = index;
        this.itemKey = channelKey;
        this.entry = item;
        if (!sameItem) {
            // A new generation, plus the cancelled timer and request below, keeps the previous
            // item's image work from continuing.
            this.generation = this.generation + 1;
            if (this.autoAdvance != null) {
                this.root.removeCallbacks(this.autoAdvance);
            }
            this.autoAdvance = null;
            if (this.loadTask != null) {
                this.loadTask.clear();
            }
            this.loadTask = null;
            this.imageView.animate().cancel();
            this.imageView.setAlpha(1.0f);
            this.imageView.setScaleX(1.0f);
            this.imageView.setScaleY(1.0f);
            this.imageView.setImageDrawable(null);
            // The title stays hidden only while the action label is VISIBLE.
            if (this.actionView == null || this.actionView.getVisibility() != 0) {
                this.titleView.setVisibility(0);
            }
            this.imageLoaded = false;
            this.pageIndex = 0;
            this.autoAdvanceDelay = 2500L;
            this.items = imageUrls;
        }
        // Skipping setText when the text already matches avoids a needless relayout.
        if (!StringUtils2.contentEquals(this.titleView.getText(), title)) {
            this.titleView.setText(title);
        }
        if (this.actionView != null) {
            // The label shows the first string only when the offset is strictly between 0 and the
            // duration, and the second one otherwise.
            this.actionView.setText(offsetValue > 0L && offsetValue < durationValue
                    ? "\u041f\u0440\u043e\u0434\u043e\u043b\u0436\u0438\u0442\u044c"
                    : "\u0421\u043c\u043e\u0442\u0440\u0435\u0442\u044c");
        }
        // The badge is VISIBLE (0) only for an unopened item in a new-release section, and GONE
        // (8) otherwise.
        badge.setVisibility(item.isNewSection() && !config.isOpened(item) ? 0 : 8);
        // index must be within the row's size arrays.
        int width = config.cardWidths[index];
        int height = config.cardHeights[index];
        if (width != this.cardWidth || height != this.cardHeight) {
            this.cardWidth = width;
            this.cardHeight = height;
            ViewGroup.LayoutParams rootParams = root.getLayoutParams();
            // When the root has no layout params yet, only the cached size changes.
            if (rootParams != null && (rootParams.width != width || rootParams.height != height)) {
                rootParams.width = width;
                rootParams.height = height;
                root.setLayoutParams(rootParams);
            }
        }
        float progress;
        if (durationValue > 0L && offsetValue > 0L) {
            // E.g. offset 300 of 600 gives 0.5, offset 10 of 600 is raised to 0.05, and an offset
            // past the duration is capped at 1.
            progress = MathUtils2.clamp((float) offsetValue / durationValue, 0.05f, 1.0f);
        } else {
            progress = 0.0f;
        }
        this.progress = progress;
        if (progress > 0.0f) {
            this.gradientView.setVisibility(0);
            this.progressTrack.setVisibility(0);
            // The 20dp matches the track's 10dp side margins; e.g. cardWidth 400, 20dp = 40px and
            // progress 0.5 give 180px, and the bar never drops below 4dp.
            int barWidth = MathUtils.roundToInt((this.cardWidth - config.dpInt(20)) * this.progress);
            int minWidth = config.dpInt(4);
            if (barWidth < minWidth) {
                barWidth = minWidth;
            }
            ViewGroup.LayoutParams progressParams = this.progressBar.getLayoutParams();
            if (progressParams != null && progressParams.width != barWidth) {
                progressParams.width = barWidth;
                this.progressBar.setLayoutParams(progressParams);
            }
            // Returning early keeps the gradient and track visible.
            return;
        }
        // With no progress, only wide cards keep the gradient.
        this.gradientView.setVisibility(wide ? 0 : 8);
        this.progressTrack.setVisibility(8);
    }

    public final void loadNextImage() {
        if (!imageLoaded) {
            // Loads only when no request is in flight, there is at least one URL and the card is
            // bound.
            if ((loadTask != null ? loadTask.listener : null) == null && !items.isEmpty() && itemKey.length() != 0) {
                if (autoAdvance != null) {
                    root.removeCallbacks(autoAdvance);
                }
                autoAdvance = null;
                List pageUrls = items;
                // pageIndex is clamped, e.g. 5 with three URLs picks index 2.
                String imageUrl = (String) pageUrls.get(MathUtils2.clampInt(pageIndex, 0, pageUrls.size() - 1));
                long requestStartedAt = SystemClock.uptimeMillis();
                // These are snapshots, since bind or cancelPending may change the fields before
                // the callback runs.
                int requestGeneration = generation;
                String requestKey = itemKey;
                int requestPosition = position;
                ReeloView rowView = config;
                Config repository = rowView.repository;
                ImageLoadCallback3 callback = new ImageLoadCallback3(requestGeneration, this, requestKey, requestPosition, rowView, requestStartedAt);
                loadTask = repository.requestBitmap(imageUrl, callback, false);
            }
        }
    }

    public final void reset() {
        // Cancelling first bumps the generation before the card is marked unbound.
        cancelPending();
        this.position = -1;
        this.itemKey = "";
        this.entry = null;
        this.items = EmptyList.INSTANCE;
        View root = this.root;
        // Checking first avoids a redundant visibility change.
        if (root.getVisibility() != 8) {
            root.setVisibility(8);
        }
    }

    public final void cancelPending() {
        // Any callback created before this holds an older generation value.
        generation++;
        if (autoAdvance != null) {
            root.removeCallbacks(autoAdvance);
        }
        autoAdvance = null;
        if (loadTask != null) {
            loadTask.clear();
        }
        loadTask = null;
        imageView.animate().cancel();
        pageIndex = 0;
        autoAdvanceDelay = 2500L;
        // The image view is touched only when an image was loaded; here the title is shown again
        // only on cards without an action label.
        if (imageLoaded) {
            imageView.setImageDrawable(null);
            imageView.setAlpha(1.0f);
            imageView.setScaleX(1.0f);
            imageView.setScaleY(1.0f);
            if (actionView == null) {
                titleView.setVisibility(0);
            }
            imageLoaded = false;
        }
    }
}
