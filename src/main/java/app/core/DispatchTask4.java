/*
 * Runs one of a dozen jobs, chosen by a byte code fixed at construction, and most of them read or
 * clear static state held by HomeKitServer, SyncScheduler and a few other holders.
 * Code 0 tears down the link server and 1 notifies its stop listener. Codes 2 and 3 refresh mDNS
 * interfaces, 4 dismisses the overlay and 5 invokes the connection tracker. Codes 6 and 7 end the
 * VPN latency probe and speed test on timeout, and 8 and 9 notify the hub listeners. Code 10 refreshes the
 * launcher after a deadline, 11 runs the listings loader, and any other value runs the poster
 * loader.
 */
package app.core;

import android.content.Context;
import android.os.SystemClock;

import java.net.ServerSocket;
import java.util.concurrent.ThreadPoolExecutor;

import ru.brivotra.launcher.HomeButtonService;

public final class DispatchTask4 implements Runnable {
   /**
    * Read once per run. Values outside 0 to 11, including negative bytes, fall through to the
    * poster-loader branch.
    */
   public final byte action;

   public DispatchTask4(byte action) {
      this.action = action;
   }

   /**
    * The navigator argument is not read, so this constructor always yields code 4, which dismisses
    * the overlay.
    */
   public DispatchTask4(Navigator navigator) {
      this.action = 4;
   }

   @Override
   public final void run() {
      byte action = this.action;
      if (action != 0) {
         if (action != 1) {
            if (action == 2) {
               // Codes 2 and 3 behave the same: nothing happens unless the server is marked
               // running and a responder exists.
               if (HomeKitServer.running.get()) {
                  MdnsResponder responder = HomeKitServer.mdnsResponder;
                  if (responder != null) {
                     responder.refreshInterfaces(true);
                     // After a network change, a second announcement one second later (RFC 6762 8.3).
                     HomeKitServer.mainHandler.postDelayed(() -> HomeKitServer.ioExecutor.execute(new SessionCloseTask(responder, (byte) 2)), 1000L);
                     return;
                  }
               }

               return;
            } else if (action != 3) {
               if (action != 4) {
                  if (action != 5) {
                     if (action == 6) {
                        // The reference is always cleared, but only the caller that wins the
                        // compare-and-set signals the handler, so -1 is sent at most once per
                        // ping.
                        SyncScheduler.pingTimeoutTask = null;
                        if (SyncScheduler.pingInFlight.compareAndSet(true, false)) {
                           ResultCallback2 handler = SyncScheduler.pingCallback;
                           SyncScheduler.pingCallback = null;
                           if (handler != null) {
                              handler.invoke(-1L);
                              return;
                           }
                        }

                        return;
                     } else if (action != 7) {
                        if (action != 8) {
                           if (action != 9) {
                              if (action != 10) {
                                 if (action != 11) {
                                    Runnable loader = WatchNextUtils.posterLoader;
                                    if (loader != null) {
                                       loader.run();
                                       return;
                                    }

                                    return;
                                 } else {
                                    Runnable loader = WatchNextUtils.listingsLoader;
                                    if (loader != null) {
                                       loader.run();
                                       return;
                                    }

                                    return;
                                 }
                              } else {
                                 // Runs scheduled before the deadline are ignored. With a deadline
                                 // of 5000 ms uptime, a run at 4990 does nothing, and a run at
                                 // 5000 refreshes if a service is connected.
                                 if (SystemClock.uptimeMillis() >= RemoteKeyStore.suppressUntil) {
                                    HomeButtonService service = HomeButtonService.connectedService;
                                    if (service != null) {
                                       LauncherState.refresh(service);
                                       return;
                                    }
                                 }

                                 return;
                              }
                           } else {
                              HubCache.notifyListeners();
                              return;
                           }
                        } else {
                           HubCache.notifyListeners();
                           return;
                        }
                     } else {
                        SyncScheduler.staleTask = null;
                        // The timeout failure is delivered only if the probe was still active. If
                        // pingActive is already false, the callback is neither cleared nor invoked
                        // here.
                        if (SyncScheduler.initialized.compareAndSet(true, false)) {
                           SettingsStateHandler callback = SyncScheduler.settingsStore;
                           SyncScheduler.serviceHandle = null;
                           SyncScheduler.settingsStore = null;
                           if (callback != null) {
                              // The timeout reaches the callback as a failed Outcome rather than
                              // as a thrown exception.
                              IllegalStateException error = new IllegalStateException("Превышено время замера");
                              callback.invoke(new Result2(new Failure(error)));
                              return;
                           }

                           return;
                        }

                        return;
                     }
                  } else {
                     ValueProvider handler = ConnectionTracker.state;
                     if (handler != null) {
                        handler.invoke();
                        return;
                     }

                     return;
                  }
               } else {
                  Navigator.dismissOverlay();
                  return;
               }
            } else {
               if (!HomeKitServer.running.get()) {
                  return;
               }

               MdnsResponder responder = HomeKitServer.mdnsResponder;
               if (responder == null) {
                  return;
               }

               responder.refreshInterfaces(true);
               return;
            }
         } else {
            ValueProvider listener = HomeKitServer.stopListener;
            if (listener != null) {
               listener.invoke();
               return;
            }

            return;
         }
      } else if (!HomeKitServer.running.compareAndSet(true, false)) {
         Context context = HomeKitServer.appContext;
         if (context != null) {
            HomeKitServer.unregisterReceivers(context);
         }

         HomeKitServer.releaseMulticastLock();
      } else {
         Context context = HomeKitServer.appContext;
         if (context != null) {
            HomeKitServer.unregisterReceivers(context);
         }

         HomeKitServer.closeAllSockets();
         HomeKitServer.releaseMulticastLock();

         // Socket close errors are swallowed so that the resets below always run.
         try {
            ServerSocket socket = HomeKitServer.serverSocket;
            if (socket != null) {
               socket.close();
            }
         } catch (Throwable ignored) {
         }

         // Fields return to their idle values, a port of 0 and an empty mode, once the socket is
         // gone.
         HomeKitServer.serverSocket = null;
         HomeKitServer.port = 0;
         HomeKitServer.mode = "";
         HomeKitServer.deviceNote = "Ожидание iPhone";
         HomeKitServer.closeAllSockets();
         // The advertisement is withdrawn once nothing answers on the port any more.
         if (context != null) {
            HomeKitServer.stopMdns(context);
         }

         // shutdownNow interrupts running workers and drops queued tasks. Errors are ignored, and
         // the pool reference is cleared afterwards.
         try {
            ThreadPoolExecutor pool = HomeKitServer.workerPool;
            if (pool != null) {
               pool.shutdownNow();
            }
         } catch (Throwable ignored) {
         }

         HomeKitServer.workerPool = null;
         // Notification comes last, after every field reflects the stopped server.
         HomeKitServer.notifyChanged();
      }
   }
}
