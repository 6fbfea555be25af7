/*
 * Hosts one scrollable content view between a header and a footer and turns edge drags into
 * pull-to-refresh and push-to-refresh gestures. setContentView builds the header and footer,
 * measures them and hides them with negative padding equal to their size. onInterceptTouchEvent
 * claims a move only when the content sits at the matching edge. onTouchEvent then scrolls the
 * whole layout by a damped offset, arms refreshState once that offset passes the header or footer
 * size, and on release calls the listener and scrolls back. setHorizontal must run before
 * setContentView, and the icon, text and background setters need the views that setContentView
 * creates.
 */
package app.media;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;
import com.solvavo.api.ui.DrawableStyle;

/**
 * The orientation field uses 0 for vertical and 1 for horizontal, which is the reverse of
 * LinearLayout's own codes; setContentView translates between them.
 */
public final class PullRefreshLayout extends LinearLayout {
    private static final String TAG = "KonyFlexPullPushView";
    private ImageView pullIcon;
    private ImageView pushIcon;
    private RotateAnimation arrowAnimation;
    private DrawableStyle pullSkin;
    private DrawableStyle pushSkin;
    private Drawable pullBackground;
    private Drawable pushBackground;
    private String pullIconName;
    private String pushIconName;
    /**
     * Horizontal arming distance in pixels: the header width, refreshed whenever the header is
     * measured.
     */
    private int pullThresholdX;
    private int pushThresholdX;
    private TextView pullLabel;
    private TextView pushLabel;
    private LinearLayout header;
    private LinearLayout footer;
    private View content;
    /**
     * True once onInterceptTouchEvent has claimed the current gesture; onTouchEvent ignores moves
     * and releases while it is false.
     */
    private boolean dragging;
    private float lastY;
    /**
     * Coordinate of the down event; onTouchEvent measures the drag offset from here, so the
     * touch-slop distance already covered counts toward the offset.
     */
    private float startY;
    private float lastX;
    // 1 while pulling, 2 while pushing
    private int dragDirection;
    /**
     * Vertical arming distance in pixels: the offset must pass it before a release fires a
     * refresh. It equals the measured header height, or the label height after a release.
     */
    private int pullThresholdY;
    private int pushThresholdY;
    private float startX;
    // 0 none, 1 pull to refresh, 2 push to refresh
    private int refreshState;
    private RefreshListener listener;
    private final String nextIconName;
    private final String prevIconName;
    private final String pullIconDefault;
    private final String pushIconDefault;
    private boolean animationEnabled;
    /**
     * Measured header and footer sizes; their negatives are used as padding so the header and
     * footer sit just outside the visible area until the layout scrolls.
     */
    private int headerHeight;
    private int footerHeight;
    private int headerWidth;
    private int footerWidth;
    // 0 vertical, 1 horizontal
    private int orientation;
    private final String defaultPullText;
    private final String defaultPushText;
    private final String defaultReleaseText;
    private String pullText;
    private String pullReleaseText;
    private String pushText;
    private String pushReleaseText;
    // 1 shows the text label, 2 shows the icon
    private int pullMode;
    private int pushMode;
    private Context context;
    /**
     * Minimum movement in pixels, scaled for the display, before a move counts as a drag rather
     * than a tap.
     */
    private float touchSlop;
    private boolean showHeader;
    private boolean showFooter;
    // 0 and 3 allow both directions, 1 only pull, 2 only push
    private int refreshMode;
    /**
     * Side length in pixels of the square arrow icons.
     */
    private int iconSize;

    public PullRefreshLayout(KonyMain konyMain, boolean z, boolean z2, LinearLayout.LayoutParams linearParams) {
        super(konyMain);
        this.nextIconName = "ic_cal_next.png";
        this.prevIconName = "ic_cal_prev.png";
        this.pullIconDefault = "ic_flexscroll_pull.png";
        this.pushIconDefault = "ic_flexscroll_push.png";
        this.animationEnabled = false;
        this.headerHeight = 0;
        this.footerHeight = 0;
        this.headerWidth = 0;
        this.footerWidth = 0;
        this.orientation = 0;
        this.defaultPullText = "Pull to refresh";
        this.defaultPushText = "Push to refresh";
        this.defaultReleaseText = "Release to refresh";
        this.pullText = "Pull to refresh";
        this.pullReleaseText = "Release to refresh";
        this.pushText = "Push to refresh";
        this.pushReleaseText = "Release to refresh";
        this.pullMode = 1;
        this.pushMode = 1;
        this.context = konyMain;
        // The slop comes from the platform's scaled value, so the drag threshold matches other
        // scrolling views on the same screen.
        this.touchSlop = ViewConfiguration.get(konyMain).getScaledTouchSlop();
        this.showHeader = true;
        this.showFooter = true;
        this.refreshMode = 3;
        if (linearParams != null) {
            setLayoutParams(linearParams);
        } else {
            // Without caller parameters the layout fills its parent in both directions; -1 is
            // MATCH_PARENT.
            setLayoutParams(new LinearLayout.LayoutParams(-1, -1));
        }
        // Converts 40 dp to pixels, rounding to nearest; at density 2.0 this is 80 + 0.5 = 80.5,
        // truncated to 80.
        this.iconSize = (int) ((getContext().getResources().getDisplayMetrics().density * 40.0f) + 0.5f);
    }

