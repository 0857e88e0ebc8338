// Listener to the DRM session events of a source's periods; the sources here play clear media and
// report no such events, so a listener declares nothing beyond taking part in the DRM event list.
package app.core;

public interface DrmEventListener {
}
