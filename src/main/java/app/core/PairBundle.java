/*
 * Holds an index and a string value, plus bundle key names for each field.
 */
package app.core;

public final class PairBundle {
   public static final String FIELD_VALUE;
   public static final String FIELD_INDEX;
   public final String value;
   public final int index;

   public PairBundle(int index, String value) {
      this.value = value;
      this.index = index;
   }

   static {
      // The keys are the base-36 forms of 0 and 1, which are "0" and "1".
      FIELD_VALUE = Integer.toString(0, 36);
      FIELD_INDEX = Integer.toString(1, 36);
   }
}
