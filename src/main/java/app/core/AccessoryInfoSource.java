/*
 * Finds the TV's passthrough inputs through TvInputManager, labels and classifies them, and opens
 * a chosen input by trying a chain of fallback intents. Device-specific behaviour comes from
 * source profiles, which are parsed once from a bundled JSON asset. findMatchingProfile either
 * uses the profile id stored in the "inputs" preferences or scores every profile against Build
 * fields and installed packages, and it keeps the winner in static fields. The input list is
 * cached in inputCache for a short or long time, depending on whether a TvInputManager callback
 * could be registered. Every launch method calls findMatchingProfile first, and on the main thread
 * profile loading is handed to the IO executor instead of blocking.
 */
package app.core;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.media.tv.TvContract;
import android.media.tv.TvInputInfo;
import android.media.tv.TvInputManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONArray;
import org.json.JSONObject;

public final class AccessoryInfoSource {
   /**
    * Stays null until loadSourceProfiles finishes. After that it holds the parsed list, or an
    * empty list if reading or parsing failed, so a failed load is not retried by the code here.
    */
   public static volatile List<SourceProfile> cachedProfiles;
   /**
    * Holds the auto-detected profile, which may be null, and is only meaningful while
    * profileResolved is true. findMatchingProfile returns it as-is on the main thread before
    * detection has run.
    */
   public static volatile SourceProfile currentProfile;
   /**
    * Set by auto-detection and cleared by setProfileId, so the next automatic lookup scores the
    * profiles again.
    */
   public static volatile boolean profileResolved;
   /**
    * Filled lazily by resolveLaunchTargets with the deduplicated source-panel targets whose
    * package is installed.
    */
   public static volatile ArrayList cachedLaunchTargets;
   public static final AccessoryInfoSource INSTANCE = new AccessoryInfoSource();
   /**
    * Splits lowercased labels, ids and device strings into alphanumeric tokens, so "HDMI-1 (ARC)"
    * becomes hdmi, 1 and arc.
    */
   public static final PatternWrapper NON_ALPHANUMERIC = new PatternWrapper("[^a-z0-9]+");
   /**
    * Any one of these tokens in a label vetoes the audio classification in isAudioInput, even when
    * an audio token is also present.
    */
   public static final Set videoKeywords = SetUtils.setOf(
      new String[]{"hdmi", "av", "vga", "dvi", "dp", "displayport", "component", "composite", "ypbpr", "svideo", "scart", "rgb", "tuner", "dtv", "atv", "tv", "cable", "antenna"}
   );
   public static final Set audioKeywords = SetUtils.setOf(
      new String[]{"aux", "spdif", "arc", "earc", "optical", "opt", "coax", "coaxial", "linein", "audio", "audioin", "bluetooth", "bt", "mic", "headphone"}
   );
   /**
    * Compared against all label tokens joined with no separator, so labels split oddly still
    * match, for example "Line In" becomes "linein".
    */
   public static final Set strongAudioKeywords = SetUtils.setOf(
      new String[]{"spdif", "linein", "audioin", "earc", "arc", "aux", "optical", "coax", "coaxial"}
   );
   /**
    * Tried in this order by launchLeanback when the profile's own live TV package cannot be
    * started.
    */
   public static final List liveTvPackages = CollectionUtils2.listOf(
      new String[]{"com.google.android.tv", "com.android.tv", "com.mediatek.wwtv.tvcenter", "com.cltv.hybrid", "com.apps.livetv", "com.jamdeo.tv.livetv", "com.vt.tv.tvcenter"}
   );
   /**
    * These packages are present on many devices, so their being installed does not by itself
    * qualify a profile during auto-detection.
    */
   public static final Set stockTvPackages = SetUtils.setOf(new String[]{"com.google.android.tv", "com.android.tv", "com.mediatek.wwtv.tvcenter"});
   /**
    * If any of these packages is installed, auto-detection only considers profiles whose id or
    * title mentions yandex or yaos.
    */
   public static final List yandexPackages = CollectionUtils2.listOf(
      new String[]{"com.yandex.tv.home", "ru.yandex.tv.home", "com.yandex.tv.tvplayer", "com.yandex.tv.input"}
   );
   /**
    * Runs TvInputManager callbacks on the main looper.
    */
   public static final Handler mainHandler = new Handler(Looper.getMainLooper());
   /**
    * Set by the first getInputs call that registers a callback successfully, and reset when
    * registration fails so a later call can try again.
    */
   public static final AtomicBoolean callbackRegistered = new AtomicBoolean(false);
   /**
    * Serialises refreshes in getInputs so that concurrent stale readers query TvInputManager only
    * once.
    */
   public static final Object cacheLock = new Object();
   public static final CopyOnWriteArrayList listeners = new CopyOnWriteArrayList<>();
   /**
    * Holds the timestamp and the input list as one immutable snapshot, so a reader never sees the
    * list of one refresh paired with the time of another. A snapshot with no inputs always counts
    * as stale.
    */
   public static final AtomicReference<InputSnapshot> inputCache = new AtomicReference<>(new InputSnapshot());

   // Matches the lowercased value only as a whole alphanumeric token.
   public static final PatternWrapper buildModelPattern(String raw) {
      // Locale.ROOT keeps lowercasing the same on every device locale.
      String lower = raw.toLowerCase(Locale.ROOT);
      String trimmed = StringUtils.trim(lower).toString();
      // Values shorter than three characters, or the literal "unknown", would match too loosely,
      // so they get no pattern and callers skip the check. For example, "a10" yields a pattern
      // that matches "foo a10 bar" but not "a100".
      if (trimmed.length() < 3 || Objects.equals(trimmed, "unknown")) {
         trimmed = null;
      }
      if (trimmed != null) {
         return new PatternWrapper("(?<![a-z0-9])" + AppInitializer.quote(trimmed) + "(?![a-z0-9])");
      }
      return null;
   }

