/*
 * Runs one home-screen pinning or favorites action from the settings screen and then redraws the
 * current section. Kinds 0 and 1 toggle a smart entity's pin, refusing a new pin once six are
 * pinned unless flag is set. The String constructor always sets kind 2, which removes a tile from
 * favorites or adds one while fewer than nine are present, first unhiding its input when flag is
 * set. A refusal only sets accessStatus and changes nothing else.
 */
package app.core;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import ru.brivotra.launcher.SettingsActivity;

public final class SettingsAction implements ValueProvider {
   public final byte kind;
   public final Object arg;
   public final SettingsActivity activity;
   public final boolean flag;
   public final Object payload;

   /**
    * Constructor for the pin-toggle kinds: arg is the current pinned list and payload is the
    * entity.
    */
   public SettingsAction(boolean flag, List arg, SettingsActivity activity, SmartEntity payload, byte kind) {
      this.kind = kind;
      this.flag = flag;
      this.arg = arg;
      this.activity = activity;
      this.payload = payload;
   }

   /**
    * Always selects the favorites branch: arg is the tile id and payload is the input id.
    */
   public SettingsAction(SettingsActivity activity, String arg, boolean flag, String payload) {
      this.kind = 2;
      this.activity = activity;
      this.arg = arg;
      this.flag = flag;
      this.payload = payload;
   }

   @Override
   public final Object getValue() {
      byte kind = this.kind;
      Unit result = Unit.INSTANCE;
      Object payload = this.payload;
      boolean flag = this.flag;
      Object arg = this.arg;
      SettingsActivity activity = this.activity;
      switch(kind) {
      case 0:
         List pinnedList = (List)arg;
         SmartEntity entity = (SmartEntity)payload;
         Set sectionKeys = SettingsActivity.mainSectionKeys;
         // With flag set, the toggle runs whatever the count. Otherwise it runs only while fewer
         // than six are pinned: a list of 5 toggles, a list of 6 is refused.
         if(flag || pinnedList.size() < 6) {
            Set domains = SettingsHelper.supportedDomains;
            SettingsHelper.togglePinned(activity, entity.id);
            activity.refreshUi();
         } else {
            activity.accessStatus = "Максимум 6 кнопок на главном экране";
         }

         activity.showSection();
         break;
      case 1:
         List pinned = (List)arg;
         SmartEntity pinnedEntity = (SmartEntity)payload;
         Set keys = SettingsActivity.mainSectionKeys;
         if(flag || pinned.size() < 6) {
            Set supportedDomains = SettingsHelper.supportedDomains;
            SettingsHelper.togglePinned(activity, pinnedEntity.id);
            activity.refreshUi();
         } else {
            activity.accessStatus = "Максимум 6 кнопок на главном экране";
         }

         activity.showSection();
         break;
      default:
         String tileId = (String)arg;
         String inputId = (String)payload;
         Set mainKeys = SettingsActivity.mainSectionKeys;
         List favorites = activity.getFavorites();
         // An existing tile is removed by rebuilding the list without any entry equal to tileId,
         // so duplicate entries are dropped as well.
         if(favorites.contains(tileId)) {
            ArrayList remaining = new ArrayList();
            Iterator iterator = favorites.iterator();

            while(iterator.hasNext()) {
               Object item = iterator.next();
               if(!StringUtils2.areEqual((String)item, tileId)) {
                  remaining.add(item);
               }
            }

            activity.saveFavorites(remaining);
         } else if(favorites.size() >= 9) {
            activity.accessStatus = "На главном уже максимум 9 плиток";
         } else {
            // When flag is set, the input is made visible again before the tile is added.
            if(flag) {
               AccessoryInfoSource source = AccessoryInfoSource.INSTANCE;
               AccessoryInfoSource.setInputHidden(activity, inputId, false);
            }

            // ListUtils.plus receives a list of the tile id and the current list, and its result
            // replaces the saved favorites.
            activity.saveFavorites(ListUtils.plus(MathUtils2.listOf(tileId), favorites));
         }

         activity.showSection();
      }

      return result;
   }
}
