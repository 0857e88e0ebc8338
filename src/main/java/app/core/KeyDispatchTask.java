/*
 * Delivers a key press, either to the foreground activity or to an owner's dispatcher, depending
 * on mode. In mode 0 it sends a synthesized down event and then an up event to an activity held by
 * a WeakReference. If the down event is not consumed and the key is a D-pad direction, it moves
 * focus itself. When no live, focused activity exists, Back goes to a background task and other
 * keys to a KeyEventTask on the IO executor. Any other mode hands the key and argument to
 * owner.dispatcher.
 */
package app.core;

import android.app.Activity;
import android.content.Context;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;

public final class KeyDispatchTask implements Runnable {
   public final byte mode;
   public final Object service;
   public final byte keyCode;
   public final Object context;

   public KeyDispatchTask(final Object service, final int keyCode, final Object context, final byte mode) {
      this.mode = mode;
      this.service = service;
      this.keyCode = (byte) keyCode;
      this.context = context;
   }

   @Override
   public final void run() {
      switch (this.mode) {
         case 0: {
            Reference activityRef = (WeakReference) this.service;
            byte keyCode = this.keyCode;
            Context context = (Context) this.context;
            View target = null;
            Activity activity;
            // The activity counts as absent if the reference is null or cleared, or the activity
            // is finishing, destroyed or lacks window focus. Each of these cases leads to the
            // fallback branches below.
            if (activityRef == null || (activity = (Activity) activityRef.get()) == null || activity.isFinishing()
                  || activity.isDestroyed() || !activity.hasWindowFocus()) {
               activity = null;
            }
            if (activity != null) {
               long uptimeMillis = SystemClock.uptimeMillis();
               try {
                  // Action 0 is a key-down. A false return means no view consumed it, which is the
                  // only case where focus is moved manually.
                  if (!activity.dispatchKeyEvent(new KeyEvent(uptimeMillis, uptimeMillis, 0, keyCode, 0))) {
                     // D-pad key codes to focus search directions
                     int direction;
                     switch (keyCode) {
                        case 19:
                           direction = 33;
                           break;
                        case 20:
                           direction = 130;
                           break;
                        case 21:
                           direction = 17;
                           break;
                        case 22:
                           direction = 66;
                           break;
                        default:
                           direction = 0;
                           break;
                     }
                     if (direction != 0) {
                        View currentFocus = activity.getCurrentFocus();
                        View next;
                        // The search starts from the current focus. If nothing is focused, or the
                        // search finds no view, it repeats from the window's decor view.
                        if (currentFocus != null && (next = currentFocus.focusSearch(direction)) != null) {
                           target = next;
                        } else {
                           Window window = activity.getWindow();
                           if (window != null) {
                              View decorView = window.getDecorView();
                              if (decorView != null) {
                                 target = decorView.focusSearch(direction);
                              }
                           }
                        }
                        if (target != null) {
                           target.requestFocus(direction);
                        }
                     }
                  }
                  // The up event (action 1), with the same timestamps, is always sent after the
                  // down event, whether or not the down was consumed.
                  activity.dispatchKeyEvent(new KeyEvent(uptimeMillis, uptimeMillis, 1, keyCode, 0));
               } catch (Throwable ignored) {
               }
            } else if (keyCode == 4) {
               ValueProvider controllerKeys = HomeKitServer.controllerKeys;
               // A null controllerKeys provider, or one returning false, lets the background task
               // run. A true result suppresses it.
               if (controllerKeys == null || !(Boolean) controllerKeys.invoke()) {
                  AppExecutors.ioExecutor.execute(new BackgroundTask4(context, (byte) 9));
               }
            } else {
               AppExecutors.ioExecutor.execute(new KeyEventTask(context, keyCode));
            }
            return;
         }
         default: {
            DispatchOwner owner = (DispatchOwner) this.service;
            byte keyCode = this.keyCode;
            Object argument = this.context;
            owner.dispatcher.dispatch(keyCode, argument);
            return;
         }
      }
   }
}
