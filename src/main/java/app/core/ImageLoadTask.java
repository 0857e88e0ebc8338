/*
 * A Runnable with two jobs, picked by the mode its constructor sets. In mode 0 it completes an
 * icon load: under the IconHelper.requestQueue lock it checks that its token is still current,
 * caches the bitmap or records the key in warmupPending, and takes the waiting listeners. Outside the
 * lock it then either notifies them, or, if the token was stale, queues a new IconLoadTask or
 * drops them. In mode 1 it probes the network, Bluetooth, audio output and memory, then posts the
 * results to the main handler in a SettingsUpdateTask.
 */
package app.core;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.media.AudioDeviceInfo;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.os.Build;
import android.view.animation.PathInterpolator;

import java.util.List;

public final class ImageLoadTask implements Runnable {
   public final byte mode;
   /**
    * These fields are Object-typed slots whose meaning depends on mode. run casts them back, so
    * pairing a constructor with the wrong mode would fail with ClassCastException.
    */
   public final Context source;
   public final Object request;
   public final Object key;
   public final boolean remote;
   public final Object holder;
   public final Object local;
   public final Object data;

   /**
    * Sets mode 0: completes the load of cacheKey (an icon of itemName, in iconPack, monochrome when
    * remote is set) started under token, with bitmap or null.
    */
   public ImageLoadTask(final String cacheKey, final TaskCache token, final Context context, final String itemName, final String iconPack, final boolean remote, final Bitmap bitmap) {
      this.mode = 0;
      this.source = context;
      this.request = cacheKey;
      this.key = iconPack;
      this.remote = remote;
      this.holder = itemName;
      this.local = token;
      this.data = bitmap;
   }

   /**
    * Sets mode 1, which run handles in its default branch.
    */
   public ImageLoadTask(final Context source, final ValueProvider request, final Command key, final boolean remote, final Command holder, final Command local, final Command data) {
      this.mode = 1;
      this.source = source;
      this.request = request;
      this.key = key;
      this.remote = remote;
      this.holder = holder;
      this.local = local;
      this.data = data;
   }

