/*
 * Binds submitted-video rows into judge scoring cards, each showing a cover, video and user names,
 * a saved comment draft, and either the judge's existing score or a score button. A tap on the
 * score button sends only the row position to clickListener. A tap on the comment field sends the
 * field's current text and the position to commentListener. A tap on the preview area plays the
 * video in a new VideoPreviewView. Comment drafts are read from CacheUtils under
 * "<cachePrefix>_<logId>", so cachePrefix has to be assigned before rows bind; this adapter only
 * reads that cache and never writes it.
 */
package com.melnelix.z92waiyu.competition.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.melnelix.z92waiyu.base.BaseViewHolder;
import com.melnelix.z92waiyu.base.adapter.RcvBaseAdapter;
import com.melnelix.z92waiyu.utils.CacheUtils;
import com.melnelix.z92waiyu.utils.DensityUtil;
import com.melnelix.z92waiyu.utils.GlobalUtil;
import com.melnelix.z92waiyu.utils.LayoutUtils;
import com.melnelix.z92waiyu.utils.ScreenUtils;
import com.melnelix.z92waiyu.view.popupWind.VideoPreviewView;

import java.util.List;
import java.util.Map;

import listener.DubButtonClickListener;
import listener.ItemClickListener;

public class CompetitionJudgesCommentDubAdapter extends RcvBaseAdapter<Map<String, Object>> {
    /**
     * Key prefix for comment drafts; if it is still null when a row binds, string concatenation
     * builds the key "null_<logId>".
     */
    public String cachePrefix;
    public ItemClickListener clickListener;
    public DubButtonClickListener commentListener;

    public CompetitionJudgesCommentDubAdapter(Context context, List<Map<String, Object>> data) {
        super(context, data);
    }

    public void setCommentListener(DubButtonClickListener commentListener) {
        this.commentListener = commentListener;
    }

    public void setClickListener(ItemClickListener clickListener) {
        this.clickListener = clickListener;
    }

    /**
     * Only the position is passed on, so the listener has to look up the row itself.
     */
    private void onScoreClick(int position, View view) {
        if (clickListener != null) {
            clickListener.onClick(position);
        }
    }

    /**
     * The cast holds only because this handler is attached to commentInput. It runs on a click
     * rather than on each text change, so it reports the text as it stands at the moment of the
     * tap.
     */
    private void onCommentEdit(int position, View view) {
        if (commentListener != null) {
            commentListener.onClick(((EditText) view).getText().toString(), position);
        }
    }

    /**
     * A new preview is built on every tap. Its buttons are hidden and its player is initialised,
     * and then startPreview anchors it to the tapped view.
     */
    private void playVideo(String path, String videoName, View view) {
        VideoPreviewView videoPreviewView = new VideoPreviewView(getContext(), path, videoName);
        videoPreviewView.setBtnViewVisibility(View.GONE);
        videoPreviewView.initPlayView();
        videoPreviewView.startPreview(view);
    }

    @Override
    public BaseViewHolder onCreateBaseViewHolder(ViewGroup parent, int viewType) {
        // Every row uses the same layout, and viewType is ignored.
        return new ViewHolder(parent, 2131493299);
    }

