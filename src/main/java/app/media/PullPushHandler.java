/*
 * Runs a pull-to-refresh header state machine and a push-to-refresh footer state machine from
 * touch events, reporting each change to the listener given at construction. onTouchDown resets
 * both machines on a press. Then handleTouch, on each move, either advances the header (when the
 * listener's getMode returns 0) or the footer (when isActive holds), comparing drag progress with
 * the heights set through setHeaderHeight and setFooterHeight. On release a ready state (2 for the
 * header, 6 for the footer) is committed to 3 or 7, and the per-gesture fields are cleared.
 */
package app.media;

import android.view.MotionEvent;

import com.solvavo.android.KonyApplication;

public final class PullPushHandler {

	private final float dragRatio = 1.7F;
	/**
	 * Header states run 0 to 3 and footer states 4 to 7; 0 and 4 are the idle values.
	 */
	private int headerState;
	private int footerState;
	private int lastAction;

	private int footerHeight;
	private int headerHeight;
	private int footerPadding;
	/**
	 * Anchor for the drag offset, re-set to the current y when a header or footer drag first
	 * begins, so that offset starts from 0.
	 */
	private float touchStartY;
	/**
	 * Mark whether the current gesture has already re-anchored touchStartY for the header or the
	 * footer.
	 */
	private Boolean headerPulled;
	private Boolean footerPulled;
	private PermissionStateListener listener;

	public PullPushHandler(RecyclerHost list) {
		this.headerState = 0;
		this.footerState = 4;
		this.lastAction = 4;
		listener = list;
		this.touchStartY = 0.0F;
		this.headerHeight = 0;
		this.footerHeight = 0;
		this.headerPulled = Boolean.FALSE;
		this.footerPulled = Boolean.FALSE;
		this.footerPadding = 0;
	}

	/**
	 * Returning the header to 0 through this setter also calls the listener's pause.
	 */
	public final void setHeaderState(int setHstate) {
		this.headerState = setHstate;
		if (setHstate == 0)
			listener.pause();
	}

	/**
	 * Returning the footer to 4 through this setter also calls the listener's resume.
	 */
	public final void setFooterState(int setFstate) {
		this.footerState = setFstate;
		if (setFstate == 4)
			listener.resume();
	}

	public final void setHeaderHeight(int headheight) {
		this.headerHeight = headheight;
	}

	public final void setFooterHeight(int footerheight) {
		this.footerHeight = footerheight;
	}

	/**
	 * Only ACTION_DOWN (0) resets anything: it records the start y, returns both machines to idle
	 * by writing the fields directly, and then calls pause and resume itself because the setters
	 * are bypassed.
	 */
	public final void onTouchDown(MotionEvent event) {
		this.lastAction = event.getAction();
		if (this.lastAction == 0) {
			this.touchStartY = event.getY();
			this.headerPulled = Boolean.FALSE;
			this.footerPadding = 0;
			this.headerState = 0;
			this.footerState = 4;
			listener.pause();
			listener.resume();
		}

	}

