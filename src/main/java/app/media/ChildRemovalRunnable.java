package app.media;

import android.os.Looper;
import android.os.MessageQueue;

import com.solvavo.api.ui.LuaWidget;

import java.util.ArrayList;

final class ChildRemovalRunnable implements Runnable {
	private FlexLayout2 owner;
	private ArrayList children;

	ChildRemovalRunnable(FlexLayout2 owner, ArrayList children) {
		this.owner = owner;
		this.children = children;
	}

	public final void run() {
		// During backup the children stay attached and untouched.
		if (owner.widgetState == LuaWidget.KONY_WIDGET_BACKUP) {
			return;
		}
		owner.flexView.removeAllViews();
		for (int i = 0; i < children.size(); i++) {
			LuaWidget widget = (LuaWidget) children.get(i);
			// The parent is cleared only if this container still owns the widget and its child list does not
			// track it, so widgets kept there keep their parent.
			if ((widget.getParent() == owner) && (!owner.children.contains(widget))) {
				widget.setParent(null);
			}
			widget.updateHeightChangeListener(null);
			widget.cleanup();
		}
		children.clear();
		// The idle handler is queued on the current thread's looper, if it has one, so it runs
		// after this removal.
		MessageQueue msgQueue = Looper.myQueue();
		if (msgQueue != null) {
			msgQueue.addIdleHandler(owner.idleHandler);
		}
		owner.flexView.needsLayout = true;
	}
}
