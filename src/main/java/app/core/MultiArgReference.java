/*
 * Bound reference to a home layout's refresh (weather, now playing, watch-next list, source) or a
 * focus grid's widgets (extra view, its corner, the views above the grid), chosen by name.
 */
package app.core;

import java.util.List;

public final class MultiArgReference extends FunctionRef implements RowBinder, BentoRefresher {
    public MultiArgReference(int arity, Object receiver, Class owner, String name, String signature) {
        super(arity, receiver, owner, name, signature);
    }

    @Override
    public final void invoke(Object view, Object direction, Object children) {
        // widgets: the grid is rebuilt on the next measure with the new extra view and children.
        FocusGridLayout grid = (FocusGridLayout) this.receiver;
        grid.extraView = (android.view.View) view;
        grid.direction = (String) direction;
        grid.children = (List) children;
        grid.layoutState = null;
        grid.requestLayout();
    }

    @Override
    public final void invoke(WeatherReport weather, Object nowPlaying, Object watchNext, Object source) {
        ((HomeLayout) this.receiver).updateInfoPanel(weather, (PlayerSession) nowPlaying, (List) watchNext, (String) source);
    }
}