    @Override // android.view.ViewGroup
    public final boolean onInterceptTouchEvent(MotionEvent motionEvent) {
        ((ViewGroup) getParent()).requestDisallowInterceptTouchEvent(true);
        // Action 3 is CANCEL and 1 is UP. Either one ends the gesture, and so does a missing
        // listener, so the layout never claims a drag that has no callbacks.
        if (motionEvent.getAction() != 3 && motionEvent.getAction() != 1 && this.listener != null) {
            switch (motionEvent.getAction()) {
                // On DOWN (0) both axes are recorded as start and last positions, but only when
                // the content is already at an edge that allows refresh.
                case 0:
                    if (canRefresh()) {
                        this.lastY = this.startY = motionEvent.getY();
                        this.lastX = this.startX = motionEvent.getX();
                        this.dragging = false;
                    }
                    break;
                case 2:
                    // Once claimed, every later MOVE keeps being intercepted so the content does
                    // not scroll along with the layout.
                    if (this.dragging) {
                        return true;
                    }
                    if (!canRefresh()) {
                        ((ViewGroup) getParent()).requestDisallowInterceptTouchEvent(false);
                    } else {
                        float y = motionEvent.getY();
                        // Deltas are measured from the last recorded point, which is still the
                        // down point until a drag starts. A positive vertical delta means the
                        // finger moved down.
                        float f = y - this.lastY;
                        float abs = Math.abs(f);
                        float x = motionEvent.getX();
                        float f2 = x - this.lastX;
                        float abs2 = Math.abs(f2);
                        int orientation = this.orientation;
                        // Vertical mode claims only movement past the slop that is mostly
                        // vertical. A downward drag at the top becomes a pull (direction 1) and an
                        // upward drag at the bottom becomes a push (direction 2).
                        if (orientation == 0 && abs > this.touchSlop && abs > abs2) {
                            // The delta must be at least one pixel in the right direction, so a
                            // drag exactly at the slop with no clear sign does not start.
                            if (canPullDown() && f >= 1.0f && isAtTop()) {
                                this.lastY = y;
                                this.dragging = true;
                                this.dragDirection = 1;
                            } else if (canPushUp() && f <= -1.0f && isAtBottom()) {
                                this.lastY = y;
                                this.dragging = true;
                                this.dragDirection = 2;
                            }
                        } else if (orientation == 1 && abs2 > this.touchSlop && abs2 > abs) {
                            if (canPullDown() && f2 >= 1.0f && isAtTop()) {
                                this.lastX = x;
                                this.dragging = true;
                                this.dragDirection = 1;
                            } else if (canPushUp() && f2 <= -1.0f && isAtBottom()) {
                                this.lastX = x;
                                this.dragging = true;
                                this.dragDirection = 2;
                            }
                        } else if (orientation == 1 && abs > abs2 || orientation == 0 && abs2 > abs) {
                            ((ViewGroup) getParent()).requestDisallowInterceptTouchEvent(false);
                        }
                    }
                    break;
                default:
                    break;
            }
            return this.dragging;
        }
        this.dragging = false;
        return false;
    }

    /**
     * Refresh is possible only at an edge the mode allows: modes 0 and 3 accept either edge, 1
     * only the top and 2 only the bottom. Any other value disables refresh.
     */
    private boolean canRefresh() {
        switch (this.refreshMode) {
            case 0:
            case 3:
                return isAtBottom() || isAtTop();
            case 1:
                return isAtTop();
            case 2:
                return isAtBottom();
            default:
                return false;
        }
    }

