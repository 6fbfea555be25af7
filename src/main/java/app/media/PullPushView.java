/*
 * Wraps a scrollable content view in a vertical LinearLayout between an optional text header and
 * footer, hidden with negative padding, and lets a vertical drag at the content's top or bottom
 * scroll them into view. The constructor flags fix the mode: 1 header only, 2 footer only, 3 both,
 * 0 neither. onInterceptTouchEvent decides when a drag starts and its direction. onTouchEvent then
 * scrolls the layout, swaps the label text and records a pending release; on up or cancel it calls
 * the listener and hides the header and footer again. setContentView must run before touches
 * arrive, since the edge checks read contentView, and until setListener is called no drag is
 * intercepted.
 */
package app.media;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solvavo.android.KonyApplication;

public final class PullPushView extends LinearLayout {

	private LinearLayout headerView;
	private LinearLayout footerView;

	private TextView pullLabel;
	private TextView pushLabel;
	private String pullLabelText;
	private String pushLabelText;
	private String releaseLabelTopText;
	private String releaseLabelBottomText;

	/**
	 * 1 is a downward pull revealing the header, 2 an upward push revealing the footer.
	 */
	private int dragDirection;
	private boolean dragging;
	private boolean footerEnabled;
	private boolean headerEnabled;
	private int mode;

	/**
	 * Doubles as the release threshold in onTouchEvent and as the negative padding that hides each
	 * bar.
	 */
	private int headerPadding; // header padding
	private int footerPadding; // footer padding
	private float lastY;
	private float lastX; // last touch x
	private float touchSlop;
	private float touchStartX;
	private float touchStartY;
	private int pendingState; // 0 none, 1 release at top, 2 release at bottom
	private PermissionQueryListener refreshListener;

	private final String pullText = "Pull to refresh";
	private final String pushText = "Push to refresh";
	private final String releaseText = "Release to refresh";
	private Context context;
	private View contentView;
	private int diff = 0;

	public PullPushView(Context ctx, boolean isHeader, boolean isFooter,
			ViewGroup.LayoutParams layoutParams) {
		super(ctx);
		this.pendingState = 0;
		context = ctx;
		this.dragging = false;
		// The system slop is used as is, so a drag is recognised only after the platform default
		// movement.
		touchSlop = (float) ViewConfiguration.get(ctx).getScaledTouchSlop();
		this.pullLabelText = pullText;
		this.releaseLabelTopText = releaseText;
		this.pushLabelText = pushText;
		this.releaseLabelBottomText = releaseText;
		this.headerEnabled = isHeader;
		this.footerEnabled = isFooter;

		// mode
		if (isHeader && isFooter) {
			this.mode = 3;
		} else if (isHeader) {
			this.mode = 1;
		} else if (isFooter) {
			this.mode = 2;
		} else {
			this.mode = 0;
		}

		// A null argument falls back to MATCH_PARENT (-1) in both directions.
		if (layoutParams == null) {
			setLayoutParams(new LayoutParams(-1, -1));
		} else {
			setLayoutParams(layoutParams);
		}
	}

