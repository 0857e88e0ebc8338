/*
 * Five fixed size presets, each holding seven float measurements in the order given to the
 * constructor. Width falls from 120 for FULL to 32 for DENSE.
 */
package app.core;

public enum TileSize {
  FULL(120.0f, 92.0f, 110.0f, 22.0f, 10.0f, 30.0f, 1.025f),
  HERO(88.0f, 72.0f, 82.0f, 19.0f, 6.0f, 25.0f, 1.04f),
  WIDE(64.0f, 56.0f, 62.0f, 16.0f, 7.0f, 25.0f, 1.04f),
  STANDARD(52.0f, 46.0f, 50.0f, 14.0f, 8.0f, 21.0f, 1.055f),
  DENSE(32.0f, 32.0f, 32.0f, 12.0f, 4.0f, 17.0f, 1.05f);

  public final float width;
  public final float height;
  public final float depth;
  public final float padding;
  public final float margin;
  public final float spacing;
  public final float scale;

  /**
   * Values are stored in argument order, so swapping two columns in a constant silently changes
   * which field gets which number.
   */
  TileSize(float width, float height, float depth, float padding, float margin, float spacing, float scale) {
    this.width = width;
    this.height = height;
    this.depth = depth;
    this.padding = padding;
    this.margin = margin;
    this.spacing = spacing;
    this.scale = scale;
  }
}
