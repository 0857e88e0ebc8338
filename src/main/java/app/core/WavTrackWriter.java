/*
 * Turns raw WAV sample bytes into timed samples. The constructor checks the block layout and
 * builds the output Format, and queueBuffer() publishes a VbrSeekMap, that format and the
 * duration. readSamples() is then called repeatedly to buffer up to about a tenth of a second and
 * commit whole frames, and seekTo() restarts timing from a new position.
 */
package app.core;

import java.math.RoundingMode;

/** A {@link SampleWriter} for WAV streams. */
public final class WavTrackWriter implements SampleWriter {

  public final VideoSource extractorOutput;
  public final TrackOutput trackOutput;
  public final WavFormat format;
  public final Format outputFormat;
  public final int bufferSize;

  public long basePositionUs;
  public long framesWritten;
  public int bufferedBytes;

  public WavTrackWriter(
      VideoSource extractorOutput,
      TrackOutput trackOutput,
      WavFormat format,
      String customMimeType,
      int maxInputSize)
      throws ParserException {
    this.extractorOutput = extractorOutput;
    this.trackOutput = trackOutput;
    this.format = format;

    // One frame holds one sample per channel, so blockAlign must equal bitsPerSample*channels/8.
    // For 16-bit stereo at 44100 Hz that gives 4 bytes per frame, 176400 bytes per second, a
    // bitrate of 1411200 and a bufferSize of 17640, never less than one frame.
    int bytesPerFrame = format.bitsPerSample * format.channels / 8;
    if (format.blockAlign != bytesPerFrame) {
      throw ParserException.create(
          "Expected block size: " + bytesPerFrame + "; got: " + format.blockAlign,
          /* cause= */ null);
    }
    int targetSampleRate = format.sampleRate;
    int bytesPerSecond = targetSampleRate * bytesPerFrame;
    int bitrate = bytesPerSecond * 8;
    this.bufferSize = Math.max(bytesPerFrame, bytesPerSecond / 10);

    WeatherConfig builder = new WeatherConfig();
    builder.containerMimeType = MimeTypes.normalize("audio/wav");
    builder.sampleMimeType = MimeTypes.normalize(customMimeType);
    builder.averageBitrate = bitrate;
    builder.peakBitrate = bitrate;
    builder.bufferSize = bufferSize;
    builder.channelCount = format.channels;
    // An encodingFlag of 0 maps to -1; any other value is multiplied by four.
    builder.encoderDelay = format.encodingFlag == 0 ? -1 : format.encodingFlag << 2;
    builder.sampleRate = format.sampleRate;
    builder.maxInputSize = maxInputSize;
    this.outputFormat = new Format(builder);
  }

  @Override
  public boolean readSamples(StreamInput input, long totalTrackSamplesBytesRead) {
    // Fills the buffer until it reaches bufferSize or the requested bytes run out; a -1 from
    // appendData ends the loop as if everything had been read.
    while (totalTrackSamplesBytesRead > 0) {
      int bytesToEnd = bufferSize - bufferedBytes;
      if (bytesToEnd <= 0) break;

      int bytesToRead = (int) Math.min(bytesToEnd, totalTrackSamplesBytesRead);
      int bytesAppended = trackOutput.appendData(input, bytesToRead, true);
      if (bytesAppended == -1) {
        totalTrackSamplesBytesRead = 0;
      } else {
        bufferedBytes += bytesAppended;
        totalTrackSamplesBytesRead -= bytesAppended;
      }
    }

    // Only whole frames are committed, and leftover bytes stay buffered and are passed as the
    // offset after the sample. The timestamp counts frames already written, so 44100 frames at
    // 44100 Hz add one second.
    int frameCount = bufferedBytes / format.blockAlign;
    if (frameCount > 0) {
      long timeUs =
          basePositionUs
              + Util.scale(
                  /* value= */ framesWritten, 1_000_000L, /* denominator= */ format.sampleRate, RoundingMode.DOWN);
      int size = frameCount * format.blockAlign;
      bufferedBytes -= size;
      trackOutput.commitSample(timeUs, 1,
          size, bufferedBytes, null);
      framesWritten += frameCount;
    }

    // True once all requested bytes are consumed or input has ended; false when the buffer filled
    // first with bytes still owed.
    return totalTrackSamplesBytesRead <= 0;
  }

  @Override
  public void queueBuffer(int seekHeaderCount, long volumeCount) {
    VbrSeekMap vbrSeekMap = new VbrSeekMap(format, /* blockSizeFrames= */ 1, seekHeaderCount, volumeCount);
    extractorOutput.attach(vbrSeekMap);
    trackOutput.setFormat(outputFormat);
    trackOutput.setDuration(vbrSeekMap.durationUs);
  }

  @Override
  public void seekTo(long positionUs) {
    // Timestamps restart from positionUs, and any partially buffered data is discarded.
    basePositionUs = positionUs;
    bufferedBytes = 0;
    framesWritten = 0L;
  }

}
