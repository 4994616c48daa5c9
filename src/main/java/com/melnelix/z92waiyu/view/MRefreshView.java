package com.melnelix.z92waiyu.view;

import android.content.Context;
import android.util.AttributeSet;

import com.lcodecore.tkrefreshlayout.IHeaderView;
import com.lcodecore.tkrefreshlayout.OnAnimEndListener;

/**
 * Pull-down header with the same arrow, text and spinner as the {@link MBottomLoaderView} footer.
 * A pull-down fraction f is handed to the footer logic as -f, so below 1 the text asks to pull
 * and past 1 it asks to release.
 */
public class MRefreshView extends MBottomLoaderView implements IHeaderView {

    public MRefreshView(Context context) {
        this(context, null);
    }

    public MRefreshView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setPullDownStr("下拉刷新...");
        setReleaseRefreshStr("释放刷新...");
        setRefreshingStr("正在刷新...");
        reset();
    }

    @Override
    public void onPullingDown(float fraction, float maxHeadHeight, float headHeight) {
        onPullingUp(-fraction, maxHeadHeight, headHeight);
    }

    @Override
    public void onPullReleasing(float fraction, float maxHeadHeight, float headHeight) {
        super.onPullReleasing(-fraction, maxHeadHeight, headHeight);
    }

    @Override
    public void onFinish(OnAnimEndListener animEndListener) {
        onFinish();
        animEndListener.onAnimEnd();
    }
}
