/*
 * Long-click handler whose $kind chooses the target: a HomeCard's controller handles the press, or
 * a ReeloView opens its current item.
 */
package app.core;

import android.view.View;

public final class LongClickListener2 implements View.OnLongClickListener {

    // 0: home card, other: reel view.
    public final byte $kind;
    public final Object target;

    public LongClickListener2(Object obj, byte kind) {
        this.$kind = kind;
        target = obj;
    }

    @Override
    public final boolean onLongClick(View view) {
        switch (this.$kind) {
            case 0:
                ((HomeCard) target).getController().handleLongPress();
                // Returning true consumes the long click in both cases.
                return true;
            default:
                ((ReeloView) target).openCurrentItem();
                return true;
        }
    }
}
