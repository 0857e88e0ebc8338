/*
 * Named value whose type byte says which payload is meaningful: type 2 carries numericValue with a
 * null stringValue, and other types carry stringValue with numericValue 0.
 */
package app.core;

import java.util.Objects;

/** Именованное значение: строковое или числовое, в зависимости от {@link #type} */
public final class TaggedValue {

  final public String id;
  final public byte type;
  final public String stringValue;
  final public double numericValue;

  public TaggedValue(String id, double numericValue) {
    this.id = id;
    type = 2;
    this.numericValue = numericValue;
    stringValue = null;
  }

  public TaggedValue(int type, String id, String stringValue) {
    // Тип 1 требует шестнадцатеричной строки
    boolean condition = type == 1 && !(stringValue.startsWith("0x") || stringValue.startsWith("0X"));
    StringUtils2.require(!condition);
    this.id = id;
    // The int type is narrowed to a byte, so values outside -128 to 127 wrap.
    this.type = (byte) type;
    this.stringValue = stringValue;
    numericValue = 0;
  }

  @Override
  public final boolean equals(Object obj) {
    if (this != obj) {
      if (obj instanceof TaggedValue) {
        TaggedValue taggedValue = (TaggedValue) obj;
        return this.type == taggedValue.type &&
                Double.compare(this.numericValue, taggedValue.numericValue) == 0 &&
                this.id.equals(taggedValue.id) &&
                Objects.equals(this.stringValue, taggedValue.stringValue);
      }
      return false;
    }
    return true;
  }

  @Override
  public final int hashCode() {
    Object[] values = new Object[4];
    values[0] = id;
    values[1] = (int) this.type;
    values[2] = this.numericValue;
    values[3] = this.stringValue;
    // The hash covers the same four fields equals compares, and Objects.hash accepts the null
    // stringValue of numeric values.
    return Objects.hash(values);
  }
}
