/*
 * Routes a one-argument callback to a receiver chosen by the kind byte: each case casts the
 * argument and receiver to fixed types and calls into a settings screen, the main activity, a
 * DataLoader, a HomeScreen2 or a HomeLayout, always returning Unit.INSTANCE. The kind must match
 * the receiver passed to the constructor, or that case's cast throws ClassCastException. The
 * getClass calls throw NullPointerException on a null argument before any receiver is touched.
 */
package app.core;

import android.app.Dialog;
import android.view.View;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TimeZone;

import ru.brivotra.launcher.MainActivity;
import ru.brivotra.launcher.SettingsActivity;

public final class CallbackAdapter extends FunctionRef implements ResultCallback2 {
  public final byte kind;

  @Override
  public Object invoke(Object bool) {
    // Any unlisted kind, including values outside 0 to 8, falls to the default search case.
    switch (kind) {
      default: {
        String query = (String) bool;
        SettingsActivity settingsActivity = (SettingsActivity) this.receiver;
        query.getClass();
        Set set = SettingsActivity.mainSectionKeys;
        settingsActivity.applySearch(query);
        return Unit.INSTANCE;
      }
      case 8: {
        Dialog dialog = (Dialog) bool;
        dialog.getClass();
        MainActivity mainActivity = (MainActivity) this.receiver;
        Pair2[] pair2Arr = MainActivity.delegatedProperties;
        // The dialog is recorded as active and given a kind 5 dismiss listener bound to the
        // activity and dialog.
        mainActivity.activeDialog = dialog;
        dialog.setOnDismissListener(new DismissListener(mainActivity, dialog, (byte) 5));
        return Unit.INSTANCE;
      }
      case 7: {
        List list = (List) bool;
        list.getClass();
        MainActivity mainActivity = (MainActivity) this.receiver;
        Pair2[] pair2Arr = MainActivity.delegatedProperties;
        mainActivity.updateItems(list);
        return Unit.INSTANCE;
      }
      case 6: {
        List list = (List) bool;
        list.getClass();
        MainActivity mainActivity = (MainActivity) this.receiver;
        Pair2[] pair2Arr = MainActivity.delegatedProperties;
        // Inputs are ignored unless enabled; once enabled, every delivery marks them received even
        // if unchanged.
        if (mainActivity.inputsEnabled) {
          mainActivity.inputsReceived = true;
          if (!StringUtils2.areEqual(mainActivity.inputs, list)) {
            ArrayList previous = mainActivity.homeItems();
            mainActivity.inputs = list;
            // Home is only reshown when the new inputs change the computed home items, taken
            // before and after the assignment.
            if (!previous.equals(mainActivity.homeItems())) {
              HomeScreen currentPage = mainActivity.currentScreen;
              HomeScreen home = HomeScreen.HOME;
              // Switching is skipped only while home is current and its overlay exists.
              if (currentPage != home || mainActivity.homeOverlay == null) {
                // Remember whether the home view held focus before switching
                boolean wasFocused = false;
                if (currentPage == home) {
                  View view = mainActivity.homeView;
                  wasFocused = view != null && view.findFocus() != null;
                }

                mainActivity.showScreen(home);
                if (mainActivity.currentScreen == home) {
                  // Focus is requested when home held focus before or nothing in the window holds
                  // focus now.
                  mainActivity.focusScreen(home, wasFocused || mainActivity.getCurrentFocus() == null);
                }
              }
            }
          }
        }
        return Unit.INSTANCE;
      }
      case 5: {
        List list = (List) bool;
        list.getClass();
        MainActivity mainActivity = (MainActivity) this.receiver;
        Pair2[] pair2Arr = MainActivity.delegatedProperties;
        mainActivity.updateItems(list);
        return Unit.INSTANCE;
      }
      case 4: {
        ReeloItem item = (ReeloItem) bool;
        item.getClass();
        MainActivity mainActivity = (MainActivity) this.receiver;
        Pair2[] pair2Arr = MainActivity.delegatedProperties;
        mainActivity.openReeloItem(item);
        return Unit.INSTANCE;
      }
      case 3: {
        DataLoader dataLoader = (DataLoader) this.receiver;
        dataLoader.running = false;
        // A restart requested while running wins: the loader restarts with 3 and this result is
        // not delivered.
        if (dataLoader.restartRequested) {
          dataLoader.restartRequested = false;
          DataLoader.start(dataLoader, 3);
        } else {
          // The pending callback is detached before either callback runs, so one registered during
          // delivery stays in the field; the main callback always receives the result first.
          ResultCallback2 f = dataLoader.pendingCallback;
          dataLoader.pendingCallback = null;
          dataLoader.callback.invoke(bool);
          if (f != null) {
            f.invoke(bool);
          }
        }
        return Unit.INSTANCE;
      }
      case 2: {
        List list = (List) bool;
        list.getClass();
        ((HomeScreen2) this.receiver).connectWidgets(list);
        return Unit.INSTANCE;
      }
      case 1: {
        ((HomeScreen2) this.receiver).tick((TimeZone) bool);
        return Unit.INSTANCE;
      }
      case 0: {
        ((HomeLayout) this.receiver).updateClock((TimeZone) bool);
        return Unit.INSTANCE;
      }
    }
  }

  /**
   * Kind 6 names the target acceptInputs for FunctionRef, any other kind openReeloItem.
   */
  public CallbackAdapter(MainActivity mainActivity, byte type) {
    super(1, mainActivity, MainActivity.class, type == 6 ? "acceptInputs" : "openReeloItem",
        type == 6 ? "acceptInputs(Ljava/util/List;)V" : "openReeloItem(Lru/brivotra/launcher/ReeloItem;)V");
    this.kind = type;
  }

  public CallbackAdapter(int arity, Object receiver, Class owner, String name, String signature, byte type) {
    super(arity, receiver, owner, name, signature);
    this.kind = type;
  }
}
