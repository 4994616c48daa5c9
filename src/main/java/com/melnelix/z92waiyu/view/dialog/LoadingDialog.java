/*
 * Shows a loading dialog whose image replays an animation at a fixed interval while the dialog is
 * visible. onCreate sets the layout and loads the animation. onStart starts a Timer that posts a
 * message every 1600 ms, and the handler restarts the animation on img_front. onStop cancels the
 * Timer.
 */
package com.melnelix.z92waiyu.view.dialog;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.melnelix.z92waiyu.R;

import java.util.Timer;
import java.util.TimerTask;

/**
 *自定义对话框
 */
public class LoadingDialog extends Dialog {

    //Log日志Tag
    public static final String TAG = "LoadingDialog";

    //上下文
    private Context context;

    //加载图标
    private Animation animation;
    private ImageView img_front;
    private Timer animationTimer;
    /**
     * Milliseconds; the Timer period is twice this, 1600 ms.
     */
    private static final int DURATION = 800;

    /**
     * 构造函数
     */
    public LoadingDialog(Context context) {
        super(context,2131821329);
        this.context = context;
    }

    /**
     * 生命周期
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(2131493148);

        this.img_front = findViewById(R.id.img_front);

        //加载动画
        animation = AnimationUtils.loadAnimation(context, 2130771996);
    }

    @Override
    protected void onStart() {
        super.onStart();
        //定时器(控制动画)
        animationTimer = new Timer();

        //定时器开始计数(立即执行,每间隔1.6秒执行)
        animationTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                // The Timer runs on its own thread, so it only posts to the handler, which touches
                // the view on the thread that created the dialog.
                handler.sendEmptyMessage(1);
            }
        },0,DURATION * 2);
    }

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            img_front.setAnimation(animation);
            animation.start();
        }
    };

    @Override
    public void onStop() {
        // Each onStart makes a new Timer, so cancelling here ends the one started by the matching
        // onStart; a cancelled Timer cannot be scheduled again.
        super.onStop();
        //结束定时器
        animationTimer.cancel();
    }
}
