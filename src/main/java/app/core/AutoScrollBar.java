/*
 * A scrolling bar whose shared state says whether it is being edited; OnSpeedStop kind 1 switches
 * it into edit mode.
 */
package app.core;

public final class AutoScrollBar {
    public final State state = new State();

    /** The bar's state: editMode is true while its items are being rearranged. */
    public static final class State {
        public boolean editMode;
    }
}
