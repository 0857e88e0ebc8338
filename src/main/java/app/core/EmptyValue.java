/*
 * Stateless singleton marker value: every EmptyValue equals every other EmptyValue and hashes to
 * 0.
 */
package app.core;

public final class EmptyValue {
   public static final EmptyValue INSTANCE = new EmptyValue();


   static {
      Util.intToStringMaxRadix(0);
      Util.intToStringMaxRadix(1);
      Util.intToStringMaxRadix(2);
   }

   @Override
   public final boolean equals(Object other) {
      boolean equal = false;
      if(this == other) {
         equal = true;
      } else if(other instanceof EmptyValue) {
         equal = true;
      }

      return equal;
   }

   @Override
   public final int hashCode() {
      return 0;
   }
}