	@Override
	public final boolean onInterceptTouchEvent(MotionEvent ev) {
		ViewGroup parent = (ViewGroup) this.getParent();
		parent.requestDisallowInterceptTouchEvent(true);
		int eventAction = ev.getAction();
		if (eventAction != MotionEvent.ACTION_CANCEL
				&& ev.getAction() != MotionEvent.ACTION_UP
				&& this.refreshListener != null) {
			eventAction = ev.getAction();

			// Once a drag is under way, every move is intercepted so that onTouchEvent keeps
			// receiving the gesture.
			if (eventAction == MotionEvent.ACTION_MOVE && this.dragging) {
				return true;
			}

			if (eventAction != MotionEvent.ACTION_DOWN) {
				if (eventAction == MotionEvent.ACTION_MOVE) {

					if (this.canScroll()) {
						float evY = ev.getY();
						float diffY = evY - this.lastY;
						float diffAbsY = Math.abs(diffY);
						float diffAbsX = Math.abs(ev.getX() - this.lastX);

						// The move must pass the slop and be more vertical than horizontal: with a
						// slop of 8, dy 12 and dx 5 qualify, while dy 12 and dx 15 hand the
						// gesture back to the parent.
						if (diffAbsY > this.touchSlop && diffAbsY > diffAbsX) {
							boolean pullAllowed = this.mode == 1 || this.mode == 3 || this.mode == 0;

							// A downward finger move of at least one pixel at the top starts a
							// header drag; an upward move at the bottom starts a footer drag, with
							// mode 0 allowing both.
							if (pullAllowed && diffY >= 1.0F && isAtTop()) {
								this.lastY = evY;
								this.dragging = true;
								this.dragDirection = 1;
							} else if ((this.mode == 2 || this.mode == 3 || this.mode == 0)
									&& diffY <= -1.0F && isAtBottom()) {
								this.lastY = evY;
								this.dragging = true;
								this.dragDirection = 2;
							}
						} else if (diffAbsX > diffAbsY) {
							((ViewGroup) this.getParent())
									.requestDisallowInterceptTouchEvent(false);
						}
					} else {
						((ViewGroup) this.getParent())
								.requestDisallowInterceptTouchEvent(false);
					}
				}
			} else if (this.canScroll()) {
				// Start coordinates are recorded only when an edge is reachable; lastX and lastY
				// are the reference for the slop test.
				this.lastY = ev.getY();
				this.touchStartY = ev.getY();
				this.lastX = ev.getX();
				this.touchStartX = ev.getX();
				this.dragging = false;
			}

			return this.dragging;
		} else {

			this.dragging = false;
			return false;

		}
	}

	/**
	 * True when the content sits at an edge the mode uses; unknown modes return false.
	 */
	private boolean canScroll() {
		switch (this.mode) {
		case 0:
			return this.isAtBottom() || this.isAtTop();
		case 1:
			return this.isAtTop();
		case 2:
			return this.isAtBottom();
		case 3:
			return this.isAtBottom() || this.isAtTop();
		default:
			return false;
		}
	}

	/**
	 * For adapter views this checks only that position 0 is the first visible item, not its pixel
	 * offset; other views must have a scroll offset of 0.
	 */
	private boolean isAtTop() {
		if (this.contentView instanceof AdapterView) {
			return ((AdapterView<?>) this.contentView).getFirstVisiblePosition() == 0;
		}
		return this.contentView.getScrollY() == 0;
	}

	/**
	 * For adapter views the last visible position must be at least the second-to-last index. The
	 * child for that position, found by subtracting the first visible position (count 20, last 19,
	 * first 12 gives child 7), must end at or above the content's getBottom. Other views count as
	 * at the bottom when scrollY reaches the first child's height minus this layout's height.
	 */
	private boolean isAtBottom() {
		if (this.contentView instanceof AdapterView) {
			int lastIndex = ((AdapterView<?>) this.contentView).getCount() - 1;
			int lastVisible = ((AdapterView<?>) this.contentView).getLastVisiblePosition();
			if (lastVisible >= lastIndex - 1) {
				int childIndex = lastVisible
						- ((AdapterView<?>) this.contentView).getFirstVisiblePosition();
				View child = ((ViewGroup) this.contentView).getChildAt(childIndex);
				if (child != null) {
					return child.getBottom() <= this.contentView.getBottom();
				}
			}
		} else {
			View child = ((ViewGroup) this.contentView).getChildAt(0);
			if (child != null
					&& this.contentView.getScrollY() >= child.getHeight() - this.getHeight()) {
				return true;
			}
		}
		return false;
	}

