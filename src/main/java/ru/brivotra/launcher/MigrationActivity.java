/*
 * Runs the LauncherMigration transfer, shows progress and prompts, and then opens MainActivity.
 * onCreate builds a scrolling, centred panel, then starts transfer, shows a restore-retry prompt
 * or marks the work finished. transfer queues a MigrationCallback with LauncherMigration, which
 * later receives a status. showMessage replaces the panel's contents and addButton appends below
 * them, so buttons go in after the message. Opening MainActivity waits until the activity is
 * resumed, through finishedTransfer and onResume.
 */
package ru.brivotra.launcher;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;

import app.core.ActivationPostTask;
import app.core.AppInitializer;
import app.core.BackgroundTask4;
import app.core.ClickHandler;
import app.core.FocusStyler2;
import app.core.LauncherMigration;
import app.core.MainActionRunnable;
import app.core.MigrationCallback;
import app.core.MigrationStatus;
import app.core.MigrationTask;
import app.core.ShoreExecutors;
import app.core.StringUtils2;
import app.core.ValueProvider;

public final class MigrationActivity extends Activity {
    /**
     * Built in onCreate. Each method that uses it throws through throwUninitialized if it is still
     * null.
     */
    public LinearLayout panel;
    public boolean resumed;
    /**
     * Read by onResume to restart a transfer; transfer itself clears it.
     */
    public boolean transferPending;
    /**
     * Set when transfer starts. It blocks a second concurrent transfer and makes showMessage put a
     * progress bar above the title.
     */
    public boolean transferring;
    /**
     * Once set, the next onResume opens MainActivity, or finishMigration does so at once if the
     * activity is already resumed.
     */
    public boolean finishedTransfer;

    public final int dp(int v) {
        // Scales by screen density and rounds; at density 2.0, dp(540) is 1080 px.
        return AppInitializer.roundToInt(getResources().getDisplayMetrics().density * v);
    }

    public static final void styleButton(TextView button, MigrationActivity activity, boolean focused) {
        // The value -1 is the text colour when unfocused and the background colour when focused,
        // so focus inverts the button.
        int textColor = focused ? -16777216 : -1;
        button.setTextColor(textColor);
        int bgColor = focused ? -1 : -14341835;
        GradientDrawable bg = new GradientDrawable();
        bg.setCornerRadius(activity.dp(15));
        bg.setColor(bgColor);
        button.setBackground(bg);
    }

    public final void addButton(String text, final ValueProvider action) {
        ViewGroup viewGroup = this.panel;
        if (viewGroup == null) {
            StringUtils2.throwUninitialized("panel");
            throw null;
        }
        // If showMessage added a progress bar, the panel already holds three children, and no
        // button takes focus automatically.
        int childCount = viewGroup.getChildCount();
        // The first button, placed after the title and message, takes the focus.
        final boolean defaultFocused = childCount == 2;
        TextView button = new TextView(this);
        button.setText(text);
        button.setTextSize(17.0f);
        button.setGravity(17);
        button.setFocusable(true);
        button.setClickable(true);
        button.setPadding(dp(18), dp(13), dp(18), dp(13));
        // Every button starts in the unfocused style, including the one that requests focus below.
        styleButton(button, this, false);
        button.setOnFocusChangeListener(new FocusStyler2(button, this, (byte) 3));
        button.setOnClickListener(new ClickHandler(this, action, (byte) 7));
        ViewGroup viewGroup2 = this.panel;
        if (viewGroup2 == null) {
            StringUtils2.throwUninitialized("panel");
            throw null;
        }
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(-1, -2);
        params.topMargin = dp(8);
        viewGroup2.addView(button, params);
        if (defaultFocused) {
            button.requestFocus();
        }
    }

    public final void showOldVersionPrompt(String text) {
        String message = text;
        // A null text falls back to the built-in default message.
        if (message == null) {
            message = "\u0414\u043b\u044f \u043f\u0435\u0440\u0435\u043d\u043e\u0441\u0430 \u043d\u0430\u0441\u0442\u0440\u043e\u0435\u043a \u0441\u043d\u0430\u0447\u0430\u043b\u0430 \u043e\u0431\u043d\u043e\u0432\u0438\u0442\u0435 \u043f\u0440\u0435\u0436\u043d\u044e\u044e \u0432\u0435\u0440\u0441\u0438\u044e. \u0423\u0434\u0430\u043b\u044f\u0442\u044c \u0435\u0451 \u043d\u0435 \u043d\u0443\u0436\u043d\u043e.";
        }
        showMessage("\u041e\u0431\u043d\u043e\u0432\u0438\u0442\u0435 \u043f\u0440\u0435\u0436\u043d\u0438\u0439 Redesk", message);
        // Three actions: the first and third are MigrationTask variants 1 and 2, and the middle
        // one is built from this class's transfer method.
        addButton("\u041e\u0431\u043d\u043e\u0432\u0438\u0442\u044c \u043f\u0440\u0435\u0436\u043d\u044e\u044e \u0432\u0435\u0440\u0441\u0438\u044e", new MigrationTask(this, (byte) 1));
        addButton("\u041f\u043e\u0432\u0442\u043e\u0440\u0438\u0442\u044c \u043f\u0435\u0440\u0435\u043d\u043e\u0441", new MainActionRunnable(0, this, MigrationActivity.class, "transfer", "transfer()V", (byte) 22));
        addButton("\u041e\u0442\u043a\u0440\u044b\u0442\u044c \u043f\u0440\u0435\u0436\u043d\u0438\u0439 Redesk", new MigrationTask(this, (byte) 2));
    }

