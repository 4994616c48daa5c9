/*
 * Builds a screen whose title bar is as tall as the status bar plus 49dp, sizes the title text and
 * background image to two thirds of the display width, and wires two text views to open FMActivity
 * with the numbers 1 and 2. onCreateView assigns rootView before calling initView, which reads
 * every view through rootView.
 */
package com.melnelix.z92waiyu.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.melnelix.z92waiyu.R;
import com.melnelix.z92waiyu.FM.activity.FMActivity;
import com.melnelix.z92waiyu.base.BaseFragment;
import com.melnelix.z92waiyu.utils.DensityUtil;
import com.melnelix.z92waiyu.utils.LayoutUtils;

public class FMFragment extends BaseFragment {
    public View rootView;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Passing a null parent means the layout's root is not attached here and its layout_*
        // attributes are not resolved against the container.
        rootView = inflater.inflate(R.layout.activity_fm, null);

        initView();

        return rootView;
    }

    public final void initView() {
        int statusBarHeight = DensityUtil.getStatusBarHeight(getActivity());
        View titleView = rootView.findViewById(R.id.included_title);
        ViewGroup.LayoutParams layoutParams=titleView.getLayoutParams();
        // The status bar height is added so the title content sits below it; for example a 72px
        // status bar and 49dp at density 3.0 (147px) give a 219px bar.
        layoutParams.height=statusBarHeight + DensityUtil.dip2px(getActivity(), 49.0F);
        titleView.setLayoutParams(layoutParams);

        // The cast truncates, so a 1080px wide display gives 1080 * 0.67 = 723.6, stored as 723.
        int displayWidth = (int) (DensityUtil.getDisplayWidth(getContext()) * 0.67);
        LayoutUtils.setLayoutWidth((TextView)rootView.findViewById(R.id.tv_title),displayWidth);
        // The image gets the same value for width and height, making it square.
        LayoutUtils.setLayoutParams((ImageView)rootView.findViewById(R.id.iv_bg),displayWidth, displayWidth);
        TextView kzhlcView = rootView.findViewById(R.id.tv_kzhlc);
        TextView jghwView = rootView.findViewById(R.id.tv_jghw);
        kzhlcView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The two listeners differ only in the number passed: 1 for tv_kzhlc and 2 for
                // tv_jghw, both with false.
                startActivity(FMActivity.newIntent(getActivity(), 1,false));
            }
        });
        jghwView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(FMActivity.newIntent(getActivity(),2,false));
            }
        });

    }
}
