/*
 * Provides a dozen orderings in one Comparator, one for each kind, over map entries, JSON objects,
 * pairs, files, revisions and watch-next items. Several kinds swap the arguments before comparing,
 * which reverses the order, so those kinds sort newest or largest first. Every kind casts its
 * arguments without checks, so the list being sorted must hold the element type that kind expects,
 * or compare throws ClassCastException.
 */
package app.core;

import java.io.File;
import java.net.NetworkInterface;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

// One comparator class for several orderings; kind selects which one applies.
public final class SortComparator2 implements Comparator {
   public final byte kind;

   public SortComparator2(byte kind) {
      this.kind = kind;
   }

   @Override
   public final int compare(Object first, Object second) {
      byte kind = this.kind;
      switch(kind) {
      // Entry values are lowercased with Locale.ROOT, so the case-insensitive order does not
      // depend on the device language; a null value throws at getClass.
      case 0: {
         Object value = ((Map.Entry)first).getValue();
         value.getClass();
         String text = (String)value;
         Locale locale = Locale.ROOT;
         String left = text.toLowerCase(locale);
         left.getClass();
         Object otherValue = ((Map.Entry)second).getValue();
         otherValue.getClass();
         String right = ((String)otherValue).toLowerCase(locale);
         right.getClass();
         return ComparisonsKt__ComparisonsKt.compareValues(left, right);
      }
      // optLong returns 0 for a missing "start" key, so such objects sort before any positive
      // start.
      case 1:
         return ComparisonsKt__ComparisonsKt.compareValues(((JSONObject)first).optLong("start"), ((JSONObject)second).optLong("start"));
      case 2:
         // Revisions are compared with the arguments swapped, so higher revisions come first.
         return ComparisonsKt__ComparisonsKt.compareValues(((BackupInfo)second).revision, ((BackupInfo)first).revision);
      case 3:
         // Kinds 3 and 5 order pairs in the same way, ascending by their second value.
         return ComparisonsKt__ComparisonsKt.compareValues((Long)((Pair2)first).second, (Long)((Pair2)second).second);
      case 4: {
         // Wireless and "en*" interfaces first, then ethernet, then the rest.
         String name = ((NetworkInterface)((Pair2)first).first).getName();
         name.getClass();
         Locale locale = Locale.ROOT;
         String lowered = name.toLowerCase(locale);
         lowered.getClass();
         Integer rank;
         // For example, "wlan0" and "enp2s0" rank 0, "eth0" ranks 1 and "lo" ranks 2, and names of
         // equal rank compare as equal.
         if(!StringUtils3.startsWith(lowered, "wlan", false) && !StringUtils3.startsWith(lowered, "en", false)) {
            if(StringUtils3.startsWith(lowered, "eth", false)) {
               rank = 1;
            } else {
               rank = 2;
            }
         } else {
            rank = 0;
         }

         String otherName = ((NetworkInterface)((Pair2)second).first).getName();
         otherName.getClass();
         String otherLowered = otherName.toLowerCase(locale);
         otherLowered.getClass();
         int otherRank;
         if(!StringUtils3.startsWith(otherLowered, "wlan", false) && !StringUtils3.startsWith(otherLowered, "en", false)) {
            if(StringUtils3.startsWith(otherLowered, "eth", false)) {
               otherRank = 1;
            } else {
               otherRank = 2;
            }
         } else {
            otherRank = 0;
         }

         return ComparisonsKt__ComparisonsKt.compareValues(rank, otherRank);
      }
      case 5:
         return ComparisonsKt__ComparisonsKt.compareValues((Long)((Pair2)first).second, (Long)((Pair2)second).second);
      case 6:
         // Files are compared with the arguments swapped, so the most recently modified file comes
         // first; File.lastModified returns 0 for a missing file, which places it last.
         return ComparisonsKt__ComparisonsKt.compareValues(((File)second).lastModified(), ((File)first).lastModified());
      case 7:
         // Kinds 7 and 8 both order pairs by their first value, descending.
         return ComparisonsKt__ComparisonsKt.compareValues((Long)((Pair2)second).first, (Long)((Pair2)first).first);
      case 8:
         return ComparisonsKt__ComparisonsKt.compareValues((Long)((Pair2)second).first, (Long)((Pair2)first).first);
      case 9:
         return ComparisonsKt__ComparisonsKt.compareValues((Integer)((Pair2)second).second, (Integer)((Pair2)first).second);
      case 10: {
         // Only the first option of each entry's list decides the result, and an empty list counts
         // the same as a missing option.
         YandexCommand option = (YandexCommand)ListUtils.firstOrNull((List)((Map.Entry)first).getValue());
         Boolean firstIsToggle = StringUtils2.isEqual(option != null ? option.type : null, "on_off");
         YandexCommand otherOption = (YandexCommand)ListUtils.firstOrNull((List)((Map.Entry)second).getValue());
         return ComparisonsKt__ComparisonsKt.compareValues(firstIsToggle, StringUtils2.isEqual(otherOption != null ? otherOption.type : null, "on_off"));
      }
      case 11:
         return ComparisonsKt__ComparisonsKt.compareValues((Integer)((Pair2)second).first, (Integer)((Pair2)first).first);
      // Any kind not listed above, including every value from 12 up, orders watch-next items by
      // engagedAt, most recent first.
      default:
         return ComparisonsKt__ComparisonsKt.compareValues(((WatchNextItem)second).engagedAt, ((WatchNextItem)first).engagedAt);
      }
   }
}
