/*
 * Callback that receives a ResultHolder together with the ThemeColors to render it with.
 */
package app.core;

public interface OnResultListener {
    void onResult(ResultHolder result, ThemeColors colors);
}
