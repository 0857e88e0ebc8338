/*
 * Static UI helpers: preference-backed motion and sound switches, press-scale animation, dp
 * conversion, rounded backgrounds and text views in a chosen font. The switches are cached in
 * volatile statics that start null and are filled on first read or by loadPreferences. Typefaces
 * resolve family aliases, load from assets and live in a 64-entry LRU cache, falling back to
 * Manrope and then the platform sans-serif.
 */
package app.core;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.util.LruCache;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.TextView;

import java.util.LinkedHashMap;
import java.util.Map;

public final class AppStyle {
   /**
    * Once the value is cached, later preference changes are seen only after loadPreferences or
    * setSoundsEnabled overwrites soundsEnabled.
    */
   public static final boolean areSoundsEnabled(Context context) {
      Boolean cached = soundsEnabled;
      if (cached != null) {
         return cached;
      }
      boolean enabled = Prefs.getBoolean(context, "sounds", false);
      soundsEnabled = enabled;
      return enabled;
   }

   public static final void applyPressScale(View view, boolean pressed, boolean active) {
      // Only a press on an active view grows it to 1.07; every other combination returns it to
      // 1.0.
      float scale = pressed && active ? 1.07f : 1.0F;
      if (!view.isAttachedToWindow()) {
         view.setScaleX(scale);
         view.setScaleY(scale);
      } else {
         // Cancelling first stops an older animation from finishing toward a stale scale; nothing
         // new starts if the view is already at the target.
         view.animate().cancel();
         if (view.getScaleX() != scale || view.getScaleY() != scale) {
            Context context = view.getContext();
            if (isMotionEnabled(context)) {
               view.animate().scaleX(scale).scaleY(scale).setDuration(140L).setInterpolator(Prefs.pathInterpolator).start();
            } else {
               view.setScaleX(scale);
               view.setScaleY(scale);
               view.setTranslationZ(0.0F);
            }

         }
      }
   }

   public static final void disableSoundEffects(View view) {
      Object source = view;
      int depth = 0;
      // walks up at most 12 views of the hierarchy
      while (source instanceof View) {
         int next = depth + 1;
         // The check runs before each view is handled, so depths 0 to 11 are cleared; the loop
         // also ends at the first parent that is not a View.
         if (depth >= 12) {
            break;
         }
         View current = (View)source;
         if (current.isSoundEffectsEnabled()) {
            current.setSoundEffectsEnabled(false);
         }
         source = current.getParent();
         depth = next;
      }

   }

   public static final int dpToPx(Context context, float dp) {
      float density = context.getResources().getDisplayMetrics().density;
      // Rounds half up for positive values: density 1.5 and 3 dp give 4.5 + 0.5 = 5 px.
      return (int)(density * dp + 0.5F);
   }

   public static final GradientDrawable createRoundedDrawable(Context ctx, int color, float radiusDp) {
      GradientDrawable drawable = new GradientDrawable();
      drawable.setColor(color);
      drawable.setCornerRadius(dpToPx(ctx, radiusDp));
      return drawable;
   }

   public static final TextView createTextView(Context ctx, String text, float size, int color, int weight, boolean titleWrap, String fontName) {
      TextView view;
      // titleWrap true gives a plain TextView capped at one line; false gives a
      // NonBreakingTextView with a fixed break strategy, hyphenation frequency 0 and no line cap.
      if (titleWrap) {
         view = new TextView(ctx);
      } else {
         view = new NonBreakingTextView(ctx);
         view.setBreakStrategy(2);
         view.setHyphenationFrequency(0);
      }

      if (titleWrap) {
         view.setMaxLines(1);
      }

      view.setText(text);
      view.setTextSize(size);
      view.setTextColor(color);
      view.setTypeface(loadTypeface(weight, ctx, fontName));
      view.setIncludeFontPadding(false);
      view.setTextDirection(5);
      return view;
   }

