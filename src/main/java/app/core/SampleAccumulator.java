/*
 * timeOffset and flags mean different things in each role. In accept they are a base timestamp and
 * sample flags; in onResult they are the amounts added to the time and count totals. source must
 * match the role, since each method casts it to its own type.
 */
package app.core;

import java.util.HashMap;
import java.util.Objects;

// Either writes a sample through a CueSampleWriter (accept) or adds time and count totals
// for a request's period key (onResult), depending on the constructor used.
public final class SampleAccumulator implements Callback, ValueConsumer {
    public final Object source;
    public final long timeOffset;
    public final int flags;

    public SampleAccumulator(Request request, int flags, long timeOffset, long extra) {
        this.source = request;
        this.flags = flags;
        this.timeOffset = timeOffset;
    }

    @Override
    public void accept(Object obj) {
        CueSampleWriter writer = (CueSampleWriter) this.source;
        PlaybackWindow sample = (PlaybackWindow) obj;
        Objects.requireNonNull(writer.format);
        byte[] data = DialogFactory.encodeItems(sample.items, sample.durationUs);
        BufferReader bufferReader = writer.scratch;
        bufferReader.reset(data, data.length);
        writer.output.sampleData(data.length, bufferReader);
        long startUs = sample.startUs;
        Format format = writer.format;
        long timeUs = this.timeOffset;
        // When startUs holds the unset marker, the format must also have no sample offset, and
        // timeOffset is used unchanged.
        if (startUs == -9223372036854775807L) {
            StringUtils2.checkArgument(format.subsampleOffsetUs == Long.MAX_VALUE);
        } else {
            long sampleOffsetUs = format.subsampleOffsetUs;
            // Example: timeOffset 1000, startUs 500. With no sample offset the time is 1500; with
            // sampleOffsetUs 200 it is 700, and timeOffset is ignored.
            if (sampleOffsetUs == Long.MAX_VALUE) {
                timeUs += startUs;
            } else {
                timeUs = startUs + sampleOffsetUs;
            }
        }
        // The lowest flag bit is always set on the committed sample, whatever flags holds.
        writer.output.commitSample(timeUs, this.flags | 1, data.length, 0, null);
    }

    @Override
    public void onResult(Object obj) {
        Request request = (Request) this.source;
        StatsContainer statsContainer = (StatsContainer) ((StatsEvent) obj);
        HashMap countsByKey = statsContainer.countsByKey;
        HashMap timesByKey = statsContainer.timesByKey;
        MediaPeriodId periodId = request.periodId;
        if (periodId != null) {
            String key = statsContainer.sessions.keyFor(request.timeline, periodId);
            Long time = (Long) timesByKey.get(key);
            Long count = (Long) countsByKey.get(key);
            // A key seen for the first time starts from 0; a request without a periodId changes
            // nothing.
            timesByKey.put(key, Long.valueOf((time == null ? 0L : time.longValue()) + this.timeOffset));
            countsByKey.put(key, Long.valueOf((count != null ? count.longValue() : 0L) + this.flags));
        }
    }

    public SampleAccumulator(CueSampleWriter writer, long timeOffset, int flags) {
        this.source = writer;
        this.timeOffset = timeOffset;
        this.flags = flags;
    }
}
