/*
 * A two-type RecyclerView adapter for saved drafts. A draft with dub_type 1 uses the combine
 * layout and every other draft uses the single layout. Both row types show progress, name, date
 * and cover. A tap checks record-audio permission and then opens DubActivity with the draft's
 * video id, and a long press asks before deleting the draft. Deleting removes the list entry, the
 * draft folder and the DAO row, then updates tab 2 of MyDubListActivity with the count of drafts
 * left. Combine rows of dubType 2 also show a nested rule list whose clicks go to
 * OnRuleItemClickListener.
 */
package com.melnelix.z92waiyu.show.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.joooonho.SelectableRoundedImageView;
import com.melnelix.z92waiyu.R;
import com.melnelix.z92waiyu.personalCenter.activity.MyDubListActivity;
import com.melnelix.z92waiyu.show.activity.DubActivity;
import com.melnelix.z92waiyu.show.model.DraftsBoxCombineEntity;
import com.melnelix.z92waiyu.show.model.DraftsBoxEntity;
import com.melnelix.z92waiyu.utils.DateUtil;
import com.melnelix.z92waiyu.utils.DensityUtil;
import com.melnelix.z92waiyu.utils.FileUtil;
import com.melnelix.z92waiyu.utils.GeneralUtils;
import com.melnelix.z92waiyu.utils.GlobalUtil;
import com.melnelix.z92waiyu.utils.LayoutUtils;
import com.melnelix.z92waiyu.utils.PermissionUtils;
import com.melnelix.z92waiyu.view.customView.NotScrollListView;
import com.melnelix.z92waiyu.view.dialog.DoubleChoiceDialog;

import adapter.DubRuleInfoAdapter;

import dao.DraftDao;

import listener.ItemClickListener;

import java.io.File;
import java.util.ArrayList;

public class DraftsBoxAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{

    private Context context;
    /**
     * This list is both the display source and what deletion removes from.
     */
    private ArrayList<DraftsBoxEntity> drafts;

    /**
     * Receives rule clicks from combine rows as (draft position, rule position).
     */
    private OnRuleItemClickListener listener;

    public void setListener(OnRuleItemClickListener listener){
        this.listener=listener;
    }

    public DraftsBoxAdapter(Context context, ArrayList<DraftsBoxEntity> drafts){
        this.context=context;
        this.drafts=drafts;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType){
        View v;
        // viewType comes from getItemViewType. 0 uses the single layout and 1 uses the combine
        // layout.
        if(viewType==0){
            v=LayoutInflater.from(context).inflate(R.layout.item_drafts_box_single,parent,false);
            return new SingleViewHolder(v);
        }else{
            v=LayoutInflater.from(context).inflate(R.layout.item_drafts_box_combine,parent,false);
            return new CombineViewHolder(v);
        }
    }

