/*
 * Holds one embedded picture record and reads it from a buffer as a fixed sequence of integer
 * fields, length-prefixed strings and length-prefixed image bytes. When metadata is collected,
 * only the raw image bytes and the picture type go to the writer; the other fields serve equality,
 * hashing and toString.
 */
package app.core;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

public final class PictureFrame implements MetadataProvider {
    public final String description;
    public final String mimeType;
    public final int pictureType;
    public final byte[] pictureData;
    public final int colorDepth;
    public final int colorCount;
    public final int width;
    public final int height;

    public PictureFrame(int pictureType, String mimeType, String description, int width, int height, int colorDepth, int colorCount, byte[] pictureData) {
        this.pictureType = pictureType;
        this.mimeType = mimeType;
        this.description = description;
        this.width = width;
        this.height = height;
        this.colorDepth = colorDepth;
        this.colorCount = colorCount;
        this.pictureData = pictureData;
    }

    public static PictureFrame parse(BufferReader bufferReader) {
        int pictureType = bufferReader.readInt();
        // Each string is preceded by its byte length; the MIME type is read as US-ASCII and
        // normalised, and the description is read as UTF-8.
        String mimeType = MimeTypes.normalize(bufferReader.readString(bufferReader.readInt(), StandardCharsets.US_ASCII));
        String description = bufferReader.readString(bufferReader.readInt(), StandardCharsets.UTF_8);
        int width = bufferReader.readInt();
        int height = bufferReader.readInt();
        int colorDepth = bufferReader.readInt();
        int colorCount = bufferReader.readInt();
        // A negative length makes the array allocation throw NegativeArraySizeException; a zero
        // length gives an empty picture.
        int pictureDataLength = bufferReader.readInt();
        byte[] pictureData = new byte[pictureDataLength];
        bufferReader.readBytes(pictureData, 0, pictureDataLength);
        return new PictureFrame(pictureType, mimeType, description, width, height, colorDepth, colorCount, pictureData);
    }

    @Override
    public final void onMetadata(DataWriter dataWriter) {
        dataWriter.setPicture(this.pictureData, this.pictureType);
    }

    @Override
    public final boolean equals(Object obj) {
        if (this != obj) {
            if (obj == null || PictureFrame.class != obj.getClass()) {
                return false;
            }
            PictureFrame pictureFrame = (PictureFrame) obj;
            // Every field takes part, and the image bytes are compared by content, not by array
            // identity.
            if (this.pictureType != pictureFrame.pictureType || !this.mimeType.equals(pictureFrame.mimeType) || !this.description.equals(pictureFrame.description) || this.width != pictureFrame.width || this.height != pictureFrame.height || this.colorDepth != pictureFrame.colorDepth || this.colorCount != pictureFrame.colorCount || !Arrays.equals(this.pictureData, pictureFrame.pictureData)) {
                return false;
            }
        }
        return true;
    }

    @Override
    public final int hashCode() {
        // This is a 31-multiplier chain seeded with 17. For picture type 3 the first term is (527
        // + 3) * 31 = 16430; each later field is then mixed in and the total multiplied by 31.
        int result = ((((TextFormat.combineHash(TextFormat.combineHash((527 + this.pictureType) * 31, 31, this.mimeType), 31, this.description) + this.width) * 31 + this.height) * 31 + this.colorDepth) * 31 + this.colorCount) * 31;
        return Arrays.hashCode(this.pictureData) + result;
    }

    @Override
    public final String toString() {
        return "Picture: mimeType=" + this.mimeType + ", description=" + this.description;
    }
}
