/*
 * A RecyclerView subclass that ties touches, scrolling and refresh callbacks together. The
 * constructor adds scrollStateListener. dispatchTouchEvent passes every touch to touchHandler and,
 * while a refresh listener is set, to pullPushHandler, before normal handling. pullPushHandler
 * then calls back through the PermissionStateListener methods, which pad the refresh header and
 * footer, switch their labels and forward to the refresh listener. getHeaderView and getFooterView
 * build those views on demand; onHeaderViewAdded and onFooterViewAdded must follow once they are
 * placed as rows. dispatchDraw paints the docked section header over the rows, and
 * releaseResources detaches all listeners and the adapter.
 */
package app.media;

import android.content.Context;
import android.graphics.Canvas;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.solvavo.api.ui.DrawableStyle;

/**
 * The RecyclerView of a segment list. Besides the rows it owns the pull-to-refresh header and
 * push-to-refresh footer views, which a PullPushHandler drives from the touch events, and it
 * reports scroll events and the first visible row to the segment.
 */
public class RecyclerHost extends RecyclerView implements PermissionStateListener {

    /**
     * Row background states, for the adapter's StateListDrawables, which add them in this order:
     * a transparent drawable for STATE_EMPTY, the pressed skin for STATE_PRESSED and the row's
     * own skin for STATE_SELECTED. A StateListDrawable takes the first entry that matches, so
     * STATE_SELECTED is the catch-all (the row's normal look) and STATE_EMPTY matches no row.
     */
    public static final int[] STATE_EMPTY = new int[]{android.R.attr.state_empty};
    public static final int[] STATE_PRESSED = new int[]{android.R.attr.state_pressed};
    public static final int[] STATE_SELECTED = new int[0];

    /** What the list tells its segment. */
    public interface ItemActionListener {
        /** Runs the script callback stored under key, if there is one. */
        void executeCallback(String key);
    }

    /** Told when the first visible row changes while the list is observed (docked headers). */
    public interface DataObserver {
        void onFirstVisiblePositionChanged(int position);
    }

    /** Reports scroll begin, scrolling and end as the segment's scroll callbacks. */
    final class ScrollEvents {
        private final ItemActionListener listener;

        ScrollEvents(ItemActionListener listener) {
            this.listener = listener;
        }

        /**
         * Each event maps to exactly one callback key; the listener decides whether that key has a
         * callback.
         */
        void fire(ScrollEvent event) {
            switch (event) {
                case SCROLL_BEGIN:
                    listener.executeCallback(AnimationEvent.onScrollStartKey);
                    break;
                case SCROLLING:
                    listener.executeCallback(AnimationEvent.onScrollingKey);
                    break;
                case SCROLL_END:
                    listener.executeCallback(AnimationEvent.onScrollEndKey);
                    break;
            }
        }
    }

    /** Null until a scroll callback is set on the segment. */
    ScrollEvents scrollEvents;
    boolean scrolling;
    /** A scroll begin may be reported: set on each touch down, cleared once it is reported. */
    boolean scrollBeginEnabled = true;
    /** Rows above the first section (the pull header), left out of reported positions. */
    int positionOffset;
    /** Images of rows are loaded only while the list is idle. */
    public boolean dynamicImageLoading;
    /** A relayout was asked for while the list was laying out. */
    public boolean layoutPending;
    /** Gets every touch the list sees. */
    public TouchHelper touchHandler;

    private ItemActionListener itemActionListener;
    private DataObserver dataObserver;
    private InputCallback itemListener;
    private PermissionQueryListener refreshListener;
    /**
     * The handler exists from construction but receives touches only while refreshListener is set.
     */
    private final PullPushHandler pullPushHandler = new PullPushHandler(this);
    /**
     * releaseResources removes this listener with all the others, and nothing here adds it back.
     */
    private final ScrollStateListener scrollStateListener = new ScrollStateListener(this);
    private ScrollPositionListener positionListener;
    /** The docked section header drawn over the list's top (SectionEventHandler); null if none. */
    private View dockedHeader;
    private boolean autoGrow;

    private LinearLayout headerView;
    private TextView headerLabel;
    private LinearLayout footerView;
    private TextView footerLabel;
    private int headerOffset;
    private int footerOffset;
    private String pullToRefreshText;
    private String releaseToPullRefreshText;
    private String pushToRefreshText;
    private String releaseToPushRefreshText;
    private String pullToRefreshKey;
    private String releaseToPullRefreshKey;
    private String pushToRefreshKey;
    private String releaseToPushRefreshKey;
    private DrawableStyle pullToRefreshSkin;
    private DrawableStyle pushToRefreshSkin;

    public RecyclerHost(Context context) {
        super(context);
        // Added at construction, so scroll state is tracked before any listener is set.
        addOnScrollListener(scrollStateListener);
    }

