/*
 * Posted task that sets a CoverFlowView's own layoutParams again, so that edits such as a new
 * height trigger a layout pass.
 */
package app.media;

final class LayoutParamsApplier implements Runnable {
    private CoverFlowView view;

    LayoutParamsApplier(CoverFlowView view) {
        this.view = view;
    }

    @Override
    public final void run() {
        this.view.setLayoutParams(this.view.layoutParams);
    }
}
