// The Reelo page: rails of cards from the TV provider (one rail a section), a chip for each rail, the selected card's title, description and a backdrop of its art, in the look that «Вид Reelo» sets.
package app.core;

import android.animation.TimeInterpolator;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.LruCache;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Set;

import ru.brivotra.launcher.MainActivity;

public final class ReeloView extends FrameLayout implements ContentController, SavedStateSource {
    /** Key codes whose release ends a press on the card row: center, enter and numpad enter. */
    public static final Set<Integer> PASSIVE_IDS = CollectionUtils.setOf(23, 66, 160);

    public final MainActivity activity;
    public final LauncherActions actions;
    public final Config repository;
    public final ThemeColors colors;
    public final ThemeColors theme;
    public final ThemeColors palette;
    public final String fontName;
    public final float uiScale;
    public final float autoSizeScale;
    public final float cameraDistance;
    public final int accentColor;
    /** True on a TV layout: wide cards of fixed height, titles drawn over the art. */
    public final boolean isTv;
    public final boolean wide;
    /** Width of the rail in pixels: the page less the column's left padding. */
    public final int railWidth;
    /** Height of a card in pixels: «Обложек в ряду» (reeloSize) 16:9 covers with their gaps fill the rail. */
    public final float baseHeight;
    /** «Вид» (reeloLayout): showcase, carousel (the selected card in the middle of the rail) or strip (no title above it). */
    public final String layout;
    /** «Фон» (reeloBackground) is not dark: the selected card's art behind the page. */
    public final boolean artworkBackground;
    public final boolean showLabels;
    public final boolean showCovers;
    public final TimeInterpolator fadeInterpolator;

    public final ImageView backdropView;
    public final HorizontalScrollView chipScroller;
    public final LinearLayout railChipsLayout;
    public final LinearLayout tabBar;
    /** The page's tools, above the rail chips. */
    public final LinearLayout actionsRow;
    public final TextView labelView;
    public final TextView descriptionView;
    public final TextView hintView;
    public final FocusFrameLayout cardRow;

    /** Width/height aspect of each card's art by item key, learnt as images load. */
    public final HashMap<String, Float> bitmapCache = new HashMap<>();
    /** Prepared backdrop art and its colour, Pair2(bitmap, colour), by URL. */
    public final LruCache<String, Pair2> backdropCache = new LruCache<>(12);
    public final ArrayList<PreviewCard> cards = new ArrayList<>();
    /** The section each tab shows, tab by tab in the order of the chips. */
    public final LinkedHashMap<String, String> tabSources = new LinkedHashMap<>();
    public final Set<String> opened;

    public final SharedPreferences prefs;
    public ReeloState feed;
    /** Every item of the feed. */
    public List items = new ArrayList();
    /** The tab picked last, and the tab whose cards are bound. */
    public String currentTab;
    public String loadedTab;
    public List<ReeloItem> railItems = new ArrayList<>();
    public int[] cardWidths = new int[0];
    public int[] cardHeights = new int[0];
    /** Left edge of each card along the rail, in pixels. */
    public int[] cardOffsets = new int[0];
    public int selectedIndex;
    public ReeloItem selectedItem;
    /** Width of the selected card. */
    public int cardWidth;
    /** Scroll offset of the rail in pixels. */
    public float scrollPosition;
    public boolean layoutPending;
    public boolean keyHeld;
    public boolean hasItems;
    public boolean clipToBounds;
    public int childCountCache = -1;
    public int[] drawingOrder = new int[0];
    /** The URL of the backdrop art being shown or loaded; a result for any other URL is dropped. */
    public String pendingKey;
    /** The running bitmap request of the backdrop, cleared when another one starts. */
    public ListenerRequestHolder pendingRequest;
    public String filterText = "";

    /** Resets the row's press state; set by the card row. */
    public ValueProvider actionTask;
    public final ResultCallback2 clickListener;
    public final ResultCallback2 onTextChange;
    public final Runnable onBack;
    public final Runnable onSubmit;
    public final Runnable onClose;

