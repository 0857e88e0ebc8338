// What the app-list grid shows in a tile: an app (AppData), a folder (Folder) or an HDMI input (HdmiInput).
package app.core;

public abstract class InputSource {
}
