/*
 * A tree node that keeps its own id in the inherited flags field, along with a timestamp and two
 * lists of direct children: leaves and nested containers. Lookups scan only the immediate
 * children, never deeper levels.
 */
package app.core;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * A node in an internal tree, holding leaves and nested containers.
 */
public final class TreeContainer extends BitFlags {
    public final long timestamp;
    public final ArrayList<TreeLeaf> leaves;
    public final ArrayList<TreeContainer> containers;

    public TreeContainer(int id, long time) {
        super(id);
        timestamp = time;
        leaves = new ArrayList<>();
        containers = new ArrayList<>();
    }

    public final TreeContainer findContainer(int id) {
        ArrayList<TreeContainer> list = containers;
        int size = list.size();
        for(int i=0; i<size; i++) {
            TreeContainer container = list.get(i);
            // The match is on flags, the same value that was passed to super as the id.
            if (container.flags == id) return container;
        }
        return null;
    }

    public final TreeLeaf findLeaf(int id) {
        ArrayList<TreeLeaf> list = leaves;
        int size = list.size();
        for(int i=0; i<size; i++) {
            TreeLeaf leaf = list.get(i);
            if (leaf.flags == id) return leaf;
        }
        return null;
    }

    @Override
    public String toString() {
        // flags is printed as a four-character code through BitFlags.fourCcToString, followed by
        // each child's own toString output.
        return BitFlags.fourCcToString(flags) +
                " leaves: " +
                Arrays.toString(leaves.toArray()) +
                " containers: " +
                Arrays.toString(containers.toArray());
    }
}
