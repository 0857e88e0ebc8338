/*
 * Wraps a Class so that two references are equal, and hash alike, exactly when they wrap equal
 * Class objects.
 */
package app.core;

public final class ClassReference implements ClassifierRef {
   public final Class type;

   @Override
   public boolean equals(Object other) {
      return other instanceof ClassReference
            && this.type.equals(((ClassReference)other).type);
   }

   @Override
   public int hashCode() {
      return type.hashCode();
   }

   @Override
   public String toString() {
      // The text always names the wrapped class followed by a fixed note.
      return type + " (Kotlin reflection is not available)";
   }

   public ClassReference(Class type) {
      this.type = type;
   }
}