   /**
    * Memoizes installed checks in the caller's map so one scoring pass asks PackageManager at most
    * once per package. An empty package name returns false without an entry, and any failure from
    * getPackageInfo counts as not installed.
    */
   public static final boolean isPackageInstalled(HashMap cache, PackageManager pm, String pkg) {
      if (pkg.length() == 0) {
         return false;
      }
      Object cached = cache.get(pkg);
      if (cached == null) {
         boolean installed;
         try {
            pm.getPackageInfo(pkg, 0);
            installed = true;
         } catch (Throwable e) {
            installed = false;
         }
         cached = installed;
         cache.put(pkg, cached);
      }
      return (Boolean) cached;
   }

   // Activities that can open a passthrough input channel.
   public static ArrayList findPassthroughHandlers(Context context) {
      PackageManager pm = context.getPackageManager();
      // The input id "x" is a placeholder used only to build a passthrough channel URI, so any
      // activity that handles such URIs resolves here.
      List<ResolveInfo> infos = pm.queryIntentActivities(new Intent("android.intent.action.VIEW",
            TvContract.buildChannelUriForPassthroughInput("x")), 0);
      ArrayList list = new ArrayList<>();
      for (ResolveInfo info : infos) {
         ActionItem handler;
         try {
            ActivityInfo activityInfo = info.activityInfo;
            // Stored in flattened short form, which is the same format that launchInput later
            // reads back with unflattenFromString from the "handler" preference.
            String component = new ComponentName(activityInfo.packageName, activityInfo.name).flattenToShortString();
            CharSequence sequence = info.loadLabel(pm);
            String label = sequence != null ? sequence.toString() : null;
            // A missing or blank label falls back to the package name so every handler can be
            // shown with some text.
            if (label == null || StringUtils.isBlank(label)) {
               label = info.activityInfo.packageName;
            }
            handler = new ActionItem(component, Objects.requireNonNull(label));
         } catch (Throwable e) {
            handler = null;
         }
         if (handler != null) {
            list.add(handler);
         }
      }
      return list;
   }

   public static void invalidateCache() {
      // Replacing the snapshot with an empty one makes the next getInputs call query
      // TvInputManager again.
      InputSnapshot empty = new InputSnapshot();
      inputCache.set(empty);
   }

   // Decides from the label (and for generic inputs the id) whether an input is audio-only.
   public static boolean isAudioInput(int type, String label, String id) {
      String normalized = StringUtils.trim(label).toString().toLowerCase(Locale.ROOT);
      ArrayList<String> tokens = new ArrayList<>();
      // Empty fragments come from leading or trailing separators and are dropped so they never
      // match a keyword.
      for (Object part : NON_ALPHANUMERIC.split(normalized)) {
         if (((String) part).length() > 0) {
            tokens.add((String) part);
         }
      }
      // Video tokens are checked across the whole label before any audio token. For example, "HDMI
      // ARC" contains hdmi and is therefore not audio, although arc alone would be.
      for (String token : tokens) {
         if (videoKeywords.contains(token)) {
            return false;
         }
      }
      for (String token : tokens) {
         if (audioKeywords.contains(token)) {
            return true;
         }
      }
      String joined = String.join("", tokens);
      // An empty label gives an empty joined string, which is not in the set, so it falls through
      // to the type check.
      if (strongAudioKeywords.contains(joined)) {
         return true;
      }
      // Only inputs of TYPE_OTHER get a second chance through their id. Typed inputs such as HDMI
      // are decided by the label alone.
      if (type != TvInputInfo.TYPE_OTHER) {
         return false;
      }
      // The id is tokenized like the label and checked with the same veto-then-match order, but
      // without the joined strong-keyword test.
      String lowerId = id.toLowerCase(Locale.ROOT);
      ArrayList<String> idTokens = new ArrayList<>();
      for (Object part : NON_ALPHANUMERIC.split(lowerId)) {
         if (((String) part).length() > 0) {
            idTokens.add((String) part);
         }
      }
      for (String token : idTokens) {
         if (videoKeywords.contains(token)) {
            return false;
         }
      }
      for (String token : idTokens) {
         if (audioKeywords.contains(token)) {
            return true;
         }
      }
      return false;
   }

   public static boolean isHidden(Context context, LiveTvInput input) {
      SharedPreferences prefs = context.getApplicationContext().getSharedPreferences("inputs", 0);
      Set<String> empty = Collections.emptySet();
      Set<String> hidden = prefs.getStringSet("hidden", empty);
      // An explicit hide wins over an explicit show. Neither mark leaves the decision to the
      // input's own default. The stored sets can come back null, so each falls back to the empty
      // set.
      if ((hidden == null ? empty : hidden).contains(input.getId())) {
         return true;
      }
      Set<String> shown = prefs.getStringSet("shown", empty);
      if ((shown != null ? shown : empty).contains(input.getId())) {
         return false;
      }
      return input.isAudioOnly();
   }

   public static boolean isMarkedHidden(Context context, String inputId) {
      SharedPreferences prefs = context.getApplicationContext().getSharedPreferences("inputs", 0);
      Set<String> empty = Collections.emptySet();
      Set<String> hidden = prefs.getStringSet("hidden", empty);
      return (hidden != null ? hidden : empty).contains(inputId);
   }

