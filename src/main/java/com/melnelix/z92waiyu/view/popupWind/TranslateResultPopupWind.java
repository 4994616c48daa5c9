/*
 * Bottom popup that shows a translation result taken from an ApiResponse: the source text, the
 * translation, up to two audio clips and an optional dictionary link. The constructor inflates the
 * layout, binds the data and sets the window properties. show anchors the popup at the bottom and
 * dims the screen to 0.7. Dismissing restores the screen, stops playback and notifies the
 * callback. Playback uses a MusicPlayerUtils instance in which index 1 is the source clip and 2 is
 * the translation; its listeners use getTempIndex to decide which icon to animate.
 */
package com.melnelix.z92waiyu.view.popupWind;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.melnelix.z92waiyu.R;
import com.melnelix.z92waiyu.base.Html5Activity2;
import com.melnelix.z92waiyu.utils.MusicPlayerUtils;
import com.melnelix.z92waiyu.utils.PopUpWindowUtil;

import api.ApiResponse;

/**
 * 翻译结果弹出框
 */

public class TranslateResultPopupWind extends PopupWindow {

    private final Context context;
    private final OnCallBack callBack;
    private final ApiResponse result;
    /**
     * Stays null until the first play tap and is reset to null on dismiss, so the next tap after
     * reopening registers its listeners again.
     */
    private MusicPlayerUtils musicPlayerUtil;
    private View contentView;
    /**
     * Icon views are fields because the play listeners reach both icons, not only the one that was
     * tapped.
     */
    private ImageView iv_voice_play1, iv_voice_play2;

    public TranslateResultPopupWind(Context context, ApiResponse result, OnCallBack callBack) {
        super(context);
        this.context = context;
        this.result = result;
        this.callBack = callBack;
        init();
    }

    private void init() {
        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // If no inflater is available the method returns early, leaving contentView null and the
        // window empty.
        if (null == layoutInflater) return;
        contentView = layoutInflater.inflate(R.layout.popup_translate_window, null);
        // initView runs before setContentView because it fills views inside contentView, which it
        // needs first.
        initView();
        setContentView(contentView);
        // 设置弹出窗体的宽
        this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        // 设置弹出窗体的高
        this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // 设置弹出窗体可点击
        this.setFocusable(true);
        this.setAnimationStyle(R.style.BottomDialogAnimation);
        // 透明背景
        this.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Dismiss handling tells the callback first, then stops any clip still playing, then
        // restores full brightness.
        setOnDismissListener(() -> {
            if (null != callBack) {
                callBack.onDismiss();
            }
            if (musicPlayerUtil != null) {
                musicPlayerUtil.stop();
                musicPlayerUtil = null;
            }
            PopUpWindowUtil.setBackgroundAlpha(context, 1.0f);
        });
        contentView.findViewById(R.id.tv_cancel).setOnClickListener(v -> dismiss());
    }

    private void initView() {

        TextView tv_query = contentView.findViewById(R.id.tv_query);
        TextView tv_translation = contentView.findViewById(R.id.tv_translation);
        iv_voice_play1 = contentView.findViewById(R.id.iv_voice_play1);
        iv_voice_play2 = contentView.findViewById(R.id.iv_voice_play2);
        View rl_voice_play1 = contentView.findViewById(R.id.rl_voice_play1);
        View rl_voice_play2 = contentView.findViewById(R.id.rl_voice_play2);

        // A missing key becomes an empty string, so an absent audio URL hides its play row instead
        // of attaching a listener.
        String query = (null == result.get("query") ? "" : result.get("query").toString());
        String translation = (null == result.get("translation") ? "" : result.get("translation").toString());
        String speakUrl = (null == result.get("speakUrl") ? "" : result.get("speakUrl").toString());
        String tSpeakUrl = (null == result.get("tSpeakUrl") ? "" : result.get("tSpeakUrl").toString());

        tv_query.setText(query);
        tv_translation.setText(translation);
        if (TextUtils.isEmpty(speakUrl)) {
            rl_voice_play1.setVisibility(View.GONE);
        } else {
            setPlayListener(speakUrl, true);
        }

        if (TextUtils.isEmpty(tSpeakUrl)) {
            rl_voice_play2.setVisibility(View.GONE);
        } else {
            setPlayListener(tSpeakUrl, false);
        }

        // A non-empty mTerminalDict shows a row that opens that value in Html5Activity2; otherwise
        // the row is hidden.
        String mTerminalDict = result.get("mTerminalDict") == null ? "" : result.get("mTerminalDict").toString();

        View mTerminalDict_layout = contentView.findViewById(R.id.mTerminalDict_layout);
        if (!TextUtils.isEmpty(mTerminalDict)) {
            mTerminalDict_layout.setVisibility(View.VISIBLE);
            mTerminalDict_layout.setOnClickListener(v -> {
                Html5Activity2.start(context, mTerminalDict, "", false);
            });
        } else {
            mTerminalDict_layout.setVisibility(View.GONE);
        }
    }

    /**
     * Dims the screen behind the popup to 0.7; the dismiss listener sets it back to 1.0.
     */
    public void show(View rootView) {
        showAtLocation(rootView, Gravity.BOTTOM, 0, 0);
        PopUpWindowUtil.setBackgroundAlpha(context, 0.7f);
    }

