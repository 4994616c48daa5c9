/*
 * Shows editable subtitle segments, each with an original span (begin/end time), an edited span
 * (edtTimeB/edtTimeE) and text. The four arrow buttons move an edited bound by one second, in
 * milliseconds. A move is accepted only if it keeps the segment inside its neighbours: after the
 * previous segment's edited end, before the next segment's edited begin, or before totalDuration
 * for the last segment. An accepted move writes to the entity, rebinds the row and reports the
 * position to the listener. Typed text is written back into the same entity by the holder's
 * TextWatcher.
 */
package com.melnelix.z92waiyu.show.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.melnelix.z92waiyu.R;
import com.melnelix.z92waiyu.base.BaseViewHolder;
import com.melnelix.z92waiyu.base.adapter.RcvBaseAdapter;
import com.melnelix.z92waiyu.show.model.DubEdtEntity;
import com.melnelix.z92waiyu.utils.DateUtil;
import com.melnelix.z92waiyu.utils.GeneralUtils;
import com.melnelix.z92waiyu.utils.ToastUtil;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.List;
import java.util.Locale;

import listener.ItemClickListener;

public class CustomSubEdtRcvAdapter extends RcvBaseAdapter<DubEdtEntity>{

    /**
     * Upper limit for the last segment's edited end, narrowed to int when used. While it stays 0,
     * the last segment's end cannot be moved later as long as its edited end is non-negative.
     */
    private long totalDuration=0L;
    public void setTotalDuration(long totalDuration){
        this.totalDuration=totalDuration;
    }

    private ItemClickListener listener;
    public void setListener(ItemClickListener listener){
        this.listener=listener;
    }

    public CustomSubEdtRcvAdapter(Context context, List<DubEdtEntity> data){
        super(context, data);

    }

    @Override
    public BaseViewHolder onCreateBaseViewHolder(ViewGroup parent, int viewType){
        return new ViewHolder(parent,R.layout.item_sub_by_customer_layout);
    }

