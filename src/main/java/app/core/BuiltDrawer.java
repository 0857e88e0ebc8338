package app.core;

import android.widget.ScrollView;

/**
 * Value holder for a built drawer: its root layout, its scroll panel and an optional listener.
 */
public final class BuiltDrawer {
    public final BackKeyLayout root;
    public final ScrollView panel;
    public final ResultCallback2 vpnListener;

    public BuiltDrawer(BackKeyLayout root, ScrollView panel, ActionLambda vpnListener) {
        this.root = root;
        this.panel = panel;
        this.vpnListener = vpnListener;
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }

        if (other instanceof BuiltDrawer) {
            BuiltDrawer builtDrawer = (BuiltDrawer) other;

            // root is compared by reference, while panel uses equals. hashCode still follows
            // equals, because identical roots share one hash code.
            if (this.root != builtDrawer.root) {
                return false;
            }

            if (this.panel.equals(builtDrawer.panel) && StringUtils2.areEqual(this.vpnListener, builtDrawer.vpnListener)) {
                return true;
            }
        }

        return false;
    }

    @Override
    public final int hashCode() {
        int hash = this.root.hashCode() * 31;
        hash = (hash + this.panel.hashCode()) * 31;

        // A null listener contributes 0 to the hash.
        return hash + (this.vpnListener == null ? 0 : this.vpnListener.hashCode());
    }

    public final String toString() {
        return "BuiltDrawer(root=" + this.root + ", panel=" + this.panel + ", vpnListener=" + this.vpnListener + ")";
    }
}
