/*
 * Deferred task that asks a PreviewCard to load its next image, but only if the card has not
 * changed since the task was created. The generation, item key and position are captured at
 * construction and compared against the card when the task runs. The card's view must also still
 * be visible and shown.
 */
package app.core;

import android.view.View;

public final class ShowCheckTask implements Runnable {
    public final PreviewCard owner;
    public final int revision;
    public final String label;
    public final int index;

    public ShowCheckTask(PreviewCard owner, int revision, String label, int index) {
        this.owner = owner;
        this.revision = revision;
        this.label = label;
        this.index = index;
    }

    @Override
    public final void run() {
        PreviewCard previewCard = this.owner;
        // The card's pending reference is cleared first, whether or not the load goes ahead.
        previewCard.autoAdvance = null;
        View view = previewCard.root;
        int generation = previewCard.generation;
        int revision = this.revision;
        if (revision == generation && previewCard.itemKey.equals(this.label) && previewCard.position == this.index && view.getVisibility() == 0 && view.isShown()) {
            previewCard.loadNextImage();
        }
    }
}
