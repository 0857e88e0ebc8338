/*
 * Runs one of three actions on the presenter's navigator for a toggle binding, chosen by mode. It
 * removes the bound item as an AppEntry, selects it as an ActionItem, or sets the status text from
 * the item key and then applies the binding's display mode. Every branch returns
 * Unit.INSTANCE.
 */
package app.core;

public final class ActionRunnable2 implements ValueProvider {
    public final ToggleView binding;

    @Override
    public final Object getValue() {
        LauncherActions navigator;
        switch (this.mode) {
            case 0:
                navigator = this.presenter.navigator;
                // binding.item must be an AppEntry in this mode, or the cast throws
                // ClassCastException.
                navigator.removeEntry((AppEntry) this.binding.item);
                return Unit.INSTANCE;
            case 1:
                navigator = this.presenter.navigator;
                // In this mode binding.item must be an ActionItem.
                navigator.selectItem((ActionItem) this.binding.item);
                return Unit.INSTANCE;
            default:
                navigator = this.presenter.navigator;
                navigator.setStatusText(this.binding.item.getKey());
                navigator.setDisplayMode(this.binding.displayMode);
                return Unit.INSTANCE;
        }

    }

    public final byte mode;
    public final HomeLayout presenter;

    public ActionRunnable2(final HomeLayout presenter, final ToggleView binding, final byte mode) {
        this.mode = mode;
        this.binding = binding;
        this.presenter = presenter;
    }


}