    public ReeloView(MainActivity activity, LauncherActions actions) {
        super(activity);
        this.activity = activity;
        this.actions = actions;
        this.repository = activity.reeloConfig;
        this.prefs = Prefs.getPrefs(activity);
        this.colors = ThemeColors.current;
        this.theme = this.colors;
        this.palette = this.colors;
        this.fontName = Prefs.getString(activity, "font");
        this.uiScale = activity.getResources().getDisplayMetrics().widthPixels / (960.0f * activity.getResources().getDisplayMetrics().density);
        this.autoSizeScale = 1.0f;
        this.cameraDistance = 8000.0f * activity.getResources().getDisplayMetrics().density;
        this.accentColor = this.colors.accent;
        this.isTv = activity.getPackageManager().hasSystemFeature("android.software.leanback");
        this.wide = this.isTv;
        this.railWidth = activity.getResources().getDisplayMetrics().widthPixels - dpInt(48);
        String size = Prefs.getString(activity, "reeloSize");
        int perRow = "large".equals(size) ? 4 : "small".equals(size) ? 6 : 5;
        this.baseHeight = (railWidth - (perRow - 1) * dpInt(18)) / (float) perRow / 1.7777778f;
        this.layout = Prefs.getString(activity, "reeloLayout");
        this.artworkBackground = !"dark".equals(Prefs.getString(activity, "reeloBackground"));
        this.showLabels = true;
        this.showCovers = true;
        this.fadeInterpolator = Prefs.interpolator;
        this.opened = new HashSet<>(ReeloHistory.openedKeys(activity));
        this.clickListener = item -> {
            activity.launchTvApp((ReeloItem) item);
            markOpened((ReeloItem) item);
            return Unit.INSTANCE;
        };
        this.onTextChange = text -> {
            filterText = text == null ? "" : text.toString();
            showTab(currentTab);
            return Unit.INSTANCE;
        };
        this.onBack = this::focusSelected;
        this.onSubmit = () -> {
            if (selectedItem != null) {
                clickListener.invoke(selectedItem);
            }
        };
        this.onClose = () -> {
            onTextChange.invoke("");
            requestDefaultFocus();
        };
        setClipChildren(false);

        backdropView = new ImageView(activity);
        backdropView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        backdropView.setAlpha(0.45f);
        addView(backdropView, new LayoutParams(-1, -1));

        LinearLayout column = new LinearLayout(activity);
        column.setOrientation(LinearLayout.VERTICAL);
        column.setClipChildren(false);
        column.setPadding(dpInt(48), dpInt(24), 0, dpInt(24));
        addView(column, new LayoutParams(-1, -1));

        railChipsLayout = new LinearLayout(activity);
        railChipsLayout.setOrientation(LinearLayout.HORIZONTAL);
        chipScroller = new HorizontalScrollView(activity);
        chipScroller.setHorizontalScrollBarEnabled(false);
        tabBar = railChipsLayout;
        chipScroller.addView(railChipsLayout);
        // The tools above the rail chips (their hint: «↑ Инструменты»).
        actionsRow = new LinearLayout(activity);
        actionsRow.setPadding(0, 0, 0, dpInt(8));
        column.addView(actionsRow, new LinearLayout.LayoutParams(-2, -2));
        column.addView(chipScroller, new LinearLayout.LayoutParams(-1, -2));
        // Access to the TV listings while it is missing (MenuAction 3 tells, 0 asks), reload, the Reelo app, its look, the rails' settings.
        if (!(Boolean) new MenuAction(activity, (byte) 3).getValue()) {
            addAction("Доступ к каналам", new MenuAction(activity, (byte) 0));
        }
        addAction("Обновить", new MainActionRunnable(activity, (byte) 18));
        addAction("Открыть Reelo", new MainActionRunnable(activity, (byte) 19));
        addAction("Вид", new MainActionRunnable(activity, (byte) 20));
        addAction("Полки", new MenuAction(activity, (byte) 1));

        labelView = AppStyle.createTextView(activity, "", 22.0f, colors.textColor, 600, true, fontName);
        labelView.setPadding(0, dpInt(16), dpInt(48), dpInt(8));
        column.addView(labelView, new LinearLayout.LayoutParams(-1, -2));
        descriptionView = AppStyle.createTextView(activity, "", 15.0f, colors.secondaryColor, 500, true, fontName);
        descriptionView.setPadding(0, 0, dpInt(48), dpInt(8));
        descriptionView.setVisibility(Prefs.getBoolean(activity, "reeloDescription", true) && !"strip".equals(layout) ? VISIBLE : GONE);
        column.addView(descriptionView, new LinearLayout.LayoutParams(-1, -2));

        hintView = AppStyle.createTextView(activity, "", 12.0f, colors.secondaryColor, 500, true, fontName);
        hintView.setGravity(Gravity.START);
        hintView.setVisibility(Prefs.getBoolean(activity, "reeloHints", false) ? VISIBLE : GONE);
        cardRow = new FocusFrameLayout(this, activity);
        cardRow.setFocusable(true);
        cardRow.setClipChildren(false);
        cardRow.setOnClickListener(new ClickDispatcher(this, (byte) 2));
        cardRow.setOnLongClickListener(new LongClickListener2(this, (byte) 1));
        cardRow.setOnFocusChangeListener((v, focused) -> {
            clipToBounds = false;
            layoutCards(scrollPosition);
            hintView.setText(focused && hasItems ? "OK   Открыть      ↓   Действия      ↑   Подборки" : "");
        });
        column.addView(cardRow, new LinearLayout.LayoutParams(-1, Math.round(baseHeight * 1.2f)));

        column.addView(hintView, new LinearLayout.LayoutParams(-2, -2));

        if (activity.pendingTarget != null) {
            applyFeed(activity.pendingTarget);
        }
    }

