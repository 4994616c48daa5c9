/*
 * Shows a video in a full-screen popup, with an optional header for the uploader and one bottom
 * action button. The caller builds it with a context, video path and title, may set the button
 * text, title, button state and listener, then calls initPlayView and then one of the startPreview
 * overloads. Values set before initPlayView are kept in fields and applied when the views are
 * inflated; values set afterwards go straight to the views. Dragging the content down shrinks and
 * moves it, and letting go far enough closes the popup. Closing releases the player and restores
 * the status bar and screen-timeout state.
 */
package com.melnelix.z92waiyu.view.popupWind;

import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.joooonho.SelectableRoundedImageView;
import com.tencent.qcloud.tuikit.tuichat.R;
import com.xiao.nicevideoplayer.DiySubTitle;
import com.xiao.nicevideoplayer.DiyVideoPlayerController;
import com.xiao.nicevideoplayer.NiceVideoPlayer;
import com.xiao.nicevideoplayer.TxVideoPlayerController;
import com.melnelix.z92waiyu.show.model.PreviewUserInfo;
import com.melnelix.z92waiyu.utils.DensityUtil;
import com.melnelix.z92waiyu.utils.GlobalUtil;
import com.melnelix.z92waiyu.utils.LayoutUtils;
import com.melnelix.z92waiyu.utils.ScreenUtils;
import com.melnelix.z92waiyu.utils.StatusBarUtil;
import com.melnelix.z92waiyu.view.customView.CircleImageView;

import java.util.List;

/**
 * <p>
 * description：预览弹窗
 */
@SuppressLint("WrongConstant")
public class VideoPreviewView extends PopupWindow {

    /**
     * Used to inflate and size the layout and to build player controllers; it is cast to Activity
     * for status bar changes only when it is one.
     */
    private Context context;
    private PreviewUserInfo userInfo;
    /**
     * A path that gets the media host prepended unless isLocal is true, in which case it is used
     * as given.
     */
    private String mVideoUrl;
    private String mTitle;

    private NiceVideoPlayer niceVideoPlayer;

    private OnBottomItemClickListener listener;

    private String text;//按钮文字
    private String title;//标题
    /**
     * Defaults for the bottom button: visible and selected, unless a setter changes them before
     * the views exist.
     */
    private int isShow = View.VISIBLE;
    private boolean isBtnTextSelect = true;

    /**
     * Read in initPlayView; both the drag scale and the close threshold are computed from it.
     */
    private int displayHeight;
    /**
     * Total downward offset applied to fl by dragging; it is reset to 0 whenever a drag ends.
     */
    private float pY = 0;
    /**
     * Y of the previous touch event, so each move is measured against the last event and not the
     * first.
     */
    private float currY;
    /**
     * Last scale applied to fl, reused as the start value of the snap-back animation.
     */
    private float scale = 0f;//缩放比例

    private TextView tv_dub_join;
    private TextView tv_title;
    private boolean isLocal;

    /**
     * userInfo stays null when info is null, and then initPlayView leaves the uploader header as
     * the layout defines it.
     */
    public VideoPreviewView(Context ctx, String url, String title, PreviewUserInfo info) {
        this.mVideoUrl = url;
        this.mTitle = title;
        this.context = ctx;

        if (info != null) {
            this.userInfo = info;
        }
    }

    public VideoPreviewView(Context ctx, String url, String title) {
        this.mVideoUrl = url;
        this.mTitle = title;
        this.context = ctx;
    }

