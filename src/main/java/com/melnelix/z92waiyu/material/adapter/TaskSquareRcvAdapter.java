/*
 * Lists task sets that can be claimed, as cards whose cover height comes from the screen width.
 * Sets with setStatus 0, 1 or 2 show an inactive claimed badge. Any other status shows a claim
 * button that reports setId and position to setClickListener. Tapping a card records its position
 * in selectedPosition and opens TaskAlbumDetailActivity. When the caller later passes that set's
 * id to updateDynamicStatus, the stored Map gets the new dynamicStatus and the row is redrawn;
 * MyTaskRcvAdapter shares MViewHolder.
 */
package com.melnelix.z92waiyu.material.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.joooonho.SelectableRoundedImageView;
import com.melnelix.z92waiyu.R;
import com.melnelix.z92waiyu.base.BaseViewHolder;
import com.melnelix.z92waiyu.base.adapter.RcvBaseAdapter;
import com.melnelix.z92waiyu.material.activity.TaskAlbumDetailActivity;
import com.melnelix.z92waiyu.utils.DensityUtil;
import com.melnelix.z92waiyu.utils.GlobalUtil;

import java.util.List;
import java.util.Map;

import listener.DubButtonClickListener;

/**
 * 任务广场列表
 *
 */
public class TaskSquareRcvAdapter extends RcvBaseAdapter{

    //任务集点击监听
    public DubButtonClickListener setClickListener;
    //当前操作的itemPosition
    public int selectedPosition=-1;
    //item宽高
    public int itemWidth;

    public TaskSquareRcvAdapter(Context context, List data) {
        super(context, data);

        int screenWidth = DensityUtil.getDisplayWidth(context);
        int horMargin = DensityUtil.dip2px(context, 12);
        int width = screenWidth/2 - horMargin;
        // Half the screen width less 12dp, divided by 1.8: (540-36)/1.8 = 280 on a 1080px screen
        // where 12dp is 36px. MViewHolder uses it as the cover height.
        itemWidth = (int) (width / 1.8);
    }

    public void setSetClickListener(DubButtonClickListener listener){
        setClickListener = listener;
    }

    /**
     * 更新某任务集的动态状态
     */
    public void updateDynamicStatus(String setId, String dynamicStatus){
        if (selectedPosition == -1) return;
        // selectedPosition is checked against the current list size, in case the list has shrunk
        // since the card was tapped; setId must be non-null.
        if (mData == null || selectedPosition > mData.size()-1) return;

        Map map = (Map) mData.get(selectedPosition);
        String localSetId = map.get("setId") == null ? "" : map.get("setId").toString();
        // The setId match keeps the update off another set if the recorded position now holds a
        // different item.
        if (setId.equals(localSetId)){
            ((Map)mData.get(selectedPosition)).put("dynamicStatus", dynamicStatus);
            notifyItemChanged(selectedPosition);
            // Clearing the position means only the first matching update after a tap is applied.
            selectedPosition = -1;
        }
    }

    @Override
    public BaseViewHolder onCreateBaseViewHolder(ViewGroup parent, int viewType) {
        return new MViewHolder(parent, R.layout.item_task_square, itemWidth);
    }

    @Override
    public void onBindBaseViewHolder(BaseViewHolder holder, int position) {
        MViewHolder mHolder = (MViewHolder) holder;
        Map map = (Map) mData.get(position);
        String coverPath = map.get("coverPath") == null ? "" : map.get("coverPath").toString();
        //任务集状态，0、1、2 为已领取
        String setStatus = map.get("setStatus") == null ? "" : map.get("setStatus").toString();
        String setName = map.get("setName") == null ? "" : map.get("setName").toString();
        //任务集id
        String setId = map.get("setId") == null ? "" : map.get("setId").toString();

        GlobalUtil.imageLoadNoDefault(mHolder.coverImage, "https://media.example" + coverPath);
        mHolder.nameText.setText(setName);
        if ("0".equals(setStatus) || "1".equals(setStatus) || "2".equals(setStatus)){
            mHolder.stateText.setText("已领取该任务");
            mHolder.stateText.setTextColor(getContext().getResources().getColor(R.color.text6));
            mHolder.stateText.setBackgroundResource(R.drawable.shape_bg_task_finished);
            // Removing the listener keeps a recycled holder from carrying over a claim handler
            // from an unclaimed set.
            mHolder.stateText.setOnClickListener(null);
        }else{
            mHolder.stateText.setText("领取审校任务");
            mHolder.stateText.setTextColor(getContext().getResources().getColor(R.color.white));
            mHolder.stateText.setBackgroundResource(R.drawable.shape_bg_btn);
            mHolder.stateText.setOnClickListener(v -> onClaimClicked(setId, position, v));
        }
        // The recorded position is the one from bind time. If rows move without rebinding it can
        // point at another row, which the setId check in updateDynamicStatus catches.
        mHolder.rootView.setOnClickListener(v -> onViewAlbumClicked(position, setId, setStatus, v));

    }

    /**
     * 任务集点击
     */
    private void onClaimClicked(String setId, int position, View v) {
        if (setClickListener != null) setClickListener.onClick(setId, position);
    }

    /**
     * 打开任务集详情
     */
    private void onViewAlbumClicked(int position, String setId, String setStatus, View v){
        //记录position，供更新动态状态时使用
        selectedPosition = position;
        Intent intent = TaskAlbumDetailActivity.createIntent(getContext(), setId, setStatus);
        getContext().startActivity(intent);
    }

    public static class MViewHolder extends BaseViewHolder{

        public View rootView;
        public SelectableRoundedImageView coverImage;
        public TextView nameText;
        public TextView stateText;

        public MViewHolder(ViewGroup parent, int resId, int height) {
            // The height argument goes to BaseViewHolder; onInitializeView reads the inherited
            // height field to size the cover.
            super(parent, resId, height);
        }

        @Override
        public void onInitializeView(View itemView) {
            rootView = itemView;
            coverImage = itemView.findViewById(R.id.coverImage);
            nameText = itemView.findViewById(R.id.nameText);
            // In item_task_square the state view has the id statusText.
            stateText = itemView.findViewById(R.id.statusText);

            ViewGroup.LayoutParams lp = coverImage.getLayoutParams();
            lp.height = height;
            coverImage.setLayoutParams(lp);
        }
    }
}
