// A colour swatch a smart lamp offers: its label, RGB value and hue in degrees.
package app.core;

public final class ClipStateHolder {
    public final Object label;
    public final Object rgb;
    public final Object hue;

    public ClipStateHolder(Object label, Object rgb, Object hue) {
        this.label = label;
        this.rgb = rgb;
        this.hue = hue;
    }
}