    /**
     * Must run before startPreview, because it sets niceVideoPlayer, and startPreview calls it
     * without checking.
     */
    public void initPlayView() {
        displayHeight = DensityUtil.getDisplayHeight(context);
        View rootView = View.inflate(context, R.layout.dialog_video_preview_view_layout, null);

        FrameLayout fl = rootView.findViewById(R.id.fl);

        niceVideoPlayer = rootView.findViewById(R.id.niceVideoPlayer);
        tv_dub_join = rootView.findViewById(R.id.tv_dub_join);
        tv_title = rootView.findViewById(R.id.tv_title);
        ImageView back = rootView.findViewById(R.id.back);

        //设置宽高
        int screenWidth = ScreenUtils.getScreenWidth();
        LayoutUtils.setLayoutWidth(tv_dub_join, (screenWidth / 2));
        // The player keeps a 16:9 ratio using integer math; a 1080 px wide screen gives 1080 / 16
        // = 67, times 9 = 603 px tall.
        LayoutUtils.setLayoutParams(niceVideoPlayer, ViewGroup.LayoutParams.MATCH_PARENT, (screenWidth / 16) * 9);
        fl.setPadding(0, DensityUtil.getStatusBarHeight(context), 0, 0);

        if (!TextUtils.isEmpty(text)) {
            tv_dub_join.setText(text);
        }

        if (!TextUtils.isEmpty(title)) {
            tv_title.setText(title);
        }

        tv_dub_join.setVisibility(isShow);

        // Only the false case is applied here; when true, the button keeps the enabled state it
        // has in the layout.
        if (!isBtnTextSelect) {
            tv_dub_join.setEnabled(false);
        }

        tv_dub_join.setSelected(isBtnTextSelect);

        //预览页头部信息
        if (userInfo != null) {
            TextView tvUserName = rootView.findViewById(R.id.tvUserName);
            CircleImageView ivUserHead = rootView.findViewById(R.id.ivUserHead);
            SelectableRoundedImageView ivUserLevel = rootView.findViewById(R.id.ivUserLevel);
            TextView tvUserDesc = rootView.findViewById(R.id.tvUserDesc);
            TextView tvDesc = rootView.findViewById(R.id.tvDesc);

            tvUserName.setText(userInfo.getUserName());

            if (TextUtils.isEmpty(userInfo.getSignature())) {
                tvUserDesc.setVisibility(View.GONE);
            } else {
                tvUserDesc.setText(userInfo.getSignature());
            }

            if (!TextUtils.isEmpty(userInfo.getHeadPicture())) {
                // The picture fields hold relative paths, so they are joined to the media host
                // before loading.
                GlobalUtil.imageLoad(ivUserHead, "https://media.dubbing.example" + userInfo.getHeadPicture());
            }

            if (!TextUtils.isEmpty(userInfo.getLevelIcon())) {
                GlobalUtil.imageLoad(ivUserLevel, "https://media.dubbing.example" + userInfo.getLevelIcon());
            } else {
                ivUserLevel.setVisibility(View.GONE);
            }

            if (!TextUtils.isEmpty(userInfo.getDesc())) {
                tvDesc.setText(userInfo.getDesc());
                tvDesc.setVisibility(View.VISIBLE);
            } else {
                tvDesc.setVisibility(View.GONE);
            }

            rootView.findViewById(R.id.rl_top).setVisibility(View.VISIBLE);
        }

        // The popup covers the whole window, and clipping is off so it can also cover the status
        // bar area padded above.
        setContentView(rootView);
        setWidth(WindowManager.LayoutParams.MATCH_PARENT);
        setHeight(WindowManager.LayoutParams.MATCH_PARENT);
        setAnimationStyle(R.style.AnimationPreview);//设置动画
        setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
        setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        setClippingEnabled(false);

        // 设置此参数获得焦点，否则无法点击
        setFocusable(true);
        //监听点击Back键 点击外面弹框消失的事件
        setBackgroundDrawable(new ColorDrawable(0x00000000));

        // Reverses what startPreview turned on, and releases the player on every dismissal,
        // whether from back, the button, the back arrow or a drag.
        setOnDismissListener(() -> {
            if (getContentView() != null) {
                //播放停止 取消屏幕常亮
                getContentView().setKeepScreenOn(false);
            }
            StatusBarUtil.setStatusMode(true, context instanceof Activity ? (Activity) context : null);
            niceVideoPlayer.release();
        });

        back.setOnClickListener(view -> dismiss());

        tv_dub_join.setOnClickListener(view -> {
            if (listener != null) {
                listener.onClick();
            }
            dismiss();
        });

        rootView.setOnTouchListener((v, event) -> {
            // Computed before the switch; on ACTION_DOWN it is ignored and only currY is
            // refreshed, in the default branch.
            float moveY = event.getY() - currY;
            switch (event.getAction()) {
                case MotionEvent.ACTION_MOVE:
                    float deltY = pY + moveY;
                    // Moves that would lift the content above its starting place are ignored,
                    // though currY still follows the finger.
                    if (deltY > 0) {
                        fl.setTranslationY(deltY);
                        // The scale uses pY from before this move, so it trails one event behind;
                        // with displayHeight 1800 and pY 180 it gives (1800 - 180) / 1800 = 0.9.
                        scale = (displayHeight - pY) / displayHeight;
                        fl.setScaleX(scale);
                        fl.setScaleY(scale);
                        pY = deltY;
                    }
                    currY = event.getY();
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    //下滑大于屏幕1/6 直接消失
                    if (pY < (displayHeight / 6)) {
                        if (pY > 0) {
                            ObjectAnimator.ofFloat(fl, "translationY", pY, 0).setDuration(100).start();
                            ObjectAnimator.ofFloat(fl, "scaleX", scale, 1f).setDuration(100).start();
                            ObjectAnimator.ofFloat(fl, "scaleY", scale, 1f).setDuration(100).start();
                            pY = 0;
                        }
                    } else {
                        pY = 0;
                        dismiss();
                    }
                    currY = event.getY();
                    break;
                default:
                    currY = event.getY();
                    break;
            }
            // Every event is consumed, so this view keeps getting the move and up events that
            // follow a down.
            return true;
        });
    }

