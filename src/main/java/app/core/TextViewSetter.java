/*
 * Writes a string result into one TextView and returns the shared Unit.INSTANCE value. The kind byte is
 * stored, but all four branches do the same thing.
 */
package app.core;

import android.widget.TextView;

public final class TextViewSetter implements ResultCallback2 {
    public final byte kind;
    public final TextView textView;

    public TextViewSetter(TextView textView, byte kind) {
        this.kind = kind;
        this.textView = textView;
    }

    @Override
    public final Object invoke(Object obj) {
        byte kind = this.kind;
        Unit unit = Unit.INSTANCE;
        TextView textView = this.textView;
        String str = (String) obj;
        // In every branch str.getClass() throws NullPointerException for a null result before
        // setText runs, so a null never reaches the view. Any kind above 2 takes the default
        // branch.
        switch (kind) {
            case 0:
                str.getClass();
                textView.setText(str);
                return unit;
            case 1:
                str.getClass();
                textView.setText(str);
                return unit;
            case 2:
                str.getClass();
                textView.setText(str);
                return unit;
            default:
                str.getClass();
                textView.setText(str);
                return unit;
        }
    }
}
