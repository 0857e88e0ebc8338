/*
 * Array helpers.
 */
package app.core;

public final class ObjectArrays {
   private ObjectArrays() {
   }

   /** Throws NullPointerException naming the index of the first null among the first length slots. */
   public static Object[] checkElementsNotNull(int length, Object[] array) {
      for (int i = 0; i < length; i++) {
         if (array[i] == null) {
            throw new NullPointerException("at index " + i);
         }
      }
      return array;
   }
}
