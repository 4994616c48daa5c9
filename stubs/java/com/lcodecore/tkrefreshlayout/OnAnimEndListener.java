// Stand-in for TwinklingRefreshLayout (com.lcodecore.tkrefreshlayout), not served: only the members this app calls.
package com.lcodecore.tkrefreshlayout;

/**
 * Called by a header when its finishing animation is over.
 */
public interface OnAnimEndListener {
    void onAnimEnd();
}