	@Override
	public final boolean onTouchEvent(MotionEvent ev) {

		int action = ev.getAction();
		float y;
		switch (action) {
		case MotionEvent.ACTION_DOWN:
			if (canScroll()) {
				y = ev.getY();
				touchStartY = y;
				lastY = y;
				return true;
			}
			return false;
		case MotionEvent.ACTION_MOVE: {
			if (!dragging) {
				return false;
			}
			lastY = ev.getY();
			// When the listener's check fails, the scroll becomes 0 and the layout snaps back.
			int do_scroll = this.getScrollY();
			if (dragDirection == 2) {
				if (!refreshListener.hasPending()) {
					do_scroll = 0;
				} else {
					// An upward move gives a positive scroll damped by 1.5: a start of 400 and a
					// current y of 250 give round(150/1.5) = 100. Beyond footerPadding, this shows
					// the release text and sets pendingState 2.
					do_scroll = Math.round(Math.max(touchStartY - lastY, 0) / 1.5f);
					if (footerPadding < Math.abs(do_scroll)) {
						pushLabel.setText(releaseLabelBottomText);
						pendingState = 2;
					} else {
						pushLabel.setText(pushLabelText);
						pendingState = 0;
					}
				}
			} else {
				if (!refreshListener.isClosed()) {
					do_scroll = 0;
				} else {
					// A downward move gives a negative scroll that reveals the header: a start of
					// 100 and a current y of 190 give round(-90/1.5) = -60, which exceeds a
					// headerPadding of 50 and sets pendingState 1.
					do_scroll = Math.round(Math.min(touchStartY - lastY, 0) / 1.5f);
					if (headerPadding < Math.abs(do_scroll)) {
						pullLabel.setText(releaseLabelTopText);
						pendingState = 1;
					} else {
						pullLabel.setText(pullLabelText);
						pendingState = 0;
					}
				}
			}
			scrollTo(0, do_scroll);
			return true;
		}
		case MotionEvent.ACTION_CANCEL:
		case MotionEvent.ACTION_UP: {
			if (!dragging) {
				return false;
			}
			// The top check, the bottom check and the pending state each trigger their own
			// listener call, so one release can cause more than one call.
			dragging = false;
			if (isAtTop()) {
				KonyApplication.getLogger().log(0, "KonyPullPushView", "KonyRefreshView RAISE REACHED TO TOP--------");
				if (refreshListener.isReady()) {
					refreshListener.start();
				}
			}
			if (isAtBottom()) {
				KonyApplication.getLogger().log(0, "KonyPullPushView",
						"KonyRefreshView RAISE REACHED TO BOTTOM--------");
				if (refreshListener.isBusy()) {
					refreshListener.stop();
				}
			}
			if (pendingState == 1) {
				KonyApplication.getLogger().log(0, "KonyPullPushView", "KonyRefreshView RAISE_PULL_TO_REFRESH--------");
				if (refreshListener.isClosed()) {
					refreshListener.flush();
				}
			} else if (pendingState == 2) {
				KonyApplication.getLogger().log(0, "KonyPullPushView", "KonyRefreshView RAISE_PUSH_TO_REFRESH--------");
				if (refreshListener.hasPending()) {
					refreshListener.close();
				}
			}
			dragging = false;
			pendingState = 0;
			// The thresholds and hiding padding are now taken from the labels' measured heights,
			// or 0 when there is no label.
			if (pullLabel != null) {
				headerPadding = pullLabel.getMeasuredHeight();
			} else {
				headerPadding = 0;
			}
			if (pushLabel != null) {
				footerPadding = pushLabel.getMeasuredHeight();
			} else {
				footerPadding = 0;
			}
			this.setPadding(0, -1 * headerPadding,
					0, -1 * footerPadding);
			this.scrollTo(0, 0);
			return true;
		}
		}
		return false;
	}

	/**
	 * Triggers the same listener call made on a release at the top, without needing a touch.
	 */
	public final void notifyReachedTop() {
		if (refreshListener.isReady()) {
			refreshListener.start();
		}
	}

	/**
	 * Triggers the same listener call made on a release at the bottom, without needing a touch.
	 */
	public final void notifyReachedBottom() {
		if (refreshListener.isBusy()) {
			refreshListener.stop();
		}
	}

