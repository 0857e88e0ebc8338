// Passes a child source's new timeline to the ChildSourceRegistry with the child's id.
package app.core;

public final class SourceInfoListener implements StateListener {
    public final ChildSourceRegistry registry;
    public final Object childId;

    public SourceInfoListener(ChildSourceRegistry registry, Object childId) {
        this.registry = registry;
        this.childId = childId;
    }

    @Override
    public final void onStateChanged(View2 source, Timeline timeline) {
        this.registry.onChildSourceInfo(this.childId, source, timeline);
    }
}