    @Override
    public int getItemViewType(int position){
        // Only dub_type 1 maps to the combine type; every other value falls back to single.
        if(drafts.get(position).getDub_type()==1){
            return 1;
        }else{
            return 0;
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position){
        DraftsBoxEntity draft=drafts.get(position);
        if(holder instanceof SingleViewHolder){
            SingleViewHolder viewHolder=(SingleViewHolder) holder;
            viewHolder.getProgressText().setText(draft.getCurrent_dub()+"/"+draft.getMax_dub());
            // Integer percentage that rounds down. Example: 3 of 7 gives 300/7 = 42, shown as
            // "42%".
            viewHolder.getPercentText().setText(draft.getCurrent_dub()*100/draft.getMax_dub()+"%");
            viewHolder.getNameText().setText(draft.getVideo_name());
            viewHolder.getDateText().setText(DateUtil.longToString(draft.getCreate_time(),"yy-MM-dd"));
            GlobalUtil.imageLoad(viewHolder.getCoverImage(),"file://"+draft.getCover_path());
            holder.itemView.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View v){
                    Bundle bundle=new Bundle();
                    bundle.putString("videoId",String.valueOf(draft.getVideo_id()));
                    // The single row sends dubType 6 and the combine row sends 5. Otherwise the
                    // two click handlers match.
                    bundle.putInt("dubType",6);
                    // When the permission call returns true, the activity starts at once.
                    // Otherwise the callback starts it on grant or shows the permission dialog on
                    // denial.
                    if(GeneralUtils.applyRecordAudioPower(context,context.getResources().getString(R.string.record),new PermissionUtils.SimpleCallback(){
                        @Override
                        public void onGranted(){
                            context.startActivity(DubActivity.createIntent(context,bundle));
                        }

                        @Override
                        public void onDenied(){
                            GeneralUtils.showPermissionDialog(context,context.getResources().getString(R.string.record));
                        }
                    })){
                        context.startActivity(DubActivity.createIntent(context,bundle));
                    }
                }
            });
            holder.itemView.setOnLongClickListener(new View.OnLongClickListener(){
                @Override
                public boolean onLongClick(View v){
                    // The position is the one captured at bind time. Deletion ends with
                    // notifyDataSetChanged, so every row rebinds and gets a current position
                    // again.
                    showDeleteDialog("提示","是否删除该草稿？","删除","取消",position);
                    return true;
                }
            });
        }else{
            CombineViewHolder viewHolder=(CombineViewHolder) holder;

            viewHolder.getPercentText().setText(draft.getCurrent_dub()*100/draft.getMax_dub()+"%");
            viewHolder.getProgressText().setText(draft.getCurrent_dub()+"/"+draft.getMax_dub());
            viewHolder.getNameText().setText(draft.getVideo_name());
            viewHolder.getDateText().setText(DateUtil.longToString(draft.getCreate_time(),"yy-MM-dd"));
            GlobalUtil.imageLoad(viewHolder.getCoverImage(),"file://"+draft.getCover_path());
            holder.itemView.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View v){
                    Bundle bundle=new Bundle();
                    bundle.putString("videoId",String.valueOf(draft.getVideo_id()));
                    bundle.putInt("dubType",5);
                    if(GeneralUtils.applyRecordAudioPower(context,context.getResources().getString(R.string.record),new PermissionUtils.SimpleCallback(){
                        @Override
                        public void onGranted(){
                            context.startActivity(DubActivity.createIntent(context,bundle));
                        }

                        @Override
                        public void onDenied(){
                            GeneralUtils.showPermissionDialog(context,context.getResources().getString(R.string.record));
                        }
                    })){
                        context.startActivity(DubActivity.createIntent(context,bundle));
                    }
                }
            });
            holder.itemView.setOnLongClickListener(new View.OnLongClickListener(){
                @Override
                public boolean onLongClick(View v){
                    showDeleteDialog("提示","是否删除该草稿？","删除","取消",position);
                    return true;
                }
            });

            String combineInfo=draft.getCombine_info();
            // combine_info is JSON parsed into DraftsBoxCombineEntity on every bind.
            DraftsBoxCombineEntity combineEntity=new Gson().fromJson(combineInfo,DraftsBoxCombineEntity.class);
            // Only dubType 2 gets a rule list. Other types get a null adapter, so a recycled
            // holder does not keep the previous draft's rules.
            if(combineEntity.getDubType()==2){
                DubRuleInfoAdapter ruleAdapter=new DubRuleInfoAdapter(context,combineEntity.getRuleInfo());
                ruleAdapter.setOnItemClickListener(new ItemClickListener(){
                    @Override
                    public void onClick(int rulePosition){
                        if(listener!=null){
                            // Passes the outer draft position with the inner rule index so the
                            // receiver can tell which draft was clicked.
                            listener.onRuleItemClick(position,rulePosition);
                        }
                    }
                });
                viewHolder.getRuleList().setAdapter(ruleAdapter);
            }else{
                viewHolder.getRuleList().setAdapter(null);
            }
        }
    }

    @Override
    public int getItemCount(){
        // A null list counts as zero rows.
        return drafts==null?0:drafts.size();
    }

    //删除草稿
    private void showDeleteDialog(String title,String message,String positive,String negative,int position){
        DoubleChoiceDialog.Builder builder=new DoubleChoiceDialog.Builder(context);
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setPositiveButton(positive, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Removes the entry first, then uses its video id to locate the folder and its
                // video id and dub_type to delete the DAO row.
                DraftsBoxEntity entity=drafts.remove(position);
                int videoId=entity.getVideo_id();
                File draftsFile=new File(GlobalUtil.DRAFTS_BOX_PATH+videoId);
                FileUtil.deleteDirs(draftsFile);

                DraftDao instance=DraftDao.getInstance(context);
                instance.deleteDraft(String.valueOf(videoId),String.valueOf(entity.getDub_type()));
                // The tab count is the number of rows left in the DAO after deletion, not the size
                // of this list.
                int num=instance.queryAll().size();
                refreshMyDubList(num);
                // A full refresh is used rather than a single removal because each row's handlers
                // captured their bind-time position.
                notifyDataSetChanged();
                dialog.dismiss();
            }
        });
        builder.setNegativeButton(negative, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        builder.create().show();
    }

    private void refreshMyDubList(int num){
        // The adapter's context is cast to MyDubListActivity, and tab index 2 gets the remaining
        // draft count.
        MyDubListActivity activity=((MyDubListActivity) context);
        if(activity!=null){
            activity.setTabCount(2,num);
        }
    }

    public static class SingleViewHolder extends RecyclerView.ViewHolder{

        private final TextView nameText;
        private final SelectableRoundedImageView coverImage;
        private final TextView progressText;
        private final TextView percentText;
        private final TextView dateText;

        private FrameLayout cardFrame;

        public TextView getProgressText(){
            return progressText;
        }

        public SelectableRoundedImageView getCoverImage(){
            return coverImage;
        }

        public TextView getNameText(){
            return nameText;
        }

        public TextView getPercentText(){
            return percentText;
        }

        public TextView getDateText(){
            return dateText;
        }


        public SingleViewHolder(@NonNull View itemView){
            super(itemView);
            coverImage=itemView.findViewById(R.id.image_cover);
            percentText=itemView.findViewById(R.id.percent);
            nameText=itemView.findViewById(R.id.text_name);
            dateText=itemView.findViewById(R.id.date);
            progressText=itemView.findViewById(R.id.progress);

            cardFrame=itemView.findViewById(R.id.cardFrame);
            // Fixes the card width at 169.2dp, converted to pixels for the current screen.
            int width=DensityUtil.dip2px(itemView.getContext(),169.2f);
            LayoutUtils.setLayoutWidth(cardFrame,width);
        }
    }

    public static class CombineViewHolder extends RecyclerView.ViewHolder{
        private final TextView nameText;
        private final TextView dateText;
        private final TextView percentText;
        private final TextView progressText;
        private final SelectableRoundedImageView coverImage;
        private final NotScrollListView ruleList;
        private FrameLayout ruleFrame;

        public SelectableRoundedImageView getCoverImage(){
            return coverImage;
        }

        public TextView getPercentText(){
            return percentText;
        }

        public TextView getProgressText(){
            return progressText;
        }

        public NotScrollListView getRuleList(){
            return ruleList;
        }

        public TextView getNameText(){
            return nameText;
        }

        public TextView getDateText(){
            return dateText;
        }

        public CombineViewHolder(@NonNull View itemView){
            super(itemView);
            percentText=itemView.findViewById(R.id.percent);
            coverImage=itemView.findViewById(R.id.image_cover);
            nameText=itemView.findViewById(R.id.text_name);
            dateText=itemView.findViewById(R.id.date);
            ruleList=itemView.findViewById(R.id.ruleList);
            progressText=itemView.findViewById(R.id.progress);

            ruleFrame=itemView.findViewById(R.id.cardFrame);
            // Uses the same 169.2dp card width as the single row.
            int width=DensityUtil.dip2px(itemView.getContext(),169.2f);
            LayoutUtils.setLayoutWidth(ruleFrame,width);
        }
    }

    public interface OnRuleItemClickListener{
        void onRuleItemClick(int position,int rule);
    }
}
