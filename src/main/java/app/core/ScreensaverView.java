/*
 * Runs a full-screen screensaver that stacks a video surface and photo slides, a fading backdrop,
 * shade, dim and weather-effect layers, an info column (clock, date and weather, music card, news)
 * and a photo caption. startScreensaver begins a run and loads wallpaper items off the main
 * thread. Each advance() then picks one of three paths: OLED mode with no imagery, aerial video
 * through pickNextPhoto, playNextUrl and startAerialPlayer, or a photo batch through
 * loadNextBatch. Every timer is posted on one main-looper handler. sessionId and generation are
 * bumped on teardown and checked or passed along, so work queued for an earlier clip or run can
 * tell it is out of date.
 */
package app.core;

import android.animation.ValueAnimator;
import android.content.ContextWrapper;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewPropertyAnimator;
import android.view.animation.PathInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.Locale;
import java.util.Objects;
import java.util.concurrent.ThreadPoolExecutor;

public final class ScreensaverView extends FrameLayout {
    public static final int DEFAULT_MODE = 0;
    public final SharedPreferences prefs;
    public final Handler handler;
    public final ThreadPoolExecutor executor;
    public final WallpaperLoader dataStore;
    public final WeatherLoader weatherProvider;
    public final FrameLayout root;
    public final ImageView backdropView;
    public final PathInterpolator interpolator;
    public final View shadeView;
    public final View dimView;
    public final WeatherView weatherView;
    public final LinearLayout infoColumn;
    public final LinearLayout dateRow;
    public final ImageView weatherIcon;
    public final LinearLayout musicRow;
    public final SurfaceView videoSurface;
    public final TextView clockView;
    public final TextView dateView;
    public final TextView temperatureView;
    public final TextView newsView;
    public final TextView photoTitleView;
    /**
     * Set by fadeInPhoto once a video session has been accepted, and cleared by releasePlayer and
     * stopPlayer. While it or hasSlide is set, updateBackground removes the root's solid fill.
     */
    public boolean running;
    public boolean playerEnabled;
    public boolean isDestroying;
    public boolean started;
    public boolean hasSlide;
    /**
     * Incremented by releasePlayer, stopPlayer and playNextUrl. fadeInPhoto, scheduleNextSlide and
     * startAerialPlayer do nothing when handed a session that no longer matches this value, so
     * callbacks for a replaced clip are dropped.
     */
    public int sessionId;
    /**
     * Incremented once per advance(). It sets the photo/video alternation in mixed mode, the
     * layout rotation in loadNextBatch and the burn-in position in applyBurnInOffset.
     */
    public int advanceCount;
    /**
     * Current info-column position index, from 0 to 5. States 1, 2 and 5 place the column and the
     * music card on the end side.
     */
    public int burnInState;
    /**
     * Incremented by startScreensaver and stopScreensaver, and captured into WallpaperTask and
     * ThumbnailTask2 when they are queued.
     */
    public int generation;
    /**
     * Counts how often the primary video list ran out of URLs. The list is eligible only while
     * this is below 2, and fadeInPhoto resets it to 0 once a clip actually plays.
     */
    public int primaryCount;
    public int secondaryCount;
    /**
     * Once set by pickNextPhoto or playNextUrl, video selection stays on secondaryItems. Nothing
     * in this class sets it back to false.
     */
    public boolean usingSecondaryList;
    public List primaryItems;
    public List secondaryItems;
    public List items;
    /**
     * Iterators over shuffled copies of the video lists. pickNextPhoto reshuffles a list when its
     * iterator runs dry.
     */
    public Iterator primaryIterator;
    public Iterator secondaryIterator;
    /**
     * Ordered HTTPS candidate URLs for the current video. playNextUrl consumes them one by one as
     * fallbacks.
     */
    public Iterator urlIterator;
    public String currentUrl;
    public MediaItem currentItem;
    public View currentSlide;
    public ArrayList slideViews;
    /**
     * Start index into items for the next photo batch. It wraps modulo items.size().
     */
    public int rotationOffset;
    public AerialSupport options;
    public String currentTitle;
    public String clockFormatCache;
    public SimpleDateFormat clockFormat;
    public Locale formatLocale;
    public final Date now;
    public long lastMinute;
    public SimpleDateFormat dateFormat;
    public Locale dateLocale;
    public String dateText;
    /**
     * Weather code whose icon is currently loaded. Integer.MIN_VALUE means no icon is loaded, so
     * the next real code always reloads one.
     */
    public int weatherCode;
    /**
     * These three hold the code, effects flag and 30-minute slot last pushed to weatherView.
     * updateInfo skips setWeather while all three are unchanged.
     */
    public Integer lastWeatherCode;
    public long lastWeatherSlot;
    public Boolean lastWeatherFx;
    public int currentIndex;
    public WallpaperTask loadTask;
    public FadeImageTask startTask;
    public FadeImageTask playTask;
    public ValueAnimator animator;
    public List layeredViews;
    public Player player;
    public AerialPlayerListener playerListener;
    /**
     * Starts at -1, so the first applyDimOverlay call always applies a level, even level 0.
     */
    public int dimLevel;
    public String musicKey;
    public PlayerSession musicInfo;
    public long lastMusicUpdate;
    public final ClockTicker tickTask;
    public final FadeTask idleTask;
    public final FadeTask advanceTask;
    /**
     * Last text pushed to each view. It lets the once-per-tick refresh skip setText when nothing
     * changed.
     */
    public String lastClockText;
    public String lastDateLine;
    public String lastTemperatureText;
    public String lastNewsText;
    public String lastPhotoTitle;