   /** Marks an input hidden or shown; each mark clears the other, so the last choice wins. */
   public static void setInputHidden(Context context, String inputId, boolean hidden) {
      SharedPreferences prefs = context.getApplicationContext().getSharedPreferences("inputs", 0);
      Set<String> empty = Collections.emptySet();
      Set<String> hiddenSet = new java.util.HashSet<>(prefs.getStringSet("hidden", empty));
      Set<String> shownSet = new java.util.HashSet<>(prefs.getStringSet("shown", empty));
      if (hidden) {
         hiddenSet.add(inputId);
         shownSet.remove(inputId);
      } else {
         hiddenSet.remove(inputId);
         shownSet.add(inputId);
      }
      prefs.edit().putStringSet("hidden", hiddenSet).putStringSet("shown", shownSet).apply();
   }

   public static boolean isInputHidden(Context context, String inputId) {
      return isMarkedHidden(context, inputId);
   }

   public static boolean isInputHidden(Context context, LiveTvInput input) {
      return isMarkedHidden(context, input.id);
   }

   public static List getInputs(Context context) {
      Context appContext = context.getApplicationContext();
      // compareAndSet lets only one caller attempt registration. A missing service or a failed
      // registration clears the flag so a later call can retry.
      if (callbackRegistered.compareAndSet(false, true)) {
         TvInputManager manager = appContext.getApplicationContext().getSystemService(TvInputManager.class);
         if (manager == null) {
            callbackRegistered.set(false);
         } else {
            try {
               manager.registerCallback(new TvInputObserver(), mainHandler);
            } catch (Throwable e) {
               callbackRegistered.set(false);
            }
         }
      }
      // With change callbacks the cache may live longer.
      long maxAge;
      if (callbackRegistered.get()) {
         maxAge = 60000L;
      } else {
         maxAge = 5000L;
      }
      InputSnapshot cached = inputCache.get();
      List inputs = cached.getInputs();
      // Fast path without the lock: a fresh snapshot is returned directly. With the callback
      // registered the lifetime is 60 s, otherwise 5 s.
      if (inputs != null && !inputs.isEmpty() && SystemClock.elapsedRealtime() - cached.getTakenAtMs() < maxAge) {
         return inputs;
      }
      List currentInputs;
      synchronized (cacheLock) {
         // Re-read under the lock, because another thread may already have refreshed while this
         // one waited.
         InputSnapshot current = inputCache.get();
         currentInputs = current.getInputs();
         if (currentInputs == null || currentInputs.isEmpty() || SystemClock.elapsedRealtime() - current.getTakenAtMs() >= maxAge) {
            List fresh = queryInputs(appContext);
            // The snapshot is stored only if it is still the one read above. If invalidateCache
            // ran during the query, the newer empty snapshot is kept, and this result is returned
            // once but not cached.
            inputCache.compareAndSet(current, new InputSnapshot(SystemClock.elapsedRealtime(), fresh));
            return fresh;
         }
      }
      return currentInputs;
   }

   // Heuristic score of how likely an activity is the TV input viewer.
   public static final int scoreLaunchActivity(String packageName, String activityName) {
      Locale locale = Locale.ROOT;
      String pkg = packageName.toLowerCase(locale);
      String activity = activityName.toLowerCase(locale);
      int score;
      // An activity name containing hdmi, input or passthrough starts at 40. The package terms
      // then add or subtract. For example, package com.android.tv with activity
      // ...PassthroughActivity scores 40 + 25 = 65.
      if (!activity.contains("hdmi") && !activity.contains("input") && !activity.contains("passthrough")) {
         score = 0;
      } else {
         score = 40;
      }
      if (pkg.contains("hdmi") || pkg.contains("tvinput") || pkg.contains(".input")) {
         score += 35;
      }
      if (pkg.contains("tvplayer") || pkg.contains("tvcenter") || Objects.equals(pkg, "com.android.tv")
            || Objects.equals(pkg, "com.google.android.tv")) {
         score += 25;
      }
      if (pkg.contains("yandex.tv") && !pkg.contains("kinopoisk")) {
         score += 15;
      }
      // Packages containing any of these substrings lose 40, which pushes them below real input
      // viewers even when their activity name matches.
      if (pkg.contains("kinopoisk") || pkg.contains("wink") || pkg.contains("ivi") || pkg.contains("okko")
            || pkg.contains("kion")) {
         score -= 40;
      }
      // Activities named for channels but not for inputs lose 10 more, so a generic channel viewer
      // ranks below a dedicated input activity.
      return activity.contains("channel") && !activity.contains("hdmi") && !activity.contains("input") ? score - 10 : score;
   }

   public static void prefetchProfiles(Context context) {
      Context appCtx = context.getApplicationContext();
      // Only the profile list is loaded in the background. Detection itself runs on the next
      // findMatchingProfile call made off the main thread.
      ShoreExecutors.ioExecutor.execute(() -> INSTANCE.loadSourceProfiles(appCtx));
   }