	public final void handleTouch(MotionEvent ev) {

		final float y = ev.getY();
		// Positive when the finger moves up: a start of 300 and a current y of 250 give 50.
		int diff = (int) (this.touchStartY - y);
		this.lastAction = ev.getAction();
		int action = this.lastAction;
		// Action 1 is ACTION_UP and 2 is ACTION_MOVE; any other action, such as cancel, returns
		// without changes.
		if (action != 1) {
			if (action != 2) {
				return;
			}

			int mode = listener.getMode();
			if (mode == 0) {
				int offset;
				// The first header move only re-anchors and reports 0, so the offset counts from
				// where the header drag began rather than from the press.
				if (this.headerPulled.booleanValue()) {
					offset = diff;
				} else {
					this.touchStartY = y;
					this.headerPulled = Boolean.TRUE;
					offset = 0;
				}

				listener.setState(offset);

				int level = listener.getLevel();
				KonyApplication.getLogger().log(1, "KonyPullPushEventHandler", " Reach Begin  diff == " + offset + " PullView height = " + level + " PullView measuredHeight = " + this.headerHeight);
				// State 0 moves to 1 on the first move. State 1 moves to 2 once the listener's
				// level exceeds headerHeight: with headerHeight 80, a level of 90 gives 2. State 2
				// drops back to 1 when the level falls below it.
				int state = this.headerState;
				if (state == 0) {
					this.setHeaderState(1);
					KonyApplication.getLogger().log(1, "KonyPullPushEventHandler", "PULL PUSH STATE CURRENT STATE == HEADER_PULL_TO_REFRESH");
					listener.setMode(1);
				} else if (state == 1 && level > this.headerHeight) {
					this.setHeaderState(2);
					KonyApplication.getLogger().log(1, "KonyPullPushEventHandler", "PULL PUSH STATE CURRENT STATE == HEADER_RELEASE_TO_REFRESH");
					listener.setMode(2);
				} else if (this.headerState == 2 && level < this.headerHeight) {
					this.setHeaderState(1);
					KonyApplication.getLogger().log(1, "KonyPullPushEventHandler", "PULL PUSH STATE CURRENT STATE == HEADER_PULL_TO_REFRESH");
					listener.setMode(1);
				}
			} else {
				// Mode 1 clears the header anchor so that a later header drag re-anchors.
				if (mode == 1) {
					this.headerPulled = Boolean.FALSE;
				}

				if (listener.isActive()) {
					if (!this.footerPulled.booleanValue()) {
						this.touchStartY = y;
						this.footerPulled = true;
						diff = 0;
					}

					KonyApplication.getLogger().log(4, "KonyPullPushEventHandler", " Reach Bottom  newFooterPadding ==== " + footerPadding + " diff==" + diff);
					this.footerPadding = diff;
					listener.setTimeout(diff);

					// Mirrors the header but compares the raw offset with footerHeight: with
					// footerHeight 60, an offset of 70 moves 5 to 6, and an offset of 40 in state
					// 6 moves back to 5 and zeroes footerPadding.
					int state = this.footerState;
					if (state == 4) {
						this.setFooterState(5);
						KonyApplication.getLogger().log(4, "KonyPullPushEventHandler", "PULL PUSH STATE CURRENT STATE == FOOTER_PUSH_TO_REFRESH");
						listener.setFooterMode(5);
					} else if (state == 5 && this.footerPadding > this.footerHeight) {
						this.setFooterState(6);
						KonyApplication.getLogger().log(4, "KonyPullPushEventHandler", "PULL PUSH STATE CURRENT STATE == FOOTER_RELEASE_TO_REFRESH");
						listener.setFooterMode(6);
					} else if (this.footerState == 6 && this.footerPadding < this.footerHeight) {
						this.setFooterState(5);
						KonyApplication.getLogger().log(4, "KonyPullPushEventHandler", "PULL PUSH STATE CURRENT STATE == FOOTER_PUSH_TO_REFRESH");
						listener.setFooterMode(5);
						this.footerPadding = 0;
					}
				} else {
					// Leaving the active area drops the footer anchor, so a later footer drag
					// starts again from 0.
					this.footerPulled = false;
				}
			}
			return;
		} else if (listener.getMode() == 0) {
			int state = this.headerState;
			if (state == 2) {
				this.setHeaderState(3);
				listener.setMode(3);
				listener.clearPending();
				listener.pause();
			} else if (state == 1) {
				listener.pause();
			}

			if (listener.hasBeginHandler()) {
				listener.start();
			}
		} else if (listener.isActive()) {
			int state = this.footerState;
			if (state == 6) {
				this.setFooterState(7);
				listener.setFooterMode(7);
				listener.reset();
				listener.resume();
			} else if (state == 5) {
				listener.resume();
			}

			listener.stop();
		} else {
			this.headerState = 0;
			this.footerState = 4;
			listener.pause();
			listener.resume();
		}

		// Every release branch ends here so that the next gesture starts fresh; the move path
		// returns earlier and keeps these values.
		this.headerPulled = Boolean.FALSE;
		this.footerPulled = Boolean.FALSE;
		this.footerPadding = 0;
		this.touchStartY = 0.0F;
	}
}
