/*
 * Shows a small square loading dialog with a title and a percentage. getInstance puts the cancel
 * flag and title in the arguments bundle, and onCreate reads them back. onCreateView inflates the
 * layout and finds the text views, onActivityCreated applies the flag, title and stored progress,
 * and onStart sizes the window. setProgress, addProgress and setTitle store their value and touch
 * a view only once it exists, so they can be called before the dialog is shown.
 */
package com.melnelix.z92waiyu.view.dialog;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.tencent.qcloud.tuikit.tuichat.R;
import com.melnelix.z92waiyu.utils.ScreenUtils;

import java.util.Locale;

/**
 * 带进度的加载对话框
 */
public class LoadProgressDialog extends DialogFragment {

    private TextView tv_title;
    private TextView tv_progress;
    private boolean cancelAble = true;
    private int progress = 0;
    private String title;

    public static LoadProgressDialog getInstance(boolean cancelAble){
        return getInstance(cancelAble,null);
    }

    public static LoadProgressDialog getInstance(boolean cancelAble,String title){
        LoadProgressDialog instance = new LoadProgressDialog();
        Bundle bundle = new Bundle();
        bundle.putBoolean("cancelAble",cancelAble);
        bundle.putString("title",title);
        instance.setArguments(bundle);
        return instance;
    }

    private void initView(View view) {
        tv_title = view.findViewById(R.id.tv_title);
        tv_progress = view.findViewById(com.melnelix.z92waiyu.R.id.tv_progress);
    }

    private void setData() {
        setCancelable(cancelAble);
        if (!TextUtils.isEmpty(title))tv_title.setText(title);
        // Progress is written as the number followed by a percent sign; for example, 42 gives
        // "42%".
        tv_progress.setText(String.format(Locale.CHINESE,"%d%%",progress));
    }

    public void addProgress(int add){
        // The check is made before adding, so values can pass 96 or even 100. At 95, adding 10
        // gives 105, and only later calls are ignored.
        if (progress > 96)return;
        progress += add;
        if (null != tv_progress)tv_progress.setText(String.format(Locale.CHINESE,"%d%%",progress));
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setData();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (null != bundle){
            cancelAble = bundle.getBoolean("cancelAble",true);
            // A missing or null title becomes an empty string, so setData keeps the layout's own
            // title text.
            title = bundle.getString("title","");
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        if (null != getDialog())getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        View view = inflater.inflate(2131493545, container);
        initView(view);
        return view;
    }

    @Override
    public void onStart() {
        if (null != getDialog() && null != getDialog().getWindow()){
            getDialog().getWindow().setBackgroundDrawableResource(2131230920);
            // The window is a square whose side is one third of the screen width, set before
            // super.onStart.
            int size = ScreenUtils.getScreenWidth() / 3;
            getDialog().getWindow().setLayout(size, size);
        }
        super.onStart();
    }

    public void setProgress(int progress) {
        // Values above 100 are ignored; zero and negative values are accepted.
        if (progress > 100)return;
        this.progress = progress;
        if (null != tv_progress)tv_progress.setText(String.format(Locale.CHINESE,"%d%%",progress));
    }

    public void setTitle(String title){
        this.title = title;
        if (null != tv_title)tv_title.setText(title);
    }
}
