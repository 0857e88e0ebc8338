/*
 * Runnable that shows the ScreensaverView's next batch of photos. It stops if the view is paused
 * or inactive, or if its generation is stale. With an empty list it hides the backdrop and
 * reschedules advanceTask. Otherwise it builds a trio, pair or full-screen layout from the bitmaps
 * in the Pair2 entries and fades it in over the previous view. It may also start a drift
 * animation, then sets a caption from the first item and schedules the next advance.
 */
package app.core;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewPropertyAnimator;
import android.view.animation.LinearInterpolator;
import android.view.animation.PathInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

public final class AlbumArtUpdater implements Runnable {
    /**
     * Seconds each batch stays on screen; also the length of one drift animation.
     */
    public final int delaySeconds;
    public final Holder data;
    /**
     * Generation stamp checked against ScreensaverView.generation, so a runnable posted before a
     * reset does nothing.
     */
    public final int index;
    public final ScreensaverView panel;
    public final String mode;
    /**
     * When true, the next advance comes after a fixed 45 seconds instead of delaySeconds.
     */
    public final boolean autoAdvance;

    public AlbumArtUpdater(ScreensaverView screensaverView, int i, Holder holder, int i2, String str, boolean z) {
        this.panel = screensaverView;
        this.index = i;
        this.data = holder;
        this.delaySeconds = i2;
        this.mode = str;
        this.autoAdvance = z;
    }

