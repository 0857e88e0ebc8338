/*
 * AVI extractor: reads the header list (the main header's duration, and for each stream its Track
 * header and format: H.264, MPEG-4 part 2 or Motion JPEG video; PCM, MP3, AAC or AC-3 audio), then
 * hands each chunk of the movie list to its stream's track. Video times count frames at the
 * stream's rate, audio times count bytes (or chunks) at its rate. Before the movie list is read,
 * the index (idx1) after it is read: its key frame entries make each track's SeekMapIndex, and its
 * entries tell how many sample units come before each chunk, so that a seek restarts the times
 * right. A file without an index has a seek map that can't seek.
 */
package app.core;

import java.io.IOException;
import java.util.Collections;

public final class AviExtractor implements StreamExtractor {
    private static final int STATE_HEADERS = 0;
    private static final int STATE_MOVIE = 1;
    private static final int STATE_INDEX = 2;

    public final int flags;
    public final Object subtitleParserFactory;
    public final byte[] chunkHeader = new byte[12];
    public VideoSource output;
    public int state;
    public long durationUs = -9223372036854775807L;
    public Track[] tracks = new Track[0];
    public TrackOutput[] outputs = new TrackOutput[0];
    /** Per stream: whether it is video, its bytes per sample unit (0: one chunk a unit), and units read. */
    public boolean[] isVideo = new boolean[0];
    public int[] sampleSizes = new int[0];
    public long[] unitsRead = new long[0];
    public String[] videoCodecs = new String[0];
    /** Where the movie list's type ("movi") is, which the index offsets count from, and where the list ends. */
    public long moviStart = -1;
    public long moviEnd;
    public boolean indexRead;
    /** Per stream: the position of each of its chunks in the index, and the sample units before each (one more at the end: all). */
    public long[][] chunkOffsets;
    public long[][] chunkUnits;

    public AviExtractor(int flags, Object subtitleParserFactory) {
        this.flags = flags;
        this.subtitleParserFactory = subtitleParserFactory;
    }

    @Override
    public boolean sniff(StreamInput input) {
        byte[] head = new byte[12];
        return input.tryPeekFully(head, 0, 12, true) && fourCc(head, 0) == 0x52494646 && fourCc(head, 8) == 0x41564920;
    }

    @Override
    public void init(VideoSource output) {
        this.output = output;
    }

    @Override
    public void seek(long position, long timeUs) {
        if (position == 0) {
            this.state = STATE_HEADERS;
        }
        java.util.Arrays.fill(this.unitsRead, 0L);
        if (position != 0 && this.chunkOffsets != null) {
            // Each stream goes on from the units before its first chunk at or after position.
            for (int i = 0; i < this.chunkOffsets.length; i++) {
                if (this.chunkOffsets[i] != null) {
                    int next = java.util.Arrays.binarySearch(this.chunkOffsets[i], position);
                    this.unitsRead[i] = this.chunkUnits[i][next < 0 ? -next - 1 : next];
                }
            }
        }
    }

