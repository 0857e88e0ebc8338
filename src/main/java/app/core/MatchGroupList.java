/*
 * Presents a regex match's groups as a list, with group 0 as the whole match, so its size is
 * groupCount plus one.
 */
package app.core;

public final class MatchGroupList extends BaseList {
  public final MatcherResult matcher;

  public MatchGroupList(MatcherResult result) {
    super(0);
    this.matcher = result;
  }

  @Override
  public final int getSize() {
    return this.matcher.matcher.groupCount() + 1;
  }

  @Override
  public final boolean contains(Object obj) {
    // Non-strings can never be elements, so they are rejected before the base search.
    if (!(obj instanceof String)) {
      return false;
    }
    return super.contains((String) obj);
  }

  @Override
  public final Object get(int i) {
    // A group that took no part in the match reads as an empty string rather than null.
    String group = this.matcher.matcher.group(i);
    if (group == null) {
      return "";
    }
    return group;
  }

  @Override
  public final int indexOf(Object obj) {
    if (!(obj instanceof String)) {
      return -1;
    }
    return super.indexOf((String) obj);
  }

  @Override
  public final int lastIndexOf(Object obj) {
    if (!(obj instanceof String)) {
      return -1;
    }
    return super.lastIndexOf((String) obj);
  }
}