    /**
     * 设置底部按钮的文字
     */
    public void setBottomViewText(String ss) {
        // Like the other setters below, this stores the value for initPlayView and also updates
        // the view if it already exists.
        this.text = ss;
        if (tv_dub_join != null) {
            tv_dub_join.setText(ss);
        }
    }

    /**
     * 底部按钮是否可选择
     */
    public void setBtnTextSelect(boolean isBtnTextSelect) {
        this.isBtnTextSelect = isBtnTextSelect;
        if (tv_dub_join != null) {
            tv_dub_join.setSelected(isBtnTextSelect);
            // Unlike initPlayView, this sets enabled both ways, so calling it after init can
            // switch the button back on.
            tv_dub_join.setEnabled(isBtnTextSelect);
        }
    }

    /**
     * 底部按钮的显示隐藏
     */
    public void setBtnViewVisibility(int isShow) {
        this.isShow = isShow;
        if (tv_dub_join != null) {
            tv_dub_join.setVisibility(isShow);
        }
    }

    /**
     * 标题名称
     */
    public void setTitle(String title) {
        this.title = title;
        if (tv_title != null) {
            tv_title.setText(title);
        }
    }

    /**
     * 启动预览页面 传入父布局
     */
    public void startPreview(View rootView) {
        // The popup is shown first, then the player is set up and started inside it; initPlayView
        // must already have run.
        showAtLocation(rootView, Gravity.BOTTOM, 0, 0);

        niceVideoPlayer.setPlayerType(NiceVideoPlayer.TYPE_IJK);
        // setLocal must be called before this for a local path to be used unchanged.
        niceVideoPlayer.setUp(isLocal ? mVideoUrl : ("https://media.dubbing.example" + mVideoUrl), null);
        TxVideoPlayerController controller = new TxVideoPlayerController(context);
        controller.setTitle(mTitle);
        controller.setDubbingPreView();
        niceVideoPlayer.setController(controller);
        niceVideoPlayer.start();

        // Switched back to true, and the screen-on flag cleared, by the dismiss listener.
        StatusBarUtil.setStatusMode(false, context instanceof Activity ? (Activity) context : null);

        if (getContentView() != null) {
            getContentView().setKeepScreenOn(true);
        }
    }

    /**
     * 启动预览页面 传入父布局 和 字幕集合
     */
    public void startPreview(View rootView, List<DiySubTitle> list) {
        showAtLocation(rootView, Gravity.BOTTOM, 0, 0);

        niceVideoPlayer.setPlayerType(NiceVideoPlayer.TYPE_IJK);
        niceVideoPlayer.setUp(isLocal ? mVideoUrl : ("https://media.dubbing.example" + mVideoUrl), null);
        // Same flow as the other overload, but with a controller that is given the subtitle list
        // for display during playback.
        DiyVideoPlayerController controller = new DiyVideoPlayerController(context);
        controller.setTitle(mTitle);
        controller.setDubbingPreView();
        controller.setDiyPlay(true, list);

        niceVideoPlayer.setController(controller);
        niceVideoPlayer.start();

        StatusBarUtil.setStatusMode(false, context instanceof Activity ? (Activity) context : null);

        if (getContentView() != null) {
            getContentView().setKeepScreenOn(true);
        }
    }

    public void setListener(OnBottomItemClickListener listener) {
        this.listener = listener;
    }

    public interface OnBottomItemClickListener {
        void onClick();
    }

    /**
     * Only read in startPreview, so it takes effect only when set before that call.
     */
    public void setLocal(boolean isLocalResource) {
        this.isLocal = isLocalResource;
    }
}
