/*
 * Callback that receives a settings row model (ItemRow) together with the ThemeColors to render it with.
 */
package app.core;

public interface OnResultListener {
    void onResult(ItemRow result, ThemeColors colors);
}