    /**
     * flags true binds the source clip to the first icon and player index 1; false binds the
     * translation to the second icon and index 2.
     */
    private void setPlayListener(String url, boolean flags) {
        //播放原文或译文
        ImageView iv_voice;
        if (flags) {
            iv_voice = iv_voice_play1;
        } else {
            iv_voice = iv_voice_play2;
        }
        iv_voice.setOnClickListener(v -> {
            if (null != callBack) {
                // The callback is told before anything else, even when this tap only stops the
                // current clip.
                callBack.onPlayStart();
            }
            // On the first tap the start, finish and error listeners are registered once; because
            // both icons share them, each one reads getTempIndex to pick the icon.
            if (musicPlayerUtil == null) {
                musicPlayerUtil = MusicPlayerUtils.getInstance();
                //开始播放时监听
                musicPlayerUtil.setOnPlayStartListener(playIndex -> {
                    // Clearing the image lets the icon's background AnimationDrawable show, and
                    // starting it animates the clip that began.
                    if (musicPlayerUtil.getTempIndex() == 1) {
                        iv_voice_play1.setImageDrawable(null);
                        AnimationDrawable animation = (AnimationDrawable) iv_voice_play1.getBackground();
                        animation.start();
                    } else {
                        iv_voice_play2.setImageDrawable(null);
                        AnimationDrawable animation = (AnimationDrawable) iv_voice_play2.getBackground();
                        animation.start();
                    }
                });
                // On finish the static icon is restored and the animation is stopped and rewound
                // to frame 0, ready for the next play.
                musicPlayerUtil.setOnPlayFinishListener(playIndex -> {
                    if (musicPlayerUtil.getTempIndex() == 1) {
                        iv_voice_play1.clearAnimation();
                        iv_voice_play1.setImageResource(R.mipmap.icon_voice_anim3);
                        AnimationDrawable drawable = (AnimationDrawable) iv_voice_play1.getBackground();
                        if (drawable != null) {
                            if (drawable.isRunning()) {
                                drawable.stop();
                                drawable.selectDrawable(0);
                            }
                        }
                    } else {
                        iv_voice_play2.clearAnimation();
                        iv_voice_play2.setImageResource(R.mipmap.icon_voice_anim3);
                        AnimationDrawable drawable = (AnimationDrawable) iv_voice_play2.getBackground();
                        if (drawable != null) {
                            if (drawable.isRunning()) {
                                drawable.stop();
                                drawable.selectDrawable(0);
                            }
                        }
                    }
                });
                // A playback error resets the icon the same way a normal finish does.
                musicPlayerUtil.setOnPlayError(() -> {
                    if (musicPlayerUtil.getTempIndex() == 1) {
                        iv_voice_play1.clearAnimation();
                        iv_voice_play1.setImageResource(R.mipmap.icon_voice_anim3);
                        AnimationDrawable drawable = (AnimationDrawable) iv_voice_play1.getBackground();
                        if (drawable != null) {
                            if (drawable.isRunning()) {
                                drawable.stop();
                                drawable.selectDrawable(0);
                            }
                        }
                    } else {
                        iv_voice_play2.clearAnimation();
                        iv_voice_play2.setImageResource(R.mipmap.icon_voice_anim3);
                        AnimationDrawable drawable = (AnimationDrawable) iv_voice_play2.getBackground();
                        if (drawable != null) {
                            if (drawable.isRunning()) {
                                drawable.stop();
                                drawable.selectDrawable(0);
                            }
                        }
                    }
                });
            }
            // A tap during playback stops the current clip and resets its icon, then starts the
            // tapped clip only if it differs. For example, while the translation (2) plays,
            // tapping the source (flags true) stops it and starts index 1; tapping the translation
            // again only stops it.
            boolean playing = musicPlayerUtil.isPlaying();
            if (playing) {
                int tempIndex = musicPlayerUtil.getTempIndex();
                musicPlayerUtil.stop();
                if (tempIndex == 2) {
                    iv_voice_play2.clearAnimation();
                    iv_voice_play2.setImageResource(R.mipmap.icon_voice_anim3);
                    AnimationDrawable drawable = (AnimationDrawable) iv_voice_play2.getBackground();
                    if (drawable != null) {
                        if (drawable.isRunning()) {
                            drawable.stop();
                            drawable.selectDrawable(0);
                        }
                    }
                } else {
                    iv_voice_play1.clearAnimation();
                    iv_voice_play1.setImageResource(R.mipmap.icon_voice_anim3);
                    AnimationDrawable drawable = (AnimationDrawable) iv_voice_play1.getBackground();
                    if (drawable != null) {
                        if (drawable.isRunning()) {
                            drawable.stop();
                            drawable.selectDrawable(0);
                        }
                    }
                }
                if ((flags && tempIndex == 2) || (!flags && tempIndex == 1)) {
                    musicPlayerUtil.initMediaPlayer(url, flags ? 1 : 2, false);
                }
            } else {
                // Nothing is playing, so the tapped clip starts under its own index.
                musicPlayerUtil.initMediaPlayer(url, flags ? 1 : 2, false);
            }
        });
    }

    /**
     * onDismiss fires on every dismissal, and onPlayStart on every tap of either play icon.
     */
    public interface OnCallBack {
        void onDismiss();

        void onPlayStart();
    }
}
