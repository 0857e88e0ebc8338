// A metadata entry that marks a point or a range of the media, such as a chapter.
package app.core;

public interface Marker extends MetadataProvider {
}
