/*
 * Lists the user's task sets as cards built with TaskSquareRcvAdapter's holder and layout, sized
 * from the screen width. Each item is a Map read for coverPath, setStatus, setName and setId.
 * Status "0" shows a finished badge, any other value shows a start-review button, and tapping a
 * card opens TaskAlbumDetailActivity for that set. updateDynamicStatus writes a new dynamicStatus
 * into the item at selectedPosition and refreshes that row.
 */
package com.melnelix.z92waiyu.material.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.melnelix.z92waiyu.R;
import com.melnelix.z92waiyu.base.BaseViewHolder;
import com.melnelix.z92waiyu.base.adapter.RcvBaseAdapter;
import com.melnelix.z92waiyu.material.activity.TaskAlbumDetailActivity;
import com.melnelix.z92waiyu.utils.DensityUtil;
import com.melnelix.z92waiyu.utils.GlobalUtil;

import java.util.List;
import java.util.Map;

/**
 * 我的任务列表
 *
 */
public class MyTaskRcvAdapter extends RcvBaseAdapter{
    //当前操作的itemPosition
    public int selectedPosition=-1;
    //item宽高
    public int itemWidth;

    public MyTaskRcvAdapter(Context context, List data) {
        super(context, data);

        int screenWidth = DensityUtil.getDisplayWidth(context);
        int horMargin = DensityUtil.dip2px(context, 12);
        int width = screenWidth/2 - horMargin;
        // Half the screen width less 12dp, divided by 1.8. On a 1080px screen where 12dp is 36px
        // this gives (540-36)/1.8 = 280. The holder uses this value as the cover height.
        itemWidth = (int) (width / 1.8);
    }

    /**
     * 更新某任务集的动态状态
     */
    public void updateDynamicStatus(String setId, String dynamicStatus){
        // Acts only when selectedPosition holds a valid index and that item's setId matches. setId
        // must be non-null, since equals is called on it.
        if (selectedPosition == -1) return;
        if (mData == null || selectedPosition > mData.size()-1) return;

        Map map = (Map) mData.get(selectedPosition);
        String localSetId = map.get("setId") == null ? "" : map.get("setId").toString();
        if (setId.equals(localSetId)){
            ((Map)mData.get(selectedPosition)).put("dynamicStatus", dynamicStatus);
            notifyItemChanged(selectedPosition);
            // Resetting means a later update does nothing until a new position is recorded.
            selectedPosition = -1;
        }
    }

    @Override
    public BaseViewHolder onCreateBaseViewHolder(ViewGroup parent, int viewType) {
        return new TaskSquareRcvAdapter.MViewHolder(parent, R.layout.item_task_square, itemWidth);
    }

    @Override
    public void onBindBaseViewHolder(BaseViewHolder holder, int position) {
        TaskSquareRcvAdapter.MViewHolder mHolder = (TaskSquareRcvAdapter.MViewHolder) holder;
        Map map = (Map) mData.get(position);
        String coverPath = map.get("coverPath") == null ? "" : map.get("coverPath").toString();
        //任务集状态 0,已完成
        String setStatus = map.get("setStatus") == null ? "" : map.get("setStatus").toString();
        String setName = map.get("setName") == null ? "" : map.get("setName").toString();
        //任务集id
        String setId = map.get("setId") == null ? "" : map.get("setId").toString();

        GlobalUtil.imageLoadNoDefault(mHolder.coverImage, "https://media.example" + coverPath);
        mHolder.nameText.setText(setName);
        if ("0".equals(setStatus)){
            mHolder.stateText.setText("任务已完成");
            mHolder.stateText.setTextColor(getContext().getResources().getColor(R.color.text6));
            mHolder.stateText.setBackgroundResource(R.drawable.shape_bg_task_finished);
            // Clearing the listener stops a recycled holder from keeping a click handler bound for
            // another item.
            mHolder.stateText.setOnClickListener(null);
        }else{
            mHolder.stateText.setText("开始审校任务");
            mHolder.stateText.setTextColor(getContext().getResources().getColor(R.color.white));
            mHolder.stateText.setBackgroundResource(R.drawable.shape_bg_btn);
        }
        // setId and setStatus are captured at bind time, so the card opens the set it showed when
        // it was bound.
        mHolder.rootView.setOnClickListener(v -> openTaskAlbum(setId, setStatus, v));
    }

    /**
     * 开启专辑详情
     */
    private void openTaskAlbum(String setId, String setStatus, View v){
        Intent intent = TaskAlbumDetailActivity.createIntent(getContext(), setId, setStatus);
        getContext().startActivity(intent);
    }
}
