/*
 * Base fragment for pager pages that turns user-visible-hint changes into visibility callbacks and
 * a one-time lazy init. setUserVisibleHint does nothing beyond the OnVisit listener until a
 * subclass assigns rootView. onViewCreated covers a page that is already visible when its view is
 * first created.
 */
package com.melnelix.z92waiyu.view;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.UiThread;

import com.melnelix.z92waiyu.base.BaseFragment;

public abstract class ViewPagerFragment extends BaseFragment {
    public View rootView;
    public boolean hasInit = false;
    private boolean isFragmentVisible;
    private boolean hasCreateView;
    private OnVisit onVisit;

    private void initVariable() {
        hasCreateView = false;
        isFragmentVisible = false;
    }

    /**
     * fragment可见状态发生变化
     */
    @UiThread
    public void onFragmentVisibleChange(boolean isVisible) {
    }

    /**
     * fragment已显示,这里进行懒加载
     */
    @UiThread
    public void onFragmentInit() {
    }

    /**
     * 显示fragment
     */
    private void showFragmentView() {
        // hasInit is public and not reset in initVariable, so onFragmentInit runs once per
        // instance unless a subclass clears it.
        if (!hasInit) {
            hasInit = true;
            onFragmentInit();
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initVariable();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs only while no hint has been processed with rootView set, so the first display is
        // not reported twice.
        if (!hasCreateView && getUserVisibleHint()) {
            onFragmentVisibleChange(true);
            showFragmentView();
            isFragmentVisible = true;
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (onVisit != null) {
            // The listener hears every hint change, even before the view exists.
            onVisit.visit(isVisibleToUser);
        }
        if (rootView == null) {
            //预加载时还没生成rootView
            return;
        }
        hasCreateView = true;
        if (isVisibleToUser) {
            onFragmentVisibleChange(true);
            showFragmentView();
            isFragmentVisible = true;
            return;
        }
        // Hiding is reported only after a reported show, so an initial false hint produces no
        // callback.
        if (isFragmentVisible) {
            onFragmentVisibleChange(false);
            isFragmentVisible = false;
        }
    }

    public void setOnVisit(OnVisit onVisit) {
        this.onVisit = onVisit;
    }

    public interface OnVisit {
        void visit(boolean isVisible);
    }
}
