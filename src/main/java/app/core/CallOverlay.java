/*
 * Shows a floating call panel in its own window for a doorbell or doorphone test: a title, a
 * camera video area with a status line, and a bar of focusable buttons. The constructor builds the
 * views and window parameters. show attaches them through WindowManager and starts the video, the
 * auto-close timer and an optional tone; dismiss tears everything down once. When created from
 * HomeButtonService the panel starts in a passive hint mode with one root click handler, and
 * refreshWindow switches it to focusable mode with real buttons. Delayed work is posted to a
 * main-looper handler that dismiss clears.
 */
package app.core;

import android.app.Activity;
import android.content.Context;
import android.graphics.PixelFormat;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Iterator;
import java.util.List;
import java.util.Set;

import ru.brivotra.launcher.HomeButtonService;

public final class CallOverlay {

    /**
     * dismiss resets this static reference only while it still points at this instance, so closing
     * an older overlay never clears a newer one.
     */
    public static CallOverlay current;
    /**
     * True when the context is HomeButtonService: it selects the accessibility overlay window type
     * and the passive hint mode in show, and refreshWindow sets it false.
     */
    public boolean fromHomeButton;
    public final Context context;
    public final Doorbell call;
    public final Handler handler;
    public final WindowManager windowManager;
    public final WindowManager.LayoutParams layoutParams;
    public final KeyInterceptLayout root;
    /**
     * Set by the first dismiss so later calls return at once; volatile makes the flag visible
     * across threads.
     */
    public volatile boolean released;

    // ─── Видео ─────────────────────────────────────────────────────────────
    public final CameraView videoView;
    public final LinearLayout buttonBar;
    public final TextView titleView;
    public final TextView statusView;

    // ─── Состояние ─────────────────────────────────────────────────────────
    public final String title;
    public final boolean isDoorphone;
    public boolean fullScreen;
    public int touchCount;
    public ToneGenerator toneGenerator;
    public boolean closing;
    /**
     * While true, populateButtons leaves out the open-door button.
     */
    public boolean doorUnlockable;

    // ─── Конструктор ───────────────────────────────────────────────────────
    public CallOverlay(Context ctx, Doorbell call, boolean isDoorphone) {
        this.context = ctx;
        this.call = call;
        this.isDoorphone = isDoorphone;
        this.handler = new Handler(Looper.getMainLooper());
        WindowManager wm = (WindowManager) ctx.getSystemService(WindowManager.class);
        if (wm == null) {
            ExtractorFactory.throwIllegalArgument("Required value was null.");
            // If the helper returned, throw null would raise a NullPointerException; either way
            // construction never continues with a null manager.
            throw null;
        }
        this.windowManager = wm;

        this.fromHomeButton = ctx instanceof HomeButtonService;

        this.root = new KeyInterceptLayout(this, ctx);
        // The WRAP_CONTENT size is only a start, since updateLayoutParams sets the real size. An
        // accessibility overlay needs no parent token, while an application panel gets its token
        // from the activity window in show. FLAG_NOT_TOUCH_MODAL lets touches outside the panel
        // reach windows behind it, and FLAG_SECURE keeps the window out of screenshots.
        this.layoutParams = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT,
                fromHomeButton
                        ? WindowManager.LayoutParams.TYPE_ACCESSIBILITY_OVERLAY
                        : WindowManager.LayoutParams.TYPE_APPLICATION_PANEL,
                WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                        | WindowManager.LayoutParams.FLAG_SECURE
                        | WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
                PixelFormat.TRANSLUCENT
        );

        this.videoView = new CameraView(ctx, true);

        this.buttonBar = new LinearLayout(ctx);

        this.titleView = createTextView("", 15f);
        this.statusView = createTextView("Подключение к камере…", 13f);

