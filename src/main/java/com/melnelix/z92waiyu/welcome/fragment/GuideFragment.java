/*
 * Shows one page of the welcome guide, with a title, a subtitle and an image picked by an integer
 * page type. newInstance stores the type in the fragment arguments and onCreate reads it back.
 * onCreateView inflates the layout once, sizes the views in initView and then fills them in
 * setData. That order matters because setData writes to the views that initView looks up.
 */
package com.melnelix.z92waiyu.welcome.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;

import com.melnelix.z92waiyu.R;
import com.melnelix.z92waiyu.base.BaseFragment;
import com.melnelix.z92waiyu.utils.DensityUtil;
import com.melnelix.z92waiyu.utils.LayoutUtils;
import com.melnelix.z92waiyu.utils.ScreenUtils;

public class GuideFragment extends BaseFragment {

    public int pageType;
    public View rootView;
    public TextView titleView, subtitleView;
    public AppCompatImageView imageView;

    /**
     * The type goes into the arguments Bundle rather than a field, so the framework restores it
     * when it recreates the fragment.
     */
    public static GuideFragment newInstance(int pageType) {
        GuideFragment fragment = new GuideFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("type", pageType);
        fragment.setArguments(bundle);
        return fragment;
    }

    public final void initView() {
        if (getContext() == null) return;
        titleView = rootView.findViewById(R.id.guide_title);
        subtitleView = rootView.findViewById(R.id.guide_content);
        imageView = rootView.findViewById(R.id.guide_img);
        final View statusBarView = rootView.findViewById(R.id.guide_statusBar);
        // The image's height is set to the screen width, so a 1080 px wide screen gives a 1080 px
        // tall image area; the status bar spacer gets the status bar height so the content starts
        // below it.
        LayoutUtils.setLayoutHeight(imageView, ScreenUtils.getScreenWidth());
        LayoutUtils.setLayoutHeight(statusBarView, DensityUtil.getStatusBarHeight(getContext()));
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null)
            pageType = getArguments().getInt("type", 1);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is cached in rootView, so a later call returns the same view without
        // inflating again or resetting its texts.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_index_guide, container, false);
            initView();
            setData();
        }
        return rootView;
    }

    public final void setData() {
        // Only types 1 to 3 set content; any other value leaves the layout's own text and image in
        // place.
        switch (pageType) {
            case 1:
                titleView.setText("「25」种语言任你选");
                subtitleView.setText("海量课程随身学");
                showImage(R.mipmap.icon_index_guide1);
                break;
            case 2:
                titleView.setText("趣味「配音」练口语");
                subtitleView.setText("让你忍不住想说外语");
                showImage(R.mipmap.icon_index_guide2);
                break;
            case 3:
                titleView.setText("角色扮演「找伙伴」");
                subtitleView.setText("学习路上不孤单");
                showImage(R.mipmap.icon_index_guide3);
                break;
        }
    }

    public final void showImage(int drawableId) {
        imageView.setImageResource(drawableId);
    }

    public void onShown() {

    }

    public void onHidden() {

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