    final void addAction(String label, ValueProvider action) {
        TextView chip = AppStyle.createTextView(activity, label, 15.0f, colors.textColor, 600, true, fontName);
        chip.setFocusable(true);
        chip.setPadding(dpInt(16), dpInt(6), dpInt(16), dpInt(6));
        chip.setOnFocusChangeListener((v, focused) -> styleRailChip(chip));
        chip.setOnClickListener(v -> action.getValue());
        styleRailChip(chip);
        actionsRow.addView(chip);
    }

    public final int dp(float value) {
        return Math.round(value * getResources().getDisplayMetrics().density);
    }

    public final int dpInt(int value) {
        return dp((float) value);
    }

    /** Card size in pixels for art of the given width/height aspect: fixed height, width from the aspect within 2:3 to 2:1. */
    public final Pair2 itemSize(float aspect) {
        float clamped = Math.max(0.66f, Math.min(2.0f, aspect));
        int height = Math.round(baseHeight);
        return new Pair2(Math.round(height * clamped), height);
    }

    public final Pair2 cardSizeForRatio(float aspect) {
        return itemSize(aspect);
    }

    public static String itemKey(ReeloItem item) {
        return item.intentUri.isEmpty() ? item.title : item.intentUri;
    }

    public final boolean isOpened(ReeloItem item) {
        return opened.contains(itemKey(item));
    }

    /** Shows a new feed from the provider: one tab a section, the tab shown before kept when it is still there. */
    public final void applyFeed(ReeloState state) {
        feed = state;
        items = state.items;
        tabSources.clear();
        for (Object o : items) {
            String section = sectionOf((ReeloItem) o);
            tabSources.put(section, section);
        }
        hasItems = !tabSources.isEmpty();
        if (currentTab == null || !tabSources.containsKey(currentTab)) {
            String start = ReeloTabs.startTab(prefs);
            currentTab = tabSources.containsKey(start) ? start : (tabSources.isEmpty() ? null : tabSources.keySet().iterator().next());
        }
        railChipsLayout.removeAllViews();
        for (String name : tabSources.keySet()) {
            TextView chip = AppStyle.createTextView(activity, ReeloTabs.tabTitle(name), 15.0f, colors.textColor, 600, true, fontName);
            chip.setTag(name);
            chip.setFocusable(true);
            chip.setPadding(dpInt(16), dpInt(6), dpInt(16), dpInt(6));
            chip.setSelected(name.equals(currentTab));
            chip.setOnFocusChangeListener(new FocusStyler2(chip, this, (byte) 4));
            chip.setOnClickListener(new ClickHandler(this, name, (byte) 9));
            styleRailChip(chip);
            railChipsLayout.addView(chip);
        }
        if (!state.loaded && !hasItems) {
            labelView.setText("Загрузка…");
        } else if (!hasItems) {
            labelView.setText(state.error ? "Не удалось загрузить Reelo" : "Здесь пока пусто");
        }
        // A strip shows no title above the rail, only the page's state.
        labelView.setVisibility("strip".equals(layout) && hasItems ? GONE : VISIBLE);
        showTab(currentTab);
        // Focus stays on the page after the reload (ViewUpdateTask 1), and goes from the tools, where
        // it lands while the page is empty, to the cards.
        post(new ViewUpdateTask(this, actionsRow.hasFocus(), (byte) 1));
    }

