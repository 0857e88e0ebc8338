// Posted once a ReorderController's overlay is attached: places the arrows and the hint menu, then brings them in.
package app.core;

public final class ReorderShowTask implements Runnable {
    public final ReorderController controller;

    public ReorderShowTask(ReorderController controller) {
        this.controller = controller;
    }

    @Override
    public final void run() {
        ReorderController controller = this.controller;
        controller.updateArrows();
        controller.layoutMenu();
        controller.updateArrowVisibility(true);
        if (AppStyle.isMotionEnabled(controller.context)) {
            controller.menuLayout.animate().alpha(1.0F).translationY(0.0F).setDuration(160L).start();
        } else {
            controller.menuLayout.setAlpha(1.0F);
            controller.menuLayout.setTranslationY(0.0F);
        }
    }
}
