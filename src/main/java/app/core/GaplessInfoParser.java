/*
 * Extracts encoder delay and padding from gapless-playback metadata. applyGaplessInfo first tries
 * CommentMetadata entries described as "iTunSMPB". It then tries DomainDescriptionEntry entries
 * accepted by a MetadataFilter built with 2. Each candidate text goes to parseItunSmpb until one
 * succeeds. Only a success writes encoderDelay and encoderPadding, which otherwise stay -1.
 */
package app.core;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class GaplessInfoParser {

  /**
   * The pattern skips a leading space and one 8-hex-digit field, then captures two more. For
   * example, " 00000000 00000210 00000A1C" gives delay 528 and padding 2588.
   */
  public static final Pattern smpbPattern =
          Pattern.compile("^ [0-9a-fA-F]{8} ([0-9a-fA-F]{8}) ([0-9a-fA-F]{8})");

  public int encoderDelay = -1;
  public int encoderPadding = -1;

  public final boolean parseItunSmpb(String value) {
    Matcher matcher = smpbPattern.matcher(value);
    if (matcher.find()) {
      try {
        String group1 = matcher.group(1);
        String empty = Util.DEVICE_INFO;
        // Eight hex digits can exceed Integer.MAX_VALUE, as with "80000000"; parseInt then throws
        // NumberFormatException, which is caught and treated as no match.
        int delay = Integer.parseInt(group1, 16);
        int padding = Integer.parseInt(matcher.group(2), 16);
        // When both values are zero the text carries no gapless data, so the fields keep their
        // values and the search moves to the next candidate.
        if (delay > 0 || padding > 0) {
          encoderDelay = delay;
          encoderPadding = padding;
          return true;
        } else {
          return false;
        }
      } catch (NumberFormatException ignored) {
      }
    }
    return false;
  }

  public final void applyGaplessInfo(DeviceInfo tag) {
    tag.getClass();
    // Comments described as "iTunSMPB" are tried first.
    Builder commentBuilder = ImmutableList.builder();
    for (MetadataProvider entry : tag.frames) {
      MetadataProvider match = null;
      if (CommentMetadata.class.isAssignableFrom(entry.getClass())) {
        MetadataProvider comment = (MetadataProvider) CommentMetadata.class.cast(entry);
        if (((CommentMetadata) comment).description.equals("iTunSMPB")) {
          match = comment;
        }
      }
      if (match != null) {
        commentBuilder.add(match);
      }
    }
    IndexedListIterator comments = commentBuilder.build().listIterator(0);
    while (comments.hasNext()) {
      // Returning on the first success means DomainDescriptionEntry frames are consulted only when
      // no comment parsed.
      if (parseItunSmpb(((CommentMetadata) comments.next()).text)) {
        return;
      }
    }

    Predicate predicate = new MetadataFilter((byte) 2);
    Builder frameBuilder = ImmutableList.builder();
    for (MetadataProvider entry : tag.frames) {
      MetadataProvider match;
      if (DomainDescriptionEntry.class.isAssignableFrom(entry.getClass())) {
        match = (MetadataProvider) DomainDescriptionEntry.class.cast(entry);
        if (!predicate.apply(match)) {
          match = null;
        }
      } else {
        match = null;
      }
      if (match != null) {
        frameBuilder.add(match);
      }
    }
    IndexedListIterator frames = frameBuilder.build().listIterator(0);
    // The loop body is empty because the condition itself calls parseItunSmpb and stops at the
    // first success.
    while (frames.hasNext() && !parseItunSmpb(((DomainDescriptionEntry) frames.next()).value)) {
    }
  }
}