    static String sectionOf(ReeloItem item) {
        return item.section == null || item.section.isEmpty() ? "Reelo" : item.section;
    }

    final void showTab(String tab) {
        currentTab = tab;
        loadTab(tab == null ? null : tabSources.get(tab), items);
    }

    /** Binds the cards of the items of one section and selects the first card (the same one when the tab stays). */
    public final void loadTab(String source, List all) {
        boolean same = currentTab != null && currentTab.equals(loadedTab);
        loadedTab = currentTab;
        ArrayList<ReeloItem> items = new ArrayList<>();
        for (Object o : all) {
            ReeloItem item = (ReeloItem) o;
            if (source != null && source.equals(sectionOf(item))
                    && (filterText.isEmpty() || item.title.toLowerCase().contains(filterText.toLowerCase()))) {
                items.add(item);
            }
        }
        railItems = items;
        int count = items.size();
        cardWidths = new int[count];
        cardHeights = new int[count];
        for (int i = 0; i < count; i++) {
            ReeloItem item = items.get(i);
            Float aspect = bitmapCache.get(itemKey(item));
            Pair2 size = itemSize(aspect != null ? aspect : (item.aspect > 0 && !wide ? item.aspect / 100.0f : 1.7777778f));
            cardWidths[i] = ((Number) size.first).intValue();
            cardHeights[i] = ((Number) size.second).intValue();
        }
        while (cards.size() < count) {
            PreviewCard card = new PreviewCard(this);
            cards.add(card);
            cardRow.addView(card.root, new LayoutParams(card.cardWidth, card.cardHeight, Gravity.START | Gravity.CENTER_VERTICAL));
        }
        for (int i = 0; i < cards.size(); i++) {
            PreviewCard card = cards.get(i);
            if (i < count) {
                card.bind(i, items.get(i), itemKey(items.get(i)));
                card.root.setVisibility(View.VISIBLE);
            } else {
                card.reset();
            }
        }
        for (int i = 0; i < railChipsLayout.getChildCount(); i++) {
            TextView chip = (TextView) railChipsLayout.getChildAt(i);
            chip.setSelected(chip.getTag().equals(currentTab));
            styleRailChip(chip);
        }
        layoutRailSpacing();
        int index = same ? Math.min(selectedIndex, Math.max(0, count - 1)) : 0;
        selectedIndex = -1;
        select(index);
    }

    /** Places the cards one after another with a fixed gap, from the current size arrays. */
    public final void layoutRailSpacing() {
        int count = cardWidths.length;
        cardOffsets = new int[count];
        int x = 0;
        for (int i = 0; i < count; i++) {
            cardOffsets[i] = x;
            x += cardWidths[i] + dpInt(18);
        }
        layoutPending = true;
    }

