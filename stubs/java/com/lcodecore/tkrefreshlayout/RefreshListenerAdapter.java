// Stand-in for TwinklingRefreshLayout (com.lcodecore.tkrefreshlayout), not served: only the members this app calls.
package com.lcodecore.tkrefreshlayout;

/**
 * Listener of a TwinklingRefreshLayout: onRefresh when the header is pulled past its height and
 * released (or startRefresh is called), onLoadMore when the footer is, or when the list reaches its
 * end with auto load-more on. The layout stays busy until finishRefreshing / finishLoadmore.
 */
public abstract class RefreshListenerAdapter {

    public void onRefresh(TwinklingRefreshLayout refreshLayout) {
    }

    public void onLoadMore(TwinklingRefreshLayout refreshLayout) {
    }
}
