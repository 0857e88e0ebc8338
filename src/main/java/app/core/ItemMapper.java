/*
 * Turns a value into a result by kind: 0 tests whether a WatchNextItem's id starts with "cloud:",
 * and any other kind returns a ServiceShelf's items.
 */
package app.core;

public final class ItemMapper implements ResultCallback2 {

   public final byte kind;

   public ItemMapper(byte kind) {
      this.kind = kind;
   }

   @Override
   public final Object invoke(Object value) {
      switch (kind) {
      case 0: {
         var channel = (WatchNextItem) value;
         // Fails fast with a NullPointerException on a null value.
         channel.getClass();
         return StringUtils3.startsWith(channel.id, "cloud:", false);
      }
      default: {
         var service = (ServiceShelf) value;
         service.getClass();
         return service.getItems();
      }
      }
   }
}
