/*
 * What an Ogg stream's header packets give its reader: the track's format and, when the headers
 * carry an index, the seeker built from it.
 */
package app.core;

public final class SetupData {
    public Format format;
    public SeekableReader oggSeeker;
}
