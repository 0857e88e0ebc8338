package app.core;

/**
 * Declares a byte input with a read position and a separate peek position, plus read, peek and
 * skip operations. The try and optional variants take an allowEndOfInput flag and report success
 * as a boolean.
 */
public interface StreamInput extends StreamReader {
    void advancePeekPosition(int length);

    long getLength();

    long getPeekPosition();

    long getPosition();

    int peek(int length);

    void peekFully(byte[] buffer, int offset, int length);

    int read(byte[] buffer, int offset, int length);

    void readFully(byte[] buffer, int offset, int length);

    void resetPeekPosition();

    void skipFully(int length);

    boolean skipOptionally(int length, boolean allowEndOfInput);

    boolean tryPeekFully(byte[] buffer, int offset, int length, boolean allowEndOfInput);

    boolean tryReadFully(byte[] buffer, int offset, int length, boolean allowEndOfInput);
}
