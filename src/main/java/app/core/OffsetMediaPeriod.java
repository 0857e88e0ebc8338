/*
 * Presents a wrapped MediaPeriod on a shifted timeline. Every position passed in has offset
 * subtracted before it reaches the delegate, and every position the delegate returns has offset
 * added. Sample streams are wrapped in OffsetSampleStream the same way. Callbacks from the
 * delegate are forwarded upward with this wrapper as the source, so the outer observer only sees
 * shifted objects. prepare must run first, because it records the outer callback that the callback
 * methods use.
 */
package app.core;

/** Wraps a media period and shifts all of its positions by a fixed offset. */
public final class OffsetMediaPeriod implements MediaPeriod, ObservableSource {

  public final MediaPeriod delegate;
  /**
   * Outer time minus offset gives delegate time; with offset 1000000, outer 5000000 becomes
   * delegate 4000000.
   */
  public final long offset;

  /**
   * The outer observer is null until prepare runs, so calling setObserver or
   * onContinueLoadingRequested earlier throws NullPointerException.
   */
  public ObservableSource callback;


  public OffsetMediaPeriod(final MediaPeriod delegate, final long offset) {
    this.delegate = delegate;
    this.offset = offset;
  }


  @Override
  public final boolean isLoading() {
    return this.delegate.isLoading();
  }

  @Override
  public final void prepare(final ObservableSource callback, final long positionUs) {
    this.callback = callback;
    // Passing this rather than callback routes the delegate's notifications back through this
    // wrapper.
    this.delegate.prepare(this, positionUs - this.offset);
  }

  @Override
  public final void maybeThrowPrepareError() {
    this.delegate.maybeThrowPrepareError();
  }

  @Override
  public final long getBufferedPositionUs() {
    final long bufferedPositionUs = this.delegate.getBufferedPositionUs();
    // Long.MIN_VALUE is a sentinel and is returned unchanged, because adding offset to it would
    // give a meaningless position.
    return bufferedPositionUs == Long.MIN_VALUE ? Long.MIN_VALUE
        : bufferedPositionUs + this.offset;
  }

  @Override
  public final long getNextLoadPositionUs() {
    final long nextLoadPositionUs = this.delegate.getNextLoadPositionUs();
    // Long.MIN_VALUE is also passed through unshifted, like the sentinel above.
    return nextLoadPositionUs == Long.MIN_VALUE ? Long.MIN_VALUE
        : nextLoadPositionUs + this.offset;
  }

  @Override
  public final TrackGroupArray getTrackGroups() {
    return this.delegate.getTrackGroups();
  }

  // Callback implementation

  @Override
  public final void setObserver(
      final MediaPeriod seekableMediaPeriod) {
    // The delegate's argument is ignored and this is passed instead, so the outer observer sees
    // the wrapper.
    this.callback.setObserver(this);
  }

  @Override
  public final void onContinueLoadingRequested(final PlaybackControl source) {
    this.callback.onContinueLoadingRequested(this);
  }

  @Override
  public final long readDiscontinuity() {
    final long discontinuityUs = this.delegate.readDiscontinuity();
    return discontinuityUs == Long.MIN_VALUE + 1 ? Long.MIN_VALUE + 1
        : discontinuityUs + this.offset;
  }

  @Override
  public final void reevaluateBuffer(final long positionUs) {
    this.delegate.reevaluateBuffer(positionUs - this.offset);
  }

  @Override
  public final long selectTracks(final MediaRenderer[] selections, final boolean[] mayRetainStreamFlags,
                                 final SampleStream[] streams, final boolean[] streamResetFlags,
                                 final long positionUs) {
    final SampleStream[] childStreams = new SampleStream[streams.length];
    for (int i = 0; i < streams.length; i++) {
      // Every non-null entry must be an OffsetSampleStream, or the cast throws ClassCastException;
      // null slots stay null for the delegate.
      final OffsetSampleStream sampleStream = (OffsetSampleStream) streams[i];
      childStreams[i] = sampleStream == null ? null : sampleStream.delegate;
    }
    final long enablePositionUs =
        this.delegate.selectTracks(
            selections,
            mayRetainStreamFlags,
            childStreams,
            streamResetFlags,
            positionUs - this.offset);
    // The delegate may have kept, replaced or cleared each stream, so results are re-wrapped:
    // cleared slots become null, a wrapper whose delegate is unchanged is kept, and a new child
    // gets a fresh OffsetSampleStream.
    for (int i = 0; i < streams.length; i++) {
      final SampleStream childStream = childStreams[i];
      if (childStream == null) {
        streams[i] = null;
      } else {
        final OffsetSampleStream stream = (OffsetSampleStream) streams[i];
        if (stream == null || stream.delegate != childStream) {
          streams[i] = new OffsetSampleStream(childStream, this.offset);
        }
      }
    }
    // Unlike the buffered and load positions, the enable position is always shifted, with no
    // sentinel check.
    return enablePositionUs + this.offset;
  }

  @Override
  public final long seekToUs(final long positionUs) {
    // With offset 1000000, a seek to 5000000 asks the delegate for 4000000; if the delegate lands
    // there, 5000000 is returned.
    return this.delegate.seekToUs(positionUs - this.offset) + this.offset;
  }

  @Override
  public final void discardBuffer(final long positionUs) {
    this.delegate.discardBuffer(positionUs - this.offset);
  }

  @Override
  public final long getAdjustedSeekPositionUs(final long positionUs, final SeekRange parameters) {
    return this.delegate.getAdjustedSeekPositionUs(positionUs - this.offset, parameters) + this.offset;
  }

  @Override
  public final boolean continueLoading(final SnapshotKey loadingInfo) {
    // The loading info is rebuilt with only its timestamp shifted; scale and the info's own offset
    // field are copied unchanged.
    final MediaLoadDataBuilder builder = new MediaLoadDataBuilder(0);
    final long timestamp = loadingInfo.timestamp;
    builder.scale = loadingInfo.scale;
    builder.offset = loadingInfo.offset;
    builder.timestamp = timestamp - this.offset;
    final SnapshotKey offsetLoadingInfo = new SnapshotKey(builder);
    return this.delegate.continueLoading(offsetLoadingInfo);
  }
}
