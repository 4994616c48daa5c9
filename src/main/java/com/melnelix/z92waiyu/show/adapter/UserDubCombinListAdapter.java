/*
 * Binds a list of map-backed dub-combination rows into cards, choosing the status label, progress
 * text, sponsor block and refresh control from each row's dubStatus and joinType. Rows with
 * dubStatus 0 and joinType 1 get a 30-minute window measured from updateTime. Inside that window,
 * a per-row CountDownTimer writes the remaining mm:ss into refreshText. After it, the text becomes
 * a refresh button that reports sponsorId to RefreshListener. Timers live in countdownTimers,
 * keyed by sponsorId, and each holds its TextView, so every bind first cancels any timer tied to
 * the recycled holder's refreshText before it may start a new one. Taps on the row, the join
 * button and the refresh text go to the detail screen and to the two listeners.
 */
package com.melnelix.z92waiyu.show.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.os.CountDownTimer;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.joooonho.SelectableRoundedImageView;
import com.melnelix.z92waiyu.R;
import com.melnelix.z92waiyu.base.BaseViewHolder;
import com.melnelix.z92waiyu.base.adapter.RcvBaseAdapter;
import com.melnelix.z92waiyu.show.activity.UserDubCombinDetailActivity;
import com.melnelix.z92waiyu.utils.DateUtil;
import com.melnelix.z92waiyu.utils.DensityUtil;
import com.melnelix.z92waiyu.utils.GeneralUtils;
import com.melnelix.z92waiyu.utils.GlobalUtil;
import com.melnelix.z92waiyu.utils.LayoutUtils;
import com.melnelix.z92waiyu.utils.ScreenUtils;
import com.melnelix.z92waiyu.view.customView.CircleImageView;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import listener.ItemClickListener;

public class UserDubCombinListAdapter extends RcvBaseAdapter {
    /**
     * Position of the last row the user tapped. It stays -1 until the first tap and is not reset
     * by rebinding.
     */
    public int selectedPosition = -1;
    /**
     * Cancels every live timer and empties the map. Apart from rebinding, this is the only shown
     * path that stops timers, so a timer for a row that is never rebound runs until its own
     * finish.
     */
    public void cancelAllTimers() {
        if (countdownTimers != null && !countdownTimers.isEmpty()) {
            for (RefreshCountDownTimer timer : countdownTimers.values()) {
                timer.cancel();
            }
            countdownTimers.clear();
        }
    }

    /**
     * Scans by TextView identity rather than by key, because the map is keyed by sponsorId while
     * the holder only knows its view. When a holder is recycled for another row, this stops the
     * previous row's timer from overwriting the new row's text. Removal goes through the iterator
     * so the map can change during the loop without ConcurrentModificationException.
     */
    private void cancelTimerFor(TextView textView) {
        if (countdownTimers == null) {
            return;
        }
        Iterator<RefreshCountDownTimer> it = countdownTimers.values().iterator();
        while (it.hasNext()) {
            RefreshCountDownTimer t = it.next();
            if (t.textView == textView) {
                t.cancel();
                it.remove();
            }
        }
    }

    public Context context;
    public RefreshListener refreshListener;
    public ItemClickListener joinListener;

    public UserDubCombinListAdapter(Context context, List mData) {
        super(context, mData);
        this.context = context;
    }