    public final void showMessage(String title, String message) {
        ViewGroup viewGroup = this.panel;
        if (viewGroup == null) {
            StringUtils2.throwUninitialized("panel");
            throw null;
        }
        // Clears the panel first, so each call replaces any earlier message and its buttons.
        viewGroup.removeAllViews();
        if (this.transferring) {
            ViewGroup progressParent = this.panel;
            if (progressParent == null) {
                StringUtils2.throwUninitialized("panel");
                throw null;
            }
            // Children go in as progress bar, title, message; addButton relies on the child count
            // this leaves.
            progressParent.addView(new ProgressBar(this), new LinearLayout.LayoutParams(dp(42), dp(42)));
        }
        ViewGroup titleParent = this.panel;
        if (titleParent == null) {
            StringUtils2.throwUninitialized("panel");
            throw null;
        }
        TextView titleView = new TextView(this);
        titleView.setText(title);
        titleView.setTextSize(25.0f);
        titleView.setGravity(17);
        titleView.setTextColor(-1);
        titleView.setPadding(0, dp(12), 0, dp(8));
        titleParent.addView(titleView);
        ViewGroup messageParent = this.panel;
        if (messageParent == null) {
            StringUtils2.throwUninitialized("panel");
            throw null;
        }
        TextView messageView = new TextView(this);
        messageView.setText(message);
        messageView.setTextSize(16.0f);
        messageView.setGravity(17);
        messageView.setTextColor(-2827803);
        messageView.setPadding(0, 0, 0, dp(14));
        messageParent.addView(messageView);
    }

    public final void transfer() {
        // Ignores the call while a transfer is running or the activity is going away, so a second
        // tap or resume cannot start another.
        if (this.transferring || isFinishing() || isDestroyed()) {
            return;
        }
        this.transferring = true;
        this.transferPending = false;
        showMessage("\u041f\u0435\u0440\u0435\u043d\u043e\u0441\u0438\u043c \u043d\u0430\u0441\u0442\u0440\u043e\u0439\u043a\u0438", "\u041e\u0441\u0442\u0430\u0432\u044c\u0442\u0435 \u043f\u0440\u0435\u0436\u043d\u0438\u0439 Redesk \u043d\u0430 \u0442\u0435\u043b\u0435\u0432\u0438\u0437\u043e\u0440\u0435 \u0434\u043e \u0437\u0430\u0432\u0435\u0440\u0448\u0435\u043d\u0438\u044f \u043f\u0435\u0440\u0435\u043d\u043e\u0441\u0430.");
        LauncherMigration launcherMigration = LauncherMigration.INSTANCE;
        MigrationCallback migrationCallback = new MigrationCallback(this, (byte) 0);
        // Holding the LauncherMigration lock makes the check, the list add and the task start one
        // step for every caller that also takes this lock.
        synchronized (launcherMigration) {
            Context applicationContext = getApplicationContext();
            applicationContext.getClass();
            if (launcherMigration.needsMigration(applicationContext)) {
                ArrayList arrayList = LauncherMigration.pendingTasks;
                arrayList.add(migrationCallback);
                // Only the first waiting callback starts the background transfer.
                if (arrayList.size() <= 1) {
                    // Example: a first caller makes the list size 1 and starts BackgroundTask4. A
                    // second caller before completion makes it 2 and only adds its callback.
                    ShoreExecutors.ioExecutor.execute(new BackgroundTask4(applicationContext, (byte) 21));
                }
            } else {
                // With no migration needed, the status comes from getStatusForState. When that is
                // null, it comes from the stored state: "complete" maps to SUCCESS and anything
                // else to FAILED. The callback then receives the status through a handler post,
                // never inside this call.
                MigrationStatus status = launcherMigration.getStatusForState(applicationContext);
                MigrationStatus finished;
                if (status == null) {
                    String strReadState = launcherMigration.readState(applicationContext);
                    if (strReadState.equals("complete")) {
                        finished = MigrationStatus.SUCCESS;
                    } else {
                        finished = MigrationStatus.FAILED;
                    }
                    status = finished;
                }
                ((Handler) LauncherMigration.authorityLazy.getValue()).post(new ActivationPostTask(migrationCallback, status, (byte) 10));
            }
        }
    }

