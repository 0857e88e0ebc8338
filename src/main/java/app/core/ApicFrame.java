/*
 * Holds an attached-picture frame under the id APIC. Writing it out passes only the picture bytes
 * and the picture type to the writer.
 */
package app.core;

import java.util.Arrays;
import java.util.Objects;

public final class ApicFrame extends Id3Frame {
  public final String mimeType;
  public final String description;
  public final int pictureType;
  public final byte[] pictureData;

  public ApicFrame(String mimeType, String description, int pictureType, byte[] pictureData) {
    super("APIC");
    this.mimeType = mimeType;
    this.description = description;
    this.pictureType = pictureType;
    this.pictureData = pictureData;
  }

  @Override
  public final void onMetadata(DataWriter out) {
    out.setPicture(this.pictureData, this.pictureType);
  }

  @Override
  public final boolean equals(Object obj) {
    if (this == obj) {
      return true;
    }
    if (obj == null || ApicFrame.class != obj.getClass()) {
      return false;
    }
    ApicFrame other = (ApicFrame) obj;
    // mimeType must be non-null here; description may be null, and the picture bytes are compared
    // by content.
    return this.pictureType == other.pictureType && this.mimeType.equals(other.mimeType) && Objects.equals(this.description, other.description) && Arrays.equals(this.pictureData, other.pictureData);
  }

  @Override
  public final int hashCode() {
    // The hash combines type, mime type, description (zero when null) and the content hash of the
    // picture bytes, the same fields that equals compares.
    int hash = TextFormat.addHash((527 + this.pictureType) * 31, 31, this.mimeType);
    String str = this.description;
    return Arrays.hashCode(this.pictureData) + ((hash + (str != null ? str.hashCode() : 0)) * 31);
  }

  @Override
  public final String toString() {
    return this.id + ": mimeType=" + this.mimeType + ", description=" + this.description;
  }
}
