/*
 * Sniffs and reads an audio/ac4 elementary stream. sniff skips any leading tags and looks for four
 * consecutive frames that start with a sync word. init sets up one track and a seek map. read
 * feeds each chunk of up to 16384 bytes to the payload reader, whose time is reset to zero on the
 * first read after construction or a seek.
 */
package app.core;

import java.io.InterruptedIOException;
import java.io.UnsupportedEncodingException;

public final class Ac4Extractor implements StreamExtractor {

  public final Ac4Reader reader = new Ac4Reader(null, 0, "audio/ac4");

  public final BufferReader buffer = new BufferReader(16384);

  public boolean started;

  @Override
  public final void init(VideoSource output) {
    IdGenerator idGenerator = new IdGenerator(0, 1);
    reader.createTracks(output, idGenerator);
    output.release();
    output.attach(new SegmentedSeekMap(-9223372036854775807L));
  }

  @Override
  public final int read(StreamInput input, Timestamp seekPositionHolder) throws InterruptedIOException, UnsupportedEncodingException, CacheWriteException, ErrorCodeException, ParserException {
    BufferReader buffer = this.buffer;
    int bytesRead = input.read(buffer.data, 0, 16384);
    // End of input is passed on as -1; otherwise 0 is returned after each chunk.
    if (bytesRead == -1) {
      return -1;
    }
    buffer.setPosition(0);
    buffer.setLimit(bytesRead);
    if (!this.started) {
      this.reader.timeUs = 0L;
      this.started = true;
    }
    this.reader.consume(this.buffer);
    return 0;
  }

  /**
   * Clearing started makes the next read restart the reader's time at zero.
   */
  @Override
  public final void seek(long position, long timeUs) {
    started = false;
    reader.reset();
  }

  @Override
  public final void release() {
  }

  @Override
  public final boolean sniff(StreamInput input) {
    BufferReader buffer = new BufferReader(10);
    int peekedId3TagBytes = 0;
    while (true) {
      BufferedStreamInput extractorInput = (BufferedStreamInput) input;
      extractorInput.peek(buffer.data, 0, 10, false);
      buffer.setPosition(0);
      // Skip leading ID3 tags
      if (buffer.readUnsignedInt24() != 4801587) {
        // Not a tag: the peek is rewound and scanning starts just after all the tags skipped so
        // far.
        extractorInput.peekPosition = 0;
        extractorInput.advancePeek(peekedId3TagBytes, false);
        int syncCount = 0;
        int position = peekedId3TagBytes;
        while (true) {
          extractorInput.peek(buffer.data, 0, 7, false);
          buffer.setPosition(0);
          int syncWord = buffer.readUnsignedShort();
          // Either sync word counts toward the four needed, and the second one adds two bytes to
          // the header size.
          if (syncWord == 44096 || syncWord == 44097) {
            syncCount++;
            if (syncCount >= 4) {
              return true;
            }
            byte[] d = buffer.data;
            int frameLength = -1;
            if (d.length >= 7) {
              int shortSize = ((d[2] & 0xFF) << 8) | (d[3] & 0xFF);
              int frameSize;
              int dataSize;
              // A 16-bit size of 0xFFFF means a 24-bit size follows, with a 7-byte header instead
              // of 4. For example, a size of 256 under the second sync word gives a frame of 256 +
              // 4 + 2 = 262 bytes.
              if (shortSize == 0xFFFF) {
                frameSize = ((d[4] & 0xFF) << 16) | ((d[5] & 0xFF) << 8) | (d[6] & 0xFF);
                dataSize = 7;
              } else {
                frameSize = shortSize;
                dataSize = 4;
              }
              if (syncWord == 44097) {
                dataSize += 2;
              }
              frameLength = frameSize + dataSize;
            }
            if (frameLength != -1) {
              // Seven bytes were already peeked, so only the rest of the frame is skipped.
              extractorInput.advancePeek(frameLength - 7, false);
            } else {
              return false;
            }
          } else {
            // No sync here: the count restarts one byte further on, and the scan gives up once
            // 8192 bytes past the tags have been tried.
            extractorInput.peekPosition = 0;
            position++;
            syncCount = 0;
            if (position - peekedId3TagBytes >= 8192) {
              return false;
            }
            extractorInput.advancePeek(position, false);
          }
        }
      }
      // Tag header: three bytes are skipped, the synchsafe size is read, and the 10-byte header
      // plus the body are counted.
      buffer.skipBytes(3);
      int tagSize = buffer.readSynchSafeInt();
      peekedId3TagBytes += tagSize + 10;
      extractorInput.advancePeek(tagSize, false);
    }
  }
}
