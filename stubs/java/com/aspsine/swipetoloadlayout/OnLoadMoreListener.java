// Stand-in for SwipeToLoadLayout (com.aspsine.swipetoloadlayout), not served: called when loading more starts.
package com.aspsine.swipetoloadlayout;

public interface OnLoadMoreListener {
    void onLoadMore();
}
