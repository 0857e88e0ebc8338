/*
 * Contract for a resettable, seekable buffer whose items are taken or peeked.
 */
package app.core;

public interface StreamBuffer {
    void setListener(SampleDataBuffer samplebufferHandler);

    void reset();


    void seek(long timeUs);


    void flush();


   Object take();
   Object peek();
}
