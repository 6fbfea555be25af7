/*
 * Callback contract for layout change and update events, plus a state query.
 */
package app.media;

public interface InputCallback {
	void onLayoutChanged(int index, int eventType, int itemType);

	void onLayoutUpdated(int index, int eventType, int itemType);

	int getState();

	boolean canHandle(int stateMask);
}
