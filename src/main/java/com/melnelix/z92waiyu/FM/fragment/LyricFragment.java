/*
 * Shows a program's script text and its title in a view that is inflated once, in onCreate. Each
 * setter stores its value and, if the view already exists, writes it there too. setData copies
 * stored non-empty values into the view when onCreateView runs, so values set before the view
 * existed still show.
 */
package com.melnelix.z92waiyu.FM.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.tencent.qcloud.tuikit.tuichat.R;
import com.melnelix.z92waiyu.base.BaseFragment;

/**
 * FM文稿对应的Fragment
 */
public class LyricFragment extends BaseFragment {
    public View rootView;

    public TextView contentView;//文稿内容
    public TextView titleView;//文稿标题

    public String content;
    public String title;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        rootView = View.inflate(getActivity(),R.layout.lyric_layout,null);
        initViews();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup containerDto, @Nullable Bundle savedInstanceState) {
        // Values set before onCreate had no view to go into; this applies them.
        setData();
        return rootView;
    }

    public void setContent(String content){
        this.content = content;
        if(contentView != null){
            contentView.setText(content);
        }
    }

    /**
     * 初始化页面控件
     */
    public final void initViews(){
        contentView = rootView.findViewById(R.id.tv_content);
        titleView = rootView.findViewById(R.id.tv_title);
    }

    /**
     * 给页面控件设置数据
     */
    public final void setData(){
        // A null or empty value leaves the layout's own text in place.
        if(content != null && !"".equals(content)){
            contentView.setText(content);
        }

        if(title != null && !"".equals(title)){
            titleView.setText(title);
        }
    }

    /**
     * 设置标题
     */
    public void setTitle(String title){
        this.title = title;
        if(titleView != null){
            titleView.setText(title);
        }
    }
}
