/*
 * Refreshes an open news dialog from cached headlines. It reloads the list, keeps the selection on
 * the same headline by title, and redraws the header and the list. The constructor only captures
 * views, holders and settings built elsewhere, so that run can pass them to
 * StringUtils2.updateHeader and renderList. run does nothing unless the dialog is showing and the
 * activity is alive.
 */
package app.core;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public final class DialogUpdateTask2 implements Runnable {
   public final Dialog dialog;
   public final Activity activity;
   /**
    * Its value is the list currently shown; run compares the reload against it and replaces it.
    */
   public final Holder listHolder;
   /**
    * Holds the index of the selected headline in listHolder's list. run reads it before the list
    * is replaced and rewrites it afterwards.
    */
   public final MutableInt adapter;
   public final ValueProvider callback;
   public final TextView titleView;
   public final TextView subtitleView;
   public final Holder itemsHolder;
   public final ArrayList entries;
   public final BooleanHolder options;
   public final ThemeColors manager;
   public final String tag;
   public final Holder sortHolder;
   public final boolean flag;
   public final Holder filterHolder;
   public final TextView headerView;
   public final TextView footerView;
   public final TextView hintView;
   public final TextView statusView;
   public final TextView actionView;
   public final View container;
   public final LinearLayout buttonBar;
   public final Holder primaryHolder;
   public final Holder secondaryHolder;
   public final TextView emptyLabel;
   public final HashMap indexMap;
   public final FrameLayout contentFrame;
   public final ImageView iconView;
   public final TextView countLabel;
   public final BooleanHolder layoutOptions;
   public final ArrayList pendingItems;
   public final Holder tagHolder;
   public final Holder colorHolder;
   public final Holder sizeHolder;

   public DialogUpdateTask2(Dialog dialog, Activity activity, Holder listHolder, MutableInt adapter, ValueProvider callback, TextView titleView, TextView subtitleView, Holder itemsHolder, ArrayList entries, BooleanHolder options, ThemeColors manager, String tag, Holder sortHolder, boolean flag, Holder filterHolder, TextView headerView, TextView footerView, TextView hintView, TextView statusView, TextView actionView, View container, LinearLayout buttonBar, Holder primaryHolder, Holder secondaryHolder, TextView emptyLabel, HashMap indexMap, FrameLayout contentFrame, ImageView iconView, TextView countLabel, BooleanHolder layoutOptions, ArrayList pendingItems, Holder tagHolder, Holder colorHolder, Holder sizeHolder) {
      this.dialog = dialog;
      this.activity = activity;
      this.listHolder = listHolder;
      this.adapter = adapter;
      this.callback = callback;
      this.titleView = titleView;
      this.subtitleView = subtitleView;
      this.itemsHolder = itemsHolder;
      this.entries = entries;
      this.options = options;
      this.manager = manager;
      this.tag = tag;
      this.sortHolder = sortHolder;
      this.flag = flag;
      this.filterHolder = filterHolder;
      this.headerView = headerView;
      this.footerView = footerView;
      this.hintView = hintView;
      this.statusView = statusView;
      this.actionView = actionView;
      this.container = container;
      this.buttonBar = buttonBar;
      this.primaryHolder = primaryHolder;
      this.secondaryHolder = secondaryHolder;
      this.emptyLabel = emptyLabel;
      this.indexMap = indexMap;
      this.contentFrame = contentFrame;
      this.iconView = iconView;
      this.countLabel = countLabel;
      this.layoutOptions = layoutOptions;
      this.pendingItems = pendingItems;
      this.tagHolder = tagHolder;
      this.colorHolder = colorHolder;
      this.sizeHolder = sizeHolder;
   }

   @Override
   public final void run() {
      Dialog dialog = this.dialog;
      // Stops early when the dialog is dismissed or the activity is finishing or destroyed, so the
      // views of a dead window are never touched.
      if (!dialog.isShowing() || this.activity.isFinishing() || this.activity.isDestroyed()) {
         return;
      }

      Set languages = NewsRepository.supportedLanguages;
      List items = NewsRepository.loadCachedItems(this.activity);
      Holder holder = this.listHolder;
      // An unchanged list refreshes only the header, with no re-render and no callback.
      if (items.equals(holder.value)) {
         StringUtils2.updateHeader(this.titleView, this.activity, this.subtitleView, this.listHolder, null);
         return;
      }

      // An empty reload never replaces the shown list: the old items stay, and only the header is
      // refreshed at the end.
      if (!items.isEmpty()) {
         // The old selection must be read before listHolder.value is overwritten, because after
         // that the index would point into the new list. The null check covers a null result.
         NewsHeadline selected = (NewsHeadline)ListUtils.getOrNull(this.adapter.value, (List)holder.value);
         String previousTitle = null;
         if (selected != null) {
            previousTitle = selected.title;
         }

         this.listHolder.value = items;
         this.adapter.value = 0;
         Iterator iterator = items.iterator();

         // Keep the previously selected headline selected in the new list.
         for(int index = 0; iterator.hasNext(); ++index) {
            if (((NewsHeadline)iterator.next()).title.equals(previousTitle)) {
               this.adapter.value = index;
               break;
            }
         }

         StringUtils2.updateHeader(this.titleView, this.activity, this.subtitleView, this.listHolder, null);
         // Called only after the list holder and the selection index are updated, since both are
         // read from their holders.
         StringUtils2.renderList(this.itemsHolder, this.entries, this.listHolder, this.activity, this.options, this.manager, this.tag, this.sortHolder, this.adapter, this.flag, this.filterHolder, this.headerView, this.footerView, this.hintView, this.statusView, this.actionView, this.container, this.buttonBar, this.primaryHolder, this.secondaryHolder, this.emptyLabel, this.indexMap, this.contentFrame, this.iconView, this.countLabel, this.layoutOptions, this.pendingItems, this.tagHolder, this.colorHolder, dialog, this.sizeHolder, false);
         // The callback runs only after a changed, non-empty list has been rendered.
         this.callback.invoke();
         return;
      }

      StringUtils2.updateHeader(this.titleView, this.activity, this.subtitleView, this.listHolder, null);
   }
}
