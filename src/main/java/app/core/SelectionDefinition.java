// A track group and the indices of the tracks chosen from it for one renderer.
package app.core;

public final class SelectionDefinition {
    public final Options group;
    public final int[] tracks;

    public SelectionDefinition(Options group, int... tracks) {
        this.group = group;
        this.tracks = tracks;
    }
}
