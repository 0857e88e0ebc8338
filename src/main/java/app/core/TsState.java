/*
 * MPEG transport stream extractor and the state its program map readers share: splits the input
 * into 188-byte packets, reads the program association table on PID 0, each program map through
 * TsSectionParser, and gives every other PID's payload to the reader the map made for it. mode 1
 * reads one program only, mode 2 keys tracks by stream type (for playlist segments), mode 0 reads
 * every program. When the input's length is known, the first and last PCR of the program give its
 * duration, and a seek searches the stream for the time's position (SegmentExtractor with a
 * TsSeeker); otherwise the seek map can't seek.
 */
package app.core;

import android.util.SparseArray;
import android.util.SparseBooleanArray;
import android.util.SparseIntArray;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public final class TsState implements StreamExtractor {
    private static final int PACKET_SIZE = 188;
    private static final int BUFFER_SIZE = 50 * PACKET_SIZE;

    public final byte mode;
    public final int flags;
    public final Object subtitleParserFactory;
    public final List timestampAdjusters;
    public final StreamReaderFactory readerFactory;
    public final BufferReader buffer = new BufferReader(new byte[BUFFER_SIZE], 0);
    public final SparseArray payloadReaders = new SparseArray();
    /** Track ids (PIDs, or stream types in mode 2) already given a reader. */
    public final SparseBooleanArray trackIds = new SparseBooleanArray();
    public final SparseBooleanArray trackPids = new SparseBooleanArray();
    public final SparseIntArray continuityCounters = new SparseIntArray();
    public VideoSource output;
    public PayloadReader id3Reader;
    public int remainingPmts;
    public int pcrPid;
    public boolean tracksEnded;
    public boolean seekMapSent;
    /** Duration reading: 0 not begun, 1 to 3 reading the tail and head, 4 done. */
    public int durationState;
    /** Where packet reading goes on once the duration is read. */
    public long resumePosition;
    public long lastPcr = -9223372036854775807L;
    public long durationUs = -9223372036854775807L;
    /** Searches a seek's position; null while the duration is unknown. */
    public SegmentExtractor seeker;
    public final BufferReader scratch = new BufferReader();

    public TsState(int mode, int flags, Object subtitleParserFactory, TimestampAdjuster timestampAdjuster, StreamReaderFactory readerFactory) {
        this.mode = (byte) mode;
        this.flags = flags;
        this.subtitleParserFactory = subtitleParserFactory;
        this.readerFactory = readerFactory;
        this.timestampAdjusters = new ArrayList();
        this.timestampAdjusters.add(timestampAdjuster);
        resetPayloadReaders();
    }

    private void resetPayloadReaders() {
        this.trackIds.clear();
        this.payloadReaders.clear();
        this.trackPids.clear();
        this.continuityCounters.clear();
        this.id3Reader = null;
        this.remainingPmts = 0;
        this.payloadReaders.put(0, new SectionAssembler(new PatReader()));
    }

    @Override
    public boolean sniff(StreamInput input) {
        // Five packets in a row must start with the sync byte, from one of the first 188 offsets.
        byte[] data = new byte[5 * PACKET_SIZE];
        if (!input.tryPeekFully(data, 0, data.length, true)) {
            return false;
        }
        for (int start = 0; start < PACKET_SIZE; start++) {
            boolean synced = true;
            for (int i = 0; i < 5 && synced; i++) {
                synced = i * PACKET_SIZE + start < data.length && data[i * PACKET_SIZE + start] == 0x47;
            }
            if (synced) {
                input.advancePeekPosition(start);
                return true;
            }
        }
        return false;
    }

    @Override
    public void init(VideoSource output) {
        this.output = output;
    }

    @Override
    public void seek(long position, long timeUs) {
        if (this.durationState > 0 && this.durationState < 4) {
            this.durationState = 0;
        }
        SegmentExtractor seeker = this.seeker;
        if (seeker != null) {
            if (timeUs != 0) {
                seeker.startSegment(timeUs);
            } else {
                seeker.currentSegment = null;
            }
        }
        // The timestamp adjusters keep their offsets, so times after the seek follow on from the
        // stream's start.
        this.buffer.reset(0);
        this.continuityCounters.clear();
        for (int i = 0; i < this.payloadReaders.size(); i++) {
            ((PayloadReader) this.payloadReaders.valueAt(i)).markDiscontinuity();
        }
    }

    @Override
    public int read(StreamInput input, Timestamp seekPosition) throws IOException {
        long length = input.getLength();
        if (this.tracksEnded && this.durationState < 4) {
            if (length == -1 || this.mode == 2 || this.pcrPid == 0x1FFF) {
                this.durationState = 4;
            } else {
                return readDuration(input, length, seekPosition);
            }
        }
        if (this.durationState == 4 && !this.seekMapSent) {
            this.seekMapSent = true;
            this.output.attach(this.seeker != null ? this.seeker.index : new SegmentedSeekMap(-9223372036854775807L));
        }
        if (this.seeker != null && this.seeker.currentSegment != null) {
            this.buffer.reset(0);
            return this.seeker.readSegment(input, seekPosition);
        }
        if (!fillBuffer(input)) {
            // The last packet of each stream ends with the input.
            for (int i = 0; i < this.payloadReaders.size(); i++) {
                Object reader = this.payloadReaders.valueAt(i);
                if (reader instanceof PesPacketReader) {
                    ((PesPacketReader) reader).finish();
                }
            }
            return -1;
        }
        BufferReader buffer = this.buffer;
        byte[] data = buffer.data;
        int start = buffer.position;
        int limit = buffer.limit;
        while (start < limit && data[start] != 0x47) {
            start++;
        }
        buffer.setPosition(start);
        int end = start + PACKET_SIZE;
        if (end > limit) {
            return 0;
        }
        int b1 = data[start + 1] & 0xFF;
        int b3 = data[start + 3] & 0xFF;
        // Packets with the transport error bit set are dropped.
        if ((b1 & 0x80) != 0) {
            buffer.setPosition(end);
            return 0;
        }
        boolean unitStart = (b1 & 0x40) != 0;
        int pid = ((b1 & 0x1F) << 8) | (data[start + 2] & 0xFF);
        boolean hasAdaptation = (b3 & 0x20) != 0;
        boolean hasPayload = (b3 & 0x10) != 0;
        PayloadReader reader = hasPayload ? (PayloadReader) this.payloadReaders.get(pid) : null;
        if (reader == null) {
            buffer.setPosition(end);
            return 0;
        }
        int counter = b3 & 0x0F;
        int previous = this.continuityCounters.get(pid, counter - 1);
        this.continuityCounters.put(pid, counter);
        if (previous == counter) {
            // A repeated packet carries the same payload again.
            buffer.setPosition(end);
            return 0;
        }
        boolean discontinuity = counter != ((previous + 1) & 0x0F);
        int payloadStart = start + 4;
        if (hasAdaptation) {
            int adaptationLength = data[payloadStart] & 0xFF;
            if (adaptationLength > 0 && (data[payloadStart + 1] & 0x80) != 0) {
                discontinuity = true;
            }
            payloadStart += 1 + adaptationLength;
        }
        if (discontinuity) {
            reader.markDiscontinuity();
        }
        if (payloadStart < end) {
            buffer.setPosition(payloadStart);
            buffer.setLimit(end);
            reader.consume(unitStart ? 1 : 0, buffer);
            buffer.setLimit(limit);
        }
        buffer.setPosition(end);
        return 0;
    }

    /**
     * One step of reading the duration: go to the last 112800 bytes for the last PCR, then to the
     * start for the first, then back to where packet reading stopped. Returns 1 with the next
     * position in seekPosition.
     */
    private int readDuration(StreamInput input, long length, Timestamp seekPosition) throws IOException {
        int window = (int) Math.min(112800L, length);
        switch (this.durationState) {
            case 0:
                this.resumePosition = input.getPosition() - this.buffer.bytesLeft();
                this.buffer.reset(0);
                this.durationState = 1;
                seekPosition.value = length - window;
                return 1;
            case 1: {
                this.scratch.reset(window);
                input.readFully(this.scratch.data, 0, window);
                this.lastPcr = -9223372036854775807L;
                for (int i = window - PACKET_SIZE; i >= 0 && this.lastPcr == -9223372036854775807L; i--) {
                    if (this.scratch.data[i] == 0x47) {
                        this.lastPcr = AppInitializer.readTimestamp(this.scratch, i, this.pcrPid);
                    }
                }
                this.durationState = 2;
                seekPosition.value = 0;
                return 1;
            }
            default: {
                this.scratch.reset(window);
                input.readFully(this.scratch.data, 0, window);
                long firstPcr = -9223372036854775807L;
                for (int i = 0; i <= window - PACKET_SIZE && firstPcr == -9223372036854775807L; i++) {
                    if (this.scratch.data[i] == 0x47) {
                        firstPcr = AppInitializer.readTimestamp(this.scratch, i, this.pcrPid);
                    }
                }
                if (firstPcr != -9223372036854775807L && this.lastPcr != -9223372036854775807L) {
                    // The 33-bit clock may wrap once between the two.
                    long span = (this.lastPcr - firstPcr + (1L << 33)) % (1L << 33);
                    this.durationUs = TimestampAdjuster.ptsToUs(span);
                    TimestampAdjuster pcrAdjuster = new TimestampAdjuster(0L);
                    // The first PCR becomes time 0, so searched times count from the stream's start.
                    pcrAdjuster.adjustTsTimestamp(firstPcr);
                    TsSeeker timestampSeeker = new TsSeeker();
                    timestampSeeker.lookup = pcrAdjuster;
                    timestampSeeker.cursor = this.pcrPid;
                    timestampSeeker.source = new BufferReader();
                    this.seeker = new SegmentExtractor(timeUs -> timeUs, timestampSeeker, this.durationUs, this.durationUs + 1,
                            0L, length, PACKET_SIZE, 5 * PACKET_SIZE);
                }
                this.durationState = 4;
                seekPosition.value = this.resumePosition;
                return 1;
            }
        }
    }

    /** Keeps at least one packet's worth of bytes in the buffer; false at the end of the input. */
    private boolean fillBuffer(StreamInput input) throws IOException {
        BufferReader buffer = this.buffer;
        byte[] data = buffer.data;
        if (data.length - buffer.position < PACKET_SIZE) {
            int left = buffer.bytesLeft();
            if (left > 0) {
                System.arraycopy(data, buffer.position, data, 0, left);
            }
            buffer.reset(data, left);
        }
        while (buffer.bytesLeft() < PACKET_SIZE) {
            int limit = buffer.limit;
            int read = input.read(data, limit, data.length - limit);
            if (read == -1) {
                return false;
            }
            buffer.setLimit(limit + read);
        }
        return true;
    }

    @Override
    public void release() {
    }

    /** Reads the program association table and starts a program map reader for each program. */
    final class PatReader implements StateListener2 {
        final BitReader bits = new BitReader(new byte[4], 4);

        @Override
        public void init(TimestampAdjuster timestampAdjuster, VideoSource output, IdGenerator idGenerator) {
        }

        @Override
        public void consume(BufferReader sectionData) {
            if (sectionData.readUnsignedByte() != 0) {
                return;
            }
            // Only the current table counts.
            if ((sectionData.data[sectionData.position + 4] & 0x01) == 0) {
                return;
            }
            sectionData.skipBytes(7);
            int programCount = sectionData.bytesLeft() / 4;
            for (int i = 0; i < programCount; i++) {
                sectionData.readBytes(this.bits.data, 0, 4);
                this.bits.setBitPosition(0);
                int programNumber = this.bits.readBits(16);
                this.bits.skipBits(3);
                int pid = this.bits.readBits(13);
                if (programNumber == 0) {
                    continue;
                }
                if (TsState.this.payloadReaders.get(pid) == null) {
                    SectionAssembler pmtReader = new SectionAssembler(new TsSectionParser(TsState.this, pid));
                    pmtReader.init((TimestampAdjuster) TsState.this.timestampAdjusters.get(0), TsState.this.output, new IdGenerator(programNumber, pid, 8192));
                    TsState.this.payloadReaders.put(pid, pmtReader);
                    TsState.this.remainingPmts++;
                }
                if (TsState.this.mode == 1) {
                    break;
                }
            }
            if (TsState.this.mode != 2) {
                TsState.this.payloadReaders.remove(0);
            }
        }
    }
}