    public ScreensaverView(ContextWrapper wrapper) {
        super(wrapper);
        // Preferences named "home", opened in private mode 0. Here they are read only for
        // aerialQuality.
        this.prefs = wrapper.getSharedPreferences("home", 0);
        this.handler = new Handler(Looper.getMainLooper());
        this.executor = ShoreExecutors.backgroundExecutor;
        this.dataStore = new WallpaperLoader(wrapper);
        this.weatherProvider = new WeatherLoader(wrapper);
        FrameLayout rootLayout = new FrameLayout(wrapper);
        rootLayout.setBackgroundColor(-16777216);
        this.root = rootLayout;
        ImageView backdrop = new ImageView(wrapper);
        backdrop.setScaleType(ImageView.ScaleType.CENTER_CROP);
        backdrop.setBackgroundColor(-16777216);
        // Kept hidden until startScreensaver shows a cached wallpaper or the aerial placeholder.
        backdrop.setVisibility(8);
        this.backdropView = backdrop;
        this.interpolator = new PathInterpolator(0.25F, 0.1F, 0.25F, 1.0F);
        View shade = new View(wrapper);
        // Gradient that sits behind the text overlay. startScreensaver hides it in OLED mode.
        shade.setBackground(new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,
                new int[]{0, 0, Integer.MIN_VALUE}));
        this.shadeView = shade;
        this.dimView = new View(wrapper);
        WeatherView weather = new WeatherView(wrapper);
        weather.setVisibility(8);
        this.weatherView = weather;
        FrameLayout infoFrame = new FrameLayout(wrapper);
        LinearLayout column = new LinearLayout(wrapper);
        column.setOrientation(1);
        column.setClipChildren(false);
        this.infoColumn = column;
        LinearLayout row = new LinearLayout(wrapper);
        row.setOrientation(0);
        row.setGravity(16);
        this.dateRow = row;
        ImageView icon = new ImageView(wrapper);
        icon.setScaleType(ImageView.ScaleType.FIT_CENTER);
        icon.setVisibility(8);
        this.weatherIcon = icon;
        LinearLayout music = new LinearLayout(wrapper);
        music.setOrientation(0);
        music.setGravity(16);
        music.setVisibility(8);
        this.musicRow = music;
        SurfaceView surface = new SurfaceView(wrapper);
        surface.setFocusable(false);
        surface.setImportantForAccessibility(2);
        surface.getHolder().setFormat(-1);
        surface.setVisibility(8);
        this.videoSurface = surface;
        // One shared empty list and one shared empty iterator. They are replaced later, never
        // mutated.
        List empty = EmptyList.INSTANCE;
        this.layeredViews = empty;
        this.slideViews = new ArrayList<>();
        this.items = empty;
        this.primaryItems = empty;
        this.secondaryItems = empty;
        Iterator emptyIterator = EmptyIterator.INSTANCE;
        this.primaryIterator = emptyIterator;
        this.secondaryIterator = emptyIterator;
        this.urlIterator = emptyIterator;
        this.options = new AerialSupport(false, false);
        this.currentTitle = "";
        this.clockFormatCache = "";
        this.now = new Date();
        // The sentinel never equals a real minute index, so the first updateInfo always formats
        // the date.
        this.lastMinute = Long.MIN_VALUE;
        this.dateText = "";
        this.weatherCode = Integer.MIN_VALUE;
        this.lastWeatherCode = Integer.MIN_VALUE;
        this.lastWeatherSlot = Long.MIN_VALUE;
        this.dimLevel = -1;
        this.musicKey = "";
        this.musicInfo = new PlayerSession(false);
        this.tickTask = new ClockTicker(this, wrapper);
        this.idleTask = new FadeTask(this, (byte) 1);
        this.advanceTask = new FadeTask(this, (byte) 2);
        // The video surface is child 0 of root, so slides added later draw above it. removeSlides
        // skips it and leaves it in place.
        this.root.addView(this.videoSurface, 0, new FrameLayout.LayoutParams(-1, -1, 17));
        this.videoSurface.getHolder().addCallback(new SurfaceCallback(this, (byte) 0));
        // Children added later draw on top. The order is root, backdrop, shade, dim, weather
        // effects, info frame, then photo title. The backdrop therefore covers video and slides
        // while it fades.
        addView(this.root, new FrameLayout.LayoutParams(-1, -1));
        addView(this.backdropView, new FrameLayout.LayoutParams(-1, -1));
        addView(this.shadeView, new FrameLayout.LayoutParams(-1, -1));
        // Applied before dimView is attached. OLED mode passes true, which forces level 0.
        applyDimOverlay(Prefs.getString(wrapper, "svSource").equals("oled"));
        addView(this.dimView, new FrameLayout.LayoutParams(-1, -1));
        addView(this.weatherView, new FrameLayout.LayoutParams(-1, -1));
        String font = Prefs.getString(wrapper, "font");
        TextView clock = AppStyle.createTextView(wrapper, "", 84.0F, -1, 300, true, font);
        clock.setLetterSpacing(-0.03F);
        applyShadow(this, clock);
        this.clockView = clock;
        TextView date = AppStyle.createTextView(wrapper, "", 18.0F, -1, 500, true, font);
        applyShadow(this, date);
        this.dateView = date;
        TextView temperature = AppStyle.createTextView(wrapper, "", 18.0F, -1, 500, true, font);
        applyShadow(this, temperature);
        this.temperatureView = temperature;
        this.dateRow.setAlpha(0.88F);
        this.dateRow.addView(this.dateView, new LinearLayout.LayoutParams(-2, -2));
        // Fixed 20dp square for the weather icon, with a 6dp gap before the temperature.
        ViewGroup.MarginLayoutParams iconParams = new LinearLayout.LayoutParams(dp(20.0F), dp(20.0F));
        iconParams.setMarginEnd(dp(6.0F));
        this.dateRow.addView(this.weatherIcon, iconParams);
        this.dateRow.addView(this.temperatureView, new LinearLayout.LayoutParams(-2, -2));
        TextView news = AppStyle.createTextViewDefaults(wrapper, "", 14.0F, Prefs.withAlpha(0.84F, -1), 500, false, font, 32);
        news.setMaxLines(2);
        news.setEllipsize(TextUtils.TruncateAt.END);
        news.setVisibility(8);
        applyShadow(this, news);
        this.newsView = news;
        this.infoColumn.addView(this.clockView, new LinearLayout.LayoutParams(-2, -2));
        LinearLayout.LayoutParams dateParams = new LinearLayout.LayoutParams(-2, -2);
        dateParams.topMargin = dp(2.0F);
        this.infoColumn.addView(this.dateRow, dateParams);
        LinearLayout.LayoutParams musicParams = new LinearLayout.LayoutParams(-2, -2);
        musicParams.topMargin = dp(18.0F);
        this.infoColumn.addView(this.musicRow, musicParams);
        // A fixed 450dp width makes the headline wrap to at most two lines and then ellipsize.
        LinearLayout.LayoutParams newsParams = new LinearLayout.LayoutParams(dp(450.0F), -2);
        newsParams.topMargin = dp(6.0F);
        this.infoColumn.addView(this.newsView, newsParams);
        infoFrame.setPadding(dp(60.0F), dp(48.0F), dp(60.0F), dp(52.0F));
        infoFrame.addView(this.infoColumn, new FrameLayout.LayoutParams(-2, -2, 8388691));
        addView(infoFrame, new FrameLayout.LayoutParams(-1, -1));
        TextView photoTitle = AppStyle.createTextView(wrapper, "", 12.0F, -1056964609, 500, true, font);
        applyShadow(this, photoTitle);
        this.photoTitleView = photoTitle;
        FrameLayout.LayoutParams titleParams = new FrameLayout.LayoutParams(-2, -2, 8388693);
        titleParams.rightMargin = dp(40.0F);
        titleParams.bottomMargin = dp(28.0F);
        addView(this.photoTitleView, titleParams);
    }

    /**
     * Shadow with a 4dp blur and a 1.5dp downward offset, shared by the clock, date, temperature,
     * news and caption texts.
     */
    public static final void applyShadow(ScreensaverView screensaver, TextView view) {
        view.setShadowLayer(screensaver.dp(4.0F), 0.0F, screensaver.dp(1.5F), -1442840576);
    }

    /**
     * Wraps one bitmap in a clipping frame with a center-cropped ImageView and appends that
     * ImageView to imageViews, so the caller keeps a handle on every image placed. parent supplies
     * only the context and is not modified.
     */
    public static final FrameLayout createPhotoFrame(LinearLayout parent, ArrayList imageViews, Bitmap bitmap) {
        FrameLayout frame = new FrameLayout(parent.getContext());
        frame.setClipChildren(true);
        ImageView imageView = new ImageView(frame.getContext());
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        imageView.setImageBitmap(bitmap);
        frame.addView(imageView, new FrameLayout.LayoutParams(-1, -1));
        imageViews.add(imageView);
        return frame;
    }

    /**
     * Builds the same clipping frame with a center-cropped image as createPhotoFrame and records
     * the ImageView in imageViews in the same way.
     */
    public static final FrameLayout createPhotoTile(LinearLayout parent, ArrayList imageViews, Bitmap bitmap) {
        FrameLayout frame = new FrameLayout(parent.getContext());
        frame.setClipChildren(true);
        ImageView imageView = new ImageView(frame.getContext());
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        imageView.setImageBitmap(bitmap);
        frame.addView(imageView, new FrameLayout.LayoutParams(-1, -1));
        imageViews.add(imageView);
        return frame;
    }

    /**
     * The root gets a solid fill only when neither a slide nor a running video is showing, and
     * loses it otherwise. Both branches check the current background first, so repeated calls do
     * no redundant work.
     */
    public final void updateBackground() {
        View rootView = this.root;
        if (!this.hasSlide && !this.running) {
            if (rootView.getBackground() == null) {
                rootView.setBackgroundColor(-16777216);
                return;
            }
        } else if (rootView.getBackground() != null) {
            rootView.setBackground(null);
        }
    }

    /**
     * The idle timer is cancelled first so that only this call decides when it next fires. Each
     * path ends by incrementing advanceCount.
     */
    public final void advance() {
        Handler handler = this.handler;
        FadeTask idleTask = this.idleTask;
        handler.removeCallbacks(idleTask);
        String source = Prefs.getString(getContext(), "svSource");
        boolean oled = source.equals("oled");
        int useAerial = 0;
        // OLED mode drops every visual source: pending loads, the current slide, the player and
        // the backdrop. Only the moving info column remains, and the idle timer is re-armed for
        // 45s.
        if (oled) {
            applyBurnInOffset();
            handler.removeCallbacks(this.advanceTask);
            WallpaperTask task = this.loadTask;
            if (task != null) {
                handler.removeCallbacks(task);
            }
            this.loadTask = null;
            this.currentUrl = null;
            View slide = this.currentSlide;
            if (slide != null) {
                slide.animate().cancel();
                this.root.removeView(slide);
            }
            clearAnimations();
            this.currentSlide = null;
            this.hasSlide = false;
            this.slideViews.clear();
            resetPlayer();
            ImageView backdrop = this.backdropView;
            backdrop.animate().cancel();
            backdrop.setImageDrawable(null);
            backdrop.setVisibility(8);
            this.shadeView.setVisibility(8);
            applyDimOverlay(true);
            updateBackground();
            this.currentTitle = "";
            updatePhotoTitle();
            handler.postDelayed(idleTask, 45000L);
            this.advanceCount++;
            return;
        }
        // A list can supply video while it is non-empty and its failure count is below 2. Once
        // usingSecondaryList is set, only the secondary list is considered.
        int videosAvailable;
        if (this.usingSecondaryList
                ? !this.secondaryItems.isEmpty() && this.secondaryCount < 2
                : !this.primaryItems.isEmpty() && this.primaryCount < 2 || !this.secondaryItems.isEmpty() && this.secondaryCount < 2) {
            videosAvailable = 1;
        } else {
            videosAvailable = 0;
        }
        // Aerial mode uses video whenever any is available. Mixed mode alternates: advanceCount 0
        // gives photos, 1 gives video, 2 gives photos. Any other source always loads photos.
        if (source.equals("aerial")) {
            useAerial = videosAvailable;
        } else if (source.equals("mixed") && videosAvailable != 0 && this.advanceCount % 2 == 1) {
            useAerial = 1;
        }
        // Runs before advanceCount is incremented, so the position is based on the count of the
        // advance now in progress.
        applyBurnInOffset();
        if (useAerial != 0) {
            pickNextPhoto();
        } else {
            loadNextBatch();
        }
        this.advanceCount++;
    }

    /**
     * Cancels the shared animator and returns every view in layeredViews to layer type 0.
     * Afterwards the list is reset to the empty instance so the views are not processed again.
     */
    public final void clearAnimations() {
        ValueAnimator animator = this.animator;
        if (animator != null) {
            animator.cancel();
        }
        this.animator = null;
        if (!this.layeredViews.isEmpty()) {
            for (View view : (List<View>) this.layeredViews) {
                if (view.getLayerType() != 0) {
                    view.setLayerType(0, null);
                }
            }
            this.layeredViews = EmptyList.INSTANCE;
        }
    }

    /**
     * Drops both pending FadeImageTasks, the backdrop fade-out and the end-of-clip fade, and nulls
     * the fields so later cancels do nothing.
     */
    public final void cancelPendingTasks() {
        FadeImageTask task = this.startTask;
        Handler handler = this.handler;
        if (task != null) {
            handler.removeCallbacks(task);
        }
        this.startTask = null;
        FadeImageTask task2 = this.playTask;
        if (task2 != null) {
            handler.removeCallbacks(task2);
        }
        this.playTask = null;
    }

    /**
     * Walks root's children from the last index down, so removeViewAt does not shift children
     * still to be visited. The video surface is kept.
     */
    public final void removeSlides() {
        this.currentSlide = null;
        this.hasSlide = false;
        this.slideViews.clear();
        ViewGroup rootView = this.root;
        for (int index = rootView.getChildCount() - 1; -1 < index; index--) {
            View child = rootView.getChildAt(index);
            if (child != this.videoSurface) {
                child.animate().cancel();
                rootView.removeViewAt(index);
            }
        }
        clearAnimations();
        updateBackground();
    }

    public final int dp(float value) {
        return AppStyle.dpToPx(getContext(), value);
    }

    /**
     * Accepts only the first call for the live session while started and not being destroyed. A
     * second call, a stale session or a stopped view is ignored.
     */
    public final void fadeInPhoto(int session) {
        View backdrop = this.backdropView;
        FadeTask idleTask = this.idleTask;
        Handler handler = this.handler;
        if (!this.running && session == this.sessionId && this.started && !this.isDestroying) {
            // The active list just produced a playing clip, so its failure count starts again from
            // 0.
            if (this.usingSecondaryList) {
                this.secondaryCount = 0;
            } else {
                this.primaryCount = 0;
            }
            this.running = true;
            updateBackground();
            // Cancels the start timeout that playNextUrl posted, because the clip has started.
            handler.removeCallbacks(this.advanceTask);
            WallpaperTask task = this.loadTask;
            if (task != null) {
                handler.removeCallbacks(task);
            }
            String title = null;
            this.loadTask = null;
            MediaItem item = this.currentItem;
            if (item != null) {
                title = item.title;
            }
            this.currentTitle = title == null ? "" : title;
            updatePhotoTitle();
            // Secondary clips loop (repeat mode 1) and have no natural end, so the next fade is
            // fixed at 44.1s and the idle timer at 45s. Primary clips schedule their fade from the
            // remaining playback time.
            if (this.usingSecondaryList) {
                scheduleNextSlide(session, 44100L);
                handler.removeCallbacks(idleTask);
                handler.postDelayed(idleTask, 45000L);
            } else {
                scheduleNextSlide(session, -1L);
            }
            backdrop.animate().cancel();
            // A visible backdrop is faded out 140ms later by startTask. With motion disabled it is
            // hidden at once instead.
            if (backdrop.getVisibility() == 0) {
                if (!AppStyle.isMotionEnabled(getContext())) {
                    hideBackdrop();
                    return;
                }
                FadeImageTask fade = new FadeImageTask(this, session, (byte) 0);
                FadeImageTask previous = this.startTask;
                if (previous != null) {
                    handler.removeCallbacks(previous);
                }
                this.startTask = fade;
                handler.postDelayed(fade, 140L);
            }
        }
    }

    /**
     * Rebuilds the music row only when the show flag, alignment, title, artist or album changes.
     * For example "true|false|Song|Artist|Album" is compared with the stored key. Artwork is not
     * part of the key, so a new bitmap with the same text does not rebuild the row.
     */
    public final void updateMusicCard(boolean alignEnd, PlayerSession session) {
        LinearLayout musicRow = this.musicRow;
        this.musicInfo = session;
        boolean show;
        // The card shows only when both musicPlaying and svMusic are on (each defaults to true)
        // and the session reports that it is playing.
        if (Prefs.getBoolean(getContext(), "musicPlaying", true)) {
            if (Prefs.getBoolean(getContext(), "svMusic", true) && session.playing) {
                show = true;
            } else {
                show = false;
            }
        } else {
            show = false;
        }
        String title = session.title;
        Bitmap artwork = session.artwork;
        String album = session.album;
        String artist = session.artist;
        String key = show + "|" + alignEnd + "|" + title + "|" + artist + "|" + album;
        if (!key.equals(this.musicKey)) {
            this.musicKey = key;
            musicRow.removeAllViews();
            musicRow.setVisibility(show ? 0 : 8);
            if (show) {
                String font = Prefs.getString(getContext(), "font");
                FrameLayout artFrame = new FrameLayout(getContext());
                artFrame.setBackground(Prefs.roundedBackground(artFrame.getContext(), 872415231, 10.0F, 0, 0.0F));
                artFrame.setClipToOutline(true);
                ImageView artView = new ImageView(getContext());
                // Real artwork is center-cropped. Without artwork the "music" icon is drawn
                // centered.
                artView.setScaleType(artwork != null ? ImageView.ScaleType.CENTER_CROP : ImageView.ScaleType.CENTER);
                if (artwork != null) {
                    artView.setImageBitmap(artwork);
                } else {
                    artView.setImageDrawable(IconHelper.loadUiIcon(-1, artView.getContext(), "music"));
                }
                artFrame.addView(artView, new FrameLayout.LayoutParams(-1, -1));
                LinearLayout textColumn = new LinearLayout(getContext());
                textColumn.setOrientation(1);
                textColumn.setGravity(alignEnd ? 8388613 : 8388611);
                LinearLayout titleRow = new LinearLayout(getContext());
                titleRow.setOrientation(0);
                titleRow.setGravity(16);
                BarsLoadingView bars = new BarsLoadingView(Objects.requireNonNull(getContext()));
                bars.setBarColor(-1);
                ViewGroup.MarginLayoutParams barsParams = new LinearLayout.LayoutParams(dp(18.0F), dp(14.0F));
                barsParams.setMarginEnd(dp(8.0F));
                titleRow.addView(bars, barsParams);
                TextView titleView = AppStyle.createTextView(getContext(), session.title, 22.0F, -1, 600, true, font);
                titleView.setMaxWidth(dp(420.0F));
                titleView.setEllipsize(TextUtils.TruncateAt.END);
                titleView.setShadowLayer(dp(4.0F), 0.0F, dp(1.0F), -16777216);
                titleRow.addView(titleView);
                textColumn.addView(titleRow, new LinearLayout.LayoutParams(-2, -2));
                // Blank artist or album entries are dropped before joining with an em dash. If
                // both are blank the subtitle is empty and no subtitle view is added.
                Iterable parts = CollectionUtils2.listOf(new String[]{artist, album});
                ArrayList nonBlank = new ArrayList<>();
                for (Object part : parts) {
                    if (!StringUtils.isBlank((String) part)) {
                        nonBlank.add(part);
                    }
                }
                String subtitle = CollectionUtils.joinToString(nonBlank, " \u2014 ", null, 62);
                if (subtitle.length() > 0) {
                    TextView subtitleView = AppStyle.createTextView(getContext(), subtitle, 15.0F, Prefs.withAlpha(0.82F, -1), 500, true, font);
                    subtitleView.setMaxWidth(dp(420.0F));
                    subtitleView.setEllipsize(TextUtils.TruncateAt.END);
                    subtitleView.setShadowLayer(dp(3.0F), 0.0F, dp(1.0F), -16777216);
                    LinearLayout.LayoutParams subtitleParams = new LinearLayout.LayoutParams(-2, -2);
                    subtitleParams.topMargin = dp(2.0F);
                    textColumn.addView(subtitleView, subtitleParams);
                }
                // The 14dp gap goes on whichever side of the 84dp artwork faces the text column.
                ViewGroup.MarginLayoutParams artParams = new LinearLayout.LayoutParams(dp(84.0F), dp(84.0F));
                int gap = dp(14.0F);
                if (alignEnd) {
                    artParams.setMarginStart(gap);
                } else {
                    artParams.setMarginEnd(gap);
                }
                // The artwork sits on the side facing the screen edge.
                if (!alignEnd) {
                    musicRow.addView(artFrame, artParams);
                }
                musicRow.addView(textColumn, new LinearLayout.LayoutParams(-2, -2));
                if (alignEnd) {
                    musicRow.addView(artFrame, artParams);
                }
            }
        }
    }

    /**
     * Bumping sessionId first turns every queued callback for the old clip into a no-op. The
     * player and listener fields are nulled before teardown, so nothing reaches the old instance
     * afterwards. Each teardown step has its own try block, so a failure in one does not skip
     * release().
     */
    public final void releasePlayer() {
        this.sessionId++;
        this.running = false;
        SurfaceHolder holder = null;
        this.currentUrl = null;
        FadeTask advanceTask = this.advanceTask;
        Handler handler = this.handler;
        handler.removeCallbacks(advanceTask);
        cancelPendingTasks();
        WallpaperTask task = this.loadTask;
        if (task != null) {
            handler.removeCallbacks(task);
        }
        this.loadTask = null;
        Player player = this.player;
        this.player = null;
        AerialPlayerListener listener = this.playerListener;
        this.playerListener = null;
        if (player != null) {
            if (listener != null) {
                try {
                    player.removeListener(listener);
                } catch (Throwable e) {}
            }
            try {
                SurfaceView surface = this.videoSurface;
                player.stop();
                if (surface != null) {
                    holder = surface.getHolder();
                }
                player.stop();
                // The surface is detached only while the player still holds this view's holder.
                if (holder != null && holder == player.videoHolder) {
                    player.clearSurface();
                }
            } catch (Throwable e) {}
            try {
                player.release();
            } catch (Throwable e) {}
        }
    }

    /**
     * Full teardown: releases the player, hides the video surface if it is showing, and lets
     * updateBackground restore the black fill now that running is false.
     */
    public final void resetPlayer() {
        releasePlayer();
        SurfaceView surface = this.videoSurface;
        if (surface.getVisibility() != 8) {
            surface.setVisibility(8);
        }
        updateBackground();
    }

    /**
     * Alpha is reset to 1, so the next time the backdrop is shown it starts opaque unless the
     * caller sets another alpha.
     */
    public final void hideBackdrop() {
        ImageView backdrop = this.backdropView;
        backdrop.animate().cancel();
        backdrop.setVisibility(8);
        backdrop.setAlpha(1.0F);
        backdrop.setImageDrawable(null);
    }

    /**
     * Any earlier end-of-clip fade is always cancelled, even when no new one is scheduled. A
     * negative delay means "derive it from the player". With duration 20000ms and position 5000ms
     * the delay is 20000 - 5000 - 900 = 14100ms.
     */
    public final void scheduleNextSlide(int session, long delay) {
        Handler handler = this.handler;
        FadeImageTask previous = this.playTask;
        if (previous != null) {
            handler.removeCallbacks(previous);
        }
        this.playTask = null;
        if (AppStyle.isMotionEnabled(getContext()) && session == this.sessionId && this.started && !this.isDestroying) {
            long zero = 0L;
            if (delay < 0L) {
                Player player = this.player;
                if (player == null) {
                    return;
                }
                long duration = player.getDuration();
                // No fade is scheduled when the duration is still the unset marker or the clip is
                // shorter than 3.5s.
                if (duration == -9223372036854775807L || duration < 3500L) {
                    return;
                }
                long position = player.getCurrentPosition();
                // Fade shortly before the clip ends.
                delay = duration - (position >= 0L ? position : zero) - 900L;
            }
            // Delays under 1.5s are skipped, so no fade starts almost immediately.
            if (delay >= 1500L) {
                FadeImageTask task = new FadeImageTask(session, this);
                this.playTask = task;
                handler.postDelayed(task, delay);
            }
        }
    }

    /**
     * Cancels the advance and load timers. A running video is only paused, so its frame stays on
     * screen underneath the slides. If no video is running, the player is torn down.
     */
    public final void loadNextBatch() {
        FadeTask advanceTask = this.advanceTask;
        Handler handler = this.handler;
        handler.removeCallbacks(advanceTask);
        WallpaperTask task = this.loadTask;
        if (task != null) {
            handler.removeCallbacks(task);
        }
        this.loadTask = null;
        this.currentUrl = null;
        boolean wasRunning = this.running;
        int index = 0;
        if (wasRunning) {
            try {
                Player player = this.player;
                if (player != null) {
                    player.setPlaying(false);
                }
            } catch (Throwable e) {}
        } else {
            resetPlayer();
        }
        boolean empty = this.items.isEmpty();
        FadeTask idleTask = this.idleTask;
        // With no photo items, the backdrop is cleared and the idle timer is retried after 15s.
        if (empty) {
            hideBackdrop();
            handler.removeCallbacks(idleTask);
            handler.postDelayed(idleTask, 15000L);
            return;
        }
        String source = Prefs.getString(getContext(), "svSource");
        // Uses svTime parsed as a base-10 integer, and 30 seconds when the value is not numeric.
        Integer parsedTime = SafeParser.parseIntRadix(10, Prefs.getString(getContext(), "svTime"));
        int seconds;
        if (parsedTime != null) {
            seconds = parsedTime;
        } else {
            seconds = 30;
        }
        boolean current = source.equals("current");
        boolean lowEnd = true;
        boolean singleSlide;
        // Only one slide is shown for the "current" source, for svTime of 0 or below, or for a
        // single item. If that slide is already on screen, the batch is skipped and only the 45s
        // idle timer is re-armed.
        if (!current && seconds > 0 && this.items.size() > 1) {
            singleSlide = false;
        } else {
            singleSlide = true;
        }
        if (singleSlide && this.currentSlide != null) {
            handler.postDelayed(idleTask, 45000L);
            return;
        }
        String layoutPref;
        if (source.equals("current")) {
            layoutPref = "single";
        } else {
            layoutPref = Prefs.getString(getContext(), "svLayout");
        }
        boolean mosaic = layoutPref.equals("mosaic");
        int count = 2;
        String layout;
        // Mosaic shows three photos on even advances when at least 3 items exist, otherwise two
        // when at least 2 exist. Mix cycles on advanceCount % 4: phase 1 is trio, phase 3 is pair,
        // and other phases are full. For example, 5 items at advanceCount 5 give phase 1 and a
        // trio.
        if (mosaic) {
            if (this.items.size() >= 3 && this.advanceCount % 2 == 0) {
                layout = "trio";
            } else if (this.items.size() < 2) {
                layout = "full";
            } else {
                layout = "pair";
            }
        } else if (!layoutPref.equals("mix")) {
            layout = "full";
        } else {
            int phase = this.advanceCount % 4;
            if (phase == 1) {
                if (this.items.size() >= 3) {
                    layout = "trio";
                } else {
                    layout = "full";
                }
            } else if (phase != 3 || this.items.size() < 2) {
                layout = "full";
            } else {
                layout = "pair";
            }
        }
        if (layout.equals("trio")) {
            count = 3;
        } else if (!layout.equals("pair")) {
            count = 1;
        }
        // Takes count consecutive items from rotationOffset and wraps. With 5 items, offset 4 and
        // count 3, the batch is indices 4, 0, 1, and the next offset becomes (4 + 3) % 5 = 2.
        IntRange range = MathUtils2.until(0, count);
        ArrayList batch = new ArrayList<>(CollectionUtils.sizeOrDefault(range));
        Iterator iterator = range.iterator();
        while (true) {
            IntIterator rangeIterator = (IntIterator) iterator;
            if (!rangeIterator.hasNext) {
                break;
            }
            int offset = rangeIterator.nextInt();
            List items = this.items;
            batch.add((PhotoItem) items.get((this.rotationOffset + offset) % items.size()));
        }
        this.rotationOffset = (this.rotationOffset + count) % this.items.size();
        int generation = this.generation;
        // svTime of 0 or below uses 45s. Other values are clamped to 10–120, so 5 becomes 10 and
        // 300 becomes 120.
        int interval = seconds <= 0 ? 45 : MathUtils2.coerceIn(seconds, 10, 120);
        // Full 1920x1080 loading is used only on the "full" perf tier that is not also the potato
        // tier. Otherwise 1280x720 is used.
        if (Equality.areEqual(LauncherModelProvider.getPerfTier(getContext()), "full")) {
            if (!LauncherModelProvider.isPotatoTier(getContext())) {
                lowEnd = false;
            }
        }
        int width = lowEnd ? 1280 : 1920;
        int height = lowEnd ? 720 : 1080;
        ThreadPoolExecutor target;
        // The load goes to ioExecutor if any item has an online id, or has none but a media entry
        // with an empty asset path. Otherwise it stays on the view's background executor.
        pick: {
            if (!batch.isEmpty()) {
                int size = batch.size();
                while (index < size) {
                    Object entry = batch.get(index);
                    index++;
                    PhotoItem item = (PhotoItem) entry;
                    if (item.onlineId.length() <= 0) {
                        MediaItem media = item.entry;
                        if (media == null || media.assetPath.length() != 0) {
                            continue;
                        }
                    }
                    target = ShoreExecutors.ioExecutor;
                    break pick;
                }
            }
            target = this.executor;
        }
        // The task carries the generation captured above, together with the layout, size and
        // interval chosen for this batch.
        target.execute(new ThumbnailTask2(batch, this, layout, lowEnd, count, width, height, generation, interval, singleSlide));
    }

    @Override
    public final void onDetachedFromWindow() {
        // Releases any hardware layers and the running animator before the view leaves the window.
        clearAnimations();
        super.onDetachedFromWindow();
    }

    /**
     * Ignored if already started or being destroyed. The new generation is captured before any
     * background work is queued.
     */
    public final void startScreensaver() {
        if (!this.started && !this.isDestroying) {
            this.started = true;
            int generation = ++this.generation;
            String source = Prefs.getString(getContext(), "svSource");
            boolean oled = source.equals("oled");
            this.infoColumn.setAlpha(infoAlpha());
            this.shadeView.setVisibility(oled ? 8 : 0);
            applyDimOverlay(oled);
            Bitmap bitmap = null;
            // Clearing the last effects flag makes updateInfo always push weather state on this
            // first pass.
            this.lastWeatherFx = null;
            updateInfo();
            this.handler.postDelayed(this.tickTask, 1000L);
            this.weatherProvider.requestWeather(false, new SwitchFunction(this, (byte) 4));
            // OLED mode resets rotation and the advance count, then advances immediately without a
            // backdrop or wallpaper load.
            if (oled) {
                this.rotationOffset = 0;
                this.advanceCount = 0;
                advance();
                return;
            }
            ImageView backdrop = this.backdropView;
            backdrop.animate().cancel();
            // Aerial mode shows an opaque black backdrop until a clip fades in. Other sources
            // reuse the cached wallpaper bitmap only if it has not been recycled.
            if (source.equals("aerial")) {
                backdrop.setImageDrawable(null);
                backdrop.setBackgroundColor(-16777216);
                backdrop.setAlpha(1.0F);
                backdrop.setVisibility(0);
            } else {
                Bitmap cached = GlassManager.cachedWallpaper;
                if (cached != null && !cached.isRecycled()) {
                    bitmap = cached;
                }
                if (bitmap != null) {
                    backdrop.setImageBitmap(bitmap);
                    backdrop.setAlpha(1.0F);
                    backdrop.setVisibility(0);
                }
            }
            if (source.equals("aerial") || source.equals("mixed")) {
                AerialCatalog.prefetch(getContext());
            }
            // The wallpaper items for this source are loaded off the main thread, tagged with this
            // generation.
            this.executor.execute(new WallpaperTask(this, source, generation, (byte) 4));
        }
    }

    /**
     * Picks the next MediaItem, builds its fallback URL list and then starts it through a
     * ScheduleTask. If content is already on screen, the backdrop first fades to opaque black to
     * cover the switch.
     */
    public final void pickNextPhoto() {
        ImageView backdrop = this.backdropView;
        cancelPendingTasks();
        this.handler.removeCallbacks(this.idleTask);
        int secondary;
        // The primary list is used only while not on the secondary list, non-empty, and under 2
        // failures. Otherwise selection moves to the secondary list for good.
        if (!this.usingSecondaryList && !this.primaryItems.isEmpty() && this.primaryCount < 2) {
            secondary = 0;
        } else {
            secondary = 1;
        }
        MediaItem video;
        if (secondary != 0) {
            this.usingSecondaryList = true;
            if (!this.secondaryIterator.hasNext()) {
                List list = this.secondaryItems;
                List shuffled = CollectionUtils.toMutableList(list);
                Collections.shuffle(shuffled);
                ArrayList order = new ArrayList<>(shuffled);
                // Avoid repeating the video that just played.
                if (order.size() > 1 && Equality.areEqual(CollectionUtils.first(order), this.currentItem)) {
                    Collections.swap(order, 0, 1);
                }
                this.secondaryIterator = order.iterator();
            }
            // A secondary list that is still empty after a reshuffle means there is no video at
            // all, so photos are loaded instead.
            if (!this.secondaryIterator.hasNext()) {
                loadNextBatch();
                return;
            }
            video = (MediaItem) this.secondaryIterator.next();
        } else {
            if (!this.primaryIterator.hasNext()) {
                List list = this.primaryItems;
                List shuffled = CollectionUtils.toMutableList(list);
                Collections.shuffle(shuffled);
                ArrayList order = new ArrayList<>(shuffled);
                // Keeps the just-played video off the front of the new order when there is more
                // than one video.
                if (order.size() > 1 && Equality.areEqual(CollectionUtils.first(order), this.currentItem)) {
                    Collections.swap(order, 0, 1);
                }
                this.primaryIterator = order.iterator();
            }
            video = (MediaItem) this.primaryIterator.next();
        }
        this.currentItem = video;
        String quality = this.prefs.getString("aerialQuality", "auto");
        boolean reduced = LauncherModelProvider.isReducedTier(getContext());
        Iterator urls;
        if (secondary == 0) {
            ArrayList builder = new ArrayList();
            // Candidates are added in preference order and the default URL always comes last. For
            // example "uhd-dv" yields [uhdDv, uhd, default]. With "auto", uhd is added only when
            // the device is not reduced tier and options.fourK is set.
            if (Equality.areEqual(quality, "hd-dv")) {
                builder.add(video.hdDvUrl);
            }
            if (Equality.areEqual(quality, "uhd-dv")) {
                builder.add(video.uhdDvUrl);
            }
            if (ListUtils.contains(CollectionUtils2.listOf(new String[]{"uhd", "uhd-dv"}), quality)
                    || Equality.areEqual(quality, "auto") && !reduced && this.options.fourK) {
                builder.add(video.uhdUrl);
            }
            builder.add(video.url);
            List built = java.util.Collections.unmodifiableList(builder);
            ArrayList secure = new ArrayList<>();
            ListIterator listIterator = built.listIterator(0);
            while (true) {
                ListIterator entries = listIterator;
                if (!entries.hasNext()) {
                    break;
                }
                Object candidate = entries.next();
                if (StringPrefixes.startsWith((String) candidate, "https://", false)) {
                    secure.add(candidate);
                }
            }
            urls = CollectionUtils.toList(CollectionUtils.toMutableSet(secure)).iterator();
        } else {
            // Secondary videos offer only their default URL, and none at all if it is null.
            Iterable candidates = video.url == null ? EmptyList.INSTANCE : MathUtils2.listOfOne(video.url);
            ArrayList secure = new ArrayList<>();
            for (Object candidate : candidates) {
                if (StringPrefixes.startsWith((String) candidate, "https://", false)) {
                    secure.add(candidate);
                }
            }
            urls = secure.iterator();
        }
        this.urlIterator = urls;
        ScheduleTask task = new ScheduleTask(this, video, (byte) 1);
        // Fades to black only when motion is enabled, something is currently showing and the
        // backdrop is not already nearly opaque (alpha 0.96 or above). The fade starts from the
        // current alpha.
        if (AppStyle.isMotionEnabled(getContext()) && (this.running || this.currentSlide != null)
                && (backdrop.getVisibility() != 0 || backdrop.getAlpha() < 0.96F)) {
            float alpha;
            if (backdrop.getVisibility() == 0) {
                alpha = backdrop.getAlpha();
            } else {
                alpha = 0.0F;
            }
            backdrop.animate().cancel();
            backdrop.setImageDrawable(null);
            backdrop.setBackgroundColor(-16777216);
            backdrop.setAlpha(alpha);
            backdrop.setVisibility(0);
            // Fade time is (1 - alpha) * 650ms, clamped to 180–650ms. Alpha 0 gives 650ms. Alpha
            // 0.8 gives 130ms, raised to 180ms.
            long duration = MathUtils2.clamp((long) ((1.0F - alpha) * 650.0F), 180L, 650L);
            backdrop.animate().alpha(1.0F).setDuration(duration).setInterpolator(this.interpolator)
                    .withEndAction(new SessionCloseTask(task, (byte) 27)).start();
            return;
        }
        task.begin();
    }

    /**
     * Does nothing for a stale session, when playback is disabled, when being destroyed, or when
     * not started. The player is created lazily on first use and reused for later clips.
     */
    public final void startAerialPlayer(int session, String url) {
        if (session == this.sessionId && this.playerEnabled && !this.isDestroying && this.started) {
            this.currentUrl = null;
            Player player = this.player;
            if (player == null) {
                Object created;
                try {
                    created = ActivationManager.createImageLoader(getContext(), BackgroundType.SCREENSAVER, false, false, false, null);
                } catch (Throwable e) {
                    created = new Failure(e);
                }
                Throwable error = Result2.exceptionOrNull(created);
                if (error != null) {
                    Log.w("ReTVSaver", "ExoPlayer init failed", error);
                }
                // If creation failed, player stays null, the error has been logged, and the
                // advance task runs at once to move past video.
                player = (Player) (created instanceof Failure ? null : created);
                if (player != null) {
                    AerialPlayerListener listener = new AerialPlayerListener(this, player);
                    this.player = player;
                    this.playerListener = listener;
                    player.listeners.add(listener);
                    player.setRepeatMode(0);
                    player.setVideoSurfaceView(this.videoSurface);
                }
            }
            FadeTask advanceTask = this.advanceTask;
            Handler handler = this.handler;
            if (player == null) {
                handler.removeCallbacks(advanceTask);
                handler.post(advanceTask);
                return;
            }
            Object outcome;
            try {
                // Secondary clips loop, primary clips play once, so their end can trigger the next
                // step.
                player.setRepeatMode(this.usingSecondaryList ? 1 : 0);
                // A reused player was detached from its surface by stopPlayer, so attach it again.
                player.setVideoSurfaceView(this.videoSurface);
                Timestamp clipBuilder = new Timestamp();
                List streamKeys = Collections.EMPTY_LIST;
                LiveConfigurationBuilder liveBuilder = new LiveConfigurationBuilder();
                // A null url yields a media item with no local configuration entry.
                Uri uri = url != null ? Uri.parse(url) : null;
                MediaEntry2 entry = uri != null
                        ? new MediaEntry2(uri, null, null, streamKeys, ImmutableArrayList.EMPTY, -9223372036854775807L)
                        : null;
                player.setMediaItem(new PlaybackConfig("", new ClippingProperties(clipBuilder), entry,
                        new LiveConfiguration(liveBuilder), TrackMetadata.EMPTY, EmptyValue.INSTANCE));
                player.setPlaying(true);
                player.prepare();
                outcome = Unit.INSTANCE;
            } catch (Throwable e) {
                outcome = new Failure(e);
            }
            Throwable error = Result2.exceptionOrNull(outcome);
            // A failed prepare is logged and, like a failed creation, posts an immediate advance.
            if (error != null) {
                Log.w("ReTVSaver", "Aerial ExoPlayer prepare failed", error);
                handler.removeCallbacks(advanceTask);
                handler.post(advanceTask);
            }
        }
    }

    /**
     * removeCallbacksAndMessages(null) drops everything on the handler, including the clock tick,
     * idle and advance timers. The generation bump marks any in-flight background load as
     * belonging to the old run.
     */
    public final void stopScreensaver() {
        this.started = false;
        this.generation++;
        this.handler.removeCallbacksAndMessages(null);
        this.infoColumn.animate().cancel();
        this.backdropView.animate().cancel();
        View slide = this.currentSlide;
        if (slide != null) {
            ViewPropertyAnimator animator = slide.animate();
            if (animator != null) {
                animator.cancel();
            }
        }
        clearAnimations();
        this.lastWeatherFx = null;
        this.weatherView.stopAnimation();
        resetPlayer();
    }

    /**
     * Like releasePlayer, but the player instance is kept: it is stopped and detached from its
     * surface, so the next clip can reuse it.
     */
    public final void stopPlayer() {
        this.sessionId++;
        this.running = false;
        this.currentUrl = null;
        Handler handler = this.handler;
        handler.removeCallbacks(this.advanceTask);
        cancelPendingTasks();
        WallpaperTask task = this.loadTask;
        if (task != null) {
            handler.removeCallbacks(task);
        }
        this.loadTask = null;
        try {
            Player player = this.player;
            if (player != null) {
                player.stop();
                player.setVideoSurface(null);
                long position = player.playbackInfo.startPositionUs;
                new SortedItemList(ImmutableArrayList.EMPTY);
            }
        } catch (Throwable e) {}
    }

    /**
     * The info column is 0.62 opaque in OLED mode, 0.78 with oledProtect, and fully opaque
     * otherwise.
     */
    public final float infoAlpha() {
        if (Prefs.getString(getContext(), "svSource").equals("oled")) {
            return 0.62F;
        }
        if (Prefs.getBoolean(getContext(), "oledProtect", false)) {
            return 0.78F;
        }
        return 1.0F;
    }

    /**
     * The advanceTask step. While a clip is being tried (the video surface is up and no photo
     * slide covers it) it moves on to the next candidate URL; after a photo batch it advances.
     */
    public final void advanceSlide(boolean release) {
        if (this.currentSlide == null && this.currentItem != null && this.videoSurface.getVisibility() == 0) {
            playNextUrl(release);
        } else {
            advance();
        }
    }

    /**
     * Moves to the next candidate URL of the current video. When none are left it falls back to
     * the other list, then to photos, then to an idle retry.
     */
    public final void playNextUrl(boolean release) {
        if (release) {
            releasePlayer();
        } else {
            stopPlayer();
        }
        removeSlides();
        boolean hasNext = this.urlIterator.hasNext();
        Handler handler = this.handler;
        // Running out of URLs counts as one failure for the active list. After a primary failure
        // the secondary list is tried at once if it is eligible.
        if (!hasNext) {
            if (!this.usingSecondaryList) {
                this.primaryCount++;
                if (!this.secondaryItems.isEmpty() && this.secondaryCount < 2) {
                    this.usingSecondaryList = true;
                    releasePlayer();
                    pickNextPhoto();
                    return;
                }
            } else {
                this.secondaryCount++;
            }
            // When the photo items are empty too, both failure counts reset to 0 and the idle
            // timer retries after 15s, so video gets another chance.
            resetPlayer();
            if (!this.items.isEmpty()) {
                loadNextBatch();
                return;
            }
            hideBackdrop();
            this.primaryCount = 0;
            this.secondaryCount = 0;
            FadeTask idleTask = this.idleTask;
            handler.removeCallbacks(idleTask);
            handler.postDelayed(idleTask, 15000L);
            return;
        }
        String url = (String) this.urlIterator.next();
        // Each URL attempt gets a new session, so callbacks from the previous attempt no longer
        // match.
        int session = this.sessionId + 1;
        this.sessionId = session;
        this.currentUrl = url;
        this.currentIndex = session;
        SurfaceView surface = this.videoSurface;
        if (surface.getVisibility() != 0) {
            surface.setVisibility(0);
        }
        // Fallback URLs get a shorter start timeout.
        long timeout = !this.usingSecondaryList && this.urlIterator.hasNext() ? 7000L : 10000L;
        handler.postDelayed(this.advanceTask, timeout);
        if (this.playerEnabled) {
            startAerialPlayer(session, url);
        }
    }

    /**
     * Refreshes the overlay from preferences and the current time. Each text is written only when
     * it differs from the cached value.
     */
    public final void updateInfo() {
        long currentTimeMillis = System.currentTimeMillis();
        Date now = this.now;
        now.setTime(currentTimeMillis);
        Locale locale = Locale.getDefault();
        boolean showClock = Prefs.getBoolean(getContext(), "svClock", true);
        boolean weatherFx = false;
        int clockVisibility = showClock ? 0 : 8;
        TextView clockView = this.clockView;
        clockView.setVisibility(clockVisibility);
        String news = "";
        if (showClock) {
            boolean twelveHour = Prefs.getString(getContext(), "clockFormat").equals("12");
            String secondsPart;
            if (Prefs.getBoolean(getContext(), "clockSec", false)) {
                secondsPart = ":ss";
            } else {
                secondsPart = "";
            }
            String pattern;
            // For example, 12-hour with seconds gives "h:mm:ss a", and 24-hour without seconds
            // gives "HH:mm". The formatter is rebuilt only when the pattern or the default locale
            // changes.
            if (twelveHour) {
                pattern = TextFormat.concat("h:mm", secondsPart, " a");
            } else {
                pattern = "HH:mm".concat(secondsPart);
            }
            if (!pattern.equals(this.clockFormatCache) || this.clockFormat == null || !Equality.areEqual(locale, this.formatLocale)) {
                this.clockFormatCache = pattern;
                this.formatLocale = locale;
                this.clockFormat = new SimpleDateFormat(pattern, locale);
            }
            DateFormat clockFormat = this.clockFormat;
            String clockText = clockFormat.format(now);
            if (!Equality.areEqual(clockText, this.lastClockText)) {
                this.lastClockText = clockText;
                clockView.setText(clockText);
            }
        }
        boolean showDate = Prefs.getBoolean(getContext(), "svDate", true);
        int dateVisibility = showDate ? 0 : 8;
        this.dateRow.setVisibility(dateVisibility);
        WeatherLoader weather = this.weatherProvider;
        Integer currentCode = null;
        if (showDate) {
            // The date is reformatted at most once per minute index (millis / 60000), or when the
            // locale or formatter changes. Its first character is title-cased for locales that
            // write day names in lower case.
            long minute = currentTimeMillis / 60000L;
            if (minute != this.lastMinute || !Equality.areEqual(locale, this.dateLocale) || this.dateFormat == null) {
                SimpleDateFormat dateFormat;
                if (!Equality.areEqual(locale, this.dateLocale) || (dateFormat = this.dateFormat) == null) {
                    dateFormat = new SimpleDateFormat("EEEE, d MMMM", locale);
                    this.dateFormat = dateFormat;
                }
                this.lastMinute = minute;
                this.dateLocale = locale;
                String formatted = dateFormat.format(now);
                this.dateText = formatted.length() > 0 ? AppInitializer.titlecase(formatted.charAt(0)) + formatted.substring(1) : formatted;
            }
            String dateText = this.dateText;
            WeatherReport snapshot = weather.cache.getCachedResult();
            // A stale snapshot, or showWeather turned off, makes the row show the date alone.
            if (snapshot != null && !snapshot.isStale()) {
                if (!Prefs.getBoolean(getContext(), "showWeather", true)) {
                    snapshot = null;
                }
            } else {
                snapshot = null;
            }
            TextView dateView = this.dateView;
            TextView temperatureView = this.temperatureView;
            ImageView weatherIcon = this.weatherIcon;
            if (snapshot != null) {
                int code = snapshot.code;
                // With weather shown, the date line ends with a dot separator and the icon and
                // temperature follow it in the row.
                String dateLine = dateText + "  \u00b7  ";
                if (!dateLine.equals(this.lastDateLine)) {
                    this.lastDateLine = dateLine;
                    dateView.setText(dateLine);
                }
                if (code != this.weatherCode) {
                    this.weatherCode = code;
                    Drawable drawable = IconHelper.loadUiIcon(-1, getContext(), IconHelper.weatherCodeToIcon(code));
                    if (drawable != null) {
                        weatherIcon.setImageDrawable(drawable);
                        weatherIcon.setVisibility(0);
                    } else {
                        weatherIcon.setVisibility(8);
                    }
                }
                String temperature = Prefs.formatTemperature(snapshot.temperature, getContext());
                String temperatureText = TextFormat.concat(temperature, " ", StatusUtils.weatherLabel(code));
                if (!temperatureText.equals(this.lastTemperatureText)) {
                    this.lastTemperatureText = temperatureText;
                    temperatureView.setText(temperatureText);
                }
                temperatureView.setVisibility(0);
            } else {
                if (!Equality.areEqual(dateText, this.lastDateLine)) {
                    this.lastDateLine = dateText;
                    dateView.setText(dateText);
                }
                // Resetting to the sentinel makes the icon reload when weather reappears, even
                // with the same code.
                this.weatherCode = Integer.MIN_VALUE;
                this.lastTemperatureText = null;
                weatherIcon.setVisibility(8);
                temperatureView.setVisibility(8);
            }
        }
        int state = this.burnInState;
        boolean alignEnd;
        // The music card aligns to the same side as the info column: states 1, 2 and 5 are on the
        // end side.
        if (state != 1 && state != 2 && state != 5) {
            alignEnd = false;
        } else {
            alignEnd = true;
        }
        musicCheck: {
            if (Prefs.getBoolean(getContext(), "musicPlaying", true)) {
                if (Prefs.getBoolean(getContext(), "svMusic", true)) {
                    // Throttle media session queries.
                    if (currentTimeMillis - this.lastMusicUpdate >= 4500L) {
                        this.lastMusicUpdate = currentTimeMillis;
                        ShoreExecutors.ioExecutor.execute(new MusicQueryTask(this, alignEnd, (byte) 2));
                    }
                    break musicCheck;
                }
            }
            // With music disabled, an empty non-playing session is passed in, which clears and
            // hides the card.
            updateMusicCard(alignEnd, new PlayerSession(false));
        }
        if (showDate) {
            // The news headline is fetched only while the date row is shown and showNews is on.
            if (Prefs.getBoolean(getContext(), "showNews", false)) {
                news = NewsRepository.pickRotatingHeadline(getContext());
            }
        }
        boolean sameNews = news.equals(this.lastNewsText);
        TextView newsView = this.newsView;
        if (!sameNews) {
            this.lastNewsText = news;
            newsView.setText(news);
        }
        newsView.setVisibility(news.length() > 0 ? 0 : 8);
        updatePhotoTitle();
        // Night calm suppresses weather effects only during night time with nightCalm enabled.
        int calm;
        if (Prefs.isNightTime(getContext())) {
            if (Prefs.getBoolean(getContext(), "nightCalm", false)) {
                calm = 1;
            } else {
                calm = 0;
            }
        } else {
            calm = 0;
        }
        if (this.started && !this.isDestroying) {
            if (!Prefs.getString(getContext(), "svSource").equals("oled")) {
                if (Prefs.getBoolean(getContext(), "showWeather", true)) {
                    if (Prefs.getBoolean(getContext(), "weatherFx", false) && calm == 0) {
                        weatherFx = true;
                    }
                }
            }
        }
        WeatherReport snapshot = weather.cache.getCachedResult();
        if (snapshot != null) {
            if (snapshot.isStale()) {
                snapshot = null;
            }
            if (snapshot != null) {
                currentCode = snapshot.code;
            }
        }
        // The 30-minute slot (millis / 1800000) makes weatherView refresh at least twice an hour
        // even when the code and effects flag stay the same.
        long slot = currentTimeMillis / 1800000L;
        if (Equality.areEqual(currentCode, this.lastWeatherCode) && Boolean.valueOf(weatherFx).equals(this.lastWeatherFx) && slot == this.lastWeatherSlot) {
            return;
        }
        this.lastWeatherCode = currentCode;
        this.lastWeatherFx = weatherFx;
        this.lastWeatherSlot = slot;
        this.weatherView.setWeather(currentCode, weatherFx, true);
    }

    // Moves the info block between screen positions to limit burn-in.
    public final void applyBurnInOffset() {
        View infoColumn = this.infoColumn;
        // OLED mode or oledProtect always moves the column. Otherwise it moves only when svPos is
        // "move".
        boolean oled = Prefs.getString(getContext(), "svSource").equals("oled");
        boolean alignEnd = false;
        boolean protect = Prefs.getBoolean(getContext(), "oledProtect", false);
        int moving;
        if (!oled && !protect) {
            if (!Prefs.getString(getContext(), "svPos").equals("move")) {
                moving = 0;
            } else {
                moving = 1;
            }
        } else {
            moving = 1;
        }
        int state;
        if (oled) {
            // OLED mode steps through 6 positions, one per advance. oledProtect steps through 4
            // positions every 2 advances, and "move" every 4 advances. For example, "move" at
            // advanceCount 9 gives 9 / 4 % 4 = 2.
            state = this.advanceCount % 6;
        } else if (moving == 0) {
            state = 0;
        } else {
            int count = this.advanceCount;
            if (protect) {
                state = count / 2 % 4;
            } else {
                state = count / 4 % 4;
            }
        }
        float alpha = infoAlpha();
        // An unchanged state returns early, except at advanceCount 0, so the first placement is
        // always applied.
        if (state == this.burnInState && this.advanceCount != 0) {
            return;
        }
        this.burnInState = state;
        boolean endSide = state == 1 || state == 2 || state == 5 ? true : alignEnd;
        // States 2 and 3 place the column at the top, 4 and 5 at the vertical center, and 0 and 1
        // at the bottom.
        int gravity = state != 2 && state != 3 ? state != 4 && state != 5 ? 80 : 16 : 48;
        LayoutGravityApplier apply = new LayoutGravityApplier(this, endSide, gravity);
        // After the first advance with motion enabled, the column fades out over 400ms and
        // DelayedFadeRunnable receives the position change and target alpha as the end action. Otherwise
        // the new position and alpha are applied at once.
        if (this.advanceCount > 0) {
            if (AppStyle.isMotionEnabled(getContext())) {
                infoColumn.animate().cancel();
                infoColumn.animate().alpha(0.0F).setDuration(400L).withEndAction(new DelayedFadeRunnable(this, apply, alpha)).start();
                return;
            }
        }
        apply.apply();
        infoColumn.setAlpha(alpha);
    }

    /**
     * Applies only when the level changes. The overlay alpha is level / 255 * 0.85, so 255 gives
     * 0.85 and 128 gives about 0.43. Level 0 or below removes the overlay and hides it.
     */
    public final void applyDimOverlay(boolean disabled) {
        int level;
        if (disabled) {
            level = 0;
        } else {
            level = Prefs.getDimLevel(getContext());
        }
        if (level != this.dimLevel) {
            this.dimLevel = level;
            View dim = this.dimView;
            if (level > 0) {
                dim.setBackgroundColor(Prefs.withAlpha(level / 255.0F * 0.85F, -16777216));
                dim.setVisibility(0);
                return;
            }
            dim.setBackground(null);
            dim.setVisibility(8);
        }
    }

    /**
     * The caption shows only when svPhoto is on and currentTitle is not blank. Its text is updated
     * only when the title changes.
     */
    public final void updatePhotoTitle() {
        int visible = 1;
        boolean showPhoto = Prefs.getBoolean(getContext(), "svPhoto", true);
        int shown = 0;
        if (!showPhoto || StringUtils.isBlank(this.currentTitle)) {
            visible = 0;
        }
        boolean same = Equality.areEqual(this.currentTitle, this.lastPhotoTitle);
        TextView titleView = this.photoTitleView;
        if (!same) {
            titleView.setText(this.lastPhotoTitle = this.currentTitle);
        }
        titleView.setVisibility(visible == 0 ? 8 : shown);
    }
}
