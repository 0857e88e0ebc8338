/* Points the first row of a page (kind 1: the all-apps grid's first row) up at the id it is given, the top navigation's. */
package app.core;

import android.view.View;

import java.util.List;

public final class RowViewsCallback implements ResultCallback2 {
    public final List views;
    public final byte kind;

    public RowViewsCallback(List views, byte kind) {
        this.views = views;
        this.kind = kind;
    }

    @Override
    public final Object invoke(Object value) {
        int id = ((Integer) value).intValue();
        for (Object view : this.views) {
            ((View) view).setNextFocusUpId(id);
        }
        return Unit.INSTANCE;
    }
}
