// Stand-in for SwipeToLoadLayout (com.aspsine.swipetoloadlayout), not served: pull down to refresh, pull up to load more.
package com.aspsine.swipetoloadlayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

public class SwipeToLoadLayout extends FrameLayout {
    private final int threshold;
    private final int touchSlop;
    private OnRefreshListener refreshListener;
    private OnLoadMoreListener loadMoreListener;
    private boolean refreshing;
    private boolean loadingMore;
    private float downY;

    public SwipeToLoadLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        threshold = (int) (64 * getResources().getDisplayMetrics().density);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        refreshListener = listener;
    }

    public void setOnLoadMoreListener(OnLoadMoreListener listener) {
        loadMoreListener = listener;
    }

    public boolean isRefreshing() {
        return refreshing;
    }

    public void setRefreshing(boolean refreshing) {
        this.refreshing = refreshing;
        if (refreshing && refreshListener != null) refreshListener.onRefresh();
    }

    public boolean isLoadingMore() {
        return loadingMore;
    }

    public void setLoadingMore(boolean loadingMore) {
        this.loadingMore = loadingMore;
        if (loadingMore && loadMoreListener != null) loadMoreListener.onLoadMore();
    }

    /** True when a pull of dy can start a refresh (dy > 0) or a load (dy < 0) on the first child. */
    private boolean canPull(float dy, float minimum) {
        // Child 0 is the scrolling target and no header or footer is drawn, unlike the library,
        // which looks up children by the swipe_refresh_header, swipe_target and
        // swipe_load_more_footer ids.
        View target = getChildAt(0);
        if (target == null || refreshing || loadingMore) return false;
        return dy > minimum && !target.canScrollVertically(-1) || dy < -minimum && !target.canScrollVertically(1);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent e) {
        if (e.getActionMasked() == MotionEvent.ACTION_DOWN) downY = e.getY();
        return e.getActionMasked() == MotionEvent.ACTION_MOVE && canPull(e.getY() - downY, touchSlop);
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        float dy = e.getY() - downY;
        View target = getChildAt(0);
        switch (e.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = e.getY();
                return true;
            case MotionEvent.ACTION_MOVE:
                if (target != null) target.setTranslationY(canPull(dy, 0) ? dy / 2 : 0);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (target != null) target.setTranslationY(0);
                if (e.getActionMasked() == MotionEvent.ACTION_UP && canPull(dy, threshold)) {
                    if (dy > 0) setRefreshing(true);
                    else setLoadingMore(true);
                }
                return true;
            default:
                return true;
        }
    }
}
