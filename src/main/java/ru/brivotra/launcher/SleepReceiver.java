/*
 * Puts the device to sleep when its broadcast arrives: it calls SleepTimer.schedule with 0, then
 * on API 28 and later tries the accessibility lock action and stops there if that succeeds.
 * Otherwise it sends a pause key press, starts AerialActivity, and if that start throws on API 28
 * or later it tries the lock action once more.
 */
package ru.brivotra.launcher;

import android.accessibilityservice.AccessibilityService;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Build;
import android.view.KeyEvent;

import app.core.Failure;
import app.core.Result2;
import app.core.SleepTimer;
import app.core.Unit;

public final class SleepReceiver extends BroadcastReceiver {
   @Override
   public final void onReceive(Context context, Intent intent) {
      context.getClass();
      SleepTimer.schedule(0, context);
      if (Build.VERSION.SDK_INT >= 28) {
         // Lock the screen through the accessibility service
         Object locked;
         try {
            AccessibilityService service = HomeButtonService.connectedService;
            // A missing service and a thrown exception both count as not locked, so the fallback
            // path runs.
            locked = service != null && service.performGlobalAction(8);
         } catch (Throwable e) {
            locked = new Failure(e);
         }

         if ((Boolean)(locked instanceof Failure ? Boolean.FALSE : locked)) {
            return;
         }
      }

      // Pause media playback
      AudioManager audioManager = context.getSystemService(AudioManager.class);
      try {
         if (audioManager != null) {
            // A key down followed by a key up makes a complete press; any error is ignored.
            audioManager.dispatchMediaKeyEvent(new KeyEvent(0, 127));
         }

         if (audioManager != null) {
            audioManager.dispatchMediaKeyEvent(new KeyEvent(1, 127));
         }
      } catch (Throwable e) {
      }

      Object started;
      try {
         context.startActivity((new Intent(context, AerialActivity.class)).addFlags(805306368));
         started = Unit.INSTANCE;
      } catch (Throwable e) {
         started = new Failure(e);
      }

      // The second lock attempt ignores both its result and any exception.
      if (Result2.exceptionOrNull(started) != null && Build.VERSION.SDK_INT >= 28) {
         try {
            AccessibilityService service = HomeButtonService.connectedService;
            if (service != null) {
               service.performGlobalAction(8);
            }
         } catch (Throwable e) {
         }
      }

   }
}
