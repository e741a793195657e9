/*
 * Puts a header view above the content of a vertical LinearLayout and hides it with a negative top
 * margin, so that pulling the list down reveals it. onInterceptTouchEvent watches each gesture and
 * takes it over once the finger moves down past the touch slop while canPull holds. onTouchEvent
 * then sets the visible header height and the status, and on release it either starts a refresh or
 * hides the header again. Every status change goes through setStatus, which tells the view holder,
 * and beginRefreshing and finishRefresh each ignore a call made in the wrong state. A scroll
 * listener tells the delegate when the bound list has been scrolled to its end.
 */
package com.elnoren.mobile.note.widget;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;

import note.view.RefreshViewHolder;

/**
 * Pull to refresh over the note page's list: pulled down while the list is at its top, the
 * header shows; let go past the header's height, the layout refreshes until finishRefresh.
 */
public class NoteDetailRefreshLayout extends LinearLayout {

    /**
     * Touch drives IDLE to PULL_DOWN and RELEASE_REFRESH, back and forth, and a release in
     * RELEASE_REFRESH goes on to REFRESHING; any other release returns to IDLE.
     */
    public enum RefreshStatus {
        IDLE, PULL_DOWN, RELEASE_REFRESH, REFRESHING
    }

    public interface RefreshListener {
        void onRefresh(NoteDetailRefreshLayout layout);

        /**
         * The list reached its end while the header offers loading more; true if more loads.
         */
        boolean canRefresh(NoteDetailRefreshLayout layout);

        void onRefreshStateChanged(boolean refresh);

        void onRefreshEnd();
    }

    /**
     * May be null; every call to it is guarded.
     */
    private RefreshListener delegate;
    private RefreshViewHolder refreshViewHolder;
    /**
     * Set only by setRefreshViewHolder; while it is null canPull is false and showHeader does
     * nothing.
     */
    private View headerView;
    /**
     * When no list is bound, canPull skips the check that the list is at its top.
     */
    private RecyclerView recyclerView;
    private boolean pullDownRefreshEnable = true;
    private RefreshStatus currentRefreshStatus = RefreshStatus.IDLE;
    private long lastRefreshTime;
    /**
     * Scaled for screen density by ViewConfiguration; this is the downward travel in pixels needed
     * before a pull takes the gesture.
     */
    private final int touchSlop;
    /**
     * Y of the latest ACTION_DOWN in this layout's coordinates; both touch methods measure the
     * pull from it.
     */
    private float downY = -1;
    /**
     * True from the moment the intercept claims a pull until up or cancel; it decides whether
     * onTouchEvent handles the pull or passes the event to super.
     */
    private boolean dragging;

    public NoteDetailRefreshLayout(Context context) {
        this(context, null);
    }

    public NoteDetailRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setDelegate(RefreshListener delegate) {
        this.delegate = delegate;
    }

