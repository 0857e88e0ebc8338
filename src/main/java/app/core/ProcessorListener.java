// Told by an audio processor when its output format changes after a flush.
package app.core;

public interface ProcessorListener {
    void onOutputFormatChanged(AudioProcessor processor, AudioFormat outputFormat);
}
