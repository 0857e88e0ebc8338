// A piece of codec work that a CodecAdapter may run interruptibly.
package app.core;

public interface ThrowingTask {
    void run() throws CodecTaskException;
}
