// Collects the metadata that a stream's metadata entries give: title and artwork.
package app.core;

public final class DataWriter {
    public CharSequence title;
    public byte[] artworkData;
    public Integer artworkDataType;

    /**
     * Takes the picture as artwork unless one is already set; a front cover (type 3) replaces a
     * picture of another type.
     */
    public void setPicture(byte[] data, int pictureType) {
        if (this.artworkData == null || pictureType == 3 || !Integer.valueOf(3).equals(this.artworkDataType)) {
            this.artworkData = data.clone();
            this.artworkDataType = pictureType;
        }
    }
}
