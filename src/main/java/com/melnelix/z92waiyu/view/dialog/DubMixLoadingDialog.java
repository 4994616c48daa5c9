/*
 * Shows a loading dialog with a title, an optional progress line and bar, and a column of strings
 * from a resource array that rotates upward once per second. The Builder's handler drives the
 * rotation: each message 1 runs scrollItem, which drops the first string, appends the next array
 * entry and posts the next message. The loop goes on until isCancel is set. TextRcvAdapter sizes
 * each row by its distance from row 4. The Builder keeps the views it found in create, so later
 * setText and setProgress calls update the open dialog.
 */
package com.melnelix.z92waiyu.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.StyleRes;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.melnelix.z92waiyu.R;
import com.melnelix.z92waiyu.base.BaseViewHolder;
import com.melnelix.z92waiyu.base.adapter.RcvBaseAdapter;
import com.melnelix.z92waiyu.utils.DensityUtil;
import com.melnelix.z92waiyu.utils.GeneralUtils;
import com.melnelix.z92waiyu.utils.StatusBarUtil;
import com.melnelix.z92waiyu.view.LinearSpacingItemDecoration;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 混音加载Dialog
 */
public class DubMixLoadingDialog extends Dialog {


    /**
     * 混音加载Dialog
     */
    public DubMixLoadingDialog(Context context) {
        super(context);
    }