   public static List queryInputs(Context context) {
      TvInputManager manager = context.getSystemService(TvInputManager.class);
      if (manager == null) {
         return Collections.emptyList();
      }
      // The input list is walked twice: first to collect labels of child inputs, then to emit the
      // top-level inputs.
      List<TvInputInfo> tvInputs = manager.getTvInputList();
      // Labels of child inputs, keyed by their parent input id.
      HashMap<String, String> parentLabels = new HashMap<>();
      for (TvInputInfo info : tvInputs) {
         String parentId = info.getParentId();
         if (parentId == null) {
            continue;
         }
         String label;
         try {
            CharSequence sequence = info.loadLabel(context);
            label = sequence != null ? sequence.toString() : null;
         } catch (Throwable e) {
            label = null;
         }
         // Only the first non-blank child label per parent is kept, and it later serves as a
         // fallback display name for that parent.
         if (label != null && !StringUtils.isBlank(label) && !parentLabels.containsKey(parentId)) {
            parentLabels.put(parentId, label);
         }
      }
      SharedPreferences prefs = context.getApplicationContext().getSharedPreferences("home", 0);
      ArrayList list = new ArrayList<>();
      for (TvInputInfo info : tvInputs) {
         // Only visible top-level passthrough inputs are listed. Child inputs contribute their
         // labels but never appear themselves.
         if (info.isPassthroughInput() && !info.isHidden(context) && info.getParentId() == null) {
            try {
               CharSequence sequence = info.loadLabel(context);
               String label = sequence != null ? sequence.toString() : null;
               if (label == null) {
                  label = "";
               }
               CharSequence customSequence = info.loadCustomLabel(context);
               String displayLabel;
               if (customSequence == null || (displayLabel = customSequence.toString()) == null || StringUtils.isBlank(displayLabel)) {
                  displayLabel = null;
               }
               // The user's own name is stored in the separate "home" preferences, under a key
               // built from the URI-encoded input id.
               String userLabel = prefs.getString("label:hdmi:" + Uri.encode(info.getId()), null);
               if (userLabel == null || StringUtils.isBlank(userLabel)) {
                  userLabel = null;
               }
               String parentLabel = parentLabels.get(info.getId());
               // Display name precedence: user label, then the system custom label, then a child's
               // label, then the raw label, and finally the input id when the raw label is blank.
               if (userLabel != null) {
                  displayLabel = userLabel;
               } else if (displayLabel == null) {
                  if (parentLabel != null) {
                     displayLabel = parentLabel;
                  } else if (StringUtils.isBlank(label)) {
                     displayLabel = info.getId();
                  } else {
                     displayLabel = label;
                  }
               }
               int state;
               try {
                  state = manager.getInputState(info.getId());
               } catch (Throwable e) {
                  // If the state cannot be read, the input is reported as disconnected instead of
                  // being dropped.
                  state = TvInputManager.INPUT_STATE_DISCONNECTED;
               }
               int type = info.getType();
               // Classification uses the raw system label, not the display label, so renaming an
               // input does not change whether it counts as audio.
               boolean audio = isAudioInput(type, label, info.getId());
               list.add(new LiveTvInput(info.getType(), state, info.getId(), displayLabel, label, audio));
            } catch (Throwable e) {
               // inputs that fail to load are skipped
            }
         }
      }
      return list;
   }

   public static String getHandlerComponent(Context context) {
      // An unset value yields "", and launchInput then tries no saved handler.
      String value = context.getApplicationContext().getSharedPreferences("inputs", 0).getString("handler", "");
      if (value == null) {
         return "";
      }
      return value;
   }

   public static String getProfileId(Context context) {
      // An empty value means auto-detect and "none" turns profiles off; any other value is taken
      // as a profile id.
      String value = context.getApplicationContext().getSharedPreferences("inputs", 0).getString("tvProfileId", "");
      if (value == null) {
         return "";
      }
      return value;
   }

   public static void setHidden(Context context, String inputId, boolean hide) {
      SharedPreferences prefs = context.getApplicationContext().getSharedPreferences("inputs", 0);
      Set<String> empty = Collections.emptySet();
      Set<String> storedHidden = prefs.getStringSet("hidden", empty);
      // The sets returned by SharedPreferences must not be modified, so both are copied before
      // editing.
      Set hidden = ListUtils.toMutableSet(storedHidden == null ? empty : storedHidden);
      Set<String> storedShown = prefs.getStringSet("shown", empty);
      Set shown = ListUtils.toMutableSet(storedShown != null ? storedShown : empty);
      // Hiding and showing are kept mutually exclusive: each call moves the id into one set and
      // out of the other.
      if (hide) {
         hidden.add(inputId);
         shown.remove(inputId);
      } else {
         hidden.remove(inputId);
         shown.add(inputId);
      }
      prefs.edit().putStringSet("hidden", hidden).putStringSet("shown", shown).apply();
      // Cached inputs carry their visibility, so the cache is cleared for the change to show on
      // the next getInputs.
      invalidateCache();
   }

   public static void setProfileId(Context context, String profileId) {
      context.getApplicationContext().getSharedPreferences("inputs", 0).edit().putString("tvProfileId", profileId).apply();
      // Clearing the flag forces the next automatic lookup to score the profiles again instead of
      // returning currentProfile.
      profileResolved = false;
   }