	public final void setContentView(ViewGroup contentView) {

		this.contentView = contentView;
		int headerHeight = 0;
		int footerHeight = 0;

		setOrientation(LinearLayout.VERTICAL);

		// header view
		headerView = new LinearLayout(context);
		headerView.setOrientation(LinearLayout.VERTICAL);

		headerView.setLayoutParams(new LayoutParams(-1, -2));

		LinearLayout headerLL = new LinearLayout(context);
		headerLL.setBackgroundColor(Color.argb(255, 234, 243, 248));

		headerLL.setLayoutParams(new LayoutParams(-1, -2));
		pullLabel = new TextView(context);
		LayoutParams labelParams = new LayoutParams(-1, -2);
		labelParams.gravity = Gravity.CENTER_VERTICAL | Gravity.NO_GRAVITY;
		pullLabel.setLayoutParams(labelParams);
		pullLabel.setGravity(Gravity.CENTER_HORIZONTAL);

		pullLabel.setTextColor(getResources().getColor(android.R.color.black));
		pullLabel.setText(pullLabelText);
		headerLL.addView(pullLabel);

		headerView.addView(headerLL);

		// footer view
		footerView = new LinearLayout(context);
		footerView.setOrientation(LinearLayout.VERTICAL);

		footerView.setLayoutParams(new LayoutParams(-1, -2));

		LinearLayout footerLL = new LinearLayout(context);
		footerLL.setBackgroundColor(Color.argb(255, 234, 243, 248));

		footerLL.setLayoutParams(new LayoutParams(-1, -2));
		pushLabel = new TextView(context);
		LayoutParams pushLabelParams = new LayoutParams(-1, -2);
		pushLabelParams.gravity = Gravity.CENTER_VERTICAL
				| Gravity.NO_GRAVITY;
		pushLabel.setLayoutParams(pushLabelParams);
		pushLabel.setGravity(Gravity.CENTER_HORIZONTAL);
		pushLabel.setTextColor(getResources().getColor(android.R.color.black));
		pushLabel.setText(pushLabelText);
		footerLL.addView(pushLabel);

		footerView.addView(footerLL);

		if (headerEnabled) { // Header Container
			addView(headerView, 0);
			measureChild(headerView);
			headerHeight = headerView.getMeasuredHeight();
			headerPadding = headerHeight;
		} else {
			headerHeight = 0;
		}

		// Scrollable View
		LayoutParams scrollParams = new LayoutParams(
				LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT, 1.0f);
		// Weight 1 with MATCH_PARENT lets the content take all space left between the two bars.
		addView(contentView, scrollParams);

		if (footerEnabled) { // Footer container
			addView(footerView, -1);
			measureChild(footerView);
			footerHeight = footerView.getMeasuredHeight();
			footerPadding = footerHeight;
		} else {
			footerHeight = 0;
		}

		// A header measured at 48 with no footer gives a top padding of -48 and a bottom padding
		// of 0, so the header stays out of view until the drag scrolls it in.
		setPadding(0, -1 * headerHeight, 0, -1 * footerHeight);

	}

	private static void measureChild(LinearLayout child) {
		// Measures a bar before layout. Width comes from getChildMeasureSpec with a zero spec and
		// no padding. Height is exact when the params give a positive height, and otherwise
		// unspecified, so that wrap-content reports the natural height. Missing params default to
		// MATCH_PARENT by WRAP_CONTENT.
		ViewGroup.LayoutParams p = child.getLayoutParams();
		if (p == null) {
			p = new ViewGroup.LayoutParams(-1, -2);
		}

		int childWidthSpec = getChildMeasureSpec(0, 0, p.width);
		int lpHeight = p.height;
		int childHeightSpec;
		if (lpHeight > 0) {
			childHeightSpec = MeasureSpec.makeMeasureSpec(lpHeight,
					MeasureSpec.EXACTLY);
		} else {
			childHeightSpec = MeasureSpec.makeMeasureSpec(0,
					MeasureSpec.UNSPECIFIED);
		}

		child.measure(childWidthSpec, childHeightSpec);
	}

	public final void setListener(PermissionQueryListener listener) {
		this.refreshListener = listener;
	}
}
