/*
 * A ValueProvider that runs one of two actions chosen by mode. Mode 0 calls
 * BrightnessPairFactory.release on the activity. Any other mode checks canPick, and if it passes,
 * starts an ActivationPostTask on the IO executor with the application context and a
 * MigrationResultCallback bound to the activity. Both paths return Unit.INSTANCE.
 */
package app.core;

import android.app.Activity;
import android.content.Context;

public final class HomeChooserAction extends FunctionRef implements ValueProvider {
   public final byte mode;
   public final Activity activity;

   public HomeChooserAction(final Activity activity, final byte mode) {
      super(0, AppInitializer.class, mode == 0 ? "release" : "picker", mode == 0 ? "chooseHome$release(Landroid/app/Activity;)V" : "chooseHome$picker(Landroid/app/Activity;)V");
      this.mode = mode;
      this.activity = activity;
   }

   @Override
   public final Object getValue() {
      byte mode = this.mode;
      Unit unit = Unit.INSTANCE;
      Activity activity = this.activity;
      switch (mode) {
         case 0:
            BrightnessPairFactory.release(activity);
            return unit;
         default:
            if (BrightnessPairFactory.canPick(activity)) {
               LauncherMigration migration = LauncherMigration.INSTANCE;
               MigrationResultCallback callback = new MigrationResultCallback(activity, (byte) 0);
               Context applicationContext = activity.getApplicationContext();
               // Only the application context is passed directly; the activity reaches the
               // background work through the callback.
               AppExecutors.ioExecutor.execute(new ActivationPostTask(applicationContext, callback, (byte) 11));
            }
            return unit;
      }
   }
}
