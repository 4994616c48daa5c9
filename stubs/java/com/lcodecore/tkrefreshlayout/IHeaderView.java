// Stand-in for TwinklingRefreshLayout (com.lcodecore.tkrefreshlayout), not served: only the members this app calls.
package com.lcodecore.tkrefreshlayout;

import android.view.View;

/**
 * Header of a TwinklingRefreshLayout. fraction is the pulled distance over headHeight. onFinish
 * calls the listener once the header's own end animation is over; the layout then slides it away.
 */
public interface IHeaderView {

    View getView();

    void onPullingDown(float fraction, float maxHeadHeight, float headHeight);

    void onPullReleasing(float fraction, float maxHeadHeight, float headHeight);

    void startAnim(float maxHeadHeight, float headHeight);

    void onFinish(OnAnimEndListener animEndListener);

    void reset();
}