    @Override
    @SuppressLint("WrongConstant")
    public void onBindBaseViewHolder(BaseViewHolder holder, int position) {
        if (holder instanceof MViewHolder) {
            MViewHolder viewHolder = (MViewHolder) holder;
            // Must run before the status branches: only one branch starts a timer, and every other
            // branch would otherwise leave an old countdown writing into this view.
            cancelTimerFor(viewHolder.refreshText);

            Map<String,Object> map=(Map<String, Object>) mData.get(position);
            String coverPath=map.get("coverPath") == null? "": map.get("coverPath").toString();
            String videoName =map.get("videoName") == null? "": map.get("videoName").toString();
            String joinNumber =map.get("joinCount") == null? "0": map.get("joinCount").toString();
            String sponsorId=map.get("sponsorId") == null? "": map.get("sponsorId").toString();
            // dubStatus and joinType must arrive as boxed Integers, and the two times as boxed
            // Longs, or the casts throw ClassCastException. Missing values fall back to 1 and 0L.
            int dubStatus =map.get("dubStatus") == null? 1:(int)   map.get("dubStatus");
            int joinType =map.get("joinType") == null? 1:(int)   map.get("joinType");
            long createTime =map.get("createTime") == null? 0L:(long) map.get("createTime");
            long updateTime =map.get("updateTime") == null? 0L:(long) map.get("updateTime");

            // The cover path is appended to a fixed base URL. A missing createTime of 0 still goes
            // through the date formatter below.
            GlobalUtil.imageLoadNoDisplay(viewHolder.coverImage,  "https://media.example" + coverPath);
            viewHolder.nameText.setText(videoName);
            viewHolder.dateText.setText(DateUtil.longToString(createTime,"yyyy-MM-dd"));


            //0：发起 1:参与 2：未完成 3：未生成 4：已生成
            if (joinType==1){
                // The join button shows only for joinType 1. Its click reports the position
                // captured at bind time to joinListener, if one is set.
                viewHolder.joinButton.setVisibility(View.VISIBLE);
                viewHolder.joinButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (joinListener!=null){
                            joinListener.onClick(position);
                        }
                    }
                });
            }else {
                viewHolder.joinButton.setVisibility(View.GONE);
            }

            // Branches on dubStatus. Status 1 shows the sponsor's name and avatar. Status 0 shows
            // either the countdown/refresh control or progress. Statuses 2, 3 and 4 show progress
            // only. Any other value leaves status, progress and visibilities as the recycled
            // holder last had them.
            if (dubStatus==1){
                viewHolder.statusText.setText("参与");
                viewHolder.statusText.setBackgroundResource(2131230984);

                String userName =map.get("sponsorUserName") == null? "": map.get("sponsorUserName").toString();
                String headPicture =map.get("headPicture") == null? "": map.get("headPicture").toString();

                viewHolder.sponsorName.setText(userName);
                GlobalUtil.imageLoad(viewHolder.sponsorAvatar, "https://media.example" + headPicture);
                viewHolder.sponsorInfo.setVisibility(View.VISIBLE);
                viewHolder.refreshText.setVisibility(View.INVISIBLE);

            }else if (dubStatus==0){
                viewHolder.statusText.setText("发起");
                viewHolder.statusText.setBackgroundResource(2131230955);

                if (joinType==1){
                    viewHolder.progressText.setText(joinNumber+"人参与配音");
                    // residueTime is the milliseconds elapsed since updateTime. For example, an
                    // update 10 minutes ago gives 600000, which is under the 1800000 (30-minute)
                    // limit, so the countdown branch runs.
                    long residueTime=GlobalUtil.getCurrentTime()-updateTime;

                    viewHolder.refreshText.setVisibility(View.VISIBLE);

                    // Once more than 30 minutes have passed, the text turns into a refresh action.
                    // A click listener is attached only if refreshListener was already set when
                    // this row was bound.
                    if (residueTime>1800000L){
                        //已经结束
                        viewHolder.refreshText.setText("刷新");
                        viewHolder.refreshText.setTextColor(GeneralUtils.getColors(R.color.act_bg));
                        viewHolder.refreshText.setBackgroundResource(R.drawable.bg_boder_data);
                        //设置点击事件
                        if (refreshListener!=null){
                            viewHolder.refreshText.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    refreshListener.onClick(sponsorId,position);
                                }
                            });
                        }
                    }else {
                        //还未结束 显示倒计时
                        viewHolder.refreshText.setOnClickListener(null);

                        // The map is created lazily, the first time a countdown row is bound.
                        if (countdownTimers == null) {
                            countdownTimers = new HashMap<>();
                        }

                        // A timer under the same sponsorId may still be running for another holder
                        // that shows the same sponsor. It is stopped so at most one timer exists
                        // per key, and the put below never drops a reference to a running timer.
                        RefreshCountDownTimer timer = countdownTimers.get(sponsorId);
                        if (timer != null) {
                            timer.cancel(); // 取消当前的倒计时
                            countdownTimers.remove(sponsorId); // 从集合中移除
                        }

                        viewHolder.refreshText.setTextColor(GeneralUtils.getColors(R.color.textPrimary));
                        viewHolder.refreshText.setBackgroundResource(R.drawable.bg_gray_round_3);

                        // The duration is what remains of the window. With residueTime 600000, the
                        // timer runs 1200000 ms (20 minutes) and ticks every 1000 ms.
                        timer=new RefreshCountDownTimer(1800000L-residueTime,1000L,viewHolder.refreshText);
                        timer.start();

                        countdownTimers.put(sponsorId, timer);
                    }
                }else {
                    // Rows that are not joinType 1 show "进度：" followed by the raw joinCount
                    // instead of a participant count.
                    viewHolder.progressText.setText("进度："+joinNumber);
                    viewHolder.refreshText.setVisibility(View.INVISIBLE);
                }
                viewHolder.sponsorInfo.setVisibility(View.GONE);
            }else if (dubStatus==2||dubStatus==3){
                if (dubStatus==2){
                    viewHolder.statusText.setText("未完成");
                    viewHolder.statusText.setBackgroundResource(2131230987);
                }else {
                    viewHolder.statusText.setText("未生成");
                    viewHolder.statusText.setBackgroundResource(2131230973);
                }

                if (joinType==1){
                    viewHolder.progressText.setText(joinNumber+"人参与配音");
                }else {
                    viewHolder.progressText.setText("进度："+joinNumber);
                }
                viewHolder.sponsorInfo.setVisibility(View.GONE);
                viewHolder.refreshText.setVisibility(View.INVISIBLE);

            }else if (dubStatus==4){
                viewHolder.statusText.setText("已生成");
                viewHolder.statusText.setBackgroundResource(2131230963);

                if (joinType==1){
                    viewHolder.progressText.setText(joinNumber+"人参与配音");
                }else {
                    viewHolder.progressText.setText("进度："+joinNumber);
                }
                viewHolder.sponsorInfo.setVisibility(View.GONE);
                viewHolder.refreshText.setVisibility(View.INVISIBLE);
            }



            // A tap records the position and opens the detail screen. The boolean passed is true
            // whenever joinType is anything other than 1.
            viewHolder.rootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectedPosition = position;
                    UserDubCombinDetailActivity.start(context,sponsorId,joinType!=1);
                }
            });





        }
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    /**
     * Returns null when the list is null or the position is at or past its end. Negative positions
     * still reach mData.get.
     */
    @Override
    public Map<String,Object> getDataForPosition(int position) {
        // 根据位置 position 获取相应的数据
        if (mData != null && position < mData.size()) {
            return (Map<String, Object>) mData.get(position);
        } else {
            return null; // 返回空
        }
    }

    public void setRefreshListener(UserDubCombinListAdapter.RefreshListener refreshListener) {
        this.refreshListener = refreshListener;
    }
    /**
     * Callback for the refresh control. It receives the row's sponsorId and the position captured
     * at bind time.
     */
    public interface RefreshListener {
        void onClick(String sponsorId,int pos);
    }

    /**
     * Live countdown timers keyed by sponsorId. The map is null until the first countdown row is
     * bound.
     */
    public Map<String, RefreshCountDownTimer> countdownTimers;

    /**
     * A CountDownTimer that owns one TextView. The textView field is what cancelTimerFor compares
     * by identity.
     */
    public static class RefreshCountDownTimer extends CountDownTimer {
        public TextView textView;

        public RefreshCountDownTimer( long millisInFuture, long countDownInterval, TextView textView) {
            super(millisInFuture, countDownInterval);
            this.textView = textView;
        }

        /**
         * When the window ends while the view is still bound, shows the refresh text in a fixed
         * blue. It sets no click listener, so the refresh click only appears after a later bind
         * takes the expired branch.
         */
        @Override
        public void onFinish() {
            // 倒计时结束时更新 TextView 的显示
            textView.setText("刷新");
            textView.setTextColor(Color.parseColor("#0984f8"));
            textView.setEnabled(true);
        }

        /**
         * Each second, writes millisUntilFinished formatted with the pattern mm:ss.
         */
        @Override
        public void onTick(long millisUntilFinished) {
            // 每次倒计时更新时更新 TextView 的显示
            textView.setText(DateUtil.longToString(millisUntilFinished,"mm:ss"));
        }

    }


    public void setJoinListener(ItemClickListener joinListener) {
        this.joinListener = joinListener;
    }

    @Override
    public BaseViewHolder onCreateBaseViewHolder(ViewGroup parent, int pos) {
        // Every row uses the same layout, so the view-type argument is ignored.
        return new MViewHolder(parent, R.layout.item_my_dub_combine_new);
    }

    public static class MViewHolder extends BaseViewHolder {

        public View rootView;
        public       SelectableRoundedImageView coverImage;
        public       TextView dateText;
        public       TextView statusText;
        public FrameLayout coverContainer;
        public       TextView nameText;
        public       TextView progressText;
        public       CircleImageView sponsorAvatar;
        public       TextView sponsorName;
        public       LinearLayout sponsorInfo;
        public       TextView joinButton;
        public       TextView refreshText;

        public MViewHolder(ViewGroup parent, int layoutId) {
            super(parent, layoutId);
        }

        @Override
        public void onInitializeView(View rootView) {
            this.rootView = rootView;

            coverImage=rootView.findViewById(R.id.videoCover);
            dateText=rootView.findViewById(R.id.releaseDate);
            statusText=rootView.findViewById(R.id.tv_status);
            coverContainer=rootView.findViewById(R.id.coverContainer);
            nameText=rootView.findViewById(R.id.nameText);
            progressText=rootView.findViewById(R.id.progressText);
            sponsorAvatar=rootView.findViewById(R.id.sponsorAvatar);
            sponsorName=rootView.findViewById(R.id.sponsorName);
            sponsorInfo=rootView.findViewById(R.id.sponsorInfo);
            joinButton=rootView.findViewById(R.id.joinBtn);
            refreshText=rootView.findViewById(R.id.refreshText);


            // paddingAll is 21 dp in pixels. If dip2px gives 63 on a 1080-pixel-wide screen, the
            // cover width is (1080 - 126) / 2 = 477.
            int paddingAll = DensityUtil.dip2px(rootView.getContext(), 7+14);
            int imgWidth=(ScreenUtils.getScreenWidth()-paddingAll*2)/2;


            // The integer half-width minus padding is divided by 1.8. With the same numbers, (540
            // - 63) / 1.8 = 265.0, which truncates to a cover height of 265.
            double height=(ScreenUtils.getScreenWidth()/2-paddingAll)/1.8;

            LayoutUtils.setLayoutParams(coverContainer, imgWidth, (int) height);

        }
    }
}