    // ---- listeners set by the segment

    public void setItemActionListener(ItemActionListener listener) {
        this.itemActionListener = listener;
    }

    public void setScrollEventListener(ItemActionListener listener) {
        // Passing null turns scroll reporting off; each call builds a new wrapper around the given
        // listener.
        this.scrollEvents = listener != null ? new ScrollEvents(listener) : null;
    }

    void setScrollBeginPending(boolean pending) {
        this.scrollBeginEnabled = pending;
    }

    public void setDataObserver(DataObserver observer) {
        this.dataObserver = observer;
    }

    /** The reorder callback of the segment; null when reordering is off. */
    public void setItemListener(InputCallback listener) {
        this.itemListener = listener;
    }

    public InputCallback getItemListener() {
        return itemListener;
    }

    /** Which pull, push, begin and end callbacks the segment has, and how to raise them. */
    public void setRefreshListener(PermissionQueryListener listener) {
        this.refreshListener = listener;
    }

    // ---- docked section headers

    /** Reports the first visible row to the data observer on every scroll. */
    public void startObserving() {
        // At most one position listener is added, however often this is called.
        if (positionListener == null) {
            positionListener = new ScrollPositionListener(this);
            addOnScrollListener(positionListener);
        }
    }

    public void stopObserving() {
        if (positionListener != null) {
            removeOnScrollListener(positionListener);
            positionListener = null;
        }
        // Stopping also removes any docked header from the drawing.
        setDockedHeader(null);
    }

    /** Docks view (a section header bound for the purpose) over the list's top; null undocks. */
    public void setDockedHeader(View view) {
        dockedHeader = view;
        // Redraws so that dispatchDraw paints the new header, or stops painting the old one.
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Rows are drawn first, so the docked header covers them.
        super.dispatchDraw(canvas);
        if (dockedHeader != null) {
            // The header is laid out again only when it asks for layout or its width differs from
            // the content width. For example, a 1080-pixel list with 20 pixels of padding on each
            // side lays it out 1040 wide, at its measured height.
            if (dockedHeader.isLayoutRequested() || dockedHeader.getWidth() != getWidth() - getPaddingLeft() - getPaddingRight()) {
                int height = measureViewHeight(dockedHeader);
                dockedHeader.layout(0, 0, dockedHeader.getMeasuredWidth(), height);
            }
            // Saving and restoring the canvas keeps the translation to the padded corner from
            // leaking into later drawing.
            int saved = canvas.save();
            canvas.translate(getPaddingLeft(), getPaddingTop());
            dockedHeader.draw(canvas);
            canvas.restoreToCount(saved);
        }
    }

    void onFirstVisiblePositionChanged(int position) {
        if (dataObserver != null) {
            dataObserver.onFirstVisiblePositionChanged(position);
        }
    }

    /** count entries above the first section are not sections; positions are reported without them. */
    public void setDockedSectionCount(int count) {
        this.positionOffset = count;
    }

    public void initStickyHeaders(int count) {
        setDockedSectionCount(count);
        // Only a LinearLayoutManager can report the first visible row. Reporting it now lets the
        // docked header match the current scroll before any scroll happens. For example, first
        // visible row 3 with count 1 is reported as 2. An empty list reports NO_POSITION (-1),
        // which is passed on minus the count.
        if (dataObserver != null && getLayoutManager() instanceof androidx.recyclerview.widget.LinearLayoutManager) {
            int first = ((androidx.recyclerview.widget.LinearLayoutManager) getLayoutManager()).findFirstVisibleItemPosition();
            dataObserver.onFirstVisiblePositionChanged(first - positionOffset);
        }
    }

    // ---- size, padding, skin

    public void setAutoGrowEnabled(boolean enabled) {
        this.autoGrow = enabled;
        // Asks for a new layout so that the change takes effect.
        requestLayout();
    }

    public boolean isAutoGrowEnabled() {
        return autoGrow;
    }

    /** Sets the list's height in pixels, or MATCH_PARENT / WRAP_CONTENT. */
    public void setListHeight(int height) {
        ViewGroup.LayoutParams params = getLayoutParams();
        if (params == null) {
            // Without earlier params, the list gets a full-width MarginLayoutParams at the given
            // height.
            params = new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
        } else {
            params.height = height;
        }
        setLayoutParams(params);
    }

