/*
 * Builds each sentence row in code and binds a TopicEntity to it. onCreateDefViewHolder creates
 * the views once per holder and gives each one a resource id. convert then finds them by those
 * ids: it shows the original and translated text, switches each speed between its play button and
 * its stop-and-progress view, fills both progress bars and sets the collect icon's selected state.
 */
package com.melnelix.z92waiyu.speak.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.melnelix.z92waiyu.R;
import com.melnelix.z92waiyu.speak.model.TopicEntity;
import com.melnelix.z92waiyu.utils.DensityUtil;

import java.util.List;

/**
 * 句子列表：原文、译文，原速播放、慢速播放（播放中显示进度和停止按钮）、收藏/跟读。
 * 播放和收藏由页面处理：原速 ll_btn_repeat/tv_play_fast，慢速 ll_btn_play/tv_play_slow，
 * 停止 ll_play_repeat/iv_suspend_fast、ll_play/iv_suspend_slow，更多 ll_ctl_more/iv_topic_collect。
 * 行布局在代码中生成。
 */
public class TopicTypeAdapter2 extends BaseQuickAdapter<TopicEntity, BaseViewHolder> {

    /**
     * Layout id 0 is never inflated, because onCreateDefViewHolder is overridden to build the row
     * itself.
     */
    public TopicTypeAdapter2(List<TopicEntity> data) {
        super(0, data);
    }

    @NonNull
    @Override
    protected BaseViewHolder onCreateDefViewHolder(@NonNull ViewGroup parent, int viewType) {
        Context context = parent.getContext();
        int padding = DensityUtil.dip2px(context, 12);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);
        root.setPadding(padding, padding, padding, padding);
        root.setLayoutParams(new RecyclerView.LayoutParams(-1, -2));

        TextView content = new TextView(context);
        // These ids must match the ones read in convert; the rows have no layout resource, so the
        // ids are the only way the holder finds its views.
        content.setId(R.id.content);
        content.setTextColor(Color.BLACK);
        content.setTextSize(16);
        root.addView(content);
        TextView chinese = new TextView(context);
        chinese.setId(R.id.text);
        chinese.setTextColor(Color.GRAY);
        chinese.setTextSize(13);
        root.addView(chinese);

        LinearLayout controls = new LinearLayout(context);
        controls.setGravity(Gravity.CENTER_VERTICAL);
        controls.setPadding(0, padding, 0, 0);
        // Row order is the normal-speed button, its playing view, the slow button, its playing
        // view, then the collect area. convert hides one view of each button/playing pair, so only
        // two of these four show at once.
        controls.addView(playButton(context, R.id.ll_btn_repeat, R.id.tv_play_fast, "原速"));
        controls.addView(playingView(context, R.id.ll_play_repeat, R.id.iv_suspend_fast, R.id.progress));
        controls.addView(playButton(context, R.id.ll_btn_play, R.id.tv_play_slow, "慢速"));
        controls.addView(playingView(context, R.id.ll_play, R.id.iv_suspend_slow, R.id.progressBar));
        LinearLayout more = new LinearLayout(context);
        more.setId(R.id.ll_ctl_more);
        more.setGravity(Gravity.END | Gravity.CENTER_VERTICAL);
        ImageView collect = new ImageView(context);
        collect.setId(R.id.iv_topic_collect);
        collect.setImageResource(R.drawable.sc_selector);
        more.addView(collect, new LinearLayout.LayoutParams(DensityUtil.dip2px(context, 24), DensityUtil.dip2px(context, 24)));
        // Zero width with weight 1 lets the collect area take all remaining space, and its END
        // gravity pins the icon to the end edge.
        controls.addView(more, new LinearLayout.LayoutParams(0, -2, 1f));
        root.addView(controls);
        return createBaseViewHolder(root);
    }

    /**
     * Blue label inside a wrapper: the wrapper carries the id that convert hides or shows, and the
     * inner TextView carries the label's id. Padding is 6dp vertical and 12dp horizontal, plus
     * 12dp after the wrapper.
     */
    private View playButton(Context context, int layoutId, int textId, String text) {
        LinearLayout layout = new LinearLayout(context);
        layout.setId(layoutId);
        TextView textView = new TextView(context);
        textView.setId(textId);
        textView.setText(text);
        textView.setTextColor(Color.WHITE);
        textView.setBackgroundColor(0xFF0984F8);
        int padding = DensityUtil.dip2px(context, 6);
        textView.setPadding(padding * 2, padding, padding * 2, padding);
        layout.addView(textView);
        layout.setPadding(0, 0, padding * 2, 0);
        return layout;
    }

    /**
     * Stop icon of 28dp beside a 60dp horizontal progress bar, with 14dp (half the icon size) of
     * trailing padding.
     */
    private View playingView(Context context, int layoutId, int stopId, int progressId) {
        LinearLayout layout = new LinearLayout(context);
        layout.setId(layoutId);
        layout.setGravity(Gravity.CENTER_VERTICAL);
        ImageView stop = new ImageView(context);
        stop.setId(stopId);
        stop.setImageResource(R.mipmap.btn_pause);
        int size = DensityUtil.dip2px(context, 28);
        layout.addView(stop, new LinearLayout.LayoutParams(size, size));
        ProgressBar progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
        progressBar.setId(progressId);
        layout.addView(progressBar, new LinearLayout.LayoutParams(DensityUtil.dip2px(context, 60), -2));
        layout.setPadding(0, 0, size / 2, 0);
        return layout;
    }

    @Override
    protected void convert(@NonNull BaseViewHolder holder, TopicEntity item) {
        holder.setText(R.id.content, item.getStatement_content());
        holder.setText(R.id.text, item.getStatement_chinese());
        // 原速、慢速各自在播放时显示停止按钮和进度
        holder.setGone(R.id.ll_btn_repeat, item.isPlaying());
        holder.setGone(R.id.ll_play_repeat, !item.isPlaying());
        holder.setGone(R.id.ll_btn_play, item.isPlayingSlow());
        holder.setGone(R.id.ll_play, !item.isPlayingSlow());
        setProgress(holder.getView(R.id.progress), item.getProgress(), item.getMax());
        setProgress(holder.getView(R.id.progressBar), item.getProgressSlow(), item.getMaxSlow());
        // A positive collect id marks the sentence as collected, so the selector drawable shows
        // its selected state.
        holder.getView(R.id.iv_topic_collect).setSelected(item.getCollect_id() > 0);
    }

    /**
     * Max is set before progress because ProgressBar clamps progress to the current max: with an
     * old max of 100, setting 3000 first would stick at 100 before max became 5000. The
     * long-to-int casts wrap for values above Integer.MAX_VALUE.
     */
    private void setProgress(ProgressBar progressBar, long progress, long max) {
        progressBar.setMax((int) max);
        progressBar.setProgress((int) progress);
    }
}