    public final void run() {
        ScreensaverView screensaverView = this.panel;
        int i = this.index;
        Holder holder = this.data;
        int i2 = this.delaySeconds;
        String str = this.mode;
        boolean z = this.autoAdvance;
        boolean z2 = screensaverView.isDestroying;
        FadeTask fadeTask = screensaverView.advanceTask;
        Handler handler = screensaverView.handler;
        // This return posts nothing further, so a stale or paused runnable ends its own chain.
        // Only the current generation keeps rescheduling.
        if (z2 || !screensaverView.started || i != screensaverView.generation) {
            return;
        }
        if (((List) holder.value).isEmpty()) {
            screensaverView.hideBackdrop();
            // Retries after delaySeconds. For example, 15 becomes a 15000 ms delay.
            handler.postDelayed(fadeTask, ((long) i2) * 1000);
            return;
        }
        // Falls back to full when there are too few photos: trio needs at least 3 items and pair
        // at least 2. For example, trio with 2 photos yields full, not pair.
        String str2 = (!str.equals("trio") || ((List) holder.value).size() < 3) ? (!str.equals("pair") || ((List) holder.value).size() < 2) ? "full" : "pair" : "trio";
        List list = (List) holder.value;
        View view = screensaverView.backdropView;
        screensaverView.clearAnimations();
        int dp;
        ArrayList views = new ArrayList<>();
        View linearLayout;

        boolean z3 = true;
        // Trio layout: the first photo takes a 0.66-weight column at the start, and the second and
        // third stack in a 0.34-weight column. 4dp margins separate them.
        if (str2.equals("trio")) {
            dp = screensaverView.dp(4.0f);

            LinearLayout linearLayout2;
            linearLayout = linearLayout2 = new LinearLayout(screensaverView.getContext());
            linearLayout2.setOrientation(LinearLayout.HORIZONTAL);
            linearLayout2.setBackgroundColor(Color.BLACK);
            LinearLayout linearLayout3 = new LinearLayout(linearLayout2.getContext());
            linearLayout3.setOrientation(LinearLayout.VERTICAL);

            android.widget.FrameLayout frameLayout = ScreensaverView.createPhotoFrame(linearLayout2, views, (Bitmap) ((Pair2) list.get(1)).second);
            android.widget.LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(-1, 0, 1.0f);
            layoutParams.bottomMargin = dp;
            linearLayout3.addView(frameLayout, layoutParams);
            linearLayout3.addView(ScreensaverView.createPhotoFrame(linearLayout2, views, (Bitmap) ((Pair2) list.get(2)).second), new LinearLayout.LayoutParams(-1, 0, 1.0f));

            FrameLayout frameLayout2  = ScreensaverView.createPhotoFrame(linearLayout2, views, (Bitmap) ((Pair2) list.get(0)).second);
            ViewGroup.MarginLayoutParams layoutParams2 =
                    new LinearLayout.LayoutParams(0, -1, .66f);

            layoutParams2.setMarginEnd(dp);
            linearLayout2.addView(frameLayout2, layoutParams2);
            linearLayout2.addView(linearLayout3, new LinearLayout.LayoutParams(0, -1, 0.34f));

        } else if (str2.equals("pair")) {

            // Pair2 layout: two equal-weight halves with a 4dp gap after the first.
            dp = screensaverView.dp(4.0f);
            LinearLayout linearLayout4;
            linearLayout = linearLayout4 = new LinearLayout(screensaverView.getContext());
            linearLayout4.setOrientation(LinearLayout.HORIZONTAL);
            linearLayout4.setBackgroundColor(-16777216);

            FrameLayout frameLayout3 = ScreensaverView.createPhotoTile(linearLayout4, views, (Bitmap) ((Pair2) list.get(0)).second);
            ViewGroup.MarginLayoutParams layoutParams2 = new LinearLayout.LayoutParams(0, -1, 1.0f);
            layoutParams2.setMarginEnd(dp);
            linearLayout4.addView((View) frameLayout3, (ViewGroup.LayoutParams) layoutParams2);

            FrameLayout frameLayout4 = ScreensaverView.createPhotoTile(linearLayout4, views,
                    (Bitmap) ((Pair2) list.get(1)).second);

            LinearLayout.LayoutParams layoutParams4 = new LinearLayout.LayoutParams(0, -1, 1.0f);
            linearLayout4.addView(frameLayout4, layoutParams4);

        } else {
            ImageView imageView;

            // Full layout: one center-cropped ImageView showing the first item. It is the only
            // drift target in this case.
            linearLayout = imageView = new ImageView(screensaverView.getContext());
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            imageView.setImageBitmap((Bitmap) ((Pair2) list.get(0)).second);
            views.add(imageView);
        }
        // The outgoing view is kept here because currentSlide is replaced below. It is handed to
        // the fade-in's end action together with the new layout.
        View view2 = screensaverView.currentSlide;
        // Stores the bitmaps of every item in the list, including any that the chosen layout does
        // not show.
        ArrayList arrayList = new ArrayList<>(CollectionUtils.sizeOf(list));
        for (Object item : list) {
            arrayList.add((Bitmap) ((Pair2) item).second);
        }
        screensaverView.slideViews = new ArrayList<>(arrayList);
        screensaverView.currentSlide = linearLayout;
        PathInterpolator pathInterpolator = Prefs.interpolator;
        Context context = screensaverView.getContext();
        context.getClass();

        // Drift motion runs only outside calm night mode, when enabled and the device can afford it.
        if ((!Prefs.isNightTime(context) || !Prefs.getBoolean((Context) screensaverView.getContext(), "nightCalm", false))
                && Prefs.getString(screensaverView.getContext(), "svMotion").equals("drift")) {

            ArrayList recent = LauncherModelProvider.recentItems;
            Context context2 = screensaverView.getContext();
            context2.getClass();

            // A reduced performance tier turns drift off. Otherwise the AppStyle motion setting
            // decides.
            if (!LauncherModelProvider.isReducedTier(context2)) {
                FocusTarget colorScheme = AppStyle.colorScheme;
                Context context3 = screensaverView.getContext();
                context3.getClass();
                z3 = AppStyle.isMotionEnabled(context3);
            } else {
                z3 = false;
            }
        }else{
            z3 = false;
        }
        // Drift targets get hardware layers (type 2) for the animation and are recorded in
        // layeredViews.
        if (z3) {
            int size = views.size();

            for (int i5 = 0; i5 < size; i5++) {
                ((View) views.get(i5)).setLayerType(2, null);
            }
            screensaverView.layeredViews = views;
        }

        // The new layout starts fully transparent and is added last to root. It
        // therefore draws over the old one while it fades in.
        linearLayout.setAlpha(0.0f);
        screensaverView.root.addView(linearLayout, new FrameLayout.LayoutParams(-1, -1));
        FocusTarget scheme = AppStyle.colorScheme;
        Context context4 = screensaverView.getContext();
        context4.getClass();

        // The fade lasts 1200 ms, or 0 ms when motion is disabled, which makes the swap instant.
        long j = AppStyle.isMotionEnabled(context4) ? 1200L : 0L;
        ViewPropertyAnimator duration = linearLayout.animate().alpha(1.0f).setDuration(j);
        // withLayer is added only for a real fade on a view with no layer yet. The full-screen
        // ImageView already has one once drift has set it.
        if (j > 0 && linearLayout.getLayerType() == 0) {
            duration.withLayer();
        }

        duration
                .withEndAction(new DispatchTask(view2, screensaverView, linearLayout, (byte) 11))
                .start();

        // A visible backdrop fades out over 450 ms (0 ms without motion), then runs a FadeTask in
        // mode 0.
        if (view.getVisibility() == View.VISIBLE) {
            view.animate().cancel();
            Context context5 = screensaverView.getContext();
            context5.getClass();
            view.animate()
                    .alpha(0.0f)
                    .setDuration(AppStyle.isMotionEnabled(context5) ? 450L : 0L)
                    .withEndAction(new FadeTask(screensaverView, (byte) 0))
                    .start();
        }
        if (z3) {
            boolean equals = str2.equals("full");
            // Drift amplitude is 20dp for a single photo and 12dp for pair or trio.
            float dp2 = screensaverView.dp(equals ? 20.0f : 12.0f);
            int i6 = screensaverView.advanceCount;
            ValueAnimator ofFloat = ValueAnimator.ofFloat(new float[]{0.0f, 1.0f});
            // One drift pass spans the whole display period with linear timing. For example, a
            // delaySeconds of 10 gives 10000 ms.
            ofFloat.setDuration(((long) i2) * 1000);
            android.view.animation.LinearInterpolator linearInterpolator = new LinearInterpolator();
            ofFloat.setInterpolator(linearInterpolator);

            WaveAnimationListener waveAnimationListener = new WaveAnimationListener(views, i6, dp2);
            ofFloat.addUpdateListener(waveAnimationListener);

            LayerResetListener layerResetListener = new LayerResetListener(views, screensaverView);
            ofFloat.addListener(layerResetListener);

            ofFloat.start();
            screensaverView.animator = ofFloat;
        }
        // The caption uses only the first item's PhotoItem title and credit. Blank parts are
        // dropped and the rest are joined with " · ", so a blank credit leaves just the title.
        Iterable iterable = CollectionUtils2.listOf(new String[]{((PhotoItem) ((Pair2) list.get(0)).first).title, ((PhotoItem) ((Pair2) list.get(0)).first).credit});
        ArrayList arrayList2 = new ArrayList();

        for (Object next3 : iterable) {
            String str3 = (String) next3;
            if (!StringUtils.isBlank(str3)) {
                arrayList2.add(str3);
            }
        }

        screensaverView.currentTitle = ListUtils.joinToString(arrayList2, " · ", null, 62);
        screensaverView.updatePhotoTitle();
        // Posting advanceTask here keeps the slideshow going. Each current run posts exactly one
        // follow-up.
        handler.postDelayed(fadeTask, z ? 45000L : ((long) i2) * 1000);
    }
}
