/*
 * Maps playback time to byte offsets for data made of equal-size blocks that start at dataOffset,
 * where block n begins at n * bitrate * 1,000,000 / sampleRate microseconds. open returns the
 * block at or before the requested time, paired with the next block; getDurationUs reports the total
 * duration.
 */
package app.core;

import java.math.RoundingMode;

public final class VbrSeekMap implements PlaybackSource {
    public final WavFormat header;
    public final int bitrate;
    public final long dataOffset;
    public final long blockCount;
    public final long durationUs;

    public VbrSeekMap(WavFormat header, int bitrate, long dataOffset, long contentLength) {
        this.header = header;
        this.bitrate = bitrate;
        this.dataOffset = dataOffset;
        // Integer division drops a partial last block. For example, 10,500 bytes after the offset
        // with blockSize 1,000 give 10 blocks.
        this.blockCount = (contentLength - dataOffset) / header.blockAlign;
        this.durationUs = blockToTimeUs(this.blockCount);
    }

    @Override
    public final boolean isPlaying() {
        return true;
    }

    @Override
    public final ItemPair open(long timeUs) {
        WavFormat header = this.header;
        // Example: sampleRate 48,000, bitrate 1,152, time 1,000,000 µs gives 48,000,000,000 /
        // 1,152,000,000 = 41. Block 41 starts at 984,000 µs, which is before the target, so the
        // pair is block 41 and block 42 at 1,008,000 µs.
        long targetBlock = Util.constrainValue((header.sampleRate * timeUs) / (this.bitrate * 1000000L), 0L, this.blockCount - 1);
        int blockSize = header.blockAlign;
        long dataOffset = this.dataOffset;
        long currentTimeUs = blockToTimeUs(targetBlock);
        MediaPosition currentPos = new MediaPosition(currentTimeUs, (blockSize * targetBlock) + dataOffset);
        // On an exact hit, or at the last block, both ends of the pair are the same position.
        if (currentTimeUs >= timeUs || targetBlock == this.blockCount - 1) {
            return new ItemPair(currentPos, currentPos);
        }
        long nextBlock = targetBlock + 1;
        long nextTimeUs = blockToTimeUs(nextBlock);
        MediaPosition nextPos = new MediaPosition(nextTimeUs, (blockSize * nextBlock) + dataOffset);
        return new ItemPair(currentPos, nextPos);
    }

    @Override
    public final long getDurationUs() {
        return this.durationUs;
    }

    public final long blockToTimeUs(long block) {
        return Util.scaleLargeValue(block * this.bitrate, 1000000L, this.header.sampleRate, RoundingMode.DOWN);
    }
}
