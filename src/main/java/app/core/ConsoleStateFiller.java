/*
 * Fills the LauncherView passed to apply with a snapshot of the settings activity's state: sample
 * apps, up to nine pinned sources, copies of the two icon maps, fresh weather, a rotating headline
 * and, when the stored title matches, the last input. The constructor captures the app list, the
 * source keys, the pin key and the title-match flag. apply reads everything else from the activity
 * at call time, so the activity's weather field must already be set or apply throws.
 */
package app.core;

import android.net.Uri;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import app.core.Unit;
import ru.brivotra.launcher.SettingsActivity;

public final class ConsoleStateFiller implements ResultCallback2 {
    public final ArrayList sampleApps;
    public final List bentoSources;
    public final SettingsActivity activity;
    public final String pinKey;
    public final boolean matchTitle;
    public final String title;

    public ConsoleStateFiller(ArrayList sampleApps, List bentoSources, SettingsActivity activity, String pinKey, boolean matchTitle, String title) {
        this.sampleApps = sampleApps;
        this.bentoSources = bentoSources;
        this.activity = activity;
        this.pinKey = pinKey;
        this.matchTitle = matchTitle;
        this.title = title;
    }

    @Override
    public final Object invoke(Object p) {
        SettingsActivity activity = this.activity;
        HashMap iconCache = activity.iconCache;
        LauncherView view = (LauncherView) p;
        ArrayList sampleApps = this.sampleApps;
        // An empty list skips the setter, so the view keeps whatever sample apps it already held.
        if (!sampleApps.isEmpty()) {
            view.setSampleApps(sampleApps);
        }
        List bentoSources = this.bentoSources;
        List pins = null;
        if (!bentoSources.isEmpty()) {
            // Pins are only built when at least one HDMI source is present.
            boolean hasHdmi = false;
            Iterator iterator = bentoSources.iterator();
            while (iterator.hasNext()) {
                if (StringUtils3.startsWith((String) iterator.next(), "hdmi:", false)) {
                    hasHdmi = true;
                    break;
                }
            }
            // Pins need at least one HDMI source and an inputsPlacement preference other than
            // hide. Otherwise pins stays null and setBentoPins receives null, which is different
            // from leaving the setter uncalled.
            if (hasHdmi && !Prefs.get(activity, "inputsPlacement").equals("hide")) {
                // The pin key is joined with the bento sources and passed through a set, so a key
                // listed twice yields only one pin.
                Iterable sources = ListUtils.toList(ListUtils.toSet(ListUtils.combine(CollectionUtils2.setOf(this.pinKey), bentoSources)));
                ArrayList<PreviewApp> found = new ArrayList<>();
                for (Object source : sources) {
                    String str = (String) source;
                    int size = sampleApps.size();
                    PreviewApp sample = null;
                    for (int i = 0; i < size; i++) {
                        PreviewApp item = (PreviewApp) sampleApps.get(i);
                        if (StringUtils2.areEqual(item.key, str)) {
                            sample = item;
                            break;
                        }
                    }
                    // A key with no matching sample app becomes a pin only if it is an HDMI key.
                    // The text after hdmi: is URI-decoded into an input id, so hdmi:tv%20in gives
                    // tv in. The label comes from the label:<key> preference and falls back to
                    // HDMI. A blank id, or an input the helper reports as hidden, produces no pin.
                    if (sample == null) {
                        String label = activity.getSettingsPrefs().getString("label:" + str, null);
                        ActionItem tvinput = null;
                        if (StringUtils3.startsWith(str, "hdmi:", false)) {
                            String decode = Uri.decode(StringUtils.removePrefix(str, "hdmi:"));
                            if (StringUtils.isBlank(decode)) {
                                decode = null;
                            }
                            if (decode != null) {
                                tvinput = new ActionItem(decode, label == null ? "HDMI" : label);
                            }
                        }
                        if (tvinput != null) {
                            if (AccessoryInfoSource.isInputHidden(activity, tvinput.inputId)) {
                                tvinput = null;
                            }
                            if (tvinput != null) {
                                sample = new PreviewApp(str, "", tvinput.label);
                            }
                        }
                    }
                    if (sample != null) {
                        found.add(sample);
                    }
                }
                // At most nine pins are kept, and an empty result leaves pins null instead of an
                // empty list.
                List candidates = ListUtils.take(found, 9);
                if (!candidates.isEmpty()) {
                    pins = candidates;
                }
            }
        }
        view.setBentoPins(pins);
        HashMap entityCache = activity.entityCache;
        // Each non-empty map is handed over as a new HashMap, so later changes to the activity's
        // caches do not reach the view.
        if (!iconCache.isEmpty()) {
            view.setAppIcons(new HashMap<>(iconCache));
        }
        if (!entityCache.isEmpty()) {
            view.setMonoIcons(new HashMap<>(entityCache));
        }
        WeatherLoader weather = activity.weather;
        if (weather == null) {
            StringUtils2.throwUninitialized("weather");
            throw null;
        }
        WeatherReport availableWeather = weather.getWeather();
        // A report that is missing or stale marks weather as unavailable and leaves the
        // temperature, condition and code setters uncalled.
        view.setConsoleWeatherAvailable(availableWeather != null && !availableWeather.isStale());
        WeatherLoader weather2 = activity.weather;
        if (weather2 == null) {
            StringUtils2.throwUninitialized("weather");
            throw null;
        }
        WeatherReport weatherReport = weather2.getWeather();
        if (weatherReport != null && !weatherReport.isStale()) {
            int code = weatherReport.code;
            view.setWeatherTempC(weatherReport.temperature);
            view.setWeatherCond(StatusUtils.weatherLabel(code));
            view.setWeatherCode(code);
        }
        view.setNewsSample(NewsRepository.pickRotatingHeadline(activity));
        // The title is shown only when matchTitle is set and the captured title equals the
        // activity's current video id. In every other case it is cleared with an empty string.
        boolean showTitle = this.matchTitle && this.title.equals(activity.currentVideoId);
        view.setVideoTitle(showTitle ? activity.lastInput : "");
        return Unit.INSTANCE;
    }
}
