/*
 * Shows a user's own recommendation submissions, as either recommended users or recommended dubs,
 * with their review status. listType is fixed at construction and selects one row layout and one
 * binding branch for the whole list. Rows come from string-keyed maps added by addData or swapped
 * in by setData, and getItemCount treats a null list as empty. Every row shows a status badge and
 * a message line driven by auditStatus. Tapping a user row opens that user's home page, and
 * tapping a dub row opens the dub's detail screen.
 */
package com.melnelix.z92waiyu.personalCenter.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.joooonho.SelectableRoundedImageView;
import com.melnelix.z92waiyu.R;
import com.melnelix.z92waiyu.show.activity.OtherPeopleHomePageActivity;
import com.melnelix.z92waiyu.show.activity.UserDubVideoDetailActivity;
import com.melnelix.z92waiyu.utils.DateUtil;
import com.melnelix.z92waiyu.utils.GeneralUtils;
import com.melnelix.z92waiyu.utils.GlobalUtil;
import com.melnelix.z92waiyu.utils.SettingUtil;
import com.melnelix.z92waiyu.view.customView.CircleImageView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@SuppressLint("WrongConstant")
public class UserRecommendListAdapter extends RecyclerView.Adapter {
    public Context context;
    /**
     * 1 means user (master) rows and 0 means dub rows. It is read both when creating holders and
     * when binding them.
     */
    public int listType;

    /**
     * Starts as null until addData or setData gives it a list.
     */
    public List<Map<String,Object>> dataList;
    public LayoutInflater inflater;

    public UserRecommendListAdapter(Context context, int listType) {
        this.context = context;
        this.listType = listType;
        inflater = LayoutInflater.from(context);
    }

    /**
     * Creates the list on first use. The insert position is read before addAll, so it equals the
     * old size: with 10 rows and 5 added, rows 10 to 14 are announced as inserted.
     */
    public void addData(List<Map<String,Object>> data) {
        if (dataList == null) {
            dataList = new ArrayList<>();
        }
        int pos = getItemCount();
        dataList.addAll(data);
        notifyItemRangeInserted(pos, data.size());
    }

