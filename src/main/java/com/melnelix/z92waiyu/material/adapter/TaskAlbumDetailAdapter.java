/*
 * Shows the elements of one task set, with an optional header view at adapter position 0. With a
 * header, each data index is the adapter position minus one and the count grows by one;
 * getItemViewType, getItemCount and onBindViewHolder all follow this shift. Each element Map
 * supplies the cover, name, id and video path, plus a state badge in review mode that opens
 * ElementReviewActivity. Tapping a row reports its video path, name and position to
 * elementClickListener. setReviewMode and setSetId only change fields, so they take effect on the
 * next bind.
 */
package com.melnelix.z92waiyu.material.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.joooonho.SelectableRoundedImageView;
import com.melnelix.z92waiyu.R;
import com.melnelix.z92waiyu.material.activity.ElementReviewActivity;
import com.melnelix.z92waiyu.utils.DensityUtil;
import com.melnelix.z92waiyu.utils.GlobalUtil;

import java.util.List;
import java.util.Map;

import listener.ElementClickListener;

/**
 * 任务集合详情（任务详情）
 *
 */
public class TaskAlbumDetailAdapter extends RecyclerView.Adapter {

    //头view
    public View headerView;
    //上下文
    public Context context;
    //审校模式
    public boolean reviewMode;
    //任务集id
    public String setId;
    //图片高度
    public double imageHeight;
    //任务列表数据
    public List<Map<String, Object>> data;
    //词条点击监听
    public ElementClickListener elementClickListener;

    public TaskAlbumDetailAdapter(Context context){
        this.context = context;
        updateImageHeight(context);
    }

    /**
     * 图片高度为半屏宽减去边距后除以1.8
     */
    public final void updateImageHeight(Context context){
        int screenWidth = DensityUtil.getDisplayWidth(context);
        int horMargin = DensityUtil.dip2px(context, 12);
        // Halves the screen width as an integer first. A 1080px screen with 12dp as 36px gives
        // 504, and 504 / 1.8 = 280.0, stored as a double that ViewHolder casts to int.
        int width = screenWidth/2 - horMargin;
        //高度
        imageHeight = width / 1.8;
    }

    /**
     * 添加头部
     */
    public void addHeaderView(View headerView){
        this.headerView = headerView;
        // Announces one inserted row at position 0, which matches the extra slot getItemCount adds
        // for a header.
        notifyItemInserted(0);
    }

    /**
     * 设置列表数据
     */
    public void setData(List<Map<String, Object>> data){
        // A null list is ignored and the previous data stays bound.
        if (data == null) return;
        this.data = data;
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof HeaderViewHolder) return;
        ViewHolder head_holder = (ViewHolder) holder;
        // With a header, adapter position 3 reads data index 2.
        Map map = data.get(headerView == null ? position : position -1);
        String coverPath = map.get("coverPath") == null ? "" : map.get("coverPath").toString();
        String elementName = map.get("elementName") == null ? "" : map.get("elementName").toString();
        //词条id
        String elementId = map.get("elementId") == null ? "" : map.get("elementId").toString();
        //视频路径
        String videoPath = map.get("videoPath") == null ? "" : map.get("videoPath").toString();

        head_holder.nameText.setText(elementName);

        //词条封面
        GlobalUtil.imageLoadNoDefault(head_holder.coverImage, "https://media.example" + coverPath);

        if (reviewMode){
            //审校模式
            String state = map.get("state") == null ? "" : map.get("state").toString();
            // An empty or missing state hides the badge and attaches no review handler.
            if (TextUtils.isEmpty(state)) {
                head_holder.stateText.setVisibility(View.GONE);
            }else {
                head_holder.stateText.setVisibility(View.VISIBLE);
                switch (state) {
                    case "0"://待审核
                        head_holder.stateText.setText("未审校");
                        head_holder.stateText.setBackgroundResource(R.drawable.shape_bg_element_review_pending);
                        break;
                    case "1"://未通过
                        head_holder.stateText.setText("审校未通过");
                        head_holder.stateText.setBackgroundResource(R.drawable.shape_bg_element_review_disapproved);
                        break;
                    case "2"://已通过
                        head_holder.stateText.setText("审校通过");
                        head_holder.stateText.setBackgroundResource(R.drawable.shape_bg_element_review_approved);
                        break;
                }

                //审校点击事件
                head_holder.stateText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // reviewMode is read again when tapped, because setReviewMode can change
                        // it after this row was bound.
                        if (reviewMode) {
                            //跳转重新审校界面
                            if (!TextUtils.isEmpty(elementId)){
                                // Only a non-empty elementId opens the review screen. setId is
                                // read from the field when tapped, not when bound, and dubType is
                                // always 0.
                                Bundle bundle = new Bundle();
                                bundle.putString("elementId", elementId);
                                bundle.putString("setId", setId);
                                bundle.putInt("dubType", 0);
                                Intent intent = ElementReviewActivity.newIntent(context, bundle);
                                context.startActivity(intent);
                            }
                        }
                    }
                });
            }
        }else{
            //非审校模式
            head_holder.stateText.setVisibility(View.GONE);
        }

        head_holder.rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // position is the adapter position, so with a header the first element reports 1,
                // not 0.
                if (elementClickListener != null) elementClickListener.onElementClick(videoPath, elementName, position);
            }
        });
    }

    /**
     * 返回ViewHolder
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // Type 0 only occurs when headerView is set, so the header holder wraps a non-null view.
        if (viewType == 0) return new HeaderViewHolder(headerView);

        if (viewType == 1){
            View view = LayoutInflater.from(context).inflate(R.layout.item_element_detail, null);
            return new ViewHolder(view, imageHeight);
        }

        return null;
    }

    @Override
    public int getItemCount() {
        // With no header the count is the data size, or 0. With a header it is size + 1, or just 1
        // for the header when data is null.
        return headerView == null ? (data == null ? 0 : data.size()) : (data == null ? 1 : data.size() + 1);
    }

    @Override
    public int getItemViewType(int position) {
        // Position 0 is the header only when one exists; every other row is an element.
        if (headerView!=null && position ==0) return 0;
        return 1;
    }

    /**
     * 设置是否为审校模式
     */
    public void setReviewMode(boolean isReviewMode){
        this.reviewMode = isReviewMode;
    }

    /**
     * 设置任务id
     */
    public void setSetId(String setId){
        this.setId = setId;
    }

    /**
     * 设置词条点击监听
     */
    public void setElementClickListener(ElementClickListener listener){
        this.elementClickListener = listener;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder{

        public View rootView;
        public SelectableRoundedImageView coverImage;
        public TextView nameText;
        public TextView stateText;

        public ViewHolder(View itemView, double height) {
            super(itemView);

            rootView = itemView;
            coverImage = itemView.findViewById(R.id.coverImage);
            nameText = itemView.findViewById(R.id.nameText);
            stateText = itemView.findViewById(R.id.stateText);

            // Sets the cover height from the adapter's imageHeight, truncating the double to whole
            // pixels.
            ViewGroup.LayoutParams lp = coverImage.getLayoutParams();
            lp.height = (int) height;
            coverImage.setLayoutParams(lp);

        }
    }

    /**
     * 头view的ViewHolder
     */
    public static class HeaderViewHolder extends RecyclerView.ViewHolder{

        public HeaderViewHolder(View itemView) {
            super(itemView);
        }
    }
}