    /** Positions the cards for the rail scrolled to the given offset, raises the selected one and loads the art of those in view. */
    public final void layoutCards(float scroll) {
        layoutPending = false;
        int count = Math.min(railItems.size(), cards.size());
        int width = getWidth() > 0 ? getWidth() : getResources().getDisplayMetrics().widthPixels;
        for (int i = 0; i < count; i++) {
            PreviewCard card = cards.get(i);
            float left = cardOffsets[i] - scroll;
            card.root.setTranslationX(left);
            boolean selected = i == selectedIndex;
            float scale = selected && cardRow.hasFocus() ? (keyHeld ? 0.97f : 1.08f) : 1.0f;
            card.root.setScaleX(scale);
            card.root.setScaleY(scale);
            card.root.setForeground(!selected ? card.foregroundBorder : cardRow.hasFocus() ? card.background : card.borderDrawable);
            if (left + cardWidths[i] > -width / 2 && left < width * 1.5f) {
                card.loadNextImage();
            }
        }
        // The selected card is drawn last so its raised frame lies over its neighbours.
        int children = cardRow.getChildCount();
        drawingOrder = new int[children];
        int at = 0;
        for (int i = 0; i < children; i++) {
            if (i != selectedIndex) {
                drawingOrder[at++] = i;
            }
        }
        if (selectedIndex >= 0 && selectedIndex < children) {
            drawingOrder[at] = selectedIndex;
        }
        childCountCache = children;
        cardRow.invalidate();
    }

    final void select(int index) {
        int count = railItems.size();
        if (count == 0) {
            selectedIndex = 0;
            selectedItem = null;
            cardWidth = 0;
            if (hasItems) {
                labelView.setText("");
                descriptionView.setText("");
            }
            cancelBackdropRequest();
            pendingKey = null;
            clearBackdrop();
            layoutCards(scrollPosition = 0);
            return;
        }
        index = Math.max(0, Math.min(count - 1, index));
        boolean changed = index != selectedIndex;
        selectedIndex = index;
        selectedItem = railItems.get(index);
        cardWidth = cardWidths[index];
        scrollPosition = "carousel".equals(layout) ? cardOffsets[index] + cardWidth / 2.0f - railWidth / 2.0f : Math.max(0, cardOffsets[index] - dpInt(24));
        labelView.setText(selectedItem.title);
        descriptionView.setText(selectedItem.description);
        if (changed && artworkBackground) {
            loadBackdrop(selectedItem);
        }
        layoutCards(scrollPosition);
    }

    public final void moveSelection(int delta) {
        select(selectedIndex + delta);
    }

    /** Shows the menu of the selected card. */
    public final void openCurrentItem() {
        ReeloItem item = selectedItem;
        if (item == null) {
            return;
        }
        List<Pair2> entries = new ArrayList<>();
        entries.add(new Pair2("Открыть", new ActivityTask(activity, item, (byte) 0)));
        entries.add(new Pair2("Найти в Reelo", new ActivityTask(activity, item, (byte) 1)));
        if (item.section != null && !item.section.isEmpty()) {
            entries.add(new Pair2("Скрыть полку", new ActivityTask(activity, item, (byte) 2)));
        }
        // Marked (ActivityTask 3), then «Отмечено как открытое» (BackgroundTask7 5).
        entries.add(new Pair2("Отметить как открытое", new BackgroundTask7((Function0) () -> new ActivityTask(activity, item, (byte) 3).getValue(), activity, (byte) 5)));
        if (isOpened(item)) {
            entries.add(new Pair2("Убрать из истории", new BackgroundTask7(this, item, (byte) 11)));
        }
        MainActivity.showActionMenu(activity, itemKey(item), entries, item.title, 0);
    }

    /** Moves focus up from the cards to the chip of the shown rail. */
    public final void focusSelected() {
        for (int i = 0; i < railChipsLayout.getChildCount(); i++) {
            View chip = railChipsLayout.getChildAt(i);
            if (chip.isSelected()) {
                chip.requestFocus();
                return;
            }
        }
    }

    public final void requestDefaultFocus() {
        if (hasItems && !railItems.isEmpty()) {
            cardRow.requestFocus();
        } else if (railChipsLayout.getChildCount() > 0) {
            focusSelected();
        } else {
            requestFocus();
        }
    }

    /** Colours a rail chip by its state: filled when focused, accent text when it is the shown rail. */
    public final void styleRailChip(TextView chip) {
        boolean focused = chip.hasFocus();
        chip.setBackground(focused ? Prefs.createRoundRect(getContext(), colors.focusColor, 18.0f, 0, 0.0f) : null);
        chip.setTextColor(focused ? colors.focusedText : chip.isSelected() ? colors.accentText : colors.normalText);
        if (focused && chip.isSelected()) {
            chip.post(new ActivationPostTask(chip, this, (byte) 23));
        }
    }