    /**
     * Keeps the caller's list reference rather than copying it. Passing null makes getItemCount
     * report 0.
     */
    public void setData(List<Map<String,Object>> data) {
        //替换数据后调用notifyDataSetChanged()刷新列表
        dataList = data;
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The viewType argument is ignored, so every row in one adapter uses the same holder class
        // as decided by listType.
        if (listType == 1){
            return new MasterViewHolder(inflater.inflate(R.layout.layout_user_recommend_master_item, parent,false));
        }else if (listType == 0){
            return new DubViewHolder(inflater.inflate(R.layout.layout_user_recommend_dub_item, parent,false));
        }else {
            return new MasterViewHolder(inflater.inflate(R.layout.layout_user_recommend_master_item, parent,false));
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        Map<String,Object> dataMap = dataList.get(position);
        String userName = dataMap.get("userName")==null?"":dataMap.get("userName").toString();
        String signature = dataMap.get("signature")==null?"":dataMap.get("signature").toString();

        String rejectDesc = dataMap.get("rejectDesc")==null?"":dataMap.get("rejectDesc").toString();
        String userId = dataMap.get("userId")==null?"":dataMap.get("userId").toString();

        // A missing auditStatus defaults to 1, so such a row shows as under review.
        int auditStatus = dataMap.get("auditStatus")==null?1:(int)dataMap.get("auditStatus");
        // A missing createTime defaults to 0 and is still formatted into the recommendation time
        // text.
        long createTime = dataMap.get("createTime")==null?0:(long)dataMap.get("createTime");

        // A missing sex defaults to "1", which selects the my_woman icon below.
        String sex = dataMap.get("sex")==null?"1":dataMap.get("sex").toString();
        if (listType == 1){
            //配音大师/知识达人
            String headPicture = dataMap.get("headPicture")==null?"":dataMap.get("headPicture").toString();
            String levelIcon = dataMap.get("levelIcon")==null?"":dataMap.get("levelIcon").toString();
            MasterViewHolder masterViewHolder = (MasterViewHolder) holder;
            GlobalUtil.imageLoad(masterViewHolder.avatarView, "https://media.dubbing.example" + headPicture);
            GlobalUtil.imageLoad(masterViewHolder.levelIconView, "https://media.dubbing.example" + levelIcon);
            masterViewHolder.nameView.setText(userName);
            masterViewHolder.signatureView.setText(signature);
            // Places the gender icon to the right of the name: "1" gives my_woman and any other
            // value gives my_man.
            if (sex.equals("1")){
                GeneralUtils.drawableRight(masterViewHolder.nameView, R.mipmap.my_woman);
            }else {
                GeneralUtils.drawableRight(masterViewHolder.nameView, R.mipmap.my_man);
            }
            masterViewHolder.timeView.setText("推荐时间："+ DateUtil.longToString(createTime,"yyyy-MM-dd HH:mm"));
            // Status mapping: 0 shows "approved" on green and hides the message line. 1 shows
            // "under review" with a notice to watch system messages. Any other value shows
            // "rejected" on red with "reason:" plus rejectDesc. Each branch sets the message
            // visibility because holders are recycled.
            if (auditStatus == 0){
                masterViewHolder.statusView.setText("已通过");
                masterViewHolder.statusView.setBackground(context.getResources().getDrawable(R.drawable.v2_green_2));
                masterViewHolder.rejectView.setVisibility(View.GONE);
            }else if (auditStatus == 1){
                masterViewHolder.statusView.setText("审核中");
                masterViewHolder.statusView.setBackground(context.getResources().getDrawable(R.drawable.v2_theme_color_4));
                masterViewHolder.rejectView.setText("正在审核中，审核结果请留意系统通知");
                masterViewHolder.rejectView.setVisibility(View.VISIBLE);
            }else {
                masterViewHolder.statusView.setText("未通过");
                masterViewHolder.statusView.setBackground(context.getResources().getDrawable(R.drawable.v2_red_2));
                masterViewHolder.rejectView.setText("未通过原因："+rejectDesc);
                masterViewHolder.rejectView.setVisibility(View.VISIBLE);
            }
            // Uses the row's userId captured above, plus the current user's id read from
            // SettingUtil at the time of the tap.
            masterViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    context.startActivity(OtherPeopleHomePageActivity.buildIntent(context, userId, SettingUtil.getUserInfo(context).getUserid()));
                }
            });
        }else if (listType == 0){
            //优质配音
            DubViewHolder dubViewHolder = (DubViewHolder) holder;
            String videoCover = dataMap.get("cover_path")==null?"":dataMap.get("cover_path").toString();
            String videoName = dataMap.get("videoName")==null?"":dataMap.get("videoName").toString();
            // The counts are shown as text. Missing values show "0" rather than an empty string.
            String praiseCount = dataMap.get("praiseCount")==null?"0":dataMap.get("praiseCount").toString();
            String commentCount = dataMap.get("commentCount")==null?"0":dataMap.get("commentCount").toString();

            String dubId = dataMap.get("dubId")==null?"":dataMap.get("dubId").toString();

            GlobalUtil.imageLoad(dubViewHolder.coverView, "https://media.dubbing.example" + videoCover);
            dubViewHolder.titleView.setText(videoName);
            // Credits the dub to the recommended user, as "<userName>'s work".
            dubViewHolder.authorView.setText(userName+"的作品");
            dubViewHolder.timeView.setText("推荐时间："+DateUtil.longToString(createTime,"yyyy-MM-dd HH:mm"));
            dubViewHolder.commentView.setText(commentCount);
            dubViewHolder.praiseView.setText(praiseCount);
            // Same status mapping as the user rows, applied to the dub holder's badge and message
            // line.
            if (auditStatus == 0){
                dubViewHolder.statusView.setText("已通过");
                dubViewHolder.statusView.setBackground(context.getResources().getDrawable(R.drawable.v2_green_2));
                dubViewHolder.rejectView.setVisibility(View.GONE);
            }else if (auditStatus == 1){
                dubViewHolder.statusView.setText("审核中");
                dubViewHolder.statusView.setBackground(context.getResources().getDrawable(R.drawable.v2_theme_color_4));
                dubViewHolder.rejectView.setText("正在审核中，审核结果请留意系统通知");
                dubViewHolder.rejectView.setVisibility(View.VISIBLE);
            }else {
                dubViewHolder.statusView.setText("未通过");
                dubViewHolder.statusView.setBackground(context.getResources().getDrawable(R.drawable.v2_red_2));
                dubViewHolder.rejectView.setText("未通过原因："+rejectDesc);
                dubViewHolder.rejectView.setVisibility(View.VISIBLE);
            }
            // Opens the detail screen for this row's dubId. The id is captured at bind time, so a
            // tap uses the value bound to that row.
            dubViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    context.startActivity(UserDubVideoDetailActivity.createIntent(context, dubId));
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return dataList == null ? 0 : dataList.size();
    }

    /**
     * Holds the views for a recommended-user row. All lookups happen once in the constructor.
     */
    public static class MasterViewHolder extends RecyclerView.ViewHolder {

        public View rootView;

        public CircleImageView avatarView;
        public SelectableRoundedImageView levelIconView;

        public TextView nameView,
                signatureView,
                statusView,
                rejectView,
                timeView;

        public RelativeLayout statusContainer;


        public MasterViewHolder(View view) {
            super(view);
            rootView = view;

            avatarView = rootView.findViewById(R.id.item_user_recommend_master_head_pic);
            levelIconView = rootView.findViewById(R.id.item_user_recommend_master_version);
            nameView = rootView.findViewById(R.id.item_user_recommend_master_name);
            signatureView = rootView.findViewById(R.id.item_user_recommend_master_signature);
            statusView = rootView.findViewById(R.id.item_user_recommend_status);
            timeView = rootView.findViewById(R.id.item_user_recommend_time);
            statusContainer = rootView.findViewById(R.id.item_user_recommend_status_container);
            rejectView = rootView.findViewById(R.id.item_user_recommend_status_reject);
        }

    }

    /**
     * Holds the views for a recommended-dub row. It shares the status, time and reject ids with
     * the user layout, so the same status binding fits both.
     */
    public static class DubViewHolder extends RecyclerView.ViewHolder {
        public View rootView;

        public SelectableRoundedImageView coverView;
        public TextView titleView,
                authorView,
                commentView,
                praiseView,
                timeView,
                statusView,
                rejectView;

        public DubViewHolder(View view) {
            super(view);
            rootView = view;

            coverView = rootView.findViewById(R.id.item_user_recommend_dub_cover);
            titleView = rootView.findViewById(R.id.item_user_recommend_dub_title);
            authorView = rootView.findViewById(R.id.item_user_recommend_dub_author);
            statusView = rootView.findViewById(R.id.item_user_recommend_status);
            praiseView = rootView.findViewById(R.id.item_user_recommend_dub_praise);
            commentView = rootView.findViewById(R.id.item_user_recommend_dub_comment);
            timeView = rootView.findViewById(R.id.item_user_recommend_time);
            rejectView = rootView.findViewById(R.id.item_user_recommend_status_reject);
        }

    }

}