    @Override
    public int read(StreamInput input, Timestamp seekPosition) throws IOException {
        byte[] header = this.chunkHeader;
        if (this.state == STATE_HEADERS) {
            if (!input.tryReadFully(header, 0, 12, true)) {
                return -1;
            }
            // Chunks of the RIFF list up to the movie list: the header list is parsed, the rest skipped.
            while (true) {
                if (!input.tryReadFully(header, 0, 8, true)) {
                    return -1;
                }
                int id = fourCc(header, 0);
                int size = leInt(header, 4);
                if (id == 0x4C495354) {
                    input.readFully(header, 8, 4);
                    int listType = fourCc(header, 8);
                    if (listType == 0x6D6F7669) {
                        this.moviStart = input.getPosition() - 4;
                        this.moviEnd = this.moviStart + size;
                        break;
                    }
                    byte[] list = new byte[size - 4];
                    input.readFully(list, 0, list.length);
                    if (listType == 0x6864726C && this.tracks.length == 0) {
                        readHeaderList(list);
                    }
                } else {
                    input.skipFully(size + (size & 1));
                }
            }
            if (this.indexRead) {
                this.state = STATE_MOVIE;
                return 0;
            }
            // The index follows the movie list: read it first, then come back.
            this.state = STATE_INDEX;
            seekPosition.value = this.moviEnd;
            return 1;
        }
        if (this.state == STATE_INDEX) {
            boolean more = input.tryReadFully(header, 0, 8, true);
            if (more && fourCc(header, 0) != 0x69647831) {
                int size = leInt(header, 4);
                if (input.skipOptionally(size + (size & 1), true)) {
                    return 0;
                }
                more = false;
            }
            PlaybackSource seekMap = new SegmentedSeekMap(this.durationUs);
            if (more) {
                byte[] index = new byte[leInt(header, 4)];
                input.readFully(index, 0, index.length);
                seekMap = readIndex(index);
            }
            this.indexRead = true;
            this.output.attach(seekMap);
            this.state = STATE_MOVIE;
            seekPosition.value = this.moviStart + 4;
            return 1;
        }
        if (!input.tryReadFully(header, 0, 8, true)) {
            return -1;
        }
        int id = fourCc(header, 0);
        int size = leInt(header, 4);
        if (id == 0x4C495354) {
            // A list inside the movie list (such as "rec "): its chunks follow.
            input.skipFully(4);
            return 0;
        }
        int stream = streamIndex(id);
        if (stream >= 0 && stream < this.outputs.length && this.outputs[stream] != null) {
            TrackOutput trackOutput = this.outputs[stream];
            Track track = this.tracks[stream];
            byte[] sample = new byte[size];
            input.readFully(sample, 0, size);
            trackOutput.sampleData(new BufferReader(sample, size), size, 0);
            long units = this.unitsRead[stream];
            long timeUs = units * 1000000L * track.scale / track.rate;
            boolean key = !this.isVideo[stream] || isKeyFrame(this.videoCodecs[stream], sample);
            trackOutput.sampleMetadata(timeUs, key ? 1 : 0, size, 0, null);
            int sampleSize = this.sampleSizes[stream];
            this.unitsRead[stream] = units + (sampleSize > 0 ? size / sampleSize : 1);
            input.skipFully(size & 1);
        } else if (!input.skipOptionally(size + (size & 1), true)) {
            return -1;
        }
        return 0;
    }