    /**
     * The holder must not be null. Removing the old header first keeps a single header at index 0,
     * and showHeader(0) starts it fully hidden.
     */
    public void setRefreshViewHolder(RefreshViewHolder holder) {
        if (headerView != null) {
            removeView(headerView);
        }
        refreshViewHolder = holder;
        headerView = holder.getRefreshHeaderView();
        addView(headerView, 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        showHeader(0);
    }

    public void bindRecyclerView(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView view, int dx, int dy) {
                // Fires only on a downward scroll, when the list cannot scroll further down, which
                // is its end, and only if loading more is enabled.
                if (dy > 0 && delegate != null && refreshViewHolder != null
                        && refreshViewHolder.isLoadingMoreEnabled() && !view.canScrollVertically(1)) {
                    delegate.canRefresh(NoteDetailRefreshLayout.this);
                }
            }
        });
    }

    public void setPullDownRefreshEnable(boolean enable) {
        pullDownRefreshEnable = enable;
    }

    public RefreshStatus getCurrentRefreshStatus() {
        return currentRefreshStatus;
    }

    /**
     * When the last refresh ended, in milliseconds since the epoch; 0 before any.
     */
    public long getLastRefreshTime() {
        return lastRefreshTime;
    }

    public void beginRefreshing() {
        if (currentRefreshStatus == RefreshStatus.REFRESHING) {
            return;
        }
        // The status is set before the header is shown so the holder already displays its
        // refreshing view; the delegate hears the state change before onRefresh.
        setStatus(RefreshStatus.REFRESHING);
        showHeader(headerHeight());
        if (delegate != null) {
            delegate.onRefreshStateChanged(true);
            delegate.onRefresh(this);
        }
    }

    /**
     * Only a real refresh end passes this guard, so a pull let go early never updates
     * lastRefreshTime or calls onRefreshEnd.
     */
    public void finishRefresh() {
        if (currentRefreshStatus != RefreshStatus.REFRESHING) {
            return;
        }
        setStatus(RefreshStatus.IDLE);
        showHeader(0);
        lastRefreshTime = System.currentTimeMillis();
        if (delegate != null) {
            delegate.onRefreshStateChanged(false);
            delegate.onRefreshEnd();
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // The masked action drops the pointer index, so multi-touch variants fall into the same
        // cases.
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Reset on every down so a pull from an earlier gesture cannot carry over.
                downY = event.getY();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                // Example: slop 24, down at 100, move to 130 gives 30 > 24, so the pull is taken
                // and the child gets ACTION_CANCEL. Upward moves give a negative difference and
                // are never taken.
                if (canPull() && event.getY() - downY > touchSlop) {
                    dragging = true;
                    return true;
                }
                break;
            default:
                break;
        }
        return super.onInterceptTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!dragging) {
            return super.onTouchEvent(event);
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                // Half the finger's travel, so the header follows with some resistance.
                int pulled = (int) Math.max(0, (event.getY() - downY) / 2);
                showHeader(pulled);
                // Example: header 120 px, finger moved 200 gives pulled 100, which is PULL_DOWN
                // with margin -20. Moved 260 gives 130 ≥ 120, which is RELEASE_REFRESH with margin
                // +10.
                setStatus(pulled >= headerHeight() ? RefreshStatus.RELEASE_REFRESH : RefreshStatus.PULL_DOWN);
                return true;
            // A cancel counts as a release, so a cancelled pull past the threshold still
            // refreshes.
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                if (currentRefreshStatus == RefreshStatus.RELEASE_REFRESH) {
                    beginRefreshing();
                } else {
                    setStatus(RefreshStatus.IDLE);
                    showHeader(0);
                }
                return true;
            default:
                return true;
        }
    }

    /**
     * The cast needs a LinearLayoutManager. An empty list reports NO_POSITION (-1), so a bound but
     * empty list cannot be pulled.
     */
    private boolean canPull() {
        return pullDownRefreshEnable && headerView != null
                && currentRefreshStatus != RefreshStatus.REFRESHING
                && (recyclerView == null || ((LinearLayoutManager) recyclerView.getLayoutManager()).findFirstCompletelyVisibleItemPosition() == 0);
    }

    /**
     * The early return makes holder callbacks fire once per change, not on every MOVE.
     */
    private void setStatus(RefreshStatus status) {
        if (currentRefreshStatus == status) {
            return;
        }
        currentRefreshStatus = status;
        // The status is stored even without a holder; only the visual switch is skipped.
        if (refreshViewHolder == null) {
            return;
        }
        switch (status) {
            case PULL_DOWN:
                refreshViewHolder.changeToPullDown();
                break;
            case RELEASE_REFRESH:
                refreshViewHolder.changeToReleaseRefresh();
                break;
            case REFRESHING:
                refreshViewHolder.changeToRefreshing();
                break;
            // Covers IDLE.
            default:
                refreshViewHolder.changeToIdle();
                break;
        }
    }

    private int headerHeight() {
        if (headerView == null) {
            return 0;
        }
        // Before the first layout the measured height is 0, so the header is measured with
        // unspecified specs to get its natural height.
        if (headerView.getMeasuredHeight() == 0) {
            headerView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                    MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        }
        return headerView.getMeasuredHeight();
    }

    /**
     * Shows the given height of the header; the rest of it stays above the layout's top.
     */
    private void showHeader(int visibleHeight) {
        if (headerView == null) {
            return;
        }
        LayoutParams params = (LayoutParams) headerView.getLayoutParams();
        // Example: header 120, visible 0 gives margin -120 (hidden); visible 120 gives margin 0
        // (fully shown).
        params.topMargin = visibleHeight - headerHeight();
        headerView.setLayoutParams(params);
    }
}
