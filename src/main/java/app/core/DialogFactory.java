// Static helpers shared by every part: dialogs, views, colours, launching and small utilities.
package app.core;

public abstract class DialogFactory {
}