    /** The main header gives the duration; each stream list a track with its format. */
    private void readHeaderList(byte[] list) throws ParserException {
        int count = 0;
        java.util.ArrayList strls = new java.util.ArrayList();
        for (int at = 0; at + 8 <= list.length; ) {
            int id = fourCc(list, at);
            int size = leInt(list, at + 4);
            if (id == 0x61766968 && size >= 40) {
                long microSecPerFrame = leInt(list, at + 8) & 0xFFFFFFFFL;
                long totalFrames = leInt(list, at + 24) & 0xFFFFFFFFL;
                this.durationUs = microSecPerFrame * totalFrames;
            } else if (id == 0x4C495354 && fourCc(list, at + 8) == 0x7374726C) {
                strls.add(new int[] {at + 12, at + 8 + size});
            }
            at += 8 + size + (size & 1);
        }
        count = strls.size();
        this.tracks = new Track[count];
        this.outputs = new TrackOutput[count];
        this.isVideo = new boolean[count];
        this.sampleSizes = new int[count];
        this.unitsRead = new long[count];
        this.videoCodecs = new String[count];
        for (int i = 0; i < count; i++) {
            int[] range = (int[]) strls.get(i);
            int strh = -1;
            int strf = -1;
            int strfSize = 0;
            for (int at = range[0]; at + 8 <= range[1]; ) {
                int id = fourCc(list, at);
                int size = leInt(list, at + 4);
                if (id == 0x73747268) {
                    strh = at + 8;
                } else if (id == 0x73747266) {
                    strf = at + 8;
                    strfSize = size;
                }
                at += 8 + size + (size & 1);
            }
            if (strh < 0 || strf < 0) {
                continue;
            }
            int type = fourCc(list, strh);
            Track track = new Track(Integer.reverseBytes(type), leInt(list, strh + 20), leInt(list, strh + 24), leInt(list, strh + 32), leInt(list, strh + 36));
            if (track.rate == 0 || track.scale == 0) {
                continue;
            }
            this.tracks[i] = track;
            this.sampleSizes[i] = leInt(list, strh + 44);
            WeatherConfig format = new WeatherConfig();
            format.id = String.valueOf(i);
            format.containerMimeType = MimeTypes.normalize("video/x-msvideo");
            int trackType;
            if (type == 0x76696473) {
                String codec = new String(list, strf + 16, 4, java.nio.charset.StandardCharsets.US_ASCII).toUpperCase(java.util.Locale.ROOT);
                String mime = codec.equals("H264") || codec.equals("AVC1") || codec.equals("X264") ? "video/avc"
                        : codec.equals("XVID") || codec.equals("DIVX") || codec.equals("DX50") || codec.equals("FMP4") || codec.equals("MP4V") ? "video/mp4v-es"
                        : codec.equals("MJPG") ? "video/mjpeg" : null;
                if (mime == null) {
                    continue;
                }
                format.sampleMimeType = MimeTypes.normalize(mime);
                format.width = leInt(list, strf + 4);
                format.height = Math.abs(leInt(list, strf + 8));
                format.frameRate = (float) track.rate / track.scale;
                this.isVideo[i] = true;
                this.videoCodecs[i] = mime;
                trackType = 2;
            } else if (type == 0x61756473) {
                int formatTag = (list[strf] & 0xFF) | (list[strf + 1] & 0xFF) << 8;
                String mime = formatTag == 1 ? "audio/raw" : formatTag == 0x55 ? "audio/mpeg" : formatTag == 0xFF ? "audio/mp4a-latm"
                        : formatTag == 0x2000 ? "audio/ac3" : null;
                if (mime == null) {
                    continue;
                }
                format.sampleMimeType = MimeTypes.normalize(mime);
                format.channelCount = (list[strf + 2] & 0xFF) | (list[strf + 3] & 0xFF) << 8;
                format.sampleRate = leInt(list, strf + 4);
                if (formatTag == 1) {
                    int bits = (list[strf + 14] & 0xFF) | (list[strf + 15] & 0xFF) << 8;
                    format.pcmEncoding = bits == 8 ? 3 : bits == 24 ? 0x15 : bits == 32 ? 0x16 : 2;
                }
                if (formatTag == 0xFF && strfSize > 18) {
                    int extra = (list[strf + 16] & 0xFF) | (list[strf + 17] & 0xFF) << 8;
                    format.initializationData = Collections.singletonList(java.util.Arrays.copyOfRange(list, strf + 18, strf + 18 + extra));
                }
                trackType = 1;
            } else {
                continue;
            }
            this.outputs[i] = this.output.openStream(i, trackType);
            this.outputs[i].format(new Format(format));
        }
        this.output.release();
    }