   @Override
   public final void run() {
      byte mode = this.mode;
      // list stays null unless the token matched under the lock. That null is what marks the
      // request as stale once the lock is released.
      List list = null;
      BluetoothAdapter adapter = null;
      switch (mode) {
         case 0: {
            String cacheKey = (String) this.request;
            TaskCache token = (TaskCache) this.local;
            String iconPack = (String) this.key;
            Context context = this.source;
            Bitmap bitmap = (Bitmap) this.data;
            String itemName = (String) this.holder;
            boolean remote = this.remote;
            ListenerRegistry registry = IconHelper.requestQueue;
            // The cache write and the listener removal happen inside one lock on registry, so any
            // other code that locks registry sees both steps together.
            synchronized (registry) {
               // This is an identity comparison. Only a task holding the registry's current state
               // object may publish its result; any other token makes the load stale.
               if (token == registry.state) {
                  // A null bitmap means the load produced nothing, so the key is recorded in
                  // pendingKeys instead of being cached.
                  if (bitmap != null) {
                     IconHelper.bitmapCache.put(cacheKey, bitmap);
                  } else {
                     IconHelper.warmupPending.add(cacheKey);
                  }
                  List removed = (List) registry.listeners.remove(cacheKey);
                  // When no listener is waiting, the empty list is used. The non-null value still
                  // marks the request as current, and the loop below then does nothing.
                  list = removed == null ? EmptyList.INSTANCE : removed;
               }
            }
            if (list == null) {
               // Stale request: reload while the icon pack is unchanged, otherwise drop the waiting listeners
               PathInterpolator interpolator = Prefs.interpolator;
               // If the "iconPack" preference still equals this task's pack, a new token is taken
               // and the same key is reloaded on IconHelper.executor. If the pack has changed, the
               // key's listeners are removed without being called.
               if (iconPack.equals(Prefs.getString(context, "iconPack"))) {
                  TaskCache nextToken = registry.getState();
                  IconHelper.executor.execute(new IconLoadTask(cacheKey, nextToken, context, itemName, iconPack, remote));
               } else {
                  synchronized (registry) {
                     registry.listeners.remove(cacheKey);
                  }
               }
            } else {
               for (BindingPair pair : (List<BindingPair>) list) {
                  CancelToken cancelToken = pair.key;
                  // Listeners whose CancelToken is cancelled are skipped. A null token means the
                  // listener is always called, and a null bitmap is delivered as well.
                  if (cancelToken != null && cancelToken.cancelled) {
                     continue;
                  }
                  pair.handler.invoke(bitmap);
               }
            }
            return;
         }
         // Mode 1 path: every probe is wrapped in try/catch, so a failing system service yields a
         // fallback value instead of an exception from run.
         default: {
            Context context = this.source;
            ValueProvider provider = (ValueProvider) this.request;
            Command networkCallback = (Command) this.key;
            boolean remote = this.remote;
            Command bluetoothCallback = (Command) this.holder;
            Command audioCallback = (Command) this.local;
            Command memoryCallback = (Command) this.data;
            // network starts as a default label. A missing active network or missing capabilities
            // breaks out and keeps it; a missing ConnectivityManager swaps in a different fallback
            // first.
            String network = "\u041d\u0435\u0442 \u0441\u0435\u0442\u0438";
            networkCheck: {
               Object result;
               try {
                  ConnectivityManager connectivityManager = context.getSystemService(ConnectivityManager.class);
                  if (connectivityManager == null) {
                     network = "\u041d\u0435\u0438\u0437\u0432\u0435\u0441\u0442\u043d\u043e";
                     break networkCheck;
                  }
                  Network activeNetwork = connectivityManager.getActiveNetwork();
                  if (activeNetwork == null) {
                     break networkCheck;
                  }
                  NetworkCapabilities capabilities = connectivityManager.getNetworkCapabilities(activeNetwork);
                  if (capabilities == null) {
                     break networkCheck;
                  }
                  // Ethernet is tested before Wi-Fi, so a network reporting both transports shows
                  // "Ethernet". Any other transport gets a generic connected label.
                  if (capabilities.hasTransport(3)) {
                     result = "Ethernet";
                  } else if (capabilities.hasTransport(1)) {
                     result = "Wi-Fi";
                  } else {
                     result = "\u041f\u043e\u0434\u043a\u043b\u044e\u0447\u0435\u043d\u043e";
                  }
               } catch (Throwable e) {
                  result = new Failure(e);
               }
               // A Failure from the try block is replaced by yet another fallback label; otherwise
               // the chosen transport label is kept.
               network = (String) (result instanceof Failure ? "\u0421\u0435\u0442\u044c" : result);
            }
            Object bluetoothResult;
            try {
               BluetoothManager bluetoothManager = context.getSystemService(BluetoothManager.class);
               if (bluetoothManager != null) {
                  adapter = bluetoothManager.getAdapter();
               }
               // Bluetooth counts as enabled only when the manager, its adapter and isEnabled()
               // are all present and true. A missing manager or adapter gives false.
               bluetoothResult = adapter != null && adapter.isEnabled();
            } catch (Throwable e) {
               bluetoothResult = new Failure(e);
            }
            Boolean fallback = Boolean.FALSE;
            // An exception during the Bluetooth probe is reported as disabled.
            boolean bluetoothEnabled = (Boolean) (bluetoothResult instanceof Failure ? fallback : bluetoothResult);
            String audio = "\u0414\u0438\u043d\u0430\u043c\u0438\u043a\u0438 \u0422\u0412";
            Object audioValue = audio;
            // Audio labels are chosen in priority order over the devices returned for flag 2. The
            // order is the types labelled Bluetooth, then HDMI ARC (type 29 only on API 31 and
            // above), then plain HDMI (type 9), then types 6 or 19, then 4 or 22, and otherwise
            // the default label. For example, devices of types 9 and 8 yield "Bluetooth", because
            // that loop runs first.
            audioCheck: {
               Object result;
               detected: {
                  try {
                     AudioManager audioManager = context.getSystemService(AudioManager.class);
                     // Without an AudioManager, the default label assigned above is kept.
                     if (audioManager == null) {
                        break audioCheck;
                     }
                     AudioDeviceInfo[] devices = audioManager.getDevices(2);
                     for (AudioDeviceInfo info : devices) {
                        if (info.getType() == 8 || info.getType() == 26) {
                           result = "Bluetooth";
                           break detected;
                        }
                     }
                     for (AudioDeviceInfo info : devices) {
                        if (info.getType() == 10 || Build.VERSION.SDK_INT >= 31 && info.getType() == 29) {
                           result = "HDMI ARC";
                           break detected;
                        }
                     }
                     int length = devices.length;
                     int index = 0;
                     // This loop looks only for type 9. Only after reaching the end without a
                     // match does it try the two further groups and finally the default.
                     scan: while (true) {
                        if (index >= length) {
                           for (AudioDeviceInfo info : devices) {
                              if (info.getType() == 6 || info.getType() == 19) {
                                 result = "\u041e\u043f\u0442\u0438\u043a\u0430 / Aux";
                                 break scan;
                              }
                           }
                           for (AudioDeviceInfo info : devices) {
                              if (info.getType() == 4 || info.getType() == 22) {
                                 result = "\u041d\u0430\u0443\u0448\u043d\u0438\u043a\u0438";
                                 break scan;
                              }
                           }
                           result = "\u0414\u0438\u043d\u0430\u043c\u0438\u043a\u0438 \u0422\u0412";
                           break;
                        }
                        if (devices[index].getType() == 9) {
                           result = "HDMI";
                           break;
                        }
                        index++;
                     }
                  } catch (Throwable e) {
                     result = new Failure(e);
                  }
               }
               // A Failure leaves audioValue at the default label.
               if (!(result instanceof Failure)) {
                  audioValue = result;
               }
               audio = (String) audioValue;
               audioValue = audio;
            }
            // A total of 1 MiB or less (no ActivityManager) gives an empty memory text; anything
            // larger gives "used / total" through formatMemory.
            LoadedProfile memory = LauncherModelProvider.getMemoryStatus(context);
            int total = memory.totalMb;
            String memoryText = total <= 1 ? "" : LauncherModelProvider.formatMemory(total - memory.availMb) + " / " + LauncherModelProvider.formatMemory(total);
            // All probing runs on the thread executing this task. Only the final delivery of the
            // four values to their callbacks is posted to Navigator.mainHandler.
            Navigator.mainHandler.post(new SettingsUpdateTask(provider, networkCallback, network, remote, bluetoothCallback, bluetoothEnabled, audioCallback, audio, memoryCallback, memoryText));
            return;
         }
      }
   }

   /**
    * Sets mode 0. The arguments map to fields by position: request holds the cache key, key the
    * icon pack, local the token, data the bitmap and holder the item name.
    */
   public ImageLoadTask(final String request, final TaskCache local, final String key, final Context source, final Bitmap data, final String holder, final boolean remote) {
      this.mode = 0;
      this.request = request;
      this.local = local;
      this.key = key;
      this.source = source;
      this.data = data;
      this.holder = holder;
      this.remote = remote;
   }
}
