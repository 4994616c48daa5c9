/*
 * Shows the members of a dubbing combination, one row per Map, with avatar, name, a self tag and a
 * generate button. The tag and button depend on selfMode and on whether the row's userId matches
 * the user id read once in the constructor. Taps on the generate button pass the row's joinId to a
 * StringClickListener. Taps on the play view pass videoFilePath and the position to an
 * ElementClickListener, and avatar taps open another user's home page. selfMode and
 * generateListener are read while binding, so they must be set before rows bind, or the list must
 * be refreshed afterwards.
 */
package com.melnelix.z92waiyu.show.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.joooonho.SelectableRoundedImageView;
import com.melnelix.z92waiyu.R;
import com.melnelix.z92waiyu.base.BaseViewHolder;
import com.melnelix.z92waiyu.base.adapter.RcvBaseAdapter;
import com.melnelix.z92waiyu.show.activity.OtherPeopleHomePageActivity;
import com.melnelix.z92waiyu.utils.GlobalUtil;
import com.melnelix.z92waiyu.utils.SettingUtil;
import com.melnelix.z92waiyu.view.customView.CircleImageView;

import java.util.List;
import java.util.Map;

import listener.ElementClickListener;
import listener.StringClickListener;

/**
 * Uses the raw RcvBaseAdapter type, so each row is cast to Map<String, Object> unchecked when
 * bound.
 */
public class UserDubCombinDetailAdapter extends RcvBaseAdapter {

    public ElementClickListener playListener;
    public StringClickListener generateListener;

    public Context context;

    /**
     * Captured once at construction, so rows keep comparing against this value even if the login
     * changes while the adapter lives.
     */
    public String currentUserId;

    public boolean selfMode;
    public UserDubCombinDetailAdapter(Context context, List data) {
        super(context, data);
        this.context = context;
        currentUserId = SettingUtil.getUserId();

    }

    @Override
    public BaseViewHolder onCreateBaseViewHolder(ViewGroup parent, int viewType) {
        return new MViewHolder(parent, R.layout.adapter_user_dub_combin_detail_view);
    }

