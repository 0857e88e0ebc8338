/*
 * Value holder for media width and height plus four optional text fields, with equality and hash
 * over all six.
 */
package app.core;

import android.text.TextUtils;

public final class MediaSpec {

  public final int width;

  public final int height;

  public final String title;

  public final String subtitle;

  public final String caption;

  public final String label;

  /**
   * The description and number parameters are stored as caption and label.
   */
  public MediaSpec(int width, int height, String title, String subtitle, String description, String number) {
    this.width = width;
    this.height = height;
    this.title = title;
    this.subtitle = subtitle;
    this.caption = description;
    this.label = number;
  }

  @Override
  public boolean equals(Object another) {
    if (this == another) {
      return true;
    }
    if (another == null || getClass() != another.getClass()) {
      return false;
    }
    MediaSpec that = (MediaSpec) another;
    // TextUtils.equals treats two null texts as equal, matching hashCode's contribution of 0 for
    // null.
    return width == that.width
            && height == that.height
            && TextUtils.equals(title, that.title)
            && TextUtils.equals(subtitle, that.subtitle)
            && TextUtils.equals(caption, that.caption)
            && TextUtils.equals(label, that.label);
  }

  @Override
  public int hashCode() {
    int result = width;
    result = 31 * result + height;
    result = 31 * result + (title != null ? title.hashCode() : 0);
    result = 31 * result + (subtitle != null ? subtitle.hashCode() : 0);
    result = 31 * result + (caption != null ? caption.hashCode() : 0);
    result = 31 * result + (label != null ? label.hashCode() : 0);
    return result;
  }
}