   public final SourceProfile findMatchingProfile(Context context) {
      String profileId = getProfileId(context);
      if (Objects.equals(profileId, "none")) {
         return null;
      }
      if (profileId.length() == 0 && profileResolved) {
         return currentProfile;
      }
      // On the main thread, when auto-detection has not run yet, the asset is not read inline. The
      // current profile, often still null, is returned while loading starts in the background.
      if (profileId.length() == 0 && Objects.equals(Looper.myLooper(), Looper.getMainLooper())) {
         prefetchProfiles(context);
         return currentProfile;
      }
      List<SourceProfile> profiles = loadSourceProfiles(context);
      if (profiles.isEmpty()) {
         return null;
      }
      // An explicit id either matches a loaded profile exactly or yields null; scoring is skipped.
      if (profileId.length() > 0) {
         for (SourceProfile profile : profiles) {
            if (Objects.equals(profile.getId(), profileId)) {
               return profile;
            }
         }
         return null;
      }
      if (profileResolved) {
         return currentProfile;
      }
      Set stockTv = stockTvPackages;
      PackageManager pm = context.getPackageManager();
      String deviceInfo = String.join(" ", CollectionUtils2.listOf(
         new String[]{Build.BRAND, Build.MANUFACTURER, Build.MODEL, Build.PRODUCT, Build.DEVICE, Build.DISPLAY}
      )).toLowerCase(Locale.ROOT);
      // On Yandex devices only Yandex profiles are considered.
      boolean isYandex;
      // Build strings mentioning yandex or yaos set the restriction directly. Otherwise, any
      // installed package from yandexPackages sets it.
      if (!deviceInfo.contains("yandex") && !deviceInfo.contains("yaos")) {
         PackageManager yandexPm = context.getPackageManager();
         isYandex = false;
         for (Object pkg : yandexPackages) {
            boolean installed;
            try {
               yandexPm.getPackageInfo((String) pkg, 0);
               installed = true;
            } catch (Throwable e) {
               installed = false;
            }
            if (installed) {
               isYandex = true;
               break;
            }
         }
      } else {
         isYandex = true;
      }
      // DISPLAY is left out here because build display strings add many words that would match
      // profile id parts by accident.
      String deviceHint = String.join(" ", CollectionUtils2.listOf(
         new String[]{Build.BRAND, Build.MANUFACTURER, Build.MODEL, Build.PRODUCT, Build.DEVICE}
      )).toLowerCase(Locale.ROOT);
      ArrayList<String> hintWords = new ArrayList<>();
      for (Object part : NON_ALPHANUMERIC.split(deviceHint)) {
         // Single-character fragments are ignored so short tokens do not count as device words.
         if (((String) part).length() >= 2) {
            hintWords.add((String) part);
         }
      }
      Set deviceWords = ListUtils.toSet(hintWords);
      HashMap pmCache = new HashMap<>(64);
      // Only the major version is kept, for example "11.0" becomes "11", to compare against each
      // profile's android list.
      String osMajor = StringUtils.substringBefore(Build.VERSION.RELEASE, '.');
      PatternWrapper modelRegex = buildModelPattern(Build.MODEL);
      PatternWrapper displayRegex = buildModelPattern(Build.DISPLAY);
      SourceProfile best = null;
      int bestScore = 0;
      int bestDefScore = 0;
      for (SourceProfile profile : profiles) {
         Locale locale = Locale.ROOT;
         String text = (profile.getId() + " " + profile.getTitle()).toLowerCase(locale);
         if (isYandex && !text.contains("yandex") && !text.contains("yaos")) {
            continue;
         }
         // Text matches give up to 25 points: model 8, device 6, product 6, brand 3 and
         // manufacturer 2. The short-value length checks stop one- or two-letter Build values from
         // matching anywhere.
         int score = 0;
         String model = Build.MODEL;
         if (model.length() >= 3 && text.contains(model.toLowerCase(locale))) {
            score = 8;
         }
         String device = Build.DEVICE;
         if (device.length() >= 3 && text.contains(device.toLowerCase(locale))) {
            score += 6;
         }
         String product = Build.PRODUCT;
         if (product.length() >= 3 && text.contains(product.toLowerCase(locale))) {
            score += 6;
         }
         String brand = Build.BRAND;
         if (brand.length() >= 2 && text.contains(brand.toLowerCase(locale))) {
            score += 3;
         }
         String mf = Build.MANUFACTURER;
         if (mf.length() >= 2 && text.contains(mf.toLowerCase(locale))) {
            score += 2;
         }
         String profileIdLower = profile.getId().toLowerCase(locale);
         ArrayList<String> idParts = new ArrayList<>();
         for (Object part : StringUtils.split(profileIdLower, new char[]{'-'})) {
            if (((String) part).length() >= 2) {
               idParts.add((String) part);
            }
         }
         // Counts id parts found among the device words, and each counts double. For example, id
         // "foo-bar55" on a device whose words include foo gives defScore 1 and adds 2.
         int defScore = 0;
         for (String part : idParts) {
            if (deviceWords.contains(part) && ++defScore < 0) {
               CollectionUtils2.throwCountOverflow();
            }
         }
         int pkgScore = defScore * 2 + score;
         String panelPkg = StringUtils.substringBefore(profile.getSourcePanelService(), '/');
         // A profile with no text or id match stays in the running only if its panel or live
         // package is installed and not one of the stock TV packages.
         boolean defInstalled = panelPkg.length() > 0 && !stockTv.contains(panelPkg) && isPackageInstalled(pmCache, pm, panelPkg);
         boolean liveInstalled = profile.getLivePackage().length() > 0 && !stockTv.contains(profile.getLivePackage()) && isPackageInstalled(pmCache, pm, profile.getLivePackage());
         if (pkgScore == 0 && !defInstalled && !liveInstalled) {
            continue;
         }
         // The install bonuses, +5 for the panel package and +4 for the live package, apply even
         // to stock packages once the profile has qualified.
         if (isPackageInstalled(pmCache, pm, panelPkg)) {
            pkgScore += 5;
         }
         if (isPackageInstalled(pmCache, pm, profile.getLivePackage())) {
            pkgScore += 4;
         }
         // Profiles below 5 are ignored. Ties on pkgScore are settled by versionScore: whole-token
         // model match 4, display match 2, OS major version 1.
         if (pkgScore >= 5 && pkgScore >= bestScore) {
            int versionScore = modelRegex != null && modelRegex.containsMatch(text) ? 4 : 0;
            if (displayRegex != null && displayRegex.containsMatch(text)) {
               versionScore += 2;
            }
            if (profile.getAndroidVersions().contains(osMajor)) {
               ++versionScore;
            }
            // Since the comparison uses >= bestScore, a later profile with an equal score replaces
            // the current best only when its versionScore is strictly higher.
            if (pkgScore > bestScore || versionScore > bestDefScore) {
               bestDefScore = versionScore;
               bestScore = pkgScore;
               best = profile;
            }
         }
      }
      // The result is cached even when it is null, so a device with no match is not scored again
      // until setProfileId resets the flag.
      currentProfile = best;
      profileResolved = true;
      return best;
   }

