// TODO
package app.core;

public final class SettingsRunnable2 {
}
