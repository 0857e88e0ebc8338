/*
 * Pairs a regex Matcher with the text it ran on and builds the MatchGroupList view only on demand.
 */
package app.core;

import java.util.List;
import java.util.regex.Matcher;

/** A regex match over {@link #input}; the group list is created on first use. */
public final class MatcherResult {
  public final CharSequence input;
  public final Matcher matcher;
  public MatchGroupList groups;

  public MatcherResult(Matcher matcher, CharSequence input) {
    this.matcher = matcher;
    this.input = input;
  }

  public final List getGroups() {
    MatchGroupList result = this.groups;
    if (result == null) {
      // The list is built from this result and cached, so later calls return the same instance.
      result = new MatchGroupList(this);
      this.groups = result;
    }
    return result;
  }
}
