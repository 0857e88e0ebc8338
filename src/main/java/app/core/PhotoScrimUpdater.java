/*
 * Two-argument callback whose behaviour depends on kind, both acting on one MainActivity. Kind 0
 * takes a weather report and pushes it into the activity unless activationChecked is already set.
 * Every other kind takes two floats and rebuilds the top and bottom photo scrims as vertical
 * gradients whose strength follows those floats.
 */
package app.core;

import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.view.animation.PathInterpolator;

import ru.brivotra.launcher.MainActivity;

public final class PhotoScrimUpdater implements BiAction {
    public final byte kind;
    public final MainActivity activity;

    public PhotoScrimUpdater(MainActivity mainActivity, byte b) {
        this.kind = b;
        this.activity = mainActivity;
    }


    @Override
    public final Object invoke(Object p1, Object p2) {
        byte kind = this.kind;
        Unit unit = Unit.INSTANCE;
        MainActivity activity = this.activity;
        switch (kind) {
            case 0: {
                WeatherReport weatherReport = (WeatherReport) p1;
                String str = (String) p2;
                // Only acts while activationChecked is false; lastLocation is set from
                // getWeatherCacheKey before updateWeather runs.
                if (!activity.activationChecked) {
                    activity.lastLocation = activity.getWeatherCacheKey();
                    activity.updateWeather(weatherReport, true);
                }
                return unit;
            }

            default: {
                float f = ((Float) p1).floatValue();
                float f2 = ((Float) p2).floatValue();
                Pair2[] pairs = MainActivity.pairs;
                // Maps each input to a clamped alpha. For the top, f = 0 gives 0.28 and f = 1
                // gives 0.76, clamped to 0.72. For the bottom, f2 = 0 gives 0.42 and f2 = 1 gives
                // 0.86, clamped to 0.82.
                float clamp = MathUtils2.clamp((f * 0.48f) + 0.28f, 0.24f, 0.72f);
                float clamp2 = MathUtils2.clamp((f2 * 0.44f) + 0.42f, 0.38f, 0.82f);
                View view = activity.bottomBar4;
                // A missing view reaches StringUtils2.fail with the scrim's name. The throw null
                // after it makes sure the method never goes on with a null view.
                if (view == null) {
                    StringUtils2.fail("photoTopScrim");
                    throw null;
                }
                GradientDrawable.Orientation orientation = GradientDrawable.Orientation.TOP_BOTTOM;
                PathInterpolator pathInterpolator = Prefs.interpolator;
                // The top gradient fades downward: it starts at full clamp alpha, drops to 45% of
                // it, and ends fully transparent at 0.
                view.setBackground(new GradientDrawable(orientation, new int[]{Prefs.colorWithAlpha(clamp, -16512500), Prefs.colorWithAlpha(clamp * 0.45f, -16512500), 0}));
                View view2 = activity.bottomShade;
                if (view2 == null) {
                    StringUtils2.fail("photoBottomScrim");
                    throw null;
                }
                // The bottom gradient is the mirror image: it starts transparent, rises to 65% of
                // clamp2, and ends at full clamp2 alpha.
                view2.setBackground(new GradientDrawable(orientation, new int[]{0, Prefs.colorWithAlpha(clamp2 * 0.65f, -16512500), Prefs.colorWithAlpha(clamp2, -16512500)}));
                return unit;
            }
        }
    }
}
