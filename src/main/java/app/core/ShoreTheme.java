/*
 * Holds one theme as six public final fields (id, title, note, a values map, a flags map and a
 * default photo) and gives it value semantics. equals and hashCode cover every field, and toString
 * prints all six. The maps are stored as passed, so if a caller changes them later, equality and
 * the hash change too.
 */
package app.core;

import java.util.Map;

public final class ShoreTheme {
  public final String id;
  
  public final String title;
  
  public final String note;
  
  public final Map values;
  
  public final Map flags;
  
  public final String defaultPhoto;
  
  public ShoreTheme(String id, String title, String note, Map values, Map flags, String defaultPhoto) {
    this.id = id;
    this.title = title;
    this.note = note;
    this.values = values;
    this.flags = flags;
    this.defaultPhoto = defaultPhoto;
  }
  
  // bit 0x10 of defaultsMask replaces flags with an empty map; defaultPhoto is always null
  public ShoreTheme(String id, String title, String note, Map values, Map flags, int defaultsMask) {
    this(id, title, note, values, (defaultsMask & 0x10) != 0 ? java.util.Collections.emptyMap() : flags, null);
  }
  
  @Override
  public final boolean equals(Object other) {
    if (this == other)
      return true; 
    if (!(other instanceof ShoreTheme))
      return false; 
    ShoreTheme that = (ShoreTheme)other;
    // Fields are compared one by one and the check stops at the first mismatch; every field goes
    // through StringUtils2.areEqual, including both maps.
    if (!StringUtils2.areEqual(this.id, that.id))
      return false; 
    if (!StringUtils2.areEqual(this.title, that.title))
      return false; 
    if (!StringUtils2.areEqual(this.note, that.note))
      return false; 
    if (!StringUtils2.areEqual(this.values, that.values))
      return false; 
    if (!StringUtils2.areEqual(this.flags, that.flags))
      return false; 
    if (!StringUtils2.areEqual(this.defaultPhoto, that.defaultPhoto))
      return false; 
    return true;
  }
  
  @Override
  public final int hashCode() {
    // id, values and flags are dereferenced directly, so hashCode requires them to be non-null;
    // only defaultPhoto is checked for null, and a null adds 0.
    int result = TextFormat.mixHash(
              TextFormat.mixHash(this.id.hashCode() * 31, 31, this.title), 31, this.note);
    result = (this.values.hashCode() + result) * 31;
    result = (this.flags.hashCode() + result) * 31;
    String str1 = this.defaultPhoto; result += (str1 == null) ? 0 : str1.hashCode();
    return result;
  }
  
  @Override
  public final String toString() {
    return "ShoreTheme(id=" + this.id + ", title=" + this.title + ", note=" + this.note + ", values=" + this.values + ", flags=" + this.flags + ", defaultPhoto=" + this.defaultPhoto + ")";
  }
}