    /** margins: left, top, right, bottom in pixels. */
    public void applyMargins(int[] margins) {
        ViewGroup.LayoutParams params = getLayoutParams();
        // Existing MarginLayoutParams are reused. Other params are wrapped, keeping their width
        // and height, and a list with none gets MATCH_PARENT by WRAP_CONTENT.
        ViewGroup.MarginLayoutParams marginParams = params instanceof ViewGroup.MarginLayoutParams
                ? (ViewGroup.MarginLayoutParams) params
                : new ViewGroup.MarginLayoutParams(params != null ? params : new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        marginParams.setMargins(margins[0], margins[1], margins[2], margins[3]);
        setLayoutParams(marginParams);
    }

    /** padding: left, top, right, bottom in pixels. */
    public void applyPadding(int[] padding) {
        setPadding(padding[0], padding[1], padding[2], padding[3]);
        // Rows then scroll through the padding area instead of being cut off at its edge.
        setClipToPadding(false);
    }

    public void setWidgetSkin(DrawableStyle skin) {
        setBackground(skin != null ? skin.getDrawable() : null);
    }

    /** The height a row view takes at the list's width. */
    public int measureViewHeight(View view) {
        // Before the first layout the list is 0 wide, so the view is measured at its own width
        // (UNSPECIFIED). The height is always unspecified, so the result is the view's natural
        // height at that width.
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        int widthSpec = width > 0 ? MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY)
                : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        view.measure(widthSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        return view.getMeasuredHeight();
    }

    /** Puts the header and footer labels back to their idle texts and the list back in layout. */
    public void refreshState() {
        // pause clears the header's padding and shows its pull text; resume does the same for the
        // footer with its push text.
        pause();
        resume();
        requestLayout();
    }

    /** Drops the listeners and the adapter when the segment is cleaned up. */
    public void releaseResources() {
        stopObserving();
        // This also removes scrollStateListener, which the constructor added.
        clearOnScrollListeners();
        itemActionListener = null;
        dataObserver = null;
        itemListener = null;
        refreshListener = null;
        scrollEvents = null;
        touchHandler = null;
        setAdapter(null);
    }

    // ---- pull-to-refresh header and push-to-refresh footer

    public void setPullToRefreshText(String text) {
        this.pullToRefreshText = text;
        // The label changes now only if the header is already built; otherwise getHeaderView uses
        // the text when it builds the header. The release texts are not shown until the next
        // setMode or setFooterMode.
        updateHeaderLabel(1);
    }

    public void setReleaseToPullRefreshText(String text) {
        this.releaseToPullRefreshText = text;
    }

    public void setPushToRefreshText(String text) {
        this.pushToRefreshText = text;
        updateFooterLabel(5);
    }

    public void setReleaseToPushRefreshText(String text) {
        this.releaseToPushRefreshText = text;
    }

    public void setPullToRefreshKey(String key) {
        this.pullToRefreshKey = key;
    }

    public void setReleaseToPullRefreshKey(String key) {
        this.releaseToPullRefreshKey = key;
    }

    public void setPushToRefreshKey(String key) {
        this.pushToRefreshKey = key;
    }

    public void setReleaseToPushRefreshKey(String key) {
        this.releaseToPushRefreshKey = key;
    }

    public void setPullToRefreshSkin(DrawableStyle skin) {
        this.pullToRefreshSkin = skin;
        if (headerView != null) {
            // Until the view is built, the skin is kept for buildRefreshView.
            applySkin(headerView, headerLabel, skin);
        }
    }

    public void setPushToRefreshSkin(DrawableStyle skin) {
        this.pushToRefreshSkin = skin;
        if (footerView != null) {
            applySkin(footerView, footerLabel, skin);
        }
    }

    private static void applySkin(View view, TextView label, DrawableStyle skin) {
        // A null skin leaves the view and label as they are.
        if (skin != null) {
            view.setBackground(skin.getDrawable());
            skin.applyTo(label);
        }
    }

    private boolean hasPullHandler() {
        return refreshListener != null && refreshListener.isClosed();
    }

    private boolean hasPushHandler() {
        return refreshListener != null && refreshListener.hasPending();
    }

    /** The pull-to-refresh header, or null while the segment has no pull handler. */
    public View getHeaderView() {
        // When the handler goes away, the built header stays cached, and getMode, setState and
        // getLevel still act on it.
        if (!hasPullHandler()) {
            return null;
        }
        if (headerView == null) {
            headerLabel = new TextView(getContext());
            headerView = buildRefreshView(headerLabel, pullToRefreshSkin);
            updateHeaderLabel(1);
        }
        return headerView;
    }

    /** The push-to-refresh footer, or null while the segment has no push handler. */
    public View getFooterView() {
        if (!hasPushHandler()) {
            return null;
        }
        if (footerView == null) {
            footerLabel = new TextView(getContext());
            footerView = buildRefreshView(footerLabel, pushToRefreshSkin);
            updateFooterLabel(5);
        }
        return footerView;
    }

    private LinearLayout buildRefreshView(TextView label, DrawableStyle skin) {
        LinearLayout view = new LinearLayout(getContext());
        view.setGravity(Gravity.CENTER);
        // RecyclerView.LayoutParams let the view be added as one of this list's rows.
        view.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        label.setGravity(Gravity.CENTER);
        view.addView(label, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        applySkin(view, label, skin);
        return view;
    }

    /** The header entry is now the list's first row. */
    public void onHeaderViewAdded() {
        // Must follow getHeaderView, which builds headerView. The header is measured at the list's
        // width, then its padding and label are reset.
        pullPushHandler.setHeaderHeight(measureViewHeight(headerView));
        pause();
    }

    /** The footer entry is now the list's last row. */
    public void onFooterViewAdded() {
        // Must follow getFooterView, which builds footerView.
        pullPushHandler.setFooterHeight(measureViewHeight(footerView));
        resume();
    }

    private static String textOrKey(String text, String key) {
        // Text wins over key, so the key is shown only when no text is set. With neither set, the
        // label is empty.
        return text != null ? text : key;
    }

    private void updateHeaderLabel(int state) {
        if (headerLabel != null) {
            // State 1 shows the pull text; any other state shows the release text.
            headerLabel.setText(state == 1 ? textOrKey(pullToRefreshText, pullToRefreshKey)
                    : textOrKey(releaseToPullRefreshText, releaseToPullRefreshKey));
        }
    }

    private void updateFooterLabel(int state) {
        if (footerLabel != null) {
            footerLabel.setText(state == 5 ? textOrKey(pushToRefreshText, pushToRefreshKey)
                    : textOrKey(releaseToPushRefreshText, releaseToPushRefreshKey));
        }
    }

    /** Sees every touch of the list, including those its rows consume. */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            // Every touch down allows one new scroll-begin report.
            setScrollBeginPending(true);
        }
        if (touchHandler != null) {
            touchHandler.onTouch(event);
        }
        if (refreshListener != null) {
            // A touch down starts a drag in the handler, and later events continue it.
            if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
                pullPushHandler.onTouchDown(event);
            } else {
                pullPushHandler.handleTouch(event);
            }
        }
        // The pull/push handling never consumes the event; the list's normal result is returned.
        return super.dispatchTouchEvent(event);
    }

    // ---- PermissionStateListener: driven by pullPushHandler

    /** 0 while the list shows its first row and has a pull header. */
    @Override
    public int getMode() {
        // canScrollVertically(-1) is false only when the list cannot scroll further up, at its
        // top.
        return headerView != null && !canScrollVertically(-1) ? 0 : 1;
    }

    @Override
    public void setMode(int state) {
        // States are reduced to 1 or 2, so the header shows only its pull text or its release
        // text.
        updateHeaderLabel(state == 1 ? 1 : 2);
    }

    /** offset is the drag distance (negative while pulling down). */
    @Override
    public void setState(int offset) {
        // For example, a drag offset of -60 gives 60 pixels of top padding, which pushes the label
        // down by the pull distance. A positive offset clamps to 0.
        headerOffset = Math.max(0, -offset);
        if (headerView != null) {
            headerView.setPadding(0, headerOffset, 0, 0);
        }
    }

    @Override
    public int getLevel() {
        // The header's height is 0 while the header is absent or not yet laid out.
        return headerView != null ? headerView.getHeight() : 0;
    }

    /**
     * True while the list shows its push footer, its last row: the footer is in the list while
     * on screen. (The footer's padding grows as it is pushed, which lets the list scroll again.)
     */
    @Override
    public boolean isActive() {
        return footerView != null && footerView.getParent() == this;
    }

    @Override
    public void setTimeout(int offset) {
        // For example, offset 40 gives 40 pixels of bottom padding; a negative offset clamps to 0.
        footerOffset = Math.max(0, offset);
        if (footerView != null) {
            footerView.setPadding(0, 0, 0, footerOffset);
        }
    }

    @Override
    public void setFooterMode(int state) {
        // State 5 shows the push text; any other state shows the release text.
        updateFooterLabel(state == 5 ? 5 : 6);
    }

    @Override
    public void clearPending() {
        if (refreshListener != null) {
            refreshListener.flush();
        }
    }

    @Override
    public void reset() {
        if (refreshListener != null) {
            refreshListener.close();
        }
    }

    @Override
    public void pause() {
        // With offset 0, the header loses its pull padding.
        setState(0);
        updateHeaderLabel(1);
    }

    @Override
    public void resume() {
        setTimeout(0);
        updateFooterLabel(5);
    }

    @Override
    public boolean hasBeginHandler() {
        return refreshListener != null && refreshListener.isReady();
    }

    @Override
    public void start() {
        // The begin callback is raised only while the listener reports isReady, and stop is
        // forwarded only while it reports isBusy.
        if (refreshListener != null && refreshListener.isReady()) {
            refreshListener.start();
        }
    }

    @Override
    public void stop() {
        if (refreshListener != null && refreshListener.isBusy()) {
            refreshListener.stop();
        }
    }
}
