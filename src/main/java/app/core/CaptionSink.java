/*
 * Takes the closed captions a video stream carries (CEA-608/708 cc_data in H.265 SEI messages or
 * in MPEG-2 user data) and writes them as samples to one caption track per format asked for. SEI
 * data goes through scheduler, which holds it until decode order reaches presentation order.
 */
package app.core;

import java.util.List;

public final class CaptionSink implements TimedCallback {
    public final List closedCaptionFormats;
    /** The payload reader factory's flags. */
    public final int flags;
    public final TrackOutput[] output;
    public final ChunkScheduler scheduler;

    public CaptionSink(List closedCaptionFormats, int flags) {
        this.closedCaptionFormats = closedCaptionFormats;
        this.flags = flags;
        this.output = new TrackOutput[closedCaptionFormats.size()];
        this.scheduler = new ChunkScheduler(this);
    }

    /** SEI messages the scheduler releases, in presentation order. */
    @Override
    public void onTick(long timeUs, BufferReader seiData) {
        BrightnessPairFactory.dispatch(timeUs, seiData, this.output);
    }

    /** Opens one text track for each caption format. */
    public void init(VideoSource videoSource, IdGenerator idGenerator) {
        for (int i = 0; i < this.output.length; i++) {
            idGenerator.generateNewId2();
            idGenerator.checkIdGenerated();
            TrackOutput track = videoSource.openStream(idGenerator.currentId, 3);
            Format captionFormat = (Format) this.closedCaptionFormats.get(i);
            WeatherConfig config = new WeatherConfig(captionFormat);
            config.id = idGenerator.id;
            config.containerMimeType = MimeTypes.normalize("video/mp2t");
            track.format(new Format(config));
            this.output[i] = track;
        }
    }

    public void attach(VideoSource videoSource, IdGenerator idGenerator) {
        init(videoSource, idGenerator);
    }

    /**
     * One MPEG-2 user data unit (from its start code on): ATSC caption data ("GA94", type 3) goes
     * to the caption tracks with the picture's time.
     */
    public void consume(long timeUs, BufferReader userData) {
        if (userData.bytesLeft() < 9) {
            return;
        }
        userData.skipBytes(4);
        int identifier = userData.readInt();
        int typeCode = userData.readUnsignedByte();
        if (identifier == 0x47413934 && typeCode == 3) {
            BrightnessPairFactory.writeCcData(timeUs, userData, this.output);
        }
    }
}
