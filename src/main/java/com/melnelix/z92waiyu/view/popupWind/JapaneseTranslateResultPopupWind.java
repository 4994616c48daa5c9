/*
 * Shows a full-width popup at the bottom of the screen with a translation result read from an
 * ApiResponse: the translated text and the original query, each with a voice icon that plays that
 * text's audio URL when one is present. The constructor inflates the layout, binds the views and
 * configures the window. show() places the popup and dims the background, and dismissing it
 * notifies the callback, stops any playback and restores full opacity. Both icons share one lazily
 * created MusicPlayerUtils, whose temp index (1 or 2) says which icon's frame animation to start
 * or reset.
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
import com.melnelix.z92waiyu.utils.MusicPlayerUtils;
import com.melnelix.z92waiyu.utils.PopUpWindowUtil;

import api.ApiResponse;

public class JapaneseTranslateResultPopupWind extends PopupWindow {

    private Context context;
    private View contentView;
    private ApiResponse response;
    private OnCallBack callBack;
    /**
     * Icon 1 plays tSpeakUrl next to the translation with index 1, and icon 2 plays speakUrl next
     * to the query with index 2.
     */
    private ImageView iv_voice_play1,iv_voice_play2;
    /**
     * Stays null until the first icon click and is set back to null on dismiss, so the next click
     * builds it again and registers fresh listeners.
     */
    private MusicPlayerUtils musicPlayerUtil;

    public JapaneseTranslateResultPopupWind(Context context, ApiResponse response, OnCallBack callBack) {
        super(context);
        this.context = context;
        this.response = response;
        this.callBack = callBack;
        init();
    }

    private void init() {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        if (inflater == null) return;

        contentView = inflater.inflate(R.layout.japanese_translate_result_popup_wind, null);
        // Must run after inflation, because initView finds its views inside contentView.
        initView();
        setContentView(contentView);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        setAnimationStyle(R.style.ShareAnimationPreview);
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Runs after any dismissal, whether from the close icon or otherwise. Setting alpha back
        // to 1.0 undoes the 0.7 dimming applied in show().
        setOnDismissListener(() -> {
            // 恢复背景透明度
            if (callBack!=null) {
                callBack.onDismiss();
            }

            if (musicPlayerUtil != null) {
                musicPlayerUtil.stop();
                musicPlayerUtil = null;
            }
            PopUpWindowUtil.setBackgroundAlpha(context, 1.0f);
        });

        contentView.findViewById(R.id.iv_wrong).setOnClickListener(v -> dismiss());
    }
    private void initView() {
        TextView tv_japanese = contentView.findViewById(R.id.tv_japanese);
        TextView tv_chinese = contentView.findViewById(R.id.tv_chinese);
        iv_voice_play1 = contentView.findViewById(R.id.iv_voice_play1);
        iv_voice_play2 = contentView.findViewById(R.id.iv_voice_play2);
        // A missing key becomes an empty string, which hides that icon below. A missing
        // translation shows a fallback message instead.
        String query = response.get("query") == null ? "": response.get("query").toString();
        String speakUrl = response.get("speakUrl") == null ? "": response.get("speakUrl").toString();
        String tSpeakUrl = response.get("tSpeakUrl") == null ? "":response.get("tSpeakUrl").toString();
        String translation = response.get("translation") == null ? "暂无翻译结果":response.get("translation").toString();

        // With an empty URL the icon is hidden and gets no click listener.
        if (!TextUtils.isEmpty(tSpeakUrl)) {
            setPlayListener(tSpeakUrl,true);
        }else {
            iv_voice_play1.setVisibility(View.GONE);
        }
        tv_japanese.setText(translation);
        if (!TextUtils.isEmpty(speakUrl)) {
            setPlayListener(speakUrl,false);
        }else {
            iv_voice_play2.setVisibility(View.GONE);
        }
        tv_chinese.setText("原："+query);

    }

    /**
     * The anchor view only supplies the window to attach to. The dimming stays until the dismiss
     * listener restores it.
     */
    public void show(View view) {
        showAtLocation(view, Gravity.BOTTOM, 0, 0);
        PopUpWindowUtil.setBackgroundAlpha(context,0.7f);
    }

    /**
     * onPlayStart fires on every icon click before playback toggles, even when the click only
     * stops the audio.
     */
    public interface OnCallBack {
        public void onDismiss();
        public void onPlayStart();
    }

    private void setPlayListener(String materialUrl, boolean firstIcon) {
        ImageView currentImageView = firstIcon? iv_voice_play1:iv_voice_play2;
        currentImageView.setOnClickListener(v -> {
            if (callBack!=null){
                callBack.onPlayStart();
            }
            // One set of listeners serves both icons, so each listener branches on getTempIndex()
            // rather than on this click's firstIcon.
            if (musicPlayerUtil == null){
                musicPlayerUtil = MusicPlayerUtils.getInstance();

                musicPlayerUtil.setOnPlayStartListener(playIndex -> {
                    // Clearing the foreground image reveals the background animation. The
                    // background must be an AnimationDrawable or the cast fails.
                    if (musicPlayerUtil.getTempIndex() == 1) {
                        iv_voice_play1.setImageDrawable(null);
                        AnimationDrawable animation = (AnimationDrawable) iv_voice_play1.getBackground();
                        animation.start();
                    }else {
                        iv_voice_play2.setImageDrawable(null);
                        AnimationDrawable animation = (AnimationDrawable) iv_voice_play2.getBackground();
                        animation.start();
                    }
                });
                // Puts back the static grey icon, stops the animation and rewinds it to frame 0,
                // so the next play starts from the first frame.
                musicPlayerUtil.setOnPlayFinishListener(playIndex -> {
                    if (musicPlayerUtil.getTempIndex() == 1) {
                        iv_voice_play1.clearAnimation();
                        iv_voice_play1.setImageResource(R.mipmap.icon_sound_gray_03);
                        AnimationDrawable anim = (AnimationDrawable) iv_voice_play1.getBackground();
                        if (anim != null && anim.isRunning()) {
                            anim.stop();
                            anim.selectDrawable(0);
                        }
                    } else {
                        iv_voice_play2.clearAnimation();
                        iv_voice_play2.setImageResource(R.mipmap.icon_sound_gray_03);
                        AnimationDrawable anim = (AnimationDrawable) iv_voice_play2.getBackground();
                        if (anim != null && anim.isRunning()) {
                            anim.stop();
                            anim.selectDrawable(0);
                        }
                    }
                });

                // Errors reset the icon the same way, so a failed URL does not leave it animating.
                musicPlayerUtil.setOnPlayError(() -> {
                    if (musicPlayerUtil.getTempIndex() == 1) {
                        iv_voice_play1.clearAnimation();
                        iv_voice_play1.setImageResource(R.mipmap.icon_sound_gray_03);
                        AnimationDrawable anim = (AnimationDrawable) iv_voice_play1.getBackground();
                        if (anim != null && anim.isRunning()) {
                            anim.stop();
                            anim.selectDrawable(0);
                        }
                    } else {
                        iv_voice_play2.clearAnimation();
                        iv_voice_play2.setImageResource(R.mipmap.icon_sound_gray_03);
                        AnimationDrawable anim = (AnimationDrawable) iv_voice_play2.getBackground();
                        if (anim != null && anim.isRunning()) {
                            anim.stop();
                            anim.selectDrawable(0);
                        }
                    }
                });
            }

            if (musicPlayerUtil.isPlaying()) {
                // The index is read before stop() so the choice below uses the icon that was
                // playing.
                int index = musicPlayerUtil.getTempIndex();
                musicPlayerUtil.stop();
                if (index == 2) {
                    iv_voice_play2.clearAnimation();
                    iv_voice_play2.setImageResource(R.mipmap.icon_sound_gray_03);
                    AnimationDrawable anim = (AnimationDrawable) iv_voice_play2.getBackground();
                    if (anim != null && anim.isRunning()) {
                        anim.stop();
                        anim.selectDrawable(0);
                    }
                } else {
                    iv_voice_play1.clearAnimation();
                    iv_voice_play1.setImageResource(R.mipmap.icon_sound_gray_03);
                    AnimationDrawable anim = (AnimationDrawable) iv_voice_play1.getBackground();
                    if (anim != null && anim.isRunning()) {
                        anim.stop();
                        anim.selectDrawable(0);
                    }
                }
                // Clicking the icon that is currently playing only stops it; clicking the other one switches playback
                if ((firstIcon && index == 2)||(!firstIcon && index == 1)) {
                    musicPlayerUtil.initMediaPlayer(materialUrl, firstIcon ? 1 : 2, false);
                }

            }else {
                // When nothing is playing, the clicked icon's URL starts with that icon's index.
                musicPlayerUtil.initMediaPlayer(materialUrl, firstIcon ? 1 : 2, false);
            }
        });
    }
}