    /**
     * Reads the index's entries (chunk id, flags, offset from the movie list's type, size): each
     * stream's chunk positions with the units before them, and its key frames (flag 0x10) as a
     * SeekMapIndex. The seek map seeks through the streams' indexes that have a key frame.
     */
    private PlaybackSource readIndex(byte[] index) {
        int count = this.outputs.length;
        int[] entries = new int[count];
        for (int at = 0; at + 16 <= index.length; at += 16) {
            int stream = streamIndex(fourCc(index, at));
            if (stream >= 0 && stream < count && this.outputs[stream] != null) {
                entries[stream]++;
            }
        }
        this.chunkOffsets = new long[count][];
        this.chunkUnits = new long[count][];
        SeekMapIndex[] maps = new SeekMapIndex[count];
        for (int i = 0; i < count; i++) {
            if (this.outputs[i] != null) {
                this.chunkOffsets[i] = new long[entries[i]];
                this.chunkUnits[i] = new long[entries[i] + 1];
                maps[i] = new SeekMapIndex(i, this.tracks[i], this.outputs[i], !this.isVideo[i]);
                maps[i].offsets = new long[entries[i]];
                maps[i].sizes = new int[entries[i]];
            }
        }
        int[] filled = new int[count];
        for (int at = 0; at + 16 <= index.length; at += 16) {
            int stream = streamIndex(fourCc(index, at));
            if (stream < 0 || stream >= count || this.outputs[stream] == null) {
                continue;
            }
            long offset = this.moviStart + (leInt(index, at + 8) & 0xFFFFFFFFL);
            int size = leInt(index, at + 12);
            int entry = filled[stream]++;
            long units = this.chunkUnits[stream][entry];
            this.chunkOffsets[stream][entry] = offset;
            this.chunkUnits[stream][entry + 1] = units + (this.sampleSizes[stream] > 0 ? size / this.sampleSizes[stream] : 1);
            SeekMapIndex map = maps[stream];
            if ((leInt(index, at + 4) & 0x10) != 0) {
                map.offsets[map.size] = offset;
                map.sizes[map.size] = (int) units;
                map.size++;
            }
        }
        java.util.ArrayList<SeekMapIndex> keyed = new java.util.ArrayList<>();
        for (SeekMapIndex map : maps) {
            if (map != null && map.size > 0) {
                map.offsets = java.util.Arrays.copyOf(map.offsets, map.size);
                map.sizes = java.util.Arrays.copyOf(map.sizes, map.size);
                keyed.add(map);
            }
        }
        if (keyed.isEmpty()) {
            return new SegmentedSeekMap(this.durationUs);
        }
        return new SegmentedSeekMap(new SeekMapSet(keyed.toArray(new SeekMapIndex[0])), this.durationUs, (byte) 0);
    }

    /** Whether a video chunk starts a picture coded without reference to others. */
    private static boolean isKeyFrame(String mime, byte[] sample) {
        if (!"video/avc".equals(mime) && !"video/mp4v-es".equals(mime)) {
            return true;
        }
        for (int i = 0; i + 4 < sample.length; i++) {
            if (sample[i] == 0 && sample[i + 1] == 0 && sample[i + 2] == 1) {
                int code = sample[i + 3] & 0xFF;
                if ("video/avc".equals(mime) && (code & 0x1F) == 5) {
                    return true;
                }
                // An MPEG-4 VOP whose coding type (its top two bits) is 0 is intra coded.
                if ("video/mp4v-es".equals(mime) && code == 0xB6) {
                    return (sample[i + 4] & 0xC0) == 0;
                }
            }
        }
        return false;
    }

    /** The stream number of a movie chunk id such as "01wb", or -1. */
    private static int streamIndex(int id) {
        int tens = (id >> 24) - '0';
        int ones = ((id >> 16) & 0xFF) - '0';
        return tens >= 0 && tens <= 9 && ones >= 0 && ones <= 9 ? tens * 10 + ones : -1;
    }

    private static int fourCc(byte[] data, int at) {
        return (data[at] & 0xFF) << 24 | (data[at + 1] & 0xFF) << 16 | (data[at + 2] & 0xFF) << 8 | (data[at + 3] & 0xFF);
    }

    private static int leInt(byte[] data, int at) {
        return (data[at] & 0xFF) | (data[at + 1] & 0xFF) << 8 | (data[at + 2] & 0xFF) << 16 | (data[at + 3] & 0xFF) << 24;
    }

    @Override
    public void release() {
    }
}
