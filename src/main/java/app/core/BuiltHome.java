/*
 * Bundles what building the home screen produces: its tiles, two control ids, two dock views and
 * the callbacks used to refresh, pause, resume and clean it up. The constructor takes a default
 * mask, and equals, hashCode and toString cover every field, so two instances are equal only when
 * all parts match.
 */
package app.core;

import android.view.View;
import android.view.ViewGroup;

import java.util.List;

public final class BuiltHome {
    public final ValueProvider collapseShelf;
    public final ValueProvider cleanup;
    public final ResultCallback2 consoleWidgets;
    public final View dockAlignView;
    public final View dockAnchorView;
    public final int firstControlId;
    public final int inputRowFirstId;
    public final ValueProvider pauseAnimations;
    public final RowBinder placeBentoWidgets;
    public final BentoRefresher refreshBento;
    public final BentoRefresher refreshConsole;
    public final ResultCallback2 refreshClock;
    public final ValueProvider refreshShelfHints;
    public final ValueProvider resumeAnimations;
    public final List tiles;
    public final ResultCallback2 updateTopNav;

    // Each set bit of the mask replaces the matching argument with its default.
    public BuiltHome(List list, int i, int i2, ViewGroup viewGroup, View dockAlignSource, ResultCallback2 resultCallback2, ValueProvider valueProvider, ValueProvider shelfHintRefresher, ResultCallback2 resultCallback22, ValueProvider pauseToggle, ValueProvider resumeToggle, ValueProvider valueProvider5, RowBinder listRowBinder, BentoRefresher listRowBinder2, RefreshFunction refreshFunction, CallbackAdapter callbackAdapter, int i3) {
        // Bit 1 is never checked, so tiles always come from the argument. A mask of 34 (2 and 32)
        // gives firstControlId -1 and a default TypedValueConverter for updateTopNav, keeping
        // every other argument.
        this.tiles = list;
        // A defaulted id is -1.
        this.firstControlId = (i3 & 2) != 0 ? -1 : i;
        this.inputRowFirstId = (i3 & 4) != 0 ? -1 : i2;
        this.dockAnchorView = (i3 & 8) != 0 ? null : viewGroup;
        this.dockAlignView = (i3 & 16) != 0 ? null : dockAlignSource;
        // Six callbacks default to fresh objects rather than null: updateTopNav,
        // refreshShelfHints, refreshClock, pauseAnimations, resumeAnimations and cleanup; the
        // other references default to null.
        this.updateTopNav = (i3 & 32) != 0 ? new TypedValueConverter((byte) 25) : resultCallback2;
        this.collapseShelf = (i3 & 64) != 0 ? null : valueProvider;
        this.refreshShelfHints = (i3 & 128) != 0 ? new UiTaskDispatcher((byte) 19) : shelfHintRefresher;
        this.refreshClock = (i3 & 256) != 0 ? new TypedValueConverter((byte) 26) : resultCallback22;
        this.pauseAnimations = (i3 & 512) != 0 ? new UiTaskDispatcher((byte) 20) : pauseToggle;
        this.resumeAnimations = (i3 & 1024) != 0 ? new UiTaskDispatcher((byte) 21) : resumeToggle;
        this.cleanup = (i3 & 2048) != 0 ? new UiTaskDispatcher((byte) 22) : valueProvider5;
        this.placeBentoWidgets = (i3 & 4096) != 0 ? null : listRowBinder;
        this.refreshBento = (i3 & 8192) != 0 ? null : listRowBinder2;
        this.refreshConsole = (i3 & 16384) != 0 ? null : refreshFunction;
        this.consoleWidgets = (i3 & 32768) != 0 ? null : callbackAdapter;
    }

    public final ValueProvider getCleanup() {
        return this.cleanup;
    }

    public final ValueProvider getCollapseShelf() {
        return this.collapseShelf;
    }

    public final ResultCallback2 getConsoleWidgets() {
        return this.consoleWidgets;
    }

    public final View getDockAlignView() {
        return this.dockAlignView;
    }

    public final View getDockAnchorView() {
        return this.dockAnchorView;
    }

    public final ValueProvider getPauseAnimations() {
        return this.pauseAnimations;
    }

    public final RowBinder getPlaceBentoWidgets() {
        return this.placeBentoWidgets;
    }

    public final BentoRefresher getRefreshBento() {
        return this.refreshBento;
    }

    public final ResultCallback2 getRefreshClock() {
        return this.refreshClock;
    }

    public final BentoRefresher getRefreshConsole() {
        return this.refreshConsole;
    }

    public final ValueProvider getRefreshShelfHints() {
        return this.refreshShelfHints;
    }

