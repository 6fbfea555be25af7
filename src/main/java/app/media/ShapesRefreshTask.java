package app.media;

import com.solvavo.api.ui.LuaWidget;

/**
 * task that refreshes the canvas view with the current shapes
 */
final class ShapesRefreshTask implements Runnable {
	
	private CanvasWidget canvas;
	
	ShapesRefreshTask(final CanvasWidget canvas) {
		this.canvas = canvas;
	}

	/**
	 * Skipped if the widget was cleaned up after posting, since the view is gone then.
	 */
	public final void run() {
		if (canvas.widgetState == LuaWidget.KONY_WIDGET_RESTORE) {
			canvas.view.setShapes(canvas.shapesById);
			canvas.view.requestLayout();
		}
	}

}