   public final List<SourceProfile> loadSourceProfiles(Context context) {
      List<SourceProfile> profiles = cachedProfiles;
      if (profiles != null) {
         return profiles;
      }
      // Double-checked locking on the instance. The volatile field lets the unlocked read above
      // see a fully built list.
      synchronized (this) {
         profiles = cachedProfiles;
         if (profiles == null) {
            List<SourceProfile> result;
            try {
               InputStream stream = context.getApplicationContext().getAssets().open("source-profiles.json");
               String text;
               try (BufferedReader reader = new BufferedReader(new InputStreamReader(stream, TextCharsets.UTF_8), 8192)) {
                  text = MathUtils2.readText(reader);
               }
               JSONArray jsonProfiles = new JSONArray(text);
               int count = jsonProfiles.length();
               ArrayList<SourceProfile> parsed = new ArrayList<>(count);
               for (int index = 0; index < count; index++) {
                  JSONObject obj = jsonProfiles.getJSONObject(index);
                  JSONObject config = obj.optJSONObject("config");
                  LinkedHashMap<String, String> inputSources = new LinkedHashMap<>();
                  if (config != null) {
                     JSONArray sources = config.optJSONArray("input_sources");
                     if (sources != null) {
                        int sourceCount = sources.length();
                        for (int sourceIndex = 0; sourceIndex < sourceCount; sourceIndex++) {
                           String entry = sources.optString(sourceIndex);
                           int eq = entry.indexOf('=');
                           // Entries are "key=value". Entries with no '=', a leading '=', or a
                           // blank side are skipped. A repeated key overwrites the value but keeps
                           // the first position.
                           if (eq > 0) {
                              String key = StringUtils.trim(entry.substring(0, eq)).toString();
                              String value = StringUtils.trim(entry.substring(eq + 1)).toString();
                              if (key.length() > 0 && value.length() > 0) {
                                 inputSources.put(key, value);
                              }
                           }
                        }
                     }
                  }
                  String id = obj.optString("id");
                  String title = obj.optString("title");
                  // Missing config string fields become "" after trimming, so callers can test
                  // length instead of checking for null.
                  String livePackage = config != null ? config.optString("live_tv_package", "") : null;
                  livePackage = StringUtils.trim(livePackage == null ? "" : livePackage).toString();
                  String liveAction = config != null ? config.optString("live_tv_action", "") : null;
                  liveAction = StringUtils.trim(liveAction == null ? "" : liveAction).toString();
                  String panelService = config != null ? config.optString("source_panel_service", "") : null;
                  panelService = StringUtils.trim(panelService == null ? "" : panelService).toString();
                  String panelAction = config != null ? config.optString("source_panel_action", "") : null;
                  panelAction = StringUtils.trim(panelAction == null ? "" : panelAction).toString();
                  String panelExtra = config != null ? config.optString("source_panel_extra", "") : null;
                  panelExtra = StringUtils.trim(panelExtra == null ? "" : panelExtra).toString();
                  String inputAction = config != null ? config.optString("input_action", "") : null;
                  inputAction = StringUtils.trim(inputAction == null ? "" : inputAction).toString();
                  boolean handleViewInputs = config != null ? config.optBoolean("handle_view_inputs", false) : false;
                  JSONArray androidArray = obj.optJSONArray("android");
                  List androidVersions;
                  if (androidArray != null) {
                     int versionCount = androidArray.length();
                     ArrayList<String> allVersions = new ArrayList<>(versionCount);
                     for (int versionIndex = 0; versionIndex < versionCount; versionIndex++) {
                        allVersions.add(androidArray.optString(versionIndex));
                     }
                     // Blank version strings are dropped so they cannot equal the major version of
                     // a build whose release is blank.
                     ArrayList<String> versions = new ArrayList<>();
                     for (String version : allVersions) {
                        if (!StringUtils.isBlank(version)) {
                           versions.add(version);
                        }
                     }
                     androidVersions = versions;
                  } else {
                     androidVersions = Collections.emptyList();
                  }
                  boolean coocaa = config != null ? config.optBoolean("coocaa_sources", false) : false;
                  parsed.add(new SourceProfile(id, title, livePackage, liveAction, panelService, panelAction, panelExtra, inputAction, inputSources, handleViewInputs, androidVersions, coocaa));
               }
               // optString returns "" for a missing id, and those profiles are dropped because
               // selection and matching rely on the id.
               ArrayList<SourceProfile> withIds = new ArrayList<>();
               for (SourceProfile profile : parsed) {
                  if (profile.getId().length() > 0) {
                     withIds.add(profile);
                  }
               }
               result = withIds;
            } catch (Throwable e) {
               // Any read or parse failure caches an empty list for the rest of the process, and
               // every profile-based path then falls back to generic behaviour.
               result = Collections.emptyList();
            }
            cachedProfiles = result;
            profiles = result;
         }
      }
      return profiles;
   }

   public final boolean openInput(Context context, String inputId) {
      return launchInput(context, inputId);
   }

