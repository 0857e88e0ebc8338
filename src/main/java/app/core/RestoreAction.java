/*
 * Drives a settings restore from a backup in three steps chosen by kind. Kind 0 asks for a PIN and
 * passes a kind-1 action as the continuation. Kind 1 asks the activity to confirm the restore. Any
 * other kind starts the restore itself: it marks the screen busy, then runs ActivationCache
 * asynchronously, passing a SessionCheck and a SessionTask that both capture the current
 * lastSyncTime.
 */
package app.core;

import java.util.Set;

import ru.brivotra.launcher.SettingsActivity;

public final class RestoreAction implements ValueProvider {
   public final byte kind;
   public final BackupInfo callback;
   public final SettingsActivity activity;
   public final TaggedValue2 backup;

   public RestoreAction(SettingsActivity activity, TaggedValue2 backup, BackupInfo callback, byte kind) {
      this.kind = kind;
      this.activity = activity;
      this.backup = backup;
      this.callback = callback;
   }

   @Override
   public final Object getValue() {
      TaggedValue2 backup;
      BackupInfo callback;
      SettingsActivity activity;
      switch(this.kind) {
      case 0:
         activity = this.activity;
         backup = this.backup;
         callback = this.callback;
         Set sectionKeys = SettingsActivity.mainSectionKeys;
         // The continuation reuses the same activity, backup and callback, so the confirmation
         // step sees exactly what the PIN step was given.
         activity.requirePin(backup, new RestoreAction(activity, backup, callback, (byte)1));
         break;
      case 1:
         activity = this.activity;
         backup = this.backup;
         callback = this.callback;
         Set mainKeys = SettingsActivity.mainSectionKeys;
         activity.confirmRestore(backup, callback);
         break;
      default:
         activity = this.activity;
         backup = this.backup;
         callback = this.callback;
         // lastSyncTime is captured before the async call, so SessionCheck can later tell whether
         // the activity has synced again since this restore began.
         long syncTime = activity.lastSyncTime;
         // The flag and status are set and the section is redrawn before the async work starts, so
         // the progress message appears first.
         activity.pinRequired = true;
         activity.accessStatus = "Восстанавливаем настройки…";
         activity.showSection();
         ActivationCache sync = ActivationCache.INSTANCE;
         SessionCheck sessionCheck = new SessionCheck(activity, syncTime);
         SessionTask sessionTask = new SessionTask(activity, syncTime, (byte)2);
         ActivationCache.runAsync(activity, backup.value, new CallbackDispatcher(activity, sessionTask, (byte)3), new ActionLambda(backup, sessionCheck, callback, (byte)0));
      }

      return Unit.INSTANCE;
   }
}