    public DubMixLoadingDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && getWindow() != null) {
            //底部导航栏微白
            getWindow().setNavigationBarColor(Color.WHITE);
            StatusBarUtil.setAndroidMStatusDarkMode(false, getWindow());
        }
    }

    public void setWindowAnimations(@StyleRes int value) {
        if (getWindow() != null) getWindow().setWindowAnimations(value);
    }

    /**
     * 上下滚动的Rcv适配器
     */
    public static class TextRcvAdapter extends RcvBaseAdapter<String> {
        /**
         * Index of the highlighted row, fixed at 4. Rotation moves new strings through that row;
         * the highlight itself stays put.
         */
        private int currItem;

        /**
         * 上下滚动的Rcv适配器
         */
        public TextRcvAdapter(Context context, List<String> mData) {
            super(context, mData);
            this.currItem = 4;
        }

        @Override
        public void onBindBaseViewHolder(BaseViewHolder viewHolder, int position) {
            ViewHolder holder = (ViewHolder) viewHolder;
            holder.tv_text.setText(mData.get(position));

            if (currItem == position) {
                holder.tv_text.setTextSize(25f);
                holder.tv_text.setTextColor(GeneralUtils.getColors(2131099690));
            } else {
                holder.tv_text.setTextColor(GeneralUtils.getColors(2131099949));
                // Other rows shrink by 5sp per step away from the highlighted row, starting from
                // 25sp: distance 1 gives 20sp and distance 3 gives 10sp. Distance 5 gives 0sp.
                // Beyond 5 the product passes 25 and is replaced by 20, giving 5sp.
                if (position < currItem) {
                    //当前位置之前
                    int value = currItem - position;
                    value = value * 5;
                    value = value <= 25 ? value : 20;
                    holder.tv_text.setTextSize(25 - value);
                } else {
                    int value = position - currItem;
                    value = value * 5;
                    value = value <= 25 ? value : 20;
                    holder.tv_text.setTextSize(25 - value);
                }
            }
        }

        @Override
        public BaseViewHolder onCreateBaseViewHolder(ViewGroup root, int viewType) {
            return new ViewHolder(root, 2131493384);
        }

        public static class ViewHolder extends BaseViewHolder {
            public View rootView;
            public TextView tv_text;

            public ViewHolder(ViewGroup root, int resLayoutIf) {
                super(root, resLayoutIf);
            }

            @Override
            public void onInitializeView(View rootView) {
                this.rootView = rootView;
                this.tv_text = rootView.findViewById(R.id.tv_text);
            }
        }
    }

    public static class Builder {
        private String content;
        private TextView tv;
        private String progress;
        private TextView tvProgress;
        private ProgressBar pb;
        private int current;
        private RecyclerView rcv;
        private String[] arr;
        private TextRcvAdapter adapter;
        private boolean isCancel;
        /**
         * The no-argument Handler binds to the Looper of the thread that builds the Builder, so
         * scrollItem runs on that thread. A message handled while isCancel is true does nothing
         * and ends the chain, since only scrollItem posts the next one.
         */
        private Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if(msg.what==1){
                    if(!isCancel){
                        //滚条目
                        scrollItem();
                    }

                }
            }
        };

        private Context context;

        /**
         * 混音加载Dialog
         *
         * @param context Dialog上下文
         */
        public Builder(Context context) {
            this.context = context;
            this.current = 0;
            this.progress = null;

            // The array is both the adapter's starting list and the source of appended strings.
            arr = context.getResources().getStringArray(2130903041);
        }

        /**
         * 上下滚动
         */
        private void scrollItem() {
            if(adapter!=null){
                // The list starts as the whole array and current starts at 0, so rotation
                // continues the cycle. With entries A, B, C the list becomes B, C, A, then C, A,
                // B, and current wraps from 2 back to 0.
                adapter.remove(0);
                adapter.add(arr[current]);
                current++;
                if(current>arr.length-1){
                    current = 0;
                }

                handler.sendEmptyMessageDelayed(1,1000);
            }
        }

        /**
         * 设置适配器
         */
        private void setAdapter() {
            if (adapter == null) {
                // Arrays.asList returns a fixed-size view, so it is copied into a resizable
                // ArrayList before reaching the adapter.
                List<String> list = Arrays.asList(arr);
                List<String> listNew = new ArrayList<>(list);
                adapter = new TextRcvAdapter(context, listNew);

                rcv.setHasFixedSize(true);
                // Vertical scrolling is disabled so the user cannot drag the list; only scrollItem
                // changes what is shown.
                rcv.setLayoutManager(new LinearLayoutManager(context) {
                    @Override
                    public boolean canScrollVertically() {
                        return false;
                    }
                });
                // Row spacing is 8dp converted to pixels for this device.
                rcv.addItemDecoration(new LinearSpacingItemDecoration(DensityUtil.dip2px(context, 8.0F), false, false, true));
                rcv.setAdapter(adapter);
            }
        }


        public DubMixLoadingDialog create() {
            LayoutInflater inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            // 实例化baseDialog
            DubMixLoadingDialog dialog = new DubMixLoadingDialog(context, 2131820790);
            View layout = inflater.inflate(2131493144, null);
            this.tv = layout.findViewById(R.id.tv_title);
            this.tvProgress = layout.findViewById(R.id.tv_progress);
            this.rcv = layout.findViewById(R.id.rcv);
            this.pb = layout.findViewById(R.id.pb);
            if (content != null) {
                tv.setText(content);
            }

            // The progress line and bar are made visible only here, so setProgress must be called
            // before create for them to appear. Later calls only change the text.
            if (progress != null) {
                tvProgress.setVisibility(View.VISIBLE);
                tvProgress.setText(progress);
                pb.setVisibility(View.VISIBLE);
            }

            setAdapter();

            dialog.addContentView(layout, new ViewGroup.LayoutParams(DensityUtil.getDisplayWidth(context), DensityUtil.getDisplayHeight(context)));
            dialog.setContentView(layout);
            // isCancel is set true first so that startScroll's guard passes and the first message
            // is posted one second later.
            isCancel = true;
            startScroll();
            return dialog;
        }

        public Builder setProgress(String progress) {
            if (progress != null) {
                this.progress = progress;
                if (tvProgress != null) {
                    tvProgress.setText(progress);
                }
            }
            return this;
        }

        /**
         * 设置内容
         */
        public Builder setText(String content) {
            if (content != null) {
                this.content = content;
                if (tv != null) {
                    tv.setText(content);
                }
            }
            return this;
        }

        /**
         * 开始上下滚动动画
         */
        public void startScroll() {
            // While the loop runs, isCancel is false, so a second call does nothing.
            if (isCancel) {
                isCancel = false;
                // After cancelScroll the last posted message may still be queued. Removing it
                // before posting keeps a quick restart from running two loops at once.
                handler.removeMessages(1);
                handler.sendEmptyMessageDelayed(1,1000);
            }
        }

        /**
         * 停止上下滚动动画
         */
        public void cancelScroll() {
            // Only sets the flag. The queued message still arrives but skips scrollItem, so the
            // loop stops within a second.
            isCancel = true;
        }
    }

}
