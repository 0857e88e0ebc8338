/*
 * Passes caption groups through apply, dropping a group when flag 2048 is set in the config and
 * Flags.matches accepts its content. onTick forwards each tick to BrightnessPairFactory with the
 * config's output.
 */
package app.core;

public final class CaptionFilter implements CheckedFunction, TimedCallback {
    public final CaptionSink config;

    public CaptionFilter(CaptionSink config) {
        this.config = config;
    }

    @Override
    public void onTick(long time, BufferReader bufferReader) {
        BrightnessPairFactory.dispatch(time, bufferReader, this.config.output);
    }

    @Override
    public Object apply(Object obj) {
        CaptionGroup group = (CaptionGroup) obj;
        // A null group always yields null.
        if (group != null && ((this.config.flags & 2048) == 0 || !Flags.matches(group.content))) {
            return group;
        }
        return null;
    }
}