    public final void markOpened(ReeloItem item) {
        opened.add(itemKey(item));
        ReeloHistory.recordOpened(activity, item);
        showTab(currentTab);
    }

    public final void removeFromHistory(ReeloItem item) {
        opened.remove(itemKey(item));
        ReeloHistory.forget(activity, item);
        showTab(currentTab);
    }

    final void loadBackdrop(ReeloItem item) {
        List urls = item.getArtworkUrls();
        if (urls.isEmpty() || repository == null) {
            cancelBackdropRequest();
            pendingKey = null;
            showFallback();
            return;
        }
        loadFirst(urls);
    }

    /**
     * Shows the art at the first of these URLs behind the page: at once from backdropCache, else
     * after a short pause (BackgroundTask3 kind 21 asks for it only if the URL is still wanted);
     * ActionLambda kind 4 then tries the next URL when one fails.
     */
    public final void loadFirst(List urls) {
        cancelBackdropRequest();
        String url = (String) urls.get(0);
        pendingKey = url;
        Pair2 cached = backdropCache.get(url);
        if (cached != null) {
            showBackdrop((Bitmap) cached.first, ((Number) cached.second).intValue());
            return;
        }
        postDelayed(new BackgroundTask3(this, url, urls, (byte) 21), 120L);
    }

    final void cancelBackdropRequest() {
        if (pendingRequest != null) {
            pendingRequest.clear();
            pendingRequest = null;
        }
    }

    /** None of the card's art could be loaded: the page shows no backdrop. */
    public final void showFallback() {
        pendingRequest = null;
        clearBackdrop();
    }

    /** The colour that tints the backdrop: the art's dominant colour, else the average of its pixels. */
    public static int dominantColor(Bitmap bitmap) {
        int rgb = IconHelper.getDominantColor("", bitmap);
        if (rgb != 0) {
            return rgb;
        }
        Bitmap pixel = Bitmap.createScaledBitmap(bitmap, 1, 1, true);
        int average = pixel.getPixel(0, 0) | Color.BLACK;
        if (pixel != bitmap) {
            pixel.recycle();
        }
        return average;
    }

    /** Shows the art of the selected card behind the page, with a glow of its colour from below. */
    public final void showBackdrop(Bitmap bitmap, int color) {
        pendingRequest = null;
        setBackground(new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP,
                new int[]{ColorUtils.withAlpha(color, 0x66), ColorUtils.withAlpha(color, 0)}));
        backdropView.setImageBitmap(bitmap);
        if (AppStyle.isMotionEnabled(getContext())) {
            backdropView.setAlpha(0.0f);
            backdropView.animate().alpha(0.45f).setDuration(300L).setInterpolator(fadeInterpolator).start();
        }
    }

    public final void clearBackdrop() {
        backdropView.animate().cancel();
        backdropView.setImageDrawable(null);
        setBackground(null);
    }

    @Override // app.core.ContentController
    public final Object captureState() {
        return saveState();
    }

    /** The shown rail, the selected card and the filter text. */
    @Override // app.core.SavedStateSource
    public final Object saveState() {
        return new Pair2(currentTab, new Pair2(selectedIndex, filterText));
    }

    public final void restoreState(Object state) {
        if (!(state instanceof Pair2)) {
            return;
        }
        Pair2 saved = (Pair2) state;
        Pair2 rest = (Pair2) saved.second;
        filterText = (String) rest.second;
        String tab = (String) saved.first;
        if (tab != null && tabSources.containsKey(tab)) {
            showTab(tab);
        }
        select(((Number) rest.first).intValue());
    }

    /** Drops the cards' images and pending loads; the page is built again before it is shown. */
    public final void releaseResources() {
        if (actionTask != null) {
            actionTask.getValue();
        }
        for (PreviewCard card : cards) {
            card.reset();
        }
        cancelBackdropRequest();
        pendingKey = null;
        clearBackdrop();
        bitmapCache.clear();
        backdropCache.evictAll();
    }
}