    @SuppressLint("WrongConstant")
    @Override
    public void onBindBaseViewHolder(BaseViewHolder holder, final int position) {

        // onCreateBaseViewHolder only creates MViewHolder, so holders from this adapter pass this
        // check.
        if (holder instanceof MViewHolder){

            MViewHolder  mViewHolder = (MViewHolder)holder;

            Map<String, Object> objectMap = (Map<String, Object>) mData.get(position);

            String headPicture = (objectMap.get("headPicture") == null ? "" : objectMap.get("headPicture").toString());
            String userName = (objectMap.get("userName") == null ? "" : objectMap.get("userName").toString());
            String userId = (objectMap.get("userId") == null ? "" : objectMap.get("userId").toString());

            String videoFilePath = (objectMap.get("videoFilePath") == null ? "" : objectMap.get("videoFilePath").toString());
            String  joinId = (objectMap.get("joinId") == null ? "" : objectMap.get("joinId").toString());
            String sponsorStatus = (objectMap.get("sponsorStatus") == null ? "" : objectMap.get("sponsorStatus").toString());
            String dubStatus = (objectMap.get("dubStatus") == null ? "" : objectMap.get("dubStatus").toString());

            GlobalUtil.imageLoad(mViewHolder.avatar, "https://media.example" + headPicture);
            mViewHolder.userNameText.setText(userName);

            // In self mode, only the user's own row gets the tag and a generate button, with the
            // button's state taken from dubStatus. Otherwise the own row gets just the tag, and
            // every other row, including one with an empty userId, gets the button with its state
            // taken from sponsorStatus. For example, with selfMode false, another user's row with
            // sponsorStatus "1" shows a disabled 已生成 button.
            if (selfMode){
               if (TextUtils.isEmpty(userId) || !currentUserId.equals(userId)){
                   mViewHolder.selfTag.setVisibility(View.GONE);
                   mViewHolder.generateButton.setVisibility(View.GONE);

               }else {
                   mViewHolder.selfTag.setVisibility(View.VISIBLE);
                   mViewHolder.generateButton.setVisibility(View.VISIBLE);

                   // Enabled state, text and background are set together in each branch because
                   // holders are reused; leaving one out would carry the previous row's look over.
                   if (dubStatus.equals("2")){
                       mViewHolder.generateButton.setEnabled(false);
                       mViewHolder.generateButton.setText("已生成");
                       mViewHolder.generateButton.setBackgroundResource(R.drawable.next_again_line);
                   }else {
                       mViewHolder.generateButton.setEnabled(true);
                       mViewHolder.generateButton.setText("生成");
                       mViewHolder.generateButton.setBackgroundResource(R.drawable.user_upload_button);
                   }

               }

            }else {

                if (TextUtils.isEmpty(userId) || !currentUserId.equals(userId)){
                    mViewHolder.selfTag.setVisibility(View.GONE);
                    mViewHolder.generateButton.setVisibility(View.VISIBLE);

                    if ("1".equals(sponsorStatus)){//已生成

                        mViewHolder.generateButton.setText("已生成");
                        mViewHolder.generateButton.setEnabled(false);
                        mViewHolder.generateButton.setBackgroundResource(R.drawable.next_again_line);

                    }else {

                        mViewHolder.generateButton.setEnabled(true);
                        mViewHolder.generateButton.setText("生成");
                        mViewHolder.generateButton.setBackgroundResource(R.drawable.user_upload_button);

                    }

                }else {
                    mViewHolder.selfTag.setVisibility(View.VISIBLE);
                    mViewHolder.generateButton.setVisibility(View.GONE);

                }

            }


            // The listener is attached only if generateListener is already set at bind time, so
            // calling setGenerateListener later needs a rebind.
            if (generateListener != null){

                mViewHolder.generateButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        generateListener.onClick(joinId);

                    }
                });

            }

            mViewHolder.avatar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // Reads the logged-in id fresh from the stored user info rather than using
                    // currentUserId. When nobody is logged in nothing happens, and a tap on one's
                    // own avatar is also ignored.
                    String authId = SettingUtil.getUserInfo(context).getUserid();

                    if (!TextUtils.isEmpty(authId)){

                        if (!authId.equals(userId)){

                            context.startActivity(OtherPeopleHomePageActivity.buildIntent(context, userId, authId));

                        }

                    }

                }
            });

            // Passes an empty name and the position captured at bind time; without a playListener
            // the tap does nothing.
            mViewHolder.playView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (playListener != null){

                        playListener.onClick(videoFilePath,"",position);
                    }
                }
            });

        }

    }

    public void setGenerateListener(StringClickListener generateListener){
        this.generateListener = generateListener;
    }
    
    public void setPlayListener(ElementClickListener playListener){
        this.playListener = playListener;
    }

    /**
     * Only onBindBaseViewHolder reads this flag, so rows already on screen keep their look until
     * they are bound again.
     */
    public void setSelfMode(boolean selfMode){
        this.selfMode = selfMode;
    }

    /**
     * Holds views found once per holder; onBindBaseViewHolder uses avatar, userNameText, selfTag,
     * generateButton and playView.
     */
    public static class MViewHolder extends BaseViewHolder{

        public CircleImageView avatar;//头像
        public SelectableRoundedImageView coverImage;
        public TextView playView;//播放
        public FrameLayout container;

        public TextView userNameText;
        public TextView selfTag;
        public TextView generateButton;


        public MViewHolder(ViewGroup parent, int layoutId) {
            super(parent, layoutId);
        }

        @Override
        public void onInitializeView(View itemView) {

            avatar = (CircleImageView) itemView.findViewById(R.id.head_icon);
            coverImage = (SelectableRoundedImageView) itemView.findViewById(R.id.level_icon);
            playView = itemView.findViewById(R.id.tv_play);
            container = itemView.findViewById(R.id.fl_discover_video_container);
            userNameText = (TextView) itemView.findViewById(R.id.name_text);
            selfTag = (TextView) itemView.findViewById(R.id.self_tag);
            generateButton = (TextView) itemView.findViewById(R.id.generate_button);

        }

    }

}
