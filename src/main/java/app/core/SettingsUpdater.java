/*
 * Applies one settings choice made on the settings screen. The kind byte fixed at construction
 * picks which preference or activity field the incoming value updates. Most kinds null-check a
 * String, save it under one key through Prefs or the activity's preferences, and then call
 * showSection so the current section redraws with the new value. Some kinds also call refreshUi
 * first. Numeric kinds parse and clamp text before saving, kind 12 writes remote options under a
 * lock, and the TextView kinds only keep a view reference on the activity. Every path returns
 * Unit.INSTANCE.
 */
package app.core;

import android.view.animation.PathInterpolator;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Set;

import ru.brivotra.launcher.HomeButtonService;
import ru.brivotra.launcher.SettingsActivity;

public final class SettingsUpdater implements ResultCallback2 {
   /**
    * Picks the branch of onResult. Kinds 0 to 28 are listed; any other value, including 29 and up
    * or a negative byte, takes the nightDim branch.
    */
   public final byte kind;
   public final SettingsActivity activity;

   public SettingsUpdater(SettingsActivity activity, byte kind) {
      this.kind = kind;
      this.activity = activity;
   }

   @Override
   public final Object invoke(Object value) {
      byte kind = this.kind;
      // Used only by kind 13, as the launch count when the text does not parse.
      int fallbackCount = 1;
      SettingsActivity activity = this.activity;
      switch (kind) {
         case 0: {
            String text = (String)value;
            Set sectionKeys = SettingsActivity.mainSectionKeys;
            // getClass() throws NullPointerException on a null value, so null text fails here
            // before anything is written.
            text.getClass();
            Set languages = NewsRepository.supportedLanguages;
            // Text that does not parse gives null, which falls back to 120 seconds; for example
            // "abc" saves 120.
            Integer parsed = SafeParser.parseIntRadix(10, text);
            int seconds;
            if(parsed != null) {
               seconds = parsed.intValue();
            } else {
               seconds = 120;
            }

            // clamp keeps the interval within 10..600: "5" saves 10, "45" saves 45 and "9999"
            // saves 600. uiRevision is stamped with the current time in the same edit, so both
            // values are applied together.
            activity.getSharedPreferences("home", 0)
               .edit()
               .putInt("newsRotateSec", MathUtils2.clamp(seconds, 10, 600))
               .putLong("uiRevision", System.currentTimeMillis())
               .apply();
            ProfileStore.instance.scheduleSnapshot(activity);
            activity.showSection();
            return Unit.INSTANCE;
         }
         case 1: {
            String placement = (String)value;
            Set sectionKeys = SettingsActivity.mainSectionKeys;
            placement.getClass();
            PathInterpolator interpolator = Prefs.INTERPOLATOR;
            // Saved through Prefs. refreshUi runs before showSection so the wider UI picks up the
            // placement ahead of the section redraw.
            Prefs.put(activity, "inputsPlacement", placement);
            activity.refreshUi();
            activity.showSection();
            return Unit.INSTANCE;
         }
         case 2: {
            String tier = (String)value;
            Set sectionKeys = SettingsActivity.mainSectionKeys;
            tier.getClass();
            // Written straight to the activity's preferences instead of through Prefs, then
            // followed by refreshUi and showSection, as for placement.
            activity.getPrefs().edit().putString("perfTier", tier).apply();
            activity.refreshUi();
            activity.showSection();
            return Unit.INSTANCE;
         }
         case 3: {
            // Unboxing throws NullPointerException if value is null.
            boolean ready = (Boolean)value;
            Set sectionKeys = SettingsActivity.mainSectionKeys;
            // Nothing is redrawn when the flag is false or the activity is already destroyed, so a
            // late callback after teardown does not touch its views.
            if(ready && !activity.isDestroyed()) {
               ArrayList navStack = activity.navStack;
               // Only redraw while a photo picker section is on top
               if(!StringUtils2.areEqual(ListUtils.last(navStack), "photos")) {
                  // value is reused to hold the top entry of navStack. The null check keeps a null
                  // top entry away from the cast and startsWith.
                  value = ListUtils.last(navStack);
                  // A top entry that begins with "todpick:" also counts as a picker section.
                  if(value != null && StringUtils3.startsWith((String)value, "todpick:", false)) {
                     activity.showSection();
                  }
               } else {
                  activity.showSection();
               }
            }

            return Unit.INSTANCE;
         }
         case 4: {
            TextView view = (TextView)value;
            Set sectionKeys = SettingsActivity.mainSectionKeys;
            view.getClass();
            // Only stores the reference and does not redraw. Kinds 6 and 9 write the same
            // footerView field, so whichever runs last decides what it holds.
            activity.footerView = view;
            return Unit.INSTANCE;
         }
         case 5: {
            String background = (String)value;
            Set sectionKeys = SettingsActivity.mainSectionKeys;
            background.getClass();
            // Switching to "video" with no saved video (null or blank) takes the first item of the
            // "Все" catalog category as the source. If that category yields no item, nothing is
            // written and only bg changes.
            if(background.equals("video")) {
               String currentVideo = activity.getPrefs().getString("backgroundVideo", "");
               if(currentVideo == null || StringUtils.isBlank(currentVideo)) {
                  MediaItem item = (MediaItem)ListUtils.firstOrNull(activity.getVideoCatalog().filterVideos("Все"));
                  if(item != null) {
                     // url, id and category go into one apply, so the three keys always describe
                     // the same item.
                     activity.getPrefs()
                        .edit()
                        .putString("backgroundVideo", item.url)
                        .putString("backgroundVideoId", item.id)
                        .putString("videoCategory", item.name)
                        .apply();
                  }
               }
            }

            PathInterpolator interpolator = Prefs.INTERPOLATOR;
            // bg is saved after any video has been chosen, so applyBackground below already has
            // both values stored.
            Prefs.put(activity, "bg", background);
            // The background is reapplied only when Prefs reports it enabled; the section redraws
            // either way.
            if(Prefs.isBackgroundEnabled(activity)) {
               activity.applyBackground(true);
            }

            activity.showSection();
            return Unit.INSTANCE;
         }
         case 6: {
            TextView view = (TextView)value;
            Set sectionKeys = SettingsActivity.mainSectionKeys;
            view.getClass();
            activity.footerView = view;
            return Unit.INSTANCE;
         }
         case 7: {
            TextView view = (TextView)value;
            Set sectionKeys = SettingsActivity.mainSectionKeys;
            view.getClass();
            // Stores the view on hintView2 with no redraw.
            activity.hintView2 = view;
            return Unit.INSTANCE;
         }
         case 8: {
            TextView view = (TextView)value;
            Set sectionKeys = SettingsActivity.mainSectionKeys;
            view.getClass();
            // Stores the view on titleView3 with no redraw.
            activity.titleView3 = view;
            return Unit.INSTANCE;
         }
         case 9: {
            TextView view = (TextView)value;
            Set sectionKeys = SettingsActivity.mainSectionKeys;
            view.getClass();
            activity.footerView = view;
            return Unit.INSTANCE;
         }
         case 10: {
            String motion = (String)value;
            Set sectionKeys = SettingsActivity.mainSectionKeys;
            motion.getClass();
            PathInterpolator interpolator = Prefs.INTERPOLATOR;
            // From here on, most kinds follow the same pattern: null-check, Prefs.put under one
            // key, then showSection, with no refreshUi.
            Prefs.put(activity, "bgMotion", motion);
            activity.showSection();
            return Unit.INSTANCE;
         }
         case 11: {
            String text = (String)value;
            Set sectionKeys = SettingsActivity.mainSectionKeys;
            text.getClass();
            Integer parsed = SafeParser.parseIntRadix(10, text);
            byte delay;
            if(parsed != null) {
               // The value is clamped to 0..15 before it is narrowed to byte, so the cast never
               // wraps: "20" saves 15 and "-4" saves 0. Text that does not parse saves 3.
               delay = (byte)MathUtils2.clamp(parsed.intValue(), 0, 15);
            } else {
               delay = 3;
            }

            // Uses the application context's "home" preferences and stores the delay as a String,
            // unlike the int used for newsRotateSec. uiRevision is stamped in the same edit.
            activity.getApplicationContext()
               .getSharedPreferences("home", 0)
               .edit()
               .putString("autostartDelay", String.valueOf(delay))
               .putLong("uiRevision", System.currentTimeMillis())
               .apply();
            activity.showSection();
            return Unit.INSTANCE;
         }
         case 12: {
            String mode = (String)value;
            Set sectionKeys = SettingsActivity.mainSectionKeys;
            mode.getClass();
            RemoteKeyStore keyStore = RemoteKeyStore.INSTANCE;
            // value is reused to hold the "off" fallback for unknown modes.
            value = "off";
            byte match;
            // The switch narrows by String.hashCode, and equals then confirms the match, so
            // another string with the same hash still gives -1. For example "fast" gives 0, while
            // "turbo" gives -1 and is saved as "off".
            switch(mode.hashCode()) {
            case -894830916:
               if(mode.equals("projector")) {
                  match = 1;
                  break;
               }

               match = -1;
               break;
            case 3135580:
               if(mode.equals("fast")) {
                  match = 0;
                  break;
               }

               match = -1;
               break;
            case 1312628413:
               if(mode.equals("standard")) {
                  match = 2;
                  break;
               }

               match = -1;
               break;
            default:
               match = -1;
            }

            // Unknown modes fall back to "off"
            if(match != 0 && match != 1 && match != 2) {
               mode = (String)value;
            }

            // loadOptions, the remote_options write and the static volFixMode update all run while
            // holding the keystore's monitor, so other code that locks the same instance sees them
            // as one step.
            synchronized(keyStore) {
               keyStore.loadOptions(activity);
               activity.getApplicationContext().getSharedPreferences("remote_options", 0).edit().putString("volFixMode", mode).apply();
               RemoteKeyStore.volFixMode = mode;
            }

            LauncherState state = HomeButtonService.companion;
            // Runs only after the lock is released and the new mode is stored.
            LauncherState.apply(activity);
            activity.showSection();
            return Unit.INSTANCE;
         }
         case 13: {
            String text = (String)value;
            Set sectionKeys = SettingsActivity.mainSectionKeys;
            text.getClass();
            // Unparsable text gives fallbackCount (1). The value is not clamped, so "0" or a
            // negative number is kept as is, and only on the activity field, not in preferences.
            Integer parsed = SafeParser.parseIntRadix(10, text);
            int count;
            if(parsed != null) {
               count = parsed.intValue();
            } else {
               count = fallbackCount;
            }

            activity.launchCount = count;
            activity.showSection();
            return Unit.INSTANCE;
         }
         case 14: {
            LauncherView launcherView = (LauncherView)value;
            Set sectionKeys = SettingsActivity.mainSectionKeys;
            launcherView.getClass();
            HashMap icons = activity.iconCache;
            HashMap monoIcons = activity.entityCache;
            // An empty cache is skipped, so the view keeps whatever icons it already had. A
            // non-empty cache is passed as a fresh HashMap copy, so later changes to the
            // activity's map do not change the map the view holds. The copy is shallow, so the
            // icon objects themselves are shared.
            if(!icons.isEmpty()) {
               HashMap iconsCopy = new HashMap<>();
               iconsCopy.putAll(icons);
               launcherView.setAppIcons(iconsCopy);
            }

            if(!monoIcons.isEmpty()) {
               HashMap monoIconsCopy = new HashMap<>();
               monoIconsCopy.putAll(monoIcons);
               launcherView.setMonoIcons(monoIconsCopy);
            }

            return Unit.INSTANCE;
         }
         case 15: {
            String layout = (String)value;
            Set sectionKeys = SettingsActivity.mainSectionKeys;
            layout.getClass();
            PathInterpolator interpolator = Prefs.INTERPOLATOR;
            Prefs.put(activity, "layout", layout);
            activity.showSection();
            return Unit.INSTANCE;
         }
         case 16: {
            String display = (String)value;
            Set sectionKeys = SettingsActivity.mainSectionKeys;
            display.getClass();
            PathInterpolator interpolator = Prefs.INTERPOLATOR;
            Prefs.put(activity, "appsDisplay", display);
            activity.showSection();
            return Unit.INSTANCE;
         }
         case 17: {
            String display = (String)value;
            Set sectionKeys = SettingsActivity.mainSectionKeys;
            display.getClass();
            PathInterpolator interpolator = Prefs.INTERPOLATOR;
            Prefs.put(activity, "controlsDisplay", display);
            activity.showSection();
            return Unit.INSTANCE;
         }
         case 18: {
            String page = (String)value;
            Set sectionKeys = SettingsActivity.mainSectionKeys;
            page.getClass();
            // startPage is written straight to the activity's preferences and, like perfTier, is
            // followed by refreshUi before the redraw.
            activity.getPrefs().edit().putString("startPage", page).apply();
            activity.refreshUi();
            activity.showSection();
            return Unit.INSTANCE;
         }
         case 19: {
            String style = (String)value;
            Set sectionKeys = SettingsActivity.mainSectionKeys;
            style.getClass();
            PathInterpolator interpolator = Prefs.INTERPOLATOR;
            Prefs.put(activity, "iconStyle", style);
            activity.showSection();
            return Unit.INSTANCE;
         }
         case 20: {
            String size = (String)value;
            Set sectionKeys = SettingsActivity.mainSectionKeys;
            size.getClass();
            PathInterpolator interpolator = Prefs.INTERPOLATOR;
            Prefs.put(activity, "iconSize", size);
            activity.showSection();
            return Unit.INSTANCE;
         }
         case 21: {
            String style = (String)value;
            Set sectionKeys = SettingsActivity.mainSectionKeys;
            style.getClass();
            PathInterpolator interpolator = Prefs.INTERPOLATOR;
            Prefs.put(activity, "focusStyle", style);
            activity.showSection();
            return Unit.INSTANCE;
         }
         case 22: {
            String material = (String)value;
            Set sectionKeys = SettingsActivity.mainSectionKeys;
            material.getClass();
            PathInterpolator interpolator = Prefs.INTERPOLATOR;
            Prefs.put(activity, "material", material);
            activity.showSection();
            return Unit.INSTANCE;
         }
         case 23: {
            String accent = (String)value;
            Set sectionKeys = SettingsActivity.mainSectionKeys;
            accent.getClass();
            PathInterpolator interpolator = Prefs.INTERPOLATOR;
            Prefs.put(activity, "accent", accent);
            activity.showSection();
            return Unit.INSTANCE;
         }
         case 24: {
            String glass = (String)value;
            Set sectionKeys = SettingsActivity.mainSectionKeys;
            glass.getClass();
            PathInterpolator interpolator = Prefs.INTERPOLATOR;
            Prefs.put(activity, "dockGlass", glass);
            activity.showSection();
            return Unit.INSTANCE;
         }
         case 25: {
            String weight = (String)value;
            Set sectionKeys = SettingsActivity.mainSectionKeys;
            weight.getClass();
            PathInterpolator interpolator = Prefs.INTERPOLATOR;
            Prefs.put(activity, "textWeight", weight);
            activity.showSection();
            return Unit.INSTANCE;
         }
         case 26: {
            String size = (String)value;
            Set sectionKeys = SettingsActivity.mainSectionKeys;
            size.getClass();
            PathInterpolator interpolator = Prefs.INTERPOLATOR;
            Prefs.put(activity, "textSize", size);
            activity.showSection();
            return Unit.INSTANCE;
         }
         case 27: {
            String nightMode = (String)value;
            Set sectionKeys = SettingsActivity.mainSectionKeys;
            nightMode.getClass();
            PathInterpolator interpolator = Prefs.INTERPOLATOR;
            Prefs.put(activity, "nightMode", nightMode);
            activity.showSection();
            return Unit.INSTANCE;
         }
         case 28: {
            String hours = (String)value;
            Set sectionKeys = SettingsActivity.mainSectionKeys;
            hours.getClass();
            PathInterpolator interpolator = Prefs.INTERPOLATOR;
            Prefs.put(activity, "nightHours", hours);
            activity.showSection();
            return Unit.INSTANCE;
         }
         // Any kind not listed above ends here and saves the value as nightDim.
         default: {
            String dim = (String)value;
            Set sectionKeys = SettingsActivity.mainSectionKeys;
            dim.getClass();
            PathInterpolator interpolator = Prefs.INTERPOLATOR;
            Prefs.put(activity, "nightDim", dim);
            activity.showSection();
            return Unit.INSTANCE;
         }
      }
   }
}
