/*
 * Two kinds of background: a wallpaper or a screensaver.
 */
package app.core;

public enum BackgroundType {
    WALLPAPER,
    SCREENSAVER;

    BackgroundType() {}
}
