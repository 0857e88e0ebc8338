/*
 * Carries ICY stream metadata as a title, a url and the raw bytes; onMetadata copies a non-null
 * title into the DataWriter.
 */
package app.core;

import java.util.Arrays;

/** Метаданные ICY из аудиопотока. */
public final class IcyInfo implements MetadataProvider {

  final public String title;
  final public String url;
  final public byte[] rawMetadata;

  public IcyInfo(String title, String url, byte[] rawMetadata) {
    this.rawMetadata = rawMetadata;
    this.title = title;
    this.url = url;
  }

  @Override
  public void onMetadata(DataWriter dataWriter) {
    if (title != null) {
      dataWriter.title = this.title;
    }
  }

  @Override
  public boolean equals(Object object) {
    if (this == object) {
      return true;
    }
    if (object == null || IcyInfo.class != object.getClass()) {
      return false;
    }
    IcyInfo other = (IcyInfo) object;
    // Only rawMetadata takes part in equals and hashCode, so two instances with the same bytes but
    // different title or url are equal.
    return Arrays.equals(rawMetadata, other.rawMetadata);
  }

  @Override
  public int hashCode() {
    return Arrays.hashCode(rawMetadata);
  }

  @Override
  public String toString() {
    // rawMetadata must be non-null here, or reading its length throws NullPointerException.
    int length = rawMetadata.length;
    return TextFormat.startBuilder("ICY: title=\"", title, "\", url=\"", url, "\", rawMetadata.length=\"").append(length).append("\"").toString();
  }
}
