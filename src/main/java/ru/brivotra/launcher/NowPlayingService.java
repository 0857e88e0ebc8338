/*
 * Notification listener whose connection lifecycle drives media-session tracking, with all
 * now-playing data kept in static fields so other classes reach it without a service instance. On
 * connect it marks the listener connected, stamps connectedAt and calls
 * NowPlayingHolder.attachMediaSessions; disconnect and destroy both call detachMediaSessions, and
 * disconnect also zeroes connectedAt.
 */
package ru.brivotra.launcher;

import android.content.Context;
import android.media.session.MediaController;
import android.media.session.MediaSessionManager;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.service.notification.NotificationListenerService;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import app.core.EmptyList;
import app.core.NowPlayingHolder;

public final class NowPlayingService extends NotificationListenerService {
   /**
    * Zero means not connected; it is set from elapsedRealtime, so it compares only with that
    * clock, not with wall time.
    */
   public static volatile long connectedAt;
   public static final CopyOnWriteArrayList listeners;
   public static final NowPlayingHolder sessionTracker;
   public static final Object stateLock;
   public static final LinkedHashMap states;
   public static volatile List sessions;
   public static final ConcurrentHashMap sessionsByKey;
   public static final LinkedHashMap history;
   public static final Handler mainHandler;
   public static final ConcurrentHashMap artworkCache;
   public static final ConcurrentHashMap metadataCache;
   public static MediaSessionManager mediaSessionManager;
   public static MediaController playbackController;
   public static volatile NowPlayingHolder activeSession;
   public static volatile boolean pendingRefresh;
   public static volatile boolean listenerConnected;
   public static volatile long lastUpdate;
   public static volatile boolean nowPlayingEnabled;

   @Override
   public final void onDestroy() {
      NowPlayingHolder.detachMediaSessions();
      super.onDestroy();
   }

   @Override
   public final void onListenerConnected() {
      super.onListenerConnected();
      listenerConnected = true;
      connectedAt = SystemClock.elapsedRealtime();
      Context context = this.getApplicationContext();
      context.getClass();
      NowPlayingHolder.attachMediaSessions(context);
   }

   @Override
   public final void onListenerDisconnected() {
      connectedAt = 0L;
      NowPlayingHolder.detachMediaSessions();
      super.onListenerDisconnected();
   }

   public NowPlayingService() {
   }

   static {
      sessionTracker = new NowPlayingHolder();
      mainHandler = new Handler(Looper.getMainLooper());
      listeners = new CopyOnWriteArrayList();
      stateLock = new Object();
      // states and history are plain LinkedHashMaps, unlike the concurrent caches, and stateLock
      // is created alongside them as a separate lock object.
      states = new LinkedHashMap();
      // Starts as the shared empty list rather than null, so readers of this volatile field never
      // see null at first.
      sessions = EmptyList.INSTANCE;
      sessionsByKey = new ConcurrentHashMap();
      history = new LinkedHashMap();
      artworkCache = new ConcurrentHashMap();
      metadataCache = new ConcurrentHashMap();
   }
}
