package com.melnelix.z92waiyu.FM.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.joooonho.SelectableRoundedImageView;
import com.tencent.qcloud.tuikit.tuichat.R;
import com.melnelix.z92waiyu.FM.service.FMPlayService;
import com.melnelix.z92waiyu.base.BaseFragment;
import com.melnelix.z92waiyu.utils.GlobalUtil;
import com.melnelix.z92waiyu.utils.LayoutUtils;
import com.melnelix.z92waiyu.utils.ScreenUtils;

public class CDFragment extends BaseFragment implements View.OnClickListener {
    public View rootView;

    public SelectableRoundedImageView coverImage;//FM节目封面
    public TextView titleView;//FM节目标题
    public TextView playButton;//播放按钮

    public String coverPath;
    public String title;
    /**
     * initAnimation reads this to start the spin when the view is shown after playback began.
     */
    public boolean playing;//标记是否是播放状态

    public Animation rotateAnimation;//图片封面转动动画
    public OnActionListener actionListener;//页面操作监听

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Inflated here rather than in onCreateView, so onCreateView returns this same view each
        // time it runs and the controls exist from onCreate on.
        rootView = View.inflate(getActivity(), R.layout.fm_cd_view, null);
        initViews();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup containerDto, @Nullable Bundle savedInstanceState) {
        // The animation is loaded before setData so a stored playing flag can start the spin
        // straight away.
        initAnimation();
        setData();
        return rootView;
    }

    //初始化图片转动效果
    public final void initAnimation(){
        rotateAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.fm_cd_rotatung);
        // Fill-after keeps the rotation's last frame when it ends instead of snapping back to the
        // start.
        rotateAnimation.setFillAfter(true);
        LinearInterpolator lin = new LinearInterpolator();
        rotateAnimation.setInterpolator(lin);
        if(playing){
            startRotation();
        }
    }

    /**
     * 设置播放状态，播放时封面开始旋转，否则停止旋转
     */
    public void setPlaying(boolean isPlaying){
        this.playing = isPlaying;
        if(isPlaying){//如果播放
            startRotation();
        }else {
            stopRotation();
        }
    }

    /**
     * Stores the flag without starting or stopping the spin, unlike setPlaying; it only takes
     * effect the next time initAnimation runs.
     */
    public void setPlayingState(boolean isPlaying){
        this.playing = isPlaying;
    }

    /**
     * 重新开始旋转
     */
    public void restartRotation(){
        stopRotation();
        startRotation();
    }

    /**
     * 设置封面
     */
    public void setCover(String imageUrl){
        coverPath = imageUrl;
        if(coverImage != null){
            if(FMPlayService.getListType() == 0){   //在线列表
                GlobalUtil.imageLoadNoLoadingPic(coverImage, imageUrl, true);
            }else if(FMPlayService.getListType() == 1){ //本地列表
                GlobalUtil.imageLoadNoLoadingPic(coverImage, "file://" + imageUrl, true);
            }
        }
    }

    /**
     * 设置标题
     */
    public void setTitle(String title){
        this.title = title;
        if(titleView != null){
            titleView.setText(title);
        }
    }

    /**
     * 初始化页面控件
     */
    public final void initViews(){
        coverImage = rootView.findViewById(R.id.img_fm_cover);
        titleView = rootView.findViewById(R.id.tv_title);
        playButton = rootView.findViewById(R.id.btn_start);

        // The cover is a square two thirds of the screen width, e.g. a 1080 px wide screen gives
        // 720 by 720.
        int wh = (int)(ScreenUtils.getScreenWidth()/1.5);
        LayoutUtils.setLayoutParams(coverImage, wh, wh);
        playButton.setOnClickListener(this);
        coverImage.setOnClickListener(this);
    }

    //开始旋转
    public final void startRotation(){
        if(coverImage != null){
            // Clearing first resets the cover, so a repeat start makes the rotation begin again
            // from its first frame.
            coverImage.clearAnimation();
            coverImage.startAnimation(rotateAnimation);
        }
    }

    //停止旋转
    public final void stopRotation(){
        if(coverImage != null){
            coverImage.clearAnimation();
        }
    }


    /**
     * 给页面控件设置数据
     */
    public final void setData(){
        // A null or empty stored cover or title leaves what the layout already shows.
        if(coverPath != null && !"".equals(coverPath)){
            if(FMPlayService.getListType() == 0){   //在线列表
                GlobalUtil.imageLoadNoLoadingPic(coverImage, coverPath, true);
            }else if(FMPlayService.getListType() == 1){ //本地列表
                GlobalUtil.imageLoadNoLoadingPic(coverImage, "file://" + coverPath, true);
            }
        }

        if(title != null && !"".equals(title)){
            titleView.setText(title);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            // Both ids fall through to the same branch, so a tap on either notifies the listener
            // once; with no listener set the tap does nothing.
            case R.id.img_fm_cover://点击图片
            case R.id.btn_start://点击播放按钮
                if(actionListener != null){
                    actionListener.onAction();
                }
                break;
        }
    }

    /**
     * 设置监听
     */
    public void setOnActionListener(OnActionListener listener){
        this.actionListener = listener;
    }

    /**
     * 页面点击监听
     */
    public interface OnActionListener{
        void onAction();
    }

}
