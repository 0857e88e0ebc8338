/*
 * Identifies a media period by its uid plus ad position, window sequence number and next ad group
 * index, with -1 marking no ad. The shorter constructors fill the ad fields with -1. Equality
 * comes in two strengths: with and without the next ad group index.
 */
package app.core;

public final class MediaPeriodId {
  public final Object periodUid;
  public final int adGroupIndex;
  public final int adIndexInAdGroup;
  public final long windowSequenceNumber;
  public final int nextAdGroupIndex;

  public MediaPeriodId(Object uid, int adGroupIndex, int adIndexInAdGroup, long windowSequenceNumber, int nextAdGroupIndex) {
    this.periodUid = uid;
    this.adGroupIndex = adGroupIndex;
    this.adIndexInAdGroup = adIndexInAdGroup;
    this.windowSequenceNumber = windowSequenceNumber;
    this.nextAdGroupIndex = nextAdGroupIndex;
  }

  public MediaPeriodId(long windowSequenceNumber, Object obj) {
    this(obj, -1, -1, windowSequenceNumber, -1);
  }

  public MediaPeriodId(Object uid, long windowSequenceNumber, int nextAdGroupIndex) {
    this(uid, -1, -1, windowSequenceNumber, nextAdGroupIndex);
  }

  public MediaPeriodId(Object uid) {
    this(-1L, uid);
  }

  public final MediaPeriodId withPeriodUid(Object newPeriodUid) {
    // Returns the same instance when the uid already matches; otherwise every other field is
    // copied unchanged.
    if (this.periodUid.equals(newPeriodUid)) {
      return this;
    }
    long windowSequenceNumber = this.windowSequenceNumber;
    int nextAdGroupIndex = this.nextAdGroupIndex;
    return new MediaPeriodId(newPeriodUid, this.adGroupIndex, this.adIndexInAdGroup, windowSequenceNumber, nextAdGroupIndex);
  }

  public final boolean equalsIgnoringNextAd(MediaPeriodId eventTime) {
    if (eventTime == null) {
      return false;
    }
    if (this == eventTime) {
      return true;
    }
    // periodUid must be non-null. nextAdGroupIndex is not compared, so two ids that differ only
    // there still match.
    return this.periodUid.equals(eventTime.periodUid) && this.adGroupIndex == eventTime.adGroupIndex && this.adIndexInAdGroup == eventTime.adIndexInAdGroup && this.windowSequenceNumber == eventTime.windowSequenceNumber;
  }

  public final boolean isAd() {
    return this.adGroupIndex != -1;
  }

  @Override
  public final boolean equals(Object obj) {
    if (this == obj) {
      return true;
    }
    if (!(obj instanceof MediaPeriodId)) {
      return false;
    }
    MediaPeriodId adsMediaPeriodIdentifier = (MediaPeriodId) obj;
    return equalsIgnoringNextAd(adsMediaPeriodIdentifier) && this.nextAdGroupIndex == adsMediaPeriodIdentifier.nextAdGroupIndex;
  }

  @Override
  public final int hashCode() {
    // The sequence number is cast to int, so only its low 32 bits affect the hash.
    return (((((((this.periodUid.hashCode() + 527) * 31) + this.adGroupIndex) * 31) + this.adIndexInAdGroup) * 31) + ((int) this.windowSequenceNumber)) * 31 + this.nextAdGroupIndex;
  }
}
