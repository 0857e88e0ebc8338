/*
 * The listener of a video sink: refresh when a frame can be rendered, apply with a new video size.
 * EMPTY ignores both, until a renderer sets its own.
 */
package app.core;

public interface ClockSource {
    ClockSource EMPTY = new ClockSource() {
        @Override
        public void refresh() {
        }

        @Override
        public void apply(Scale videoSize) {
        }
    };

    void refresh();

    void apply(Scale videoSize);
}
