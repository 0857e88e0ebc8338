/*
 * Reports whether the activity is still ready and its lastSyncTime still equals the time captured
 * at construction.
 */
package app.core;

import ru.brivotra.launcher.SettingsActivity;

public final class SessionCheck implements ValueProvider {
   public final SettingsActivity activity;
   public final long startTime;

   public SessionCheck(SettingsActivity activity, long startTime) {
      this.activity = activity;
      this.startTime = startTime;
   }

   @Override
   public final Object getValue() {
      boolean sameSession;
      // For example, captured 100 and current 100 while ready gives true; any newer sync time
      // gives false.
      if(this.activity.ready && this.activity.lastSyncTime == this.startTime) {
         sameSession = true;
      } else {
         sameSession = false;
      }

      return Boolean.valueOf(sameSession);
   }
}
