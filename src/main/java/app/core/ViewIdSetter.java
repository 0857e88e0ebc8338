/*
 * Applies an Integer view id to a CarouselLayout.
 */
package app.core;

import app.core.Unit;

public final class ViewIdSetter implements ResultCallback2 {
    public final byte kind;
    public final CarouselLayout view;

    public ViewIdSetter(CarouselLayout itemView, byte b) {
        this.kind = b;
        this.view = itemView;
    }

    @Override // app.core.ResultCallback2
    public final Object invoke(Object arg) {
        byte b = this.kind;
        Unit unit = Unit.INSTANCE;
        CarouselLayout itemView = this.view;
        int id = ((Integer) arg).intValue();
        // Kind 0 sets the z anchor unconditionally; other kinds set the up-focus target unless the
        // id is -1, and every case returns Unit.INSTANCE.
        switch (b) {
            case 0:
                itemView.setZAnchor(id);
                return unit;
            default:
                if (id != -1) {
                    itemView.setNextFocusUpId(id);
                }
                return unit;
        }
    }
}