    public final ValueProvider getResumeAnimations() {
        return this.resumeAnimations;
    }

    public final List getTiles() {
        return this.tiles;
    }

    public final ResultCallback2 getUpdateTopNav() {
        return this.updateTopNav;
    }

    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof BuiltHome)) {
            return false;
        }
        BuiltHome builtHome = (BuiltHome) other;
        // Nullable fields are compared through StringUtils2.equal, but the six defaulted callbacks
        // call equals directly, so they must not be null when their mask bit is clear.
        return StringUtils2.equal(this.tiles, builtHome.tiles) && this.firstControlId == builtHome.firstControlId && this.inputRowFirstId == builtHome.inputRowFirstId && StringUtils2.equal(this.dockAnchorView, builtHome.dockAnchorView) && StringUtils2.equal(this.dockAlignView, builtHome.dockAlignView) && this.updateTopNav.equals(builtHome.updateTopNav) && StringUtils2.equal(this.collapseShelf, builtHome.collapseShelf) && this.refreshShelfHints.equals(builtHome.refreshShelfHints) && this.refreshClock.equals(builtHome.refreshClock) && this.pauseAnimations.equals(builtHome.pauseAnimations) && this.resumeAnimations.equals(builtHome.resumeAnimations) && this.cleanup.equals(builtHome.cleanup) && StringUtils2.equal(this.placeBentoWidgets, builtHome.placeBentoWidgets) && StringUtils2.equal(this.refreshBento, builtHome.refreshBento) && StringUtils2.equal(this.refreshConsole, builtHome.refreshConsole) && StringUtils2.equal(this.consoleWidgets, builtHome.consoleWidgets);
    }

    public final int hashCode() {
        // Follows the field order of equals with a factor of 31 per step; null references add 0,
        // while tiles and the six defaulted callbacks are dereferenced directly and must be
        // non-null.
        int iHashCode = this.tiles.hashCode() * 31;
        int withFirstId = (iHashCode + this.firstControlId) * 31;
        int withInputId = (withFirstId + this.inputRowFirstId) * 31;
        View view = this.dockAnchorView;
        int iHashCode2 = (withInputId + (view == null ? 0 : view.hashCode())) * 31;
        View view2 = this.dockAlignView;
        int iHashCode3 = (((iHashCode2 + (view2 == null ? 0 : view2.hashCode())) * 31) + this.updateTopNav.hashCode()) * 31;
        ValueProvider valueProvider = this.collapseShelf;
        int iHashCode4 = (((((((((((iHashCode3 + (valueProvider == null ? 0 : valueProvider.hashCode())) * 31) + this.refreshShelfHints.hashCode()) * 31) + this.refreshClock.hashCode()) * 31) + this.pauseAnimations.hashCode()) * 31) + this.resumeAnimations.hashCode()) * 31) + this.cleanup.hashCode()) * 31;
        RowBinder rowBinder = this.placeBentoWidgets;
        int iHashCode5 = (iHashCode4 + (rowBinder == null ? 0 : rowBinder.hashCode())) * 31;
        BentoRefresher bentoRefresher = this.refreshBento;
        int iHashCode6 = (iHashCode5 + (bentoRefresher == null ? 0 : bentoRefresher.hashCode())) * 31;
        BentoRefresher consoleRefresher = this.refreshConsole;
        int iHashCode7 = (iHashCode6 + (consoleRefresher == null ? 0 : consoleRefresher.hashCode())) * 31;
        ResultCallback2 resultCallback2 = this.consoleWidgets;
        return iHashCode7 + (resultCallback2 != null ? resultCallback2.hashCode() : 0);
    }

    public final String toString() {
        // Lists every field in declaration order, with views and callbacks shown through their own
        // toString.
        return "BuiltHome(tiles=" + this.tiles + ", firstControlId=" + this.firstControlId + ", inputRowFirstId=" + this.inputRowFirstId + ", dockAnchorView=" + this.dockAnchorView + ", dockAlignView=" + this.dockAlignView + ", updateTopNav=" + this.updateTopNav + ", collapseShelf=" + this.collapseShelf + ", refreshShelfHints=" + this.refreshShelfHints + ", refreshClock=" + this.refreshClock + ", pauseAnimations=" + this.pauseAnimations + ", resumeAnimations=" + this.resumeAnimations + ", cleanup=" + this.cleanup + ", placeBentoWidgets=" + this.placeBentoWidgets + ", refreshBento=" + this.refreshBento + ", refreshConsole=" + this.refreshConsole + ", consoleWidgets=" + this.consoleWidgets + ')';
    }
}