    @Override
    public void onBindBaseViewHolder(BaseViewHolder holder, int position){
        ViewHolder viewHolder=(ViewHolder) holder;
        DubEdtEntity entity=mData.get(position);

        viewHolder.bindData(entity,position,mData.size());

        // Each handler captures the entity and position from this bind. notifyItemChanged rebinds
        // the row, which attaches fresh handlers.
        viewHolder.startEarlierButton.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v){
                int lastTime=0;
                // The first segment has no predecessor, so its begin is bounded only by 0.
                if(position!=0){
                    lastTime=getItemsBefore().get(position-1).getEdtTimeE();
                }
                int firstTime=entity.getEdtTimeB();
                int edtTimeB=firstTime-1000;

                // The new begin must be strictly after the previous end. Example: previous end
                // 5000, begin 6000 gives 5000, and 5000 <= 5000, so the move is rejected.
                if(edtTimeB<=lastTime){
                    ToastUtil.showToastCenter("不能小于上一结束时间!");
                }else{
                    entity.setEdtTimeB(edtTimeB);
                    notifyItemChanged(position);
                    if(listener!=null){
                        listener.onClick(position);
                    }
                }
            }
        });

        viewHolder.startLaterButton.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v){
                int totalTime=entity.getEdtTimeE();
                int firstTime=entity.getEdtTimeB();
                int edtTimeB=firstTime+1000;

                // A begin may never reach this segment's own edited end. Example: begin 9000 and
                // end 10000 gives 10000 >= 10000, so the move is rejected.
                if(edtTimeB>=totalTime){
                    ToastUtil.showToastCenter("不能大于上一结束时间!");
                }else{
                    entity.setEdtTimeB(edtTimeB);
                    notifyItemChanged(position);
                    if(listener!=null){
                        listener.onClick(position);
                    }
                }
            }
        });

        viewHolder.endEarlierButton.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v){
                int edtTimeB=entity.getEdtTimeB();
                int edtTimeE=entity.getEdtTimeE();

                edtTimeE=edtTimeE-1000;
                // The end must stay strictly after this segment's edited begin.
                if(edtTimeE<=edtTimeB){
                    ToastUtil.showToastCenter("不能小于开始时间!");
                }else{
                    entity.setEdtTimeE(edtTimeE);
                    notifyItemChanged(position);
                    if(listener!=null){
                        listener.onClick(position);
                    }
                }
            }
        });

        viewHolder.endLaterButton.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v){
                int returnData;
                // For the last segment the limit is totalDuration; otherwise it is the next
                // segment's edited begin. Example: last segment end 59000 with totalDuration 60000
                // gives 60000, and 60000 >= 60000, so the move is rejected.
                if(position==getListForLastCheck().size()-1){
                    returnData=(int) totalDuration;
                }else{
                    List<DubEdtEntity> list=getItemsAfter();
                    DubEdtEntity DubEdtEntity=list.get(position+1);
                    returnData=DubEdtEntity.getEdtTimeB();
                }
                int edtTimeE=entity.getEdtTimeE();
                edtTimeE=edtTimeE+1000;

                if(edtTimeE>=returnData){
                    ToastUtil.showToastCenter("不能大于下一结束时间!");
                }else{
                    entity.setEdtTimeE(edtTimeE);
                    notifyItemChanged(position);
                    if(listener!=null){
                        listener.onClick(position);
                    }
                }
            }
        });
    }

    /**
     * All three list accessors return the same backing list mData.
     */
    private List<DubEdtEntity> getItemsBefore(){
        return mData;
    }

    private List<DubEdtEntity> getListForLastCheck(){
        return mData;
    }

    private List<DubEdtEntity> getItemsAfter(){
        return mData;
    }


    /**
     * Holds the row's views and also acts as the subtitle field's TextWatcher. Edits are saved to
     * whichever entity was bound most recently.
     */
    public static class ViewHolder extends BaseViewHolder implements TextWatcher{

        public TextView indexText;
        public TextView startTimeText;
        public TextView endTimeText;
        public TextView durationText;
        public EditText subtitleEdit;

        public ImageView startEarlierButton;
        public ImageView startLaterButton;
        public ImageView endEarlierButton;
        public ImageView endLaterButton;

        public DubEdtEntity entity;
        public View rootView;

        @Override
        public void onInitializeView(View rootView){
            this.rootView=rootView;
            indexText=rootView.findViewById(R.id.text_index);
            subtitleEdit=this.rootView.findViewById(R.id.edit_subtitle);

            startEarlierButton=this.rootView.findViewById(R.id.I_star_early);
            startTimeText=rootView.findViewById(R.id.text_start_time);
            startLaterButton=this.rootView.findViewById(R.id.I_star_later);
            endEarlierButton=this.rootView.findViewById(R.id.I_end_early);
            endTimeText=rootView.findViewById(R.id.text_end_time);
            endLaterButton=this.rootView.findViewById(R.id.I_end_later);
            durationText=rootView.findViewById(R.id.text_duration);

            subtitleEdit.addTextChangedListener(this);
        }

        public ViewHolder(ViewGroup parent, int resID){
            super(parent, resID);
        }

        @SuppressLint("SetTextI18n")
        public void bindData(DubEdtEntity entity, int position, int size){
            this.entity=entity;
            String name=entity.getRuleName();
            String subTitle=entity.getEdtSubTitleContent();
            int startValue=entity.getBeginTime();
            int endValue=entity.getEndTime();
            int startTime=entity.getEdtTimeB();
            int endTime=entity.getEdtTimeE();

            // The duration label uses the original begin/end times, not the edited ones. Example:
            // 1200 and 4567 give 3.367, which ".##" rounds to "3.37". US symbols keep '.' as the
            // separator so parseDouble can read the value back.
            double value=(double) (endValue-startValue)/1000;
            DecimalFormat d=new DecimalFormat(".##",new DecimalFormatSymbols(Locale.US));
            value=Double.parseDouble(d.format(value));

            durationText.setText(String.format("（%s秒）",String.valueOf(value)));
            // Example: position 2 of 10 shows "3/10（name）".
            indexText.setText((position+1)+"/"+size+"（"+name+"）");

            // Stored text uses "<br>" and the field shows "\n\n"; afterTextChanged reverses this.
            // setText runs only when the text differs, so rebinding the same content neither
            // resets the field nor triggers the watcher for nothing.
            String s=subTitle.replaceAll("<br>","\n\n");
            if(!s.equals(subtitleEdit.getText().toString())){
                subtitleEdit.setText(s);
            }
            startTimeText.setText(DateUtil.longToString(startTime,"mm:ss"));
            endTimeText.setText(DateUtil.longToString(endTime,"mm:ss"));

            // Arrows are set separately for the begin bound and the end bound.
            updateArrows(startTime,startValue,startEarlierButton,startLaterButton);
            updateArrows(endTime,endValue,endEarlierButton,endLaterButton);
        }

        /**************************************改变时间时change色块*********************************************/
        public final void updateArrows(int time,int value,ImageView earlier,ImageView later){
            // When the edited time is earlier than the original, the earlier arrow is highlighted.
            // When it is later, the later arrow is highlighted. When they are equal, both arrows
            // show the default image.
            if(time<value){
                earlier.setImageResource(R.mipmap.icon_arrows_earlier);
                later.setImageResource(R.mipmap.icon_arrows_later_default);
            }else if(time>value){
                earlier.setImageResource(R.mipmap.icon_arrows_earlier_default);
                later.setImageResource(R.mipmap.icon_arrows_later);
            }else{
                later.setImageResource(R.mipmap.icon_arrows_later_default);
                earlier.setImageResource(R.mipmap.icon_arrows_earlier_default);
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {}

        @Override
        public void afterTextChanged(Editable s){
            // This checks the character just before the cursor. Edits that leave the cursor at
            // index 0 are neither filtered nor saved.
            int i=subtitleEdit.getSelectionStart()-1;
            if(i>=0){
                // Deleting the emoji changes the Editable, so this watcher runs again on the
                // shortened text.
                if(GeneralUtils.isEmojiCharacter(s.charAt(i))){
                    s.delete(i,i+1);
                }else{
                    String str=s.toString();
                    // Converts the displayed "\n\n" back to the stored "<br>" form before
                    // comparing and saving.
                    str=str.replace("\n\n","<br>");
                    if(!str.equals(entity.getEdtSubTitleContent())){
                        entity.setEdtSubTitleContent(str);
                    }
                }
            }
        }
    }
}