    @Override
    public void onBindBaseViewHolder(BaseViewHolder holder, int position) {
        ViewHolder viewHolder = (ViewHolder) holder;
        Map<String, Object> map = mData.get(position);
        // Each missing field falls back to "", so setText and the URL concatenation never receive
        // null.
        String userName = map.get("userName") == null ? "" : map.get("userName").toString();
        String videoName = map.get("videoName") == null ? "" : map.get("videoName").toString();
        String playUrl = map.get("videoPath") == null ? "" : map.get("videoPath").toString();
        String coverUrl = map.get("coverPath") == null ? "" : map.get("coverPath").toString();
        String logId = map.get("logId") == null ? "" : map.get("logId").toString();
        // Whether JuryScore is empty decides which of the two score branches below runs.
        String score = map.get("JuryScore") == null ? "" : map.get("JuryScore").toString();

        GlobalUtil.imageLoad(viewHolder.coverImage, "https://media.app.example" + coverUrl);
        viewHolder.videoNameText.setText(videoName);
        viewHolder.userNameText.setText(userName);
        // This restores a draft saved under the row's logId. The counter shows its length out of
        // 50: a 12-character draft shows "12/50", and the "" default shows "0/50".
        String comment = CacheUtils.getInstance().getString(cachePrefix + "_" + logId, "");
        viewHolder.commentInput.setText(comment);
        viewHolder.commentCountText.setText(comment.length() + "/50");

        // With no JuryScore the row counts as unscored. The button shows a pending tempScore with
        // the "分" suffix (85 becomes "85分"), or a tap-to-score prompt when there is no tempScore.
        if (TextUtils.isEmpty(score)) {
            viewHolder.scoredText.setVisibility(View.GONE);
            viewHolder.unscoredContainer.setVisibility(View.VISIBLE);
            String tempScore = map.get("tempScore") == null ? "" : map.get("tempScore").toString();
            if (!TextUtils.isEmpty(tempScore)) {
                viewHolder.scoreButton.setText(tempScore+ "分");
            } else {
                viewHolder.scoreButton.setText("点击打分");
            }
            // This listener is set only in the unscored branch. In the scored branch
            // unscoredContainer is hidden, so a listener left over from a recycled holder cannot
            // be reached.
            viewHolder.scoreButton.setOnClickListener(v -> {
                onScoreClick(position, v);
            });
        } else {
            viewHolder.scoredText.setVisibility(View.VISIBLE);
            viewHolder.unscoredContainer.setVisibility(View.GONE);
            viewHolder.scoredText.setText("您的评分为：" + score);
        }

        // Both listeners are reassigned on every bind because holders are recycled. Each lambda
        // captures this row's position and strings.
        viewHolder.commentInput.setOnClickListener(v -> {
            onCommentEdit(position, v);
        });

        viewHolder.previewContainer.setOnClickListener(v -> {
            playVideo(playUrl, videoName, v);
        });
    }

    /**
     * Keeps the card's child views in fields, so binding does no view lookups.
     */
    public static class ViewHolder extends BaseViewHolder {
        public View rootView;
        public ImageView coverImage;
        public TextView videoNameText;
        public TextView userNameText;
        public FrameLayout previewContainer;
        public ImageView playIcon;
        public TextView scoredText;
        public View unscoredContainer;
        public TextView scoreButton;
        public EditText commentInput;
        public TextView commentCountText;

        @Override
        public void onInitializeView(View itemView) {
            rootView = itemView;
            this.coverImage = rootView.findViewById(2131297079);
            this.videoNameText = rootView.findViewById(2131298583);
            this.userNameText = rootView.findViewById(2131298570);
            this.previewContainer = rootView.findViewById(2131296768);
            this.playIcon = rootView.findViewById(2131297043);
            this.scoredText = rootView.findViewById(2131298447);
            this.unscoredContainer = rootView.findViewById(2131297429);
            this.scoreButton = rootView.findViewById(2131298541);
            this.commentInput = rootView.findViewById(2131296677);
            this.commentCountText = rootView.findViewById(2131298515);
            // Preview height: screen width minus side margins, at a 1.8 aspect ratio
            int videoHeight = (int) ((ScreenUtils.getScreenWidth() - DensityUtil.dip2px(rootView.getContext(), 28.0F)) / 1.8);
            // The height is computed once per holder. For example, a 1080px-wide screen at density
            // 3 gives 28dp = 84px, and (1080 − 84) / 1.8 = 553.3, which truncates to 553px.
            LayoutUtils.setLayoutHeight(previewContainer, videoHeight);
        }

        public ViewHolder(ViewGroup parent, int resource) {
            super(parent, resource);
        }
    }
}