        // ─── Заголовок ─────────────────────────────────────────────────────
        if (isDoorphone) {
            this.title = "Проверка домофона";
        } else {
            String status = DoorbellHelper.getStatusText(ctx, call.bell);
            // The status text "Недоступно" counts as having no name, so the fallback is used: the
            // prefix plus call.slot + 1, which shows slot 0 as 1.
            String name = status.equals("Недоступно") ? null : status;
            this.title = name == null ? TextFormat.appendNumber("Домофон ", call.slot + 1) : name;
        }
    }

    public int dp(int value) { return AppStyle.dpToPx(context, value); }

    // ─── Показ ─────────────────────────────────────────────────────────────
    public void show() {
        Context ctx = this.context;
        if (ctx instanceof Activity) {
            WindowManager.LayoutParams params = this.layoutParams;
            // An application panel window needs its parent window's token; when the context is not
            // an Activity, no token is set here.
            params.token = ((Activity) ctx).getWindow().getDecorView().getWindowToken();
        }

        WindowManager.LayoutParams params = this.layoutParams;
        if (fromHomeButton) {
            // Flag bit 8 is added only in home-button mode; refreshWindow later clears
            // FLAG_NOT_FOCUSABLE from these same flags.
            params.flags |= 8;
        }

        LinearLayout root = this.root;
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(dp(12), dp(6), dp(12), dp(10));
        root.setBackground(Prefs.roundedBackground(ctx, 0xFA11151D, 16f, 0x44FFFFFF, 1f));

        TextView titleView = this.titleView;
        root.addView(titleView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, dp(34)));

        ViewGroup videoFrame = new FrameLayout(ctx);
        videoFrame.addView(videoView, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT
        ));
        FrameLayout.LayoutParams statusParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT,
                Gravity.CENTER
        );
        TextView statusView = this.statusView;
        videoFrame.addView(statusView, statusParams);
        // Height 0 with weight 1 gives the video frame all the height left after the 34 dp title
        // and the 40 dp bar with its 10 dp margin.
        root.addView(videoFrame, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f));

        LinearLayout.LayoutParams buttonBarParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, dp(40));
        buttonBarParams.topMargin = dp(10);
        ViewGroup buttonBar = this.buttonBar;
        root.addView(buttonBar, buttonBarParams);

        // Size and gravity are set before addView so the window opens at its final size.
        updateLayoutParams();

        WindowManager wm = this.windowManager;
        wm.addView(root, params);

        // Service flags are refreshed only after the view is in the window manager, and the whole
        // root acts as one click target until refreshWindow removes that listener.
        if (fromHomeButton) {
            ((HomeButtonService) ctx).updateServiceFlags();
            titleView.setText("Звонок · " + title);

            buttonBar.addView(createTextView("OK — управление     Назад — закрыть", 14f),
                    new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));

            root.setOnClickListener(new ClickDispatcher(this, (byte) 0));
        } else {
            populateButtons();
        }

        videoView.setOnStatusChanged(new SwitchFunction(this, (byte) 1));

        String camera = call.camera;
        // Video starts only for an "alice:" camera with a stored access token or a "camera."
        // camera with sync enabled; otherwise the status line says whether no camera is chosen
        // (empty id) or it is unavailable.
        if ((StringUtils3.startsWith(camera, "alice:", false) && CloudClient.hasAccessToken(ctx))
                || (StringUtils3.startsWith(camera, "camera.", false) && SettingsHelper.isSyncEnabled(ctx))) {
            videoView.start(0, camera);
        } else {
            statusView.setText(camera.length() == 0 ? "Камера не выбрана" : "Камера недоступна");
        }

        // Автозакрытие через call.seconds секунд; при call.sound — короткий сигнал.
        ToneReleaser releaser = new ToneReleaser(this, (byte) 0);
        // Multiplying by 1000L in long arithmetic avoids int overflow, so 30 seconds gives 30000
        // ms; dismiss removes this callback if it runs first.
        long delayMillis = call.seconds * 1000L;
        handler.postDelayed(releaser, delayMillis);
        if (call.sound) {
            try {
                // A failure creating or playing the tone is swallowed so the panel still shows;
                // the second ToneReleaser runs 700 ms later, after the 450 ms tone.
                toneGenerator = new ToneGenerator(AudioManager.STREAM_MUSIC, 55);
                toneGenerator.startTone(25, 450);
                handler.postDelayed(new ToneReleaser(this, (byte) 1), 700L);
            } catch (Throwable ignored) {
            }
        }
    }

    // ─── Кнопки ────────────────────────────────────────────────────────────

    public void addButton(String text, ValueProvider onClick) {
        View button = createTextView(text, 14f);
        button.setFocusable(true);
        button.setFocusableInTouchMode(true);
        button.setBackground(Prefs.roundedBackground(context, 0x24FFFFFF, 11f, 0, 0f));
        button.setOnFocusChangeListener(new FocusStyler2((TextView)button, this, (byte) 0));
        button.setOnClickListener(new ClickHandler(this, onClick, (byte) 3));

        // Zero width with weight 1 makes all buttons share the bar equally, and every button after
        // the first gets an 8 dp start margin.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1f);
        ViewGroup buttonBar = this.buttonBar;
        if (buttonBar.getChildCount() > 0) {
            params.setMarginStart(dp(8));
        }
        buttonBar.addView(button, params);
    }

    // ─── Dismiss ───────────────────────────────────────────────────────────

    public void dismiss() {
        if (released) return;
        released = true;
        if (current == this) current = null;
        // Removing every callback cancels the pending auto-close and tone release before resources
        // are freed.
        handler.removeCallbacksAndMessages(null);

        ToneGenerator tone = this.toneGenerator;
        if (tone != null) tone.release();
        videoView.clearState(true);
        try {
            // removeViewImmediate throws if the view was never added, for example when show did
            // not run; that is ignored so teardown still finishes.
            windowManager.removeViewImmediate(root);
        } catch (Throwable ignored) {
        }

        // Service flags are refreshed only if this context is still the live service instance.
        if (context instanceof HomeButtonService && HomeButtonService.connectedService == context) {
            ((HomeButtonService) context).updateServiceFlags();
        }
    }

    // ─── Populate Buttons ──────────────────────────────────────────────────

    public void populateButtons() {
        String action = call.action;
        closing = false;

        if (isDoorphone) {
            titleView.setText(title);
        } else {
            titleView.setText(TextFormat.withPrefix("Звонок · ", title));
        }

        ViewGroup buttonBar = this.buttonBar;
        // The bar is rebuilt from scratch on every call, so Close is always child 0 and the toggle
        // label follows the current fullScreen value.
        buttonBar.removeAllViews();

        addButton("Закрыть", new ConfirmActionHandler(this, (byte) 0));

        if (call.camera.length() > 0) {
            addButton(fullScreen ? "Свернуть" : "Во весь экран",
                new ConfirmActionHandler(this, (byte) 1));
        }

        // Здесь кнопка двери появляется, только если устройство action найдено среди видимых.
        if (!isDoorphone || StringUtils.isBlank(action)) {
            Set supportedDomains = SettingsHelper.supportedDomains;
            // A doorphone test with a non-blank action skips this scan and goes straight to the
            // door-button check. Any other call returns without the door button unless a visible
            // entity matches action and passes EntityChecks.canOpen. Every return moves focus to
            // Close.
            List visibleEntities = SettingsHelper.getVisibleEntities(this.context);
            if (visibleEntities != null && visibleEntities.isEmpty()) {
                buttonBar.getChildAt(0).requestFocus();
                return;
            }
            Iterator iterator = visibleEntities.iterator();
            while (true) {
                if (!iterator.hasNext()) {
                    buttonBar.getChildAt(0).requestFocus();
                    return;
                }
                SmartEntity smartEntity = (SmartEntity) iterator.next();
                if (StringUtils2.matchesId(smartEntity.id, action) && EntityChecks.canOpen(smartEntity)) {
                    break;
                }
            }
        }

        if (!doorUnlockable) {
            addButton("Открыть дверь", new ConfirmActionHandler(this, (byte) 2));
        }
        buttonBar.getChildAt(0).requestFocus();
    }

    public void updateLayoutParams() {
        Context ctx = this.context;
        android.content.res.Resources res = ctx.getResources();
        DisplayMetrics displayMetrics = res.getDisplayMetrics();
        int screenWidth = displayMetrics.widthPixels;
        int screenHeight = displayMetrics.heightPixels;
        boolean full = fullScreen;

        // Маленькая панель 448×330 dp в правом верхнем углу, полноэкранная — match_parent по центру.
        layoutParams.width = full ? -1 : Math.min(dp(448), screenWidth - dp(36));
        // For example, at 1 px per dp on a 420 by 800 screen, the width is min(448, 384) = 384 and
        // the height is min(330, 764) = 330; -1 is MATCH_PARENT in full-screen mode.
        layoutParams.height = full ? -1 : Math.min(dp(330), screenHeight - dp(36));
        int gravity = full ? Gravity.CENTER : (Gravity.TOP | Gravity.END);
        int offset = full ? 0 : dp(18);
        layoutParams.gravity = gravity;
        layoutParams.x = offset;
        layoutParams.y = offset;
    }

    // Переводит панель в фокусируемый режим и показывает кнопки управления;
    // если окно обновить не удалось, панель закрывается.
    public void refreshWindow() {
        fromHomeButton = false;
        root.setOnClickListener(null);
        // Clearing FLAG_NOT_FOCUSABLE lets the window take key focus for the buttons, and it must
        // happen before updateViewLayout applies the params.
        layoutParams.flags &= ~WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        Object result;
        try {
            windowManager.updateViewLayout(root, layoutParams);
            result = Unit.INSTANCE;
        } catch (Throwable rt) {
            result = new Failure(rt);
        }
        // A failed update is wrapped in Failure, detected by asFailure, and the panel is
        // closed instead of showing buttons in a window it cannot update.
        if (CollectionUtils.asFailure(result) != null) {
            dismiss();
            return;
        }
        Context ctx = this.context;
        if (ctx instanceof HomeButtonService) {
            ((HomeButtonService) ctx).updateServiceFlags();
        }
        populateButtons();
    }

    public TextView createTextView(String text, float sizeSp) {
        // Shared text style for the title, status and buttons; centring and end ellipsis keep long
        // labels truncated inside fixed-height rows.
        TextView tv = AppStyle.createTextViewDefaults(this.context, text, sizeSp, 0xFFFFFFFF, 500, true, null, 64);
        tv.setGravity(Gravity.CENTER);
        tv.setEllipsize(TextUtils.TruncateAt.END);
        return tv;
    }
}