   public static final boolean isMotionEnabled(Context context) {
      // The system animator switch overrides the stored preference and is checked before the
      // cache, so it is never cached.
      if (!ValueAnimator.areAnimatorsEnabled()) return false;
      Boolean cached = motionEnabled;
      boolean enabled;
      if (cached != null) {
         enabled = cached;
      } else {
         enabled = context.getSharedPreferences("home", 0).getBoolean("motion", true);
         motionEnabled = enabled;
      }

      // Even with motion enabled, devices for which LauncherModelProvider.isPotatoTier is true get no
      // animation.
      return enabled && !LauncherModelProvider.isPotatoTier(context);
   }

   public static final void loadPreferences(Context context) {
      SharedPreferences prefs = context.getSharedPreferences("home", 0);
      colorScheme = ThemePalette.findByName(prefs.getString("colorScheme", "graphite"));
      motionEnabled = prefs.getBoolean("motion", true);
      // largeUi is read, but its value is not kept.
      prefs.getBoolean("largeUi", false);
      soundsEnabled = prefs.getBoolean("sounds", false);
      // Clearing both LauncherModelProvider caches makes the next tier check recompute.
      LauncherModelProvider.perfTier = null;
      LauncherModelProvider.savedTier = null;
   }

   public static final void tapFeedback(View view) {
      Context context = view.getContext();
      if (areSoundsEnabled(context)) {
         // Silencing the platform click on the view and its ancestors leaves only the SoundManager
         // sound.
         disableSoundEffects(view);
         SoundManager.playSound(view.getContext(), 0, true);
      }

   }

   public static final void tapFeedbackPlain(View view) {
      Context context = view.getContext();
      if (areSoundsEnabled(context)) {
         disableSoundEffects(view);
         SoundManager.playNavigate(view.getContext());
      }

   }

   public static final void setSoundsEnabled(Context context, boolean enabled) {
      // Only the in-memory cache changes here; nothing is written to preferences.
      soundsEnabled = enabled;
      if (enabled) {
         Context ctx = context.getApplicationContext();
         // Turning sounds on schedules a CacheCleanupTask of variant 2 on the IO executor, using
         // the application context.
         ShoreExecutors.ioExecutor.execute(new CacheCleanupTask(ctx, (byte) 2));
      }

   }

   public static final int weightFor(int weight, String fontName) {
      int[] weights;
      // A null fontName throws in this switch, and the same holds for the switch in loadTypeface.
      switch (fontName) {
         case "onest":
            weights = weightsA;
            break;
         case "manrope":
            weights = weightsA;
            break;
         case "newsreader":
            weights = weightsB;
            break;
         case "playfair":
            weights = weightsB;
            break;
         default:
            weights = weightsC;
            break;
      }
      // The weight is clamped to an index from 0 to 2: onest with 0 gives 600, and an unknown
      // family with 5 uses index 2 and gives 300.
      return weights[MathUtils2.clamp(weight, 0, 2)];
   }

   public static final Typeface loadTypeface(int weight, Context context, String fontName) {
      // Weights snap to the nearest hundred within 200 to 800: 730 becomes 700, 100 becomes 200
      // and 950 ends at 800.
      weight = MathUtils2.clamp(AppInitializer.roundToInt((float)weight / 100.0F) * 100, 200, 800);
      // generic and retired family names map onto bundled fonts
      switch (fontName) {
         case "spacegrotesk":
            fontName = "geist";
            break;
         case "outfit":
            fontName = "onest";
            break;
         case "mono":
            fontName = "geist";
            break;
         case "sans":
            fontName = "inter";
            break;
         case "sora":
            fontName = "manrope";
            break;
         case "serif":
            fontName = "playfair";
            break;
         case "newsreader":
            fontName = "playfair";
            break;
         default:
            // Names already in fontNames are kept; any other name becomes manrope.
            if (fontNames.containsKey(fontName)) {
               break;
            }
            fontName = "manrope";
            break;
      }

      String hash = fontName + ":" + weight;
      LruCache cache = typefaceCache;
      Typeface cached = (Typeface)cache.get(hash);
      if (cached != null) {
         return cached;
      }

      Typeface typeface;
      if (StringUtils2.areEqual(fontName, "manrope")) {
         try {
            // Manrope is loaded from a separate file per weight; any failure or null result falls
            // back to the platform sans-serif.
            typeface = Typeface.createFromAsset(context.getAssets(), "fonts/manrope/Manrope-" + weight + ".ttf");
         } catch (Throwable t) {
            typeface = null;
         }

         if (typeface == null) {
            typeface = Typeface.SANS_SERIF;
         }
      } else {
         String asset = (String)fontAssets.get(fontName);
         if (asset != null) {
            try {
               // The other families use one variable font file, with the wght axis set to the
               // weight.
               typeface = new Typeface.Builder(context.getAssets(), asset).setFontVariationSettings("'wght' " + weight)
                     .setWeight(weight).build();
            } catch (Throwable t) {
               typeface = null;
            }

            if (typeface == null) {
               // The fallback recurses once into the manrope branch, which never recurses. The
               // result is cached under the original key, so a failing family is not retried until
               // its entry is evicted.
               typeface = loadTypeface(weight, context, "manrope");
            }
         } else {
            typeface = loadTypeface(weight, context, "manrope");
         }
      }

      cache.put(hash, typeface);
      return typeface;
   }