    /**
     * For adapter-backed content in vertical mode, "top" means the first item is the first visible
     * one. In horizontal mode adapter content always counts as at the start. Other content is at
     * the top when its scroll offset on the active axis is zero.
     */
    private boolean isAtTop() {
        if (this.content instanceof AdapterView) {
            if (this.orientation == 0) {
                return ((AdapterView<?>) this.content).getFirstVisiblePosition() == 0;
            }
            return this.orientation == 1;
        } else if (this.orientation == 0) {
            return this.content.getScrollY() == 0;
        } else if (this.orientation == 1 && this.content.getScrollX() == 0) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Adapter-backed vertical content is at the bottom when the last item is visible and its child
     * view ends within the content's bottom edge. Empty adapters give a count of -1, so the test
     * depends on whether a child view exists.
     */
    private boolean isAtBottom() {
        if (this.content instanceof AdapterView) {
            if (this.orientation == 0) {
                int count = ((AdapterView<?>) this.content).getCount() - 1;
                int lastVisiblePosition = ((AdapterView<?>) this.content).getLastVisiblePosition();
                if (lastVisiblePosition >= count) {
                    // Children of an adapter view are indexed from the first visible position, so
                    // subtracting it turns an adapter position into a child index.
                    View childAt = ((ViewGroup) this.content).getChildAt(lastVisiblePosition - ((AdapterView<?>) this.content).getFirstVisiblePosition());
                    if (childAt != null) {
                        return childAt.getBottom() <= this.content.getBottom();
                    }
                }
                return false;
            } else if (this.orientation == 1) {
                return true;
            } else {
                return false;
            }
        }
        // Non-adapter content is treated as a scroll container whose first child holds everything;
        // without a child there is nothing to reach the bottom of.
        View childAt2 = ((ViewGroup) this.content).getChildAt(0);
        if (childAt2 == null) {
            return false;
        }
        if (this.orientation == 0) {
            // At the bottom when the scroll offset covers the overflow. For example, a child 1200
            // high in a layout 800 high is at the bottom from scrollY 400 on.
            return this.content.getScrollY() >= childAt2.getHeight() - getHeight();
        } else if (this.orientation == 1 && this.content.getScrollX() >= childAt2.getWidth() - getWidth()) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Pull is allowed in modes 0, 1 and 3; push is allowed in modes 0, 2 and 3.
     */
    private boolean canPullDown() {
        return this.refreshMode == 1 || this.refreshMode == 3 || this.refreshMode == 0;
    }

    private boolean canPushUp() {
        return this.refreshMode == 2 || this.refreshMode == 3 || this.refreshMode == 0;
    }

    @Override // android.view.View
    public final boolean onTouchEvent(MotionEvent motionEvent) {
        switch (motionEvent.getAction()) {
            // DOWN reaching this method records the start point on the active axis and returns
            // true so that later moves and the release are delivered here.
            case 0:
                if (this.canRefresh()) {
                    if (this.orientation == 0) {
                        this.lastY = this.startY = motionEvent.getY();
                    } else if (this.orientation == 1) {
                        this.lastX = this.startX = motionEvent.getX();
                    }
                    return true;
                }
                break;
            case 1:
            case 3:
                // Only a gesture that onInterceptTouchEvent claimed produces callbacks. Edge
                // callbacks fire first and are not exclusive, so content that fits entirely may
                // report both top and bottom.
                if (this.dragging) {
                    this.dragging = false;
                    if (this.isAtTop()) {
                        KonyApplication.getInstance().log(0, TAG, "KonyRefreshView RAISE REACHED TO TOP--------");
                        if (this.listener.hasReachedTopCallback()) {
                            this.listener.onReachedTop();
                        }
                    }
                    if (this.isAtBottom()) {
                        KonyApplication.getInstance().log(0, TAG, "KonyRefreshView RAISE REACHED TO BOTTOM--------");
                        if (this.listener.hasReachedBottomCallback()) {
                            this.listener.onReachedBottom();
                        }
                    }
                    // refreshState was set during the moves, so a release before the offset passed
                    // the threshold leaves it at 0 and fires no refresh.
                    if (this.refreshState == 1) {
                        KonyApplication.getInstance().log(0, TAG, "KonyRefreshView RAISE_PULL_TO_REFRESH--------");
                        if (this.listener.hasPullToRefresh()) {
                            this.listener.onPullToRefresh();
                        }
                    } else if (this.refreshState == 2) {
                        KonyApplication.getInstance().log(0, TAG, "KonyRefreshView RAISE_PUSH_TO_REFRESH--------");
                        if (this.listener.hasPushToRefresh()) {
                            this.listener.onPushToRefresh();
                        }
                    }
                    this.dragging = false;
                    // State is cleared before the padding and scroll reset so the next gesture
                    // starts unarmed.
                    this.refreshState = 0;
                    if (this.orientation != 1) {
                        // In text mode the hidden area is set to the label height, so an icon that
                        // was shown does not stay partly visible. When neither side uses text,
                        // only the arrow animation is cleared.
                        if (this.pullMode == 1 && this.pushMode == 1) {
                            int i = 0;
                            this.pullThresholdY = this.pullLabel != null ? this.pullLabel.getMeasuredHeight() : 0;
                            if (this.pushLabel != null) {
                                i = this.pushLabel.getMeasuredHeight();
                            }
                            this.pushThresholdY = i;
                            // The padding is negative, which keeps the label hidden above and
                            // below the visible area; a null label contributes 0.
                            this.setPadding(0, -this.pullThresholdY, 0, -this.pushThresholdY);
                        } else if (this.pullMode == 1) {
                            this.pullThresholdY = this.pullLabel != null ? this.pullLabel.getMeasuredHeight() : 0;
                            this.setPadding(0, -this.pullThresholdY, 0, -this.pushThresholdY);
                        } else if (this.pushMode == 1) {
                            this.pushThresholdY = this.pushLabel != null ? this.pushLabel.getMeasuredHeight() : 0;
                            this.setPadding(0, -this.pullThresholdY, 0, -this.pushThresholdY);
                        } else {
                            this.clearArrowAnimation();
                        }
                    } else {
                        this.clearArrowAnimation();
                    }
                    // Scrolling back to the origin hides the header or footer again, whatever
                    // offset the drag reached.
                    this.scrollTo(0, 0);
                    return true;
                }
                return false;
            case 2:
                if (this.dragging) {
                    // Only the active axis is updated, so the offset below is always measured from
                    // the down point on that axis.
                    if (this.orientation == 0) {
                        this.lastY = motionEvent.getY();
                    } else if (this.orientation == 1) {
                        this.lastX = motionEvent.getX();
                    }
                    if (this.orientation == 0) {
                        getScrollY();
                        int offset;
                        if (this.dragDirection != 2) {
                            if (this.listener.hasPullToRefresh()) {
                                // Pull offsets are clamped to zero or less and damped by 1.5. For
                                // example, start 100 and last 250 give -150 / 1.5 = -100, and
                                // scrollTo(0, -100) shows 100 px of header.
                                offset = Math.round(Math.min(this.startY - this.lastY, 0.0f) / 1.5f);
                                // With a threshold of 60, that offset of 100 arms the pull. Text
                                // mode switches the label to the release text; icon mode rotates
                                // the arrow only when the state actually changes, so the arrow
                                // does not restart its animation on every move.
                                if (this.pullThresholdY < Math.abs(offset)) {
                                    if (this.pullMode == 1) {
                                        this.pullLabel.setText(this.pullReleaseText);
                                        this.refreshState = 1;
                                    } else if (this.refreshState != 1) {
                                        this.refreshState = 1;
                                        this.rotateArrow();
                                    }
                                } else if (this.pullMode == 1) {
                                    this.refreshState = 0;
                                    this.pullLabel.setText(this.pullText);
                                } else if (this.refreshState != 0) {
                                    this.refreshState = 0;
                                    this.rotateArrow();
                                }
                            } else {
                                // Without a pull callback the layout stays put, but the gesture is
                                // still consumed.
                                offset = 0;
                            }
                        } else if (this.listener.hasPushToRefresh()) {
                            // Push offsets are clamped to zero or more. For example, start 300 and
                            // last 210 give 90 / 1.5 = 60. A threshold of 60 is not passed because
                            // the test is inclusive, so the push stays unarmed.
                            offset = Math.round(Math.max(this.startY - this.lastY, 0.0f) / 1.5f);
                            if (this.pushThresholdY >= Math.abs(offset)) {
                                if (this.pushMode == 1) {
                                    this.pushLabel.setText(this.pushText);
                                    this.refreshState = 0;
                                } else if (this.refreshState != 0) {
                                    this.refreshState = 0;
                                    this.rotateArrow();
                                }
                            } else if (this.pushMode == 1) {
                                this.pushLabel.setText(this.pushReleaseText);
                                this.refreshState = 2;
                            } else if (this.refreshState != 2) {
                                this.refreshState = 2;
                                this.rotateArrow();
                            }
                        } else {
                            offset = 0;
                        }
                        scrollTo(0, offset);
                    } else {
                        this.getScrollX();
                        int offset;
                        if (this.dragDirection != 2) {
                            if (this.listener.hasPullToRefresh()) {
                                // The horizontal pull arms when the offset reaches the header
                                // width, using <= instead of the strict test of the vertical path.
                                // The horizontal header has no label, so only the arrow reacts.
                                offset = Math.round(Math.min(this.startX - this.lastX, 0.0f) / 1.5f);
                                int abs2 = Math.abs(offset);
                                if (this.pullThresholdX <= abs2) {
                                    if (this.refreshState != 1) {
                                        this.refreshState = 1;
                                        this.rotateArrow();
                                    }
                                } else if (this.refreshState != 0) {
                                    this.refreshState = 0;
                                    this.rotateArrow();
                                }
                            } else {
                                offset = 0;
                            }
                        } else if (this.listener.hasPushToRefresh()) {
                            // A horizontal push arms only once the offset exceeds the footer
                            // width; at exactly that width it stays unarmed.
                            offset = Math.round(Math.max(this.startX - this.lastX, 0.0f) / 1.5f);
                            int abs = Math.abs(offset);
                            if (this.pushThresholdX >= abs) {
                                if (this.refreshState != 0) {
                                    this.refreshState = 0;
                                    this.rotateArrow();
                                }
                            } else if (this.refreshState != 2) {
                                this.refreshState = 2;
                                this.rotateArrow();
                            }
                        } else {
                            offset = 0;
                        }
                        scrollTo(offset, 0);
                    }
                    return true;
                }
                return false;
            default:
                break;
        }
        return false;
    }

    /**
     * Must run after setHorizontal if horizontal mode is wanted, because orientation decides which
     * header and footer are built. Sizes are measured right after the views are added so the
     * hiding padding is correct before the first layout.
     */
    public final void setContentView(CollectionWidget.ContentTarget contentTarget) {
        LinearLayout.LayoutParams layoutParams;
        this.content = contentTarget;
        // Refresh orientation 1 (horizontal) maps to LinearLayout code 0 (HORIZONTAL), so the
        // header, content and footer sit side by side.
        if (this.orientation == 1) {
            this.setOrientation(0);
        } else {
            setOrientation(1);
        }
        if (this.orientation == 0) {
            // The vertical header holds a tinted row with a centred text label plus an arrow icon
            // that starts GONE (8), so text mode is the default.
            this.header = new LinearLayout(this.context);
            this.header.setOrientation(1);
            this.header.setLayoutParams(new LinearLayout.LayoutParams(-1, -2));
            LinearLayout linearLayout = new LinearLayout(this.context);
            linearLayout.setBackgroundColor(Color.argb(255, 234, 243, 248));
            linearLayout.setLayoutParams(new LinearLayout.LayoutParams(-1, -2));
            this.pullLabel = new TextView(this.context);
            LinearLayout.LayoutParams layoutParams2 = new LinearLayout.LayoutParams(-1, -2);
            layoutParams2.gravity = 16;
            this.pullLabel.setLayoutParams(layoutParams2);
            this.pullLabel.setGravity(1);
            this.pullLabel.setTextColor(getResources().getColor(android.R.color.black));
            this.pullLabel.setText(this.pullText);
            linearLayout.addView(this.pullLabel);
            this.header.addView(linearLayout);
            this.pullIcon = new ImageView(this.context);
            Drawable drawable = DrawableStyle.loadDrawable("ic_flexscroll_pull.png");
            this.pullIcon.setImageDrawable(drawable);
            int i = this.iconSize;
            layoutParams = new LinearLayout.LayoutParams(i, i);
            layoutParams.gravity = 1;
            this.pullIcon.setLayoutParams(layoutParams);
            this.header.addView(this.pullIcon);
            this.pullIcon.setVisibility(8);
            this.pullMode = 1;
        } else if (this.orientation == 1) {
            // The horizontal header holds only an icon, centred vertically (gravity 16), so
            // pullLabel stays null in this mode.
            this.header = new LinearLayout(this.context);
            this.header.setOrientation(0);
            this.header.setLayoutParams(new LinearLayout.LayoutParams(-2, -1));
            this.pullIcon = new ImageView(this.context);
            Drawable drawable2 = DrawableStyle.loadDrawable("ic_cal_next.png");
            this.pullIcon.setImageDrawable(drawable2);
            int i2 = this.iconSize;
            layoutParams = new LinearLayout.LayoutParams(i2, i2);
            layoutParams.gravity = 16;
            this.pullIcon.setLayoutParams(layoutParams);
            this.header.addView(this.pullIcon);
        }
        if (this.orientation == 0) {
            this.footer = new LinearLayout(this.context);
            this.footer.setOrientation(1);
            this.footer.setLayoutParams(new LinearLayout.LayoutParams(-1, -2));
            LinearLayout linearLayout2 = new LinearLayout(this.context);
            linearLayout2.setBackgroundColor(Color.argb(255, 234, 243, 248));
            linearLayout2.setLayoutParams(new LinearLayout.LayoutParams(-1, -2));
            this.pushLabel = new TextView(this.context);
            LinearLayout.LayoutParams layoutParams3 = new LinearLayout.LayoutParams(-1, -2);
            layoutParams3.gravity = 16;
            this.pushLabel.setLayoutParams(layoutParams3);
            this.pushLabel.setGravity(1);
            this.pushLabel.setTextColor(getResources().getColor(android.R.color.black));
            this.pushLabel.setText(this.pushText);
            linearLayout2.addView(this.pushLabel);
            this.footer.addView(linearLayout2);
            this.pushIcon = new ImageView(this.context);
            Drawable drawable3 = DrawableStyle.loadDrawable("ic_flexscroll_push.png");
            this.pushIcon.setImageDrawable(drawable3);
            int i3 = this.iconSize;
            layoutParams = new LinearLayout.LayoutParams(i3, i3);
            layoutParams.gravity = 1;
            this.pushIcon.setLayoutParams(layoutParams);
            this.footer.addView(this.pushIcon);
            this.pushIcon.setVisibility(8);
            this.pushMode = 1;
        } else if (this.orientation == 1) {
            this.footer = new LinearLayout(this.context);
            this.footer.setOrientation(0);
            this.footer.setLayoutParams(new LinearLayout.LayoutParams(-2, -1));
            this.pushIcon = new ImageView(this.context);
            Drawable drawable4 = DrawableStyle.loadDrawable("ic_cal_prev.png");
            this.pushIcon.setImageDrawable(drawable4);
            int i4 = this.iconSize;
            layoutParams = new LinearLayout.LayoutParams(i4, i4);
            layoutParams.gravity = 16;
            this.pushIcon.setLayoutParams(layoutParams);
            this.footer.addView(this.pushIcon);
        }
        // A hidden header is never added or measured, which leaves its size and threshold at zero.
        if (this.showHeader) {
            addView(this.header, 0);
            measureLayout(this.header);
            this.pullThresholdY = this.headerHeight = this.header.getMeasuredHeight();
            this.pullThresholdX = this.headerWidth = this.header.getMeasuredWidth();
        }
        // Weight 1 lets the content take all the space left after the header and footer.
        LinearLayout.LayoutParams layoutParams4 = new LinearLayout.LayoutParams(-1, -1, 1.0f);
        addView(this.content, layoutParams4);
        if (this.showFooter) {
            // Index -1 appends the footer after the content.
            addView(this.footer, -1);
            measureLayout(this.footer);
            this.pushThresholdY = this.footerHeight = this.footer.getMeasuredHeight();
            this.pushThresholdX = this.footerWidth = this.footer.getMeasuredWidth();
        }
        if (this.orientation == 1) {
            setPadding(-this.headerWidth, 0, -this.footerWidth, 0);
        } else {
            this.setPadding(0, -this.headerHeight, 0, -this.footerHeight);
        }
    }

    /**
     * Measures a header or footer without a parent. A fixed width or height in its params is
     * measured exactly (1073741824 is EXACTLY); MATCH_PARENT or WRAP_CONTENT is measured
     * unconstrained, so the result is the content's natural size.
     */
    private static void measureLayout(LinearLayout linearLayout) {
        ViewGroup.LayoutParams layoutParams = linearLayout.getLayoutParams();
        if (layoutParams == null) {
            layoutParams = new ViewGroup.LayoutParams(-1, -2);
        }
        linearLayout.measure(ViewGroup.getChildMeasureSpec(0, 0, layoutParams.width), layoutParams.height > 0 ? View.MeasureSpec.makeMeasureSpec(layoutParams.height, 1073741824) : View.MeasureSpec.makeMeasureSpec(0, 0));
    }

    /**
     * Only switches the refresh axis to horizontal; it has an effect only when called before
     * setContentView.
     */
    public final void setHorizontal(int i) {
        this.orientation = 1;
    }

    /**
     * Flips the arrow on the side being dragged: 0 to -180 degrees when armed and back when
     * disarmed. The rotation is about its own centre, lasts 250 ms and keeps its final angle. It
     * does nothing when animation is disabled.
     */
    private void rotateArrow() {
        if (!this.animationEnabled) {
            return;
        }
        if (this.dragDirection != 2) {
            if (this.refreshState == 1) {
                this.arrowAnimation = new RotateAnimation(0.0f, -180.0f, 1, 0.5f, 1, 0.5f);
                this.arrowAnimation = new RotateAnimation(0.0f, -180.0f, 1, 0.5f, 1, 0.5f);
            } else if (this.refreshState == 0) {
                this.arrowAnimation = new RotateAnimation(-180.0f, 0.0f, 1, 0.5f, 1, 0.5f);
            }
            this.arrowAnimation.setInterpolator(new LinearInterpolator());
            this.arrowAnimation.setDuration(250L);
            this.arrowAnimation.setFillAfter(true);
            this.pullIcon.startAnimation(this.arrowAnimation);
            return;
        }
        if (this.refreshState == 2) {
            this.arrowAnimation = new RotateAnimation(0.0f, -180.0f, 1, 0.5f, 1, 0.5f);
        } else if (this.refreshState == 0) {
            this.arrowAnimation = new RotateAnimation(-180.0f, 0.0f, 1, 0.5f, 1, 0.5f);
        }
        this.arrowAnimation.setInterpolator(new LinearInterpolator());
        this.arrowAnimation.setDuration(250L);
        this.arrowAnimation.setFillAfter(true);
        this.pushIcon.startAnimation(this.arrowAnimation);
    }

    /**
     * Drops any kept rotation so the arrow shows its resting angle; the side is chosen by the last
     * drag direction.
     */
    private void clearArrowAnimation() {
        if (this.dragDirection != 2) {
            this.pullIcon.clearAnimation();
        } else {
            this.pushIcon.clearAnimation();
        }
    }

    /**
     * Without a listener, onInterceptTouchEvent never claims a drag, so no refresh scrolling
     * happens.
     */
    public final void setRefreshListener(RefreshListener refreshListener) {
        this.listener = refreshListener;
    }

    /**
     * A null text restores the default. Setting any text also switches an icon-mode header back to
     * the label, then re-measures so the threshold and hidden padding follow the new label size.
     */
    public final void setPullText(String str) {
        if (str != null) {
            this.pullText = str;
        } else {
            this.pullText = "Pull to refresh";
        }
        if (this.pullMode == 2) {
            this.pullIcon.setVisibility(8);
            this.pullLabel.setVisibility(0);
            this.pullMode = 1;
        }
        this.remeasure();
    }

    /**
     * Sets the text shown while a pull is armed; it follows the same null-default and
     * back-to-label rules as setPullText.
     */
    public final void setReleaseText(String str) {
        if (str != null) {
            this.pullReleaseText = str;
        } else {
            this.pullReleaseText = "Release to refresh";
        }
        if (this.pullMode == 2) {
            this.pullIcon.setVisibility(8);
            this.pullLabel.setVisibility(0);
            this.pullMode = 1;
        }
        this.remeasure();
    }

    public final void setPushText(String str) {
        if (str != null) {
            this.pushText = str;
        } else {
            this.pushText = "Push to refresh";
        }
        if (this.pushMode == 2) {
            this.pushIcon.setVisibility(8);
            this.pushLabel.setVisibility(0);
            this.pushMode = 1;
        }
        this.remeasure();
    }

    public final void setPushReleaseText(String str) {
        if (str != null) {
            this.pushReleaseText = str;
        } else {
            this.pushReleaseText = "Release to refresh";
        }
        if (this.pushMode == 2) {
            this.pushIcon.setVisibility(8);
            this.pushLabel.setVisibility(0);
            this.pushMode = 1;
        }
        this.remeasure();
    }

    /**
     * A null style resets the label to the default black, 14 sp, plain text on the default tint. A
     * style without a background drawable keeps the current font and only restores the tint.
     * Re-measuring follows, because font changes can change the label height.
     */
    public final void setPullBackground(DrawableStyle drawableStyle) {
        this.pullSkin = drawableStyle;
        if (drawableStyle != null) {
            this.pullBackground = drawableStyle.getBackgroundDrawable();
            if (this.pullLabel != null) {
                if (this.pullBackground != null) {
                    this.pullLabel.setBackgroundDrawable(this.pullBackground);
                    DrawableStyle drawableStyle2 = this.pullSkin;
                    if (drawableStyle2 != null) {
                        this.pullLabel.setTextColor(drawableStyle2.getFontColor());
                        this.pullSkin.applyTextStyle(this.pullLabel);
                    }
                } else {
                    this.pullLabel.setBackgroundColor(Color.argb(255, 234, 243, 248));
                }
            }
        } else {
            this.pullBackground = null;
            this.resetLabelStyle(this.pullLabel);
        }
        this.remeasure();
    }

    public final void setPushBackground(DrawableStyle drawableStyle) {
        this.pushSkin = drawableStyle;
        if (drawableStyle != null) {
            this.pushBackground = drawableStyle.getBackgroundDrawable();
            if (this.pushLabel != null) {
                if (this.pushBackground != null) {
                    this.pushLabel.setBackgroundDrawable(this.pushBackground);
                    DrawableStyle drawableStyle2 = this.pushSkin;
                    if (drawableStyle2 != null) {
                        this.pushLabel.setTextColor(drawableStyle2.getFontColor());
                        this.pushSkin.applyTextStyle(this.pushLabel);
                    }
                } else {
                    this.pushLabel.setBackgroundColor(Color.argb(255, 234, 243, 248));
                }
            }
        } else {
            this.pushBackground = null;
            this.resetLabelStyle(this.pushLabel);
        }
        this.remeasure();
    }

    /**
     * Recomputes header and footer sizes, thresholds and hiding padding; every setter that can
     * change a label or icon size finishes with it.
     */
    private void remeasure() {
        if (this.showHeader) {
            measureLayout(this.header);
            this.pullThresholdY = this.headerHeight = this.header.getMeasuredHeight();
            this.pullThresholdX = this.headerWidth = this.header.getMeasuredWidth();
        }
        if (this.showFooter) {
            measureLayout(this.footer);
            this.pushThresholdY = this.footerHeight = this.footer.getMeasuredHeight();
            this.pushThresholdX = this.footerWidth = this.footer.getMeasuredWidth();
        }
        if (this.orientation == 1) {
            setPadding(-this.headerWidth, 0, -this.footerWidth, 0);
        } else {
            this.setPadding(0, -this.headerHeight, 0, -this.footerHeight);
        }
    }

    /**
     * The null check covers horizontal mode, where no labels exist.
     */
    private void resetLabelStyle(TextView textView) {
        if (textView == null) {
            return;
        }
        textView.setTextColor(getResources().getColor(android.R.color.black));
        textView.setTextSize(14.0f);
        textView.setTypeface(Typeface.DEFAULT, 0);
        textView.setBackgroundColor(Color.argb(255, 234, 243, 248));
    }

    /**
     * A non-null name in vertical mode switches the header to icon mode. Null restores the
     * default: the next-arrow image when horizontal, or the pull image plus text mode when
     * vertical. Only the header is re-measured afterwards.
     */
    public final void setPullIcon(String str) {
        if (str != null) {
            this.pullIconName = str;
            if (this.orientation == 0) {
                this.pullIcon.setVisibility(0);
                this.pullLabel.setVisibility(8);
                this.pullMode = 2;
            }
        } else {
            this.pullIconName = "ic_cal_next.png";
            if (this.orientation == 0) {
                this.pullIconName = "ic_flexscroll_pull.png";
                this.pullIcon.setVisibility(8);
                this.pullLabel.setVisibility(0);
                this.pullMode = 1;
            }
        }
        this.pullIcon.setImageDrawable(DrawableStyle.loadDrawable(this.pullIconName));
        measureLayout(this.header);
        this.pullThresholdY = this.headerHeight = this.header.getMeasuredHeight();
        int measuredWidth = this.header.getMeasuredWidth();
        this.headerWidth = measuredWidth;
        this.pullThresholdX = measuredWidth;
        if (this.orientation == 1) {
            setPadding(-measuredWidth, 0, -this.footerWidth, 0);
        } else {
            this.setPadding(0, -this.headerHeight, 0, -this.footerHeight);
        }
    }

    /**
     * Mirror of setPullIcon for the footer, with prev-arrow and push images as the horizontal and
     * vertical defaults; only the footer is re-measured.
     */
    public final void setPushIcon(String str) {
        if (str != null) {
            this.pushIconName = str;
            if (this.orientation == 0) {
                this.pushIcon.setVisibility(0);
                this.pushLabel.setVisibility(8);
                this.pushMode = 2;
            }
        } else {
            this.pushIconName = "ic_cal_prev.png";
            if (this.orientation == 0) {
                this.pushIconName = "ic_flexscroll_push.png";
                this.pushIcon.setVisibility(8);
                this.pushLabel.setVisibility(0);
                this.pushMode = 1;
            }
        }
        this.pushIcon.setImageDrawable(DrawableStyle.loadDrawable(this.pushIconName));
        measureLayout(this.footer);
        this.pushThresholdY = this.footerHeight = this.footer.getMeasuredHeight();
        int measuredWidth = this.footer.getMeasuredWidth();
        this.footerWidth = measuredWidth;
        this.pushThresholdX = measuredWidth;
        if (this.orientation == 1) {
            setPadding(-this.headerWidth, 0, -measuredWidth, 0);
        } else {
            this.setPadding(0, -this.headerHeight, 0, -this.footerHeight);
        }
    }

    /**
     * Controls only the arrow rotation; label text changes happen either way.
     */
    public final void setAnimationEnabled(boolean z) {
        this.animationEnabled = z;
    }
}
