/*
 * Immutable ID3 table-of-contents frame, created with the frame id "CTOC", that holds its element
 * id, root and ordered flags, child element ids and nested frames. Equality compares all five
 * values, the arrays by content, while the hash uses only the flags and the element id, so equal
 * frames still hash alike.
 */
package app.core;

import java.util.Arrays;

public final class ChapterTocFrame extends Id3Frame {

  /** Element ID of this CTOC frame. */
  public final String elementId;

  /** Whether the child chapters are ordered. */
  public final boolean isOrdered;

  /** Whether this is the root CTOC. */
  public final boolean isTopLevel;

  /** Element IDs of the child frames. */
  public final String[] childElementIds;

  /** Sub frames of this CTOC frame. */
  public final Id3Frame[] subFrames;

  /**
   * @param elementId See {@link #elementId}.
   * @param isRoot See {@link #isTopLevel}.
   * @param isOrdered See {@link #isOrdered}.
   * @param childElementIds See {@link #childElementIds}.
   * @param subFrames See {@link #subFrames}.
   */
  public ChapterTocFrame(
      String elementId,
      boolean isRoot,
      boolean isOrdered,
      String[] childElementIds,
      Id3Frame[] subFrames) {
    super("CTOC");
    this.elementId = elementId;
    // The constructor argument isRoot is stored as isTopLevel.
    this.isTopLevel = isRoot;
    this.isOrdered = isOrdered;
    this.childElementIds = childElementIds;
    this.subFrames = subFrames;
  }

  @Override
  public boolean equals(Object obj) {

    if (this == obj) {
      return true;
    }

    if (obj == null || ChapterTocFrame.class != obj.getClass()) {
      return false;
    }

    ChapterTocFrame other = (ChapterTocFrame) obj;

    // Arrays.equals compares subFrames element by element with their own equals, so nested frames
    // take part in equality; elementId must not be null here.
    return isOrdered == other.isOrdered
        && isTopLevel == other.isTopLevel
        && elementId.equals(other.elementId)
        && Arrays.equals(childElementIds, other.childElementIds)
        && Arrays.equals(subFrames, other.subFrames);
  }

  @Override
  public int hashCode() {
    // The arrays are left out of the hash, so frames that differ only in their children share a
    // hash but are still unequal.
    int result = 17;
    result = 31 * result + (isTopLevel ? 1 : 0);
    result = 31 * result + (isOrdered ? 1 : 0);
    result = 31 * result + elementId.hashCode();
    return result;
  }

}
