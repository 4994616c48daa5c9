/*
 * Shows a full-screen upload progress dialog whose percentage label is driven from outside through
 * setProgress and addProgress. getInstance packs the cancelable flag and title into the fragment
 * arguments, onCreate reads them back, onCreateView inflates the layout and binds the views, and
 * onActivityCreated pushes the stored state into them. Progress and title can be set before the
 * views exist: the fields keep the values, and setData shows them once the views are bound.
 */
package com.melnelix.z92waiyu.view.dialog;

import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.tencent.qcloud.tuikit.tuichat.R;
import com.melnelix.z92waiyu.utils.GeneralUtils;

import java.util.Locale;

import listener.ItemClickListener;

/**
 * 上传进度对话框
 */
public class BaseUpLoadProgressDialog extends DialogFragment {
    /**
     * These views stay null until onCreateView runs, which is why the setters check them before
     * writing.
     */
    private TextView tv_progress, tv_title;
    private ImageView iv_close;
    private boolean cancelAble = true;
    private String title;
    private int progress = 0;
    private ItemClickListener closeListener;

    public static BaseUpLoadProgressDialog getInstance(boolean cancelAble) {
        return getInstance(cancelAble, null);
    }

    private void initView(View view) {
        tv_title = view.findViewById(R.id.tv_title);
        tv_progress = view.findViewById(R.id.tv_progress);
        iv_close = view.findViewById(R.id.iv_close);
    }

    private void setData() {
        setCancelable(cancelAble);
        if (!TextUtils.isEmpty(title)) {
            tv_title.setText(title);
        }
        // Renders the stored value as a percent label, e.g. 40 becomes "40%"; %% produces the
        // literal percent sign.
        tv_progress.setText(String.format(Locale.CHINESE, "%d%%", progress));
        // Dismisses first, then notifies the listener with -1 as the position argument.
        iv_close.setOnClickListener(v -> {
            dismiss();
            if (closeListener != null) {
                closeListener.onClick(-1);
            }
        });
    }

    public void addProgress(int progress) {
        // A step is added only while the current value is 96 or below. For example, 90 + 5 gives
        // 95, a further +5 gives 100, and every later call is ignored.
        if (this.progress > 96) {
            return;
        }
        this.progress += progress;
        if (tv_progress != null)
            tv_progress.setText(String.format(Locale.CHINESE, "%d%%", this.progress));
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after onCreateView, so the views found in initView are available here.
        setData();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            cancelAble = bundle.getBoolean("cancelAble", true);
            String argTitle = bundle.getString("title");
            // An empty or missing title argument leaves in place any title already set through
            // setTitle.
            if (!TextUtils.isEmpty(argTitle)) {
                title = argTitle;
            }
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // 去掉标题
        if (getDialog() != null) {
            // The title bar has to be removed before the content is added to the dialog window.
            getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        }
        View inflate = inflater.inflate(2131493592, container);
        initView(inflate);
        return inflate;
    }

    @Override
    public void onStart() {
        // Window styling is done before super.onStart, so the dialog appears with the background
        // and full-screen size already applied.
        if (getDialog() != null && getDialog().getWindow() != null) {
            getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(GeneralUtils.getColors(2131099895)));
            getDialog().getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }
        super.onStart();
    }

    public void setProgress(int progress) {
        // Values above 100 are dropped and the previous value stays. Lower values, including a
        // reset to 0, are accepted.
        if (progress > 100) {
            return;
        }
        this.progress = progress;
        if (tv_progress != null)
            tv_progress.setText(String.format(Locale.CHINESE, "%d%%", this.progress));
    }

    public void setTitle(String title) {
        this.title = title;
        if (tv_title != null)
            tv_title.setText(title);
    }

    public static BaseUpLoadProgressDialog getInstance(boolean cancelAble, String title) {
        BaseUpLoadProgressDialog dialog = new BaseUpLoadProgressDialog();
        Bundle bundle = new Bundle();
        bundle.putBoolean("cancelAble", cancelAble);
        // The title is stored even when it is null; onCreate ignores empty values.
        bundle.putString("title", title);
        dialog.setArguments(bundle);
        return dialog;
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        super.onDismiss(dialog);
    }

    public void setCloseListener(ItemClickListener closeListener) {
        this.closeListener = closeListener;
    }
}
