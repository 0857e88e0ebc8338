/*
 * Value type for an online category, with equality and hashing based on both id and title.
 */
package app.core;

public final class OnlineCategory {
   public final String id;
   public final String title;

   public OnlineCategory(String id, String title) {
      // Rejects a null title with a NullPointerException. id is not checked here, yet equals and
      // hashCode dereference it, so it must not be null.
      title.getClass();
      this.id = id;
      this.title = title;
   }

   @Override
   public final boolean equals(Object obj) {
      if (this == obj) return true;
      if (!(obj instanceof OnlineCategory)) return false;

      OnlineCategory onlineCategory = (OnlineCategory) obj;
      return this.id.equals(onlineCategory.id) && StringUtils2.areEqual(this.title, onlineCategory.title);
   }

   @Override
   public final int hashCode() {
      return this.title.hashCode() + (this.id.hashCode() * 31);
   }

   @Override
   public final String toString() {
      return "OnlineCategory(id=" + this.id + ", title=" + this.title + ")";
   }
}