   public final boolean launchInput(Context context, String inputId) {
      if (StringUtils.isBlank(inputId)) {
         return false;
      }
      SourceProfile profile = findMatchingProfile(context);
      if (profile != null && profile.handlesViewInputs()) {
         // The last path segment of the input id is looked up in the profile's input_sources map,
         // for example ".../HW5" looks up "HW5". Ids with no mapping skip this step.
         String label = StringUtils.substringAfterLast(inputId, '/');
         String sourceValue = (String) profile.getInputSources().get(label);
         if (sourceValue != null) {
            Intent intent = new Intent(profile.getInputAction()).addFlags(872415232);
            // Numeric source values are sent as int extras under both "source" and "input_source".
            // Anything else is sent as a string.
            Number number = SafeParser.parseIntOrNull(sourceValue);
            if (number != null) {
               int value = number.intValue();
               intent.putExtra("source", value);
               if (intent.putExtra("input_source", value) == null) {
                  intent.putExtra("source", sourceValue);
                  intent.putExtra("input_source", sourceValue);
               }
            } else {
               intent.putExtra("source", sourceValue);
               intent.putExtra("input_source", sourceValue);
            }
            try {
               context.startActivity(intent);
               return true;
            } catch (Throwable e) {
               // fall through to the generic passthrough intent
            }
         }
      }
      // The generic request is a VIEW of the passthrough channel URI, with the input id also
      // carried in two extras. It is copied into each targeted attempt below, so each one starts
      // from the same base intent.
      Intent intent = new Intent("android.intent.action.VIEW", TvContract.buildChannelUriForPassthroughInput(inputId))
            .addFlags(872415232).putExtra("android.media.tv.extra.INPUT_ID", inputId).putExtra("input_id", inputId);
      // A stored handler component is tried first. An empty or malformed value produces no
      // component and skips this step.
      ComponentName handler = ComponentName.unflattenFromString(getHandlerComponent(context));
      if (handler != null) {
         try {
            context.startActivity(new Intent(intent).setComponent(handler));
            return true;
         } catch (Throwable e) {
            // try the next handler
         }
      }
      // Next, the profile's live TV package is tried, letting the system pick an activity within
      // that package.
      if (profile != null && profile.getLivePackage().length() > 0) {
         Intent liveIntent = new Intent(intent).setPackage(profile.getLivePackage());
         try {
            context.startActivity(liveIntent);
            return true;
         } catch (Throwable e) {
            // try the next handler
         }
      }
      List<ResolveInfo> candidates;
      try {
         candidates = context.getPackageManager().queryIntentActivities(intent, 0);
      } catch (Throwable e) {
         candidates = Collections.emptyList();
      }
      ComponentName bestCn = null;
      // Ranking is only needed when several activities resolve. With exactly one, the plain intent
      // below reaches it directly. The strict < keeps the earliest candidate on a tie.
      if (candidates.size() > 1) {
         Iterator<ResolveInfo> iterator = candidates.iterator();
         ResolveInfo bestInfo = null;
         if (iterator.hasNext()) {
            bestInfo = iterator.next();
            if (iterator.hasNext()) {
               int bestScore = scoreLaunchActivity(bestInfo.activityInfo.packageName, bestInfo.activityInfo.name);
               do {
                  ResolveInfo info = iterator.next();
                  int score = scoreLaunchActivity(info.activityInfo.packageName, info.activityInfo.name);
                  if (bestScore < score) {
                     bestInfo = info;
                     bestScore = score;
                  }
               } while (iterator.hasNext());
            }
         }
         if (bestInfo != null) {
            ActivityInfo activityInfo = bestInfo.activityInfo;
            bestCn = new ComponentName(activityInfo.packageName, activityInfo.name);
         }
      }
      if (bestCn != null) {
         try {
            context.startActivity(new Intent(intent).setComponent(bestCn));
            return true;
         } catch (Throwable e) {
            // try the plain intent
         }
      }
      // The untargeted intent lets the system choose. If even that fails, the profile's source
      // panel and the known launch targets are tried.
      try {
         context.startActivity(intent);
         return true;
      } catch (Throwable e) {
         return launchFallbackInput(context);
      }
   }

   public final boolean launchLeanback(Context context) {
      PackageManager pm = context.getPackageManager();
      SourceProfile profile = findMatchingProfile(context);
      if (profile != null && profile.getLivePackage().length() > 0) {
         // A configured live action is tried inside the live package before that package's launch
         // intents.
         if (profile.getLiveAction().length() > 0) {
            Intent i = new Intent(profile.getLiveAction()).setPackage(profile.getLivePackage()).addFlags(268435456);
            try {
               context.startActivity(i);
               return true;
            } catch (Throwable e) {
               // try the launch intent
            }
         }
         // The leanback launcher intent is preferred, with the ordinary launcher intent as a
         // fallback for packages without one.
         Intent launch = pm.getLeanbackLaunchIntentForPackage(profile.getLivePackage());
         if (launch == null) {
            launch = pm.getLaunchIntentForPackage(profile.getLivePackage());
         }
         if (launch != null) {
            try {
               context.startActivity(launch.addFlags(268435456));
               return true;
            } catch (Throwable e) {
               // try the known live TV apps
            }
         }
      }
      // Packages with neither launch intent are skipped. The first one that starts successfully
      // ends the search.
      for (Object element : liveTvPackages) {
         String pkg = (String) element;
         Intent launch = pm.getLeanbackLaunchIntentForPackage(pkg);
         if (launch == null) {
            launch = pm.getLaunchIntentForPackage(pkg);
            if (launch == null) {
               continue;
            }
         }
         try {
            context.startActivity(launch.addFlags(268435456));
            return true;
         } catch (Throwable e) {
            // try the next package
         }
      }
      return false;
   }

