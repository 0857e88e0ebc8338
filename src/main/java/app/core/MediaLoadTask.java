/*
 * Background job that picks which video a VideoBackground should show and posts the answer back
 * through its handler. Kind 0 loads the cached video list for the given key and posts it in a
 * ThemeUpdateTask. Kind 1 resolves one MediaItem from an id or URL and posts it in a UiTask. Both
 * fall back to the "Все" list when the requested one yields nothing.
 */
package app.core;

import android.net.Uri;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class MediaLoadTask implements Runnable {

   public final VideoBackground target;
   public final String query, category, displayName;

   public final int index;
   /**
    * Set by the constructor used: 1 for the query-first one, and 0 for the helper-first one, whose
    * mediaId is stored in query.
    */
   public final byte kind;

   public MediaLoadTask(String query, VideoBackground helper, String category, String displayName, int snapId) {
      kind = 1;
      this.query = query;
      target = helper;
      this.category = category;
      this.displayName = displayName;
      index = snapId;
   }

   public MediaLoadTask(VideoBackground helper, String mediaId, int snapId, String category, String displayName) {
      kind = 0;
      target = helper;
      query = mediaId;
      index = snapId;
      this.category = category;
      this.displayName = displayName;
   }

   @Override
   public final void run() {
      switch (kind) {
      case 0: {
         var target = this.target;
         var cacheManager = target.cacheManager;
         var query = this.query;
         Object result;
         try {
            ArrayList videos = cacheManager.filterVideos(query);
            result = videos;
            if (videos.isEmpty()) result = cacheManager.filterVideos("Все");
         } catch (Throwable e) {
            result = new Failure(e);
         }
         // Any exception from either lookup, including the fallback one, becomes an empty list
         // rather than reaching the handler.
         List filtered = (List) (result instanceof Failure ? EmptyList.INSTANCE : result);

         target.handler.post(new ThemeUpdateTask(target, index, category, filtered, displayName, query, (byte) 2));
         break;
      }
      case 1: {
         var target = this.target;
         var cacheManager = target.cacheManager;
         var pendingItem = new Holder(0);

         var mediaId = query;
         MediaItem existing = null;
         if (mediaId.length() > 0) {
            // Look for a known video with this id
            Iterator iterator = cacheManager.getMediaItems().iterator();
            while (iterator.hasNext()) {
               MediaItem item = (MediaItem) iterator.next();
               if (StringUtils2.equals(item.type, "video") && item.id.equals(mediaId)) {
                  existing = item;
                  break;
               }
            }
         }
         pendingItem.value = existing;

         var mediaIdValue = new Holder(0);
         mediaIdValue.value = mediaId;
         // Set true only when a cached item replaced the request; in that case mediaIdValue also
         // takes that item's id.
         var notified = new BooleanHolder(0);

         MediaItem resolved;
         var category = this.category;
         // There are three paths. An empty id takes the first cached video of the category, or
         // else of "Все". An id matching a known video keeps that video. Any other id is tried as
         // a URL below.
         if (mediaId.length() == 0) {
            var filteredVideos = cacheManager.filterVideos(category);
            resolved = (MediaItem) ListUtils.firstOrNull(filteredVideos);
            if (resolved == null) {
               resolved = (MediaItem) ListUtils.firstOrNull(cacheManager.filterVideos("Все"));
            }

            pendingItem.value = resolved;
            if (resolved != null) {
               mediaIdValue.value = resolved.id;
               notified.enabled = true;
            }
         } else if (existing == null) {
            Object parsed;
            try {
               parsed = Uri.parse(mediaId);
            } catch (Throwable e) {
               parsed = new Failure(e);
            }
            // A parse failure gives a null Uri, which counts as neither http nor https and so
            // takes the cached fallback.
            Uri uri = parsed instanceof Failure ? null : (Uri) parsed;
            if (!StringUtils2.equals(uri != null ? uri.getScheme() : null, "https")
                  && !StringUtils2.equals(uri != null ? uri.getScheme() : null, "http")) {
               resolved = (MediaItem) ListUtils.firstOrNull(cacheManager.filterVideos(category));
               if (resolved == null) {
                  resolved = (MediaItem) ListUtils.firstOrNull(cacheManager.filterVideos("Все"));
               }

               pendingItem.value = resolved;
               if (resolved != null) {
                  mediaIdValue.value = resolved.id;
                  notified.enabled = true;
               }
            } else {
               String itemId;
               // With a blank displayName, the id is the unsigned hex of the string's hash, so a
               // hash of -1 gives "ffffffff".
               if (!StringUtils.isBlank(displayName)) itemId = displayName;
               else itemId = Integer.toHexString(mediaId.hashCode());

               resolved = new MediaItem(itemId, "", category, "video", mediaId, "", "", "", "", "", "");
               pendingItem.value = resolved;
            }
         }

         // When a known video matched, notified stays false and mediaIdValue still holds the
         // original id.
         target.handler.post(new UiTask(target, index, pendingItem, notified, mediaIdValue, (byte) 8));
      }
      }
   }
}