   public static final TextView createTextViewDefaults(Context ctx, String text, float fontSize, int color, int fontWeight, boolean titleWrap, String fontFamily, int defaultsMask) {
      // Mask bits 8, 16, 32 and 64 replace color, weight, titleWrap and family with defaults; for
      // example, mask 24 gives noColor and weight 500 while the rest stay as passed.
      if ((defaultsMask & 8) != 0) {
         color = noColor;
      }

      if ((defaultsMask & 16) != 0) {
         fontWeight = 500;
      }

      if ((defaultsMask & 32) != 0) {
         titleWrap = false;
      }

      if ((defaultsMask & 64) != 0) {
         fontFamily = "manrope";
      }

      return createTextView(ctx, text, fontSize, color, fontWeight, titleWrap, fontFamily);
   }


   public static volatile Boolean motionEnabled;
   public static volatile Boolean soundsEnabled;
   public static volatile FocusTarget colorScheme;
   /**
    * Maps family keys to display names; loadTypeface treats the keys as the set of known families.
    */
   public static final LinkedHashMap fontNames;
   public static final Map fontAssets;
   public static final int[] weightsA;
   public static final int[] weightsB;
   public static final int[] weightsC;
   public static final int darkColor;
   public static final int noColor;
   public static final LruCache typefaceCache;

   static {
      // Starts as the first palette entry until loadPreferences reads colorScheme, whose default
      // is graphite.
      colorScheme = (FocusTarget)CollectionUtils.first(ThemePalette.palettes);
      new DecelerateInterpolator();
      fontNames = MapUtils.linkedMapOf(BrightnessPairFactory.pair("manrope", "Manrope"), BrightnessPairFactory.pair("geist", "Geist"),
            BrightnessPairFactory.pair("newsreader", "Newsreader"), BrightnessPairFactory.pair("inter", "Inter"),
            BrightnessPairFactory.pair("outfit", "Outfit"), BrightnessPairFactory.pair("spacegrotesk", "Space Grotesk"),
            BrightnessPairFactory.pair("sora", "Sora"), BrightnessPairFactory.pair("playfair", "Playfair Display"),
            BrightnessPairFactory.pair("onest", "Onest"));
      fontAssets = MapUtils.mapOf(BrightnessPairFactory.pair("geist", "fonts/Geist-Variable.ttf"),
            BrightnessPairFactory.pair("inter", "fonts/Inter-Variable.ttf"),
            BrightnessPairFactory.pair("playfair", "fonts/PlayfairDisplay-Variable.ttf"),
            BrightnessPairFactory.pair("onest", "fonts/onest.ttf"));
      weightsA = new int[]{600, 500, 500};
      weightsB = new int[]{400, 400, 400};
      weightsC = new int[]{300, 400, 300};
      darkColor = -15724010;
      noColor = -1;
      typefaceCache = new LruCache(64);
   }
}
