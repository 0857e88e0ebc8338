/*
 * Runs the body of one of four callbacks, chosen by kind, using the three captured objects and the
 * two call arguments. Kind 0 restyles a MainActivity badge and label from a stream state. Kind 1
 * takes the first weather city and starts a weather request that releases a latch. Kind 2 fills
 * the settings list with city search results. Any other kind re-runs a dispatcher and may notify a
 * rebuild callback. Every branch returns Unit.INSTANCE, so callers get no result value.
 */
package app.core;

import android.app.Dialog;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.view.animation.PathInterpolator;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CountDownLatch;

import ru.brivotra.launcher.MainActivity;
import ru.brivotra.launcher.SettingsActivity;

// One class serves several two-argument callbacks; kind selects which body runs.
public final class DispatchTask5 implements BiAction {
   /**
    * Chosen at construction and never changed, so each instance always runs the same branch.
    */
   public final byte kind;
   public final Object primary;
   public final Object secondary;
   public final Object tertiary;

   public DispatchTask5(Object primary, Object secondary, Object tertiary, byte kind) {
      this.kind = kind;
      this.primary = primary;
      this.secondary = secondary;
      this.tertiary = tertiary;
   }

   /**
    * The casts in each branch assume the constructor was given objects of the types that kind
    * expects; a mismatch fails with ClassCastException when the callback runs, not when the
    * instance is built.
    */
   @Override
   public final Object invoke(Object first, Object second) {
      Unit unit = Unit.INSTANCE;
      Object tertiary = this.tertiary;
      Object secondary = this.secondary;
      Object primary = this.primary;
      byte kind = this.kind;
      switch(kind) {
      case 0: {
         MainActivity activity = (MainActivity)primary;
         View badge = (View)secondary;
         TextView label = (TextView)tertiary;
         StreamInfo2 state = (StreamInfo2)first;
         String text = (String)second;
         Pair2[] pairs = MainActivity.pairs;
         // The getClass calls throw NullPointerException on a null state or text before any view
         // is touched.
         state.getClass();
         text.getClass();
         boolean activationChecked = activity.activationChecked;
         Date createdAt = activity.createdAt;
         // Once the activity's activationChecked flag is set, the badge and label are left as they
         // are.
         if(!activationChecked) {
            int ordinal = state.ordinal();
            switch(ordinal) {
            // Both drawables are created on first use and cached on the activity, so every badge
            // of one state shares one instance, and the identity check below only calls
            // setBackground when the drawable actually differs.
            case 0: {
               GradientDrawable background = activity.backgroundShape;
               if(background == null) {
                  PathInterpolator interpolator = Prefs.INTERPOLATOR;
                  background = Prefs.createBackground(activity, -680437, 3.0F, 0, 0.0F);
                  activity.backgroundShape = background;
               }

               if(badge.getBackground() != background) {
                  badge.setBackground(background);
               }

               // Empty text is shown as an ellipsis in this state; states 1 and 2 use "LIVE"
               // instead.
               if(text.length() == 0) {
                  text = "…";
               }

               label.setText(text);
               break;
            }
            case 1:
            case 2: {
               GradientDrawable background = activity.chipBackground;
               if(background == null) {
                  PathInterpolator interpolator = Prefs.INTERPOLATOR;
                  background = Prefs.createBackground(activity, -13315175, 3.0F, 0, 0.0F);
                  activity.chipBackground = background;
               }

               if(badge.getBackground() != background) {
                  badge.setBackground(background);
               }

               String shown;
               if(text.length() == 0) {
                  shown = "LIVE";
               } else {
                  shown = text;
               }

               label.setText(shown);
               break;
            }
            case 3: {
               GradientDrawable background = activity.chipBackground;
               if(background == null) {
                  PathInterpolator interpolator = Prefs.INTERPOLATOR;
                  background = Prefs.createBackground(activity, -13315175, 3.0F, 0, 0.0F);
                  activity.chipBackground = background;
               }

               if(badge.getBackground() != background) {
                  badge.setBackground(background);
               }

               // The activity's createdAt Date is reused and overwritten with the current time, so
               // any other reader of that field sees this value afterwards.
               createdAt.setTime(System.currentTimeMillis());
               label.setText(((SimpleDateFormat)activity.cardStore.getValue()).format(createdAt));
               break;
            }
            // State 4 changes only the badge background, and the label keeps whatever text it had
            // before.
            case 4: {
               GradientDrawable background = activity.backgroundShape;
               if(background == null) {
                  PathInterpolator interpolator = Prefs.INTERPOLATOR;
                  background = Prefs.createBackground(activity, -680437, 3.0F, 0, 0.0F);
                  activity.backgroundShape = background;
               }

               if(badge.getBackground() != background) {
                  badge.setBackground(background);
               }
               break;
            }
            // Any ordinal outside 0 to 4 throws, so adding a state requires a case here.
            default:
               throw new UnexpectedCaseException(0);
            }
         }

         return unit;
      }
      case 1: {
         WeatherLoader loader = (WeatherLoader)primary;
         Holder cityName = (Holder)secondary;
         CountDownLatch latch = (CountDownLatch)tertiary;
         List cities = (List)first;
         cities.getClass();
         // Only the first city in the list is used, and the rest are ignored.
         WeatherCity city = (WeatherCity)ListUtils.firstOrNull(cities);
         if(city != null) {
            loader.cache.reset(new ScheduleTask(loader, city, (byte)2));
            cityName.value = city.name;
            // The weather request gets a callback built on the latch, so the waiter is released
            // through that callback once the request finishes.
            loader.requestWeather(true, new LatchCallback(latch, (byte)1));
         } else {
            // With no city, the latch is counted down at once so the thread waiting on it is not
            // left blocked.
            latch.countDown();
         }

         return unit;
      }
      case 2: {
         SettingsActionTask task = (SettingsActionTask)primary;
         SettingsActivity activity = (SettingsActivity)secondary;
         ThemeColors colors = (ThemeColors)tertiary;
         List cities = (List)first;
         // The second argument must be a non-null Boolean, because unboxing null throws.
         boolean failed = (Boolean)second;
         Set keys = SettingsActivity.mainSectionKeys;
         cities.getClass();
         // Results are shown only when task.execute() returns true and the list container exists;
         // otherwise nothing changes.
         if((Boolean)task.execute()) {
            LinearLayout container = activity.listContainer;
            if(container != null) {
               container.removeAllViews();
               activity.accessTitle = "";
               String message;
               // The failure flag takes priority: a failed search shows the connection message
               // even if the list holds cities, and the not-found message appears only for a
               // successful empty result.
               if(failed) {
                  message = "Не удалось найти город. Проверьте подключение.";
               } else if(cities.isEmpty()) {
                  message = "Город не найден. Уточните название.";
               } else {
                  message = "Выберите город";
               }

               activity.addInfoItem(message, colors);
               Iterator iterator = cities.iterator();

               while(iterator.hasNext()) {
                  WeatherCity city = (WeatherCity)iterator.next();
                  // Each city becomes a row showing its name and region, and the row's action is a
                  // BackgroundTask7 of kind 22 bound to that city.
                  SettingsActivity.selectedIndex(activity, colors, city.name, null, city.region, null, null, false, null, null, null, null, new BackgroundTask7(activity, city, (byte)22), 4084);
               }

               // Posting to the container runs the ActivationPostTask after the new rows have been
               // queued for layout.
               container.post(new ActivationPostTask(activity, container, (byte)29));
            }
         }

         return unit;
      }
      default: {
         ActionDispatcher dispatcher = (ActionDispatcher)primary;
         Dialog dialog = (Dialog)secondary;
         Holder rebuild = (Holder)tertiary;
         LabelItem item = (LabelItem)first;
         boolean changed = (Boolean)second;
         // Nothing runs when there is no item and no change.
         if(item != null || changed) {
            dispatcher.run();
            // The rebuild callback is called with FALSE only while the dialog is still showing,
            // and it must have been stored in the holder by then.
            if(dialog.isShowing()) {
               Object callback = rebuild.value;
               if(callback == null) {
                  StringUtils2.fail("rebuild");
                  throw null;
               }

               ((ResultCallback2)callback).onResult(Boolean.FALSE);
            }
         }

         return unit;
      }
      }
   }
}
