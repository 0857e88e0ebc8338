/*
 * Immutable value describing one input entry: an identifier, a name, a source type, an HDMI id and
 * a package name, with equality and hashing over all five fields.
 */
package app.core;

public final class InputItem {
   public final int identifier;
   public final String name;
   public final byte sourceType;
   public final String hdmiId;
   public final String packageName;

   // Bits 8 and 16 of the mask replace hdmiId and packageName with their defaults.
   public InputItem(int identifier, String name, int sourceType, String hdmiId, int mask) {
      if((mask & 8) != 0) {
         hdmiId = "";
      }

      // There is no package-name parameter, so every item carries the fixed name unless bit 16 is
      // set. For example, mask 24 sets both bit 8 and bit 16 and leaves both strings empty.
      String packageName = "ru.reelo.androidtv";
      if((mask & 16) != 0) {
         packageName = "";
      }

      this.identifier = identifier;
      this.name = name;
      // The source type is narrowed to a byte, so an argument of 200 is stored as -56.
      this.sourceType = (byte)sourceType;
      this.hdmiId = hdmiId;
      this.packageName = packageName;
   }

   @Override
   public final boolean equals(Object other) {
      boolean equal = true;
      if(this != other) {
         if(other instanceof InputItem) {
            InputItem item = (InputItem)other;
            // The string fields are compared with equals, so name, hdmiId and packageName must not
            // be null.
            if(this.identifier == item.identifier && this.name.equals(item.name) && this.sourceType == item.sourceType && this.hdmiId.equals(item.hdmiId) && this.packageName.equals(item.packageName)) {
               return equal;
            }
         }

         equal = false;
      }

      return equal;
   }

   @Override
   public final int hashCode() {
      // The hash folds the fields in declaration order with a multiplier of 31, and the package
      // name is added last without a further multiplication.
      int hash = Strings.addHash(Integer.hashCode(this.identifier) * 31, 31, this.name);
      int hash1 = Strings.addHash(Strings.addByteHash(this.sourceType, hash, 31), 31, this.hdmiId);
      return this.packageName.hashCode() + hash1;
   }

   @Override
   public final String toString() {
      StringBuilder builder = new StringBuilder("InputItem(identifier=");
      int number = this.identifier;
      builder = builder.append(number).append(", name=");
      String text = this.name;
      builder = builder.append(text).append(", sourceType=");
      number = this.sourceType;
      builder = builder.append(number).append(", hdmiId=");
      text = this.hdmiId;
      builder = builder.append(text).append(", packageName=");
      text = this.packageName;
      return Strings.closeWith(builder, text, ")");
   }
}