    public final void finishMigration() {
        // Recorded before the checks, so a call made while paused is completed by the next
        // onResume.
        this.finishedTransfer = true;
        if (!this.resumed || isFinishing() || isDestroyed()) {
            return;
        }
        // finish follows startActivity so this screen is not left behind MainActivity.
        startActivity(new Intent(this, (Class<?>) MainActivity.class));
        finish();
    }

    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        LinearLayout linearLayout = new LinearLayout(this);
        linearLayout.setOrientation(1);
        linearLayout.setGravity(1);
        int iDp = dp(20);
        int iDp2 = dp(28);
        linearLayout.setPadding(iDp, iDp2, iDp, iDp2);
        this.panel = linearLayout;
        FrameLayout root = new FrameLayout(this);
        LinearLayout view = this.panel;
        if (view == null) {
            StringUtils2.throwUninitialized("panel");
            throw null;
        }
        // The panel width is dp(540) capped at the screen width; at density 2.0 on a 720 px wide
        // screen, min(1080, 720) gives 720.
        int iMin = Math.min(dp(540), root.getResources().getDisplayMetrics().widthPixels);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                iMin,
                -2,
                17
        );
        root.addView(view, params);
        ScrollView scroll = new ScrollView(this);
        // fillViewport stretches the content to at least the scroll view's height, which lets
        // gravity 17 place the panel within that height when the content is short.
        scroll.setFillViewport(true);
        scroll.setBackgroundColor(-15723749);
        scroll.addView(root, new FrameLayout.LayoutParams(-1, -2));
        setContentView(scroll);
        // A pending or failed restore replaces the transfer with a retry prompt and returns, so
        // needsMigration is never consulted.
        if (StringUtils2.restorePending || StringUtils2.restoreFailed) {
            showMessage("\u041d\u0443\u0436\u043d\u043e \u0432\u043e\u0441\u0441\u0442\u0430\u043d\u043e\u0432\u0438\u0442\u044c \u043d\u0430\u0441\u0442\u0440\u043e\u0439\u043a\u0438", "\u041d\u0435 \u0443\u0434\u0430\u043b\u043e\u0441\u044c \u0432\u0435\u0440\u043d\u0443\u0442\u044c \u043d\u0430\u0441\u0442\u0440\u043e\u0439\u043a\u0438 \u043f\u043e\u0441\u043b\u0435 \u043f\u0440\u0435\u0440\u0432\u0430\u043d\u043d\u043e\u0433\u043e \u0432\u043e\u0441\u0441\u0442\u0430\u043d\u043e\u0432\u043b\u0435\u043d\u0438\u044f. \u041e\u0441\u0432\u043e\u0431\u043e\u0434\u0438\u0442\u0435 \u043c\u0435\u0441\u0442\u043e \u043d\u0430 \u0422\u0412 \u0438 \u043f\u043e\u0432\u0442\u043e\u0440\u0438\u0442\u0435. \u041d\u0435 \u043e\u0447\u0438\u0449\u0430\u0439\u0442\u0435 \u0434\u0430\u043d\u043d\u044b\u0435 Redesk.");
            addButton("\u041f\u043e\u0432\u0442\u043e\u0440\u0438\u0442\u044c \u0432\u043e\u0441\u0441\u0442\u0430\u043d\u043e\u0432\u043b\u0435\u043d\u0438\u0435", new MigrationTask(this, (byte) 0));
            return;
        }
        LauncherMigration launcherMigration = LauncherMigration.INSTANCE;
        Context context = this;
        if (launcherMigration.needsMigration(context)) {
            transfer();
        } else {
            // Nothing to move, so onResume goes straight to MainActivity.
            this.finishedTransfer = true;
        }
    }

    @Override
    public final void onPause() {
        // Cleared before super so that a finishMigration call while paused waits for the next
        // onResume.
        this.resumed = false;
        super.onPause();
    }

    @Override
    public final void onResume() {
        super.onResume();
        this.resumed = true;
        // A finished transfer always takes precedence over a pending restart.
        if (this.finishedTransfer) {
            finishMigration();
        } else if (this.transferPending && !this.transferring) {
            transfer();
        }
    }
}