   public final boolean launchFallbackInput(Context context) {
      SourceProfile profile = findMatchingProfile(context);
      if (profile != null && profile.hasSourcePanel()) {
         // Action and component are both optional. A profile may set either one or both, and the
         // same intent is tried as an activity and then as a service.
         Intent intent = new Intent().addFlags(268435456);
         if (profile.getSourcePanelAction().length() > 0) {
            intent.setAction(profile.getSourcePanelAction());
         }
         if (profile.getSourcePanelService().length() > 0) {
            ComponentName cn = ComponentName.unflattenFromString(profile.getSourcePanelService());
            if (cn != null) {
               intent.setComponent(cn);
            }
         }
         // The extra is written "key=value". A numeric value is put as an int, otherwise as a
         // string, and an extra with no '=' is ignored.
         if (profile.getSourcePanelExtra().indexOf('=') >= 0) {
            String key = StringUtils.trim(StringUtils.substringBefore(profile.getSourcePanelExtra(), '=')).toString();
            String value = StringUtils.trim(StringUtils.substringAfter(profile.getSourcePanelExtra(), '=')).toString();
            Number number = SafeParser.parseIntOrNull(value);
            if (number == null || intent.putExtra(key, number.intValue()) == null) {
               intent.putExtra(key, value);
            }
         }
         try {
            context.startActivity(intent);
            return true;
         } catch (Throwable e) {
            // try as a service
         }
         try {
            context.startService(intent);
            return true;
         } catch (Throwable e) {
            // try the known launch targets
         }
      }
      List targets = cachedLaunchTargets;
      if (targets == null) {
         // On the main thread with no cached targets, resolution would query PackageManager for
         // every profile, so this call uses an empty list and returns false.
         if (Objects.equals(Looper.myLooper(), Looper.getMainLooper())) {
            prefetchProfiles(context);
            targets = Collections.emptyList();
         } else {
            targets = resolveLaunchTargets(context);
         }
      }
      // Each target pairs a flattened component with an optional action. Targets whose component
      // cannot be parsed are skipped.
      for (Object element : targets) {
         Pair2 target = (Pair2) element;
         String component = (String) target.component1();
         String action = (String) target.component2();
         ComponentName cn = ComponentName.unflattenFromString(component);
         if (cn == null) {
            continue;
         }
         Intent intent = new Intent().setComponent(cn).addFlags(268435456);
         if (action.length() > 0) {
            intent.setAction(action);
         }
         try {
            context.startActivity(intent);
            return true;
         } catch (Throwable e) {
            // try as a service
         }
         try {
            context.startService(intent);
            return true;
         } catch (Throwable e) {
            // try the next target
         }
      }
      return false;
   }

   public final String getProfileTitle(Context context) {
      String profileId = getProfileId(context);
      // "none" means profiles were turned off explicitly, so a fixed standard title is returned.
      if (Objects.equals(profileId, "none")) {
         return "Стандартный Android TV";
      }
      SourceProfile profile = findMatchingProfile(context);
      if (profile == null) {
         // No match in auto mode, or an explicit id that no longer exists, both yield this
         // auto-standard title.
         return "Авто (стандартный)";
      }
      // Only the title text before any '(' is kept, for example "Foo (bar)" becomes "Foo". The id
      // is used if that text is blank.
      String name = StringUtils.trim(StringUtils.substringBefore(profile.getTitle(), '(')).toString();
      if (StringUtils.isBlank(name)) {
         name = profile.getId();
      }
      if (profile.isCoocaa()) {
         name = name.concat(" · стандартный");
      }
      // An empty stored id means the profile came from auto-detection, so the title gets the auto
      // prefix.
      if (profileId.length() == 0) {
         return "Авто · ".concat(name);
      }
      return name;
   }

   public final List resolveLaunchTargets(Context context) {
      ArrayList cached = cachedLaunchTargets;
      if (cached != null) {
         return cached;
      }
      PackageManager pm = context.getPackageManager();
      ArrayList<Pair2> targets = new ArrayList<>();
      // Only profiles with a source panel service produce a target. create may return null, and
      // those results are dropped.
      for (SourceProfile profile : loadSourceProfiles(context)) {
         String service = profile.getSourcePanelService();
         if (service.length() <= 0) {
            service = null;
         }
         Pair2 pair = null;
         if (service != null) {
            pair = BrightnessPairFactory.pair(service, profile.getSourcePanelAction());
         }
         if (pair != null) {
            targets.add(pair);
         }
      }
      // Duplicates are removed by key, keeping the first profile's action for a repeated
      // component.
      HashSet<String> seen = new HashSet<>();
      ArrayList<Pair2> unique = new ArrayList<>();
      for (Pair2 pair : targets) {
         if (seen.add((String) pair.getKey())) {
            unique.add(pair);
         }
      }
      ArrayList<Pair2> installed = new ArrayList<>();
      for (Pair2 pair : unique) {
         // The package is the part of the component before '/'. An empty package, or one that is
         // not installed, drops the target.
         String pkg = StringUtils.substringBefore((String) pair.component1(), '/');
         if (pkg.length() > 0) {
            boolean isInstalled;
            try {
               pm.getPackageInfo(pkg, 0);
               isInstalled = true;
            } catch (Throwable e) {
               isInstalled = false;
            }
            if (isInstalled) {
               installed.add(pair);
            }
         }
      }
      // The installed list is cached, and both this method and launchFallbackInput return the
      // cached list on later calls.
      cachedLaunchTargets = installed;
      return installed;
   }
}
