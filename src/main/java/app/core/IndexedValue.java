/*
 * Pairs an int index with any value, null included; equals, hashCode and toString all use both
 * parts.
 */
package app.core;

public final class IndexedValue {
  public final int index;
  
  public final Object value;
  
  public IndexedValue(int index, Object value) {
    this.index = index;
    this.value = value;
  }
  
  public final int getIndex() {
    return this.index;
  }
  
  public final Object getValue() {
    return this.value;
  }
  
  @Override
  public final boolean equals(Object other) {
    if (this == other)
      return true; 
    if (!(other instanceof IndexedValue))
      return false; 
    IndexedValue that = (IndexedValue)other;
    if (this.index != that.index)
      return false; 
    if (!StringUtils2.areEqual(this.value, that.value))
      return false; 
    return true;
  }
  
  @Override
  public final int hashCode() {
    // This is a 31-based combine: index 3 with a null value hashes to 3 * 31 + 0 = 93, and equal
    // pairs always hash the same.
    int hash = Integer.hashCode(this.index) * 31;
    Object object = this.value; hash += (object == null) ? 0 : object.hashCode();
    return hash;
  }
  
  @Override
  public final String toString() {
    return "IndexedValue(index=" + this.index + ", value=" + this.value + ")";
  }
}
