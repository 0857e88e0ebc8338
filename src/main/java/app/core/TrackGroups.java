// The tracks the player has now: for each group its track type and which of its tracks are selected.
package app.core;

import java.util.List;

public final class TrackGroups {
    /** Of Group. */
    public final ImmutableList groups;

    public TrackGroups(List groups) {
        this.groups = ImmutableList.copyOf(groups);
    }

    /** Whether some group of the type (2 video, 1 audio, 3 text) has a selected track. */
    public final boolean isTypeSelected(int trackType) {
        for (Object item : this.groups) {
            Group group = (Group) item;
            if (group.type == trackType && group.isSelected()) {
                return true;
            }
        }
        return false;
    }

    /** Whether some group holds tracks of the type, selected or not. */
    public final boolean hasRendererType(int trackType) {
        for (Object item : this.groups) {
            if (((Group) item).type == trackType) {
                return true;
            }
        }
        return false;
    }

    /** One group's track type and, per track, whether it is selected. */
    public static final class Group {
        public final int type;
        public final boolean[] selected;

        public Group(int type, boolean[] selected) {
            this.type = type;
            this.selected = selected.clone();
        }

        public boolean isSelected() {
            for (boolean s : this.selected) {
                if (s) {
                    return true;
                }
            }
            return false;
        }
    }
}
