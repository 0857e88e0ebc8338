// The "fmt " chunk of a WAV file: sample format, channels, rate and the size of one frame.
package app.core;

public final class WavFormat {
    /** 1 for integer PCM, 3 for float, 0xFFFE for the extensible header. */
    public final int formatType;
    public final int channels;
    public final int sampleRate;
    public final int averageBytesPerSecond;
    /** Bytes of one frame: one sample of every channel. */
    public final int blockAlign;
    public final int bitsPerSample;
    /** Samples per block of a block-coded format; 0 for plain PCM. */
    public final int encodingFlag;

    public WavFormat(int formatType, int channels, int sampleRate, int averageBytesPerSecond, int blockAlign, int bitsPerSample, int encodingFlag) {
        this.formatType = formatType;
        this.channels = channels;
        this.sampleRate = sampleRate;
        this.averageBytesPerSecond = averageBytesPerSecond;
        this.blockAlign = blockAlign;
        this.bitsPerSample = bitsPerSample;
        this.encodingFlag = encodingFlag;
    }
}
