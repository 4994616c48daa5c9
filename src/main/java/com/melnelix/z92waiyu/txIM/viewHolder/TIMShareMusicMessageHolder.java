/*
 * Renders a shared music card in a chat list and opens the music screen when it is tapped.
 * bindView wraps itemView in a new ViewHolder on every call and picks bubble drawables from
 * isSelf(). It then shows the cover, or a bundled default when the cover path is empty, followed
 * by the title, a singer and nationality line, and a line naming the sharer. Click and long click
 * both take the context from the holder's getContext() rather than from the clicked view. The long
 * press forwards the message and getDataPosition() to
 * TIMSendMessageUtils.TIMMessageLongClickListener2.
 */
package com.melnelix.z92waiyu.txIM.viewHolder;

import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.joooonho.SelectableRoundedImageView;
import com.melnelix.z92waiyu.R;
import com.melnelix.z92waiyu.music.activity.MusicMainActivity;
import com.melnelix.z92waiyu.txIM.message.TIMShareMusicMessageBean;
import com.melnelix.z92waiyu.txIM.utils.TIMSendMessageUtils;
import com.melnelix.z92waiyu.utils.GlobalUtil;
import com.melnelix.z92waiyu.utils.LayoutUtils;

public class TIMShareMusicMessageHolder extends BaseTIMMessageHolder<TIMShareMusicMessageBean> {

    /**
     * Every view field is private, and bindView reaches each one through the matching static
     * getter below.
     */
    public static class ViewHolder {
        private SelectableRoundedImageView iv_photo;
        private TextView tv_title, tv_music_author, tv_form_user_name;
        private LinearLayout ll_bg;
        private LinearLayout ll_content_bg;

        public ViewHolder(View rootView) {
            iv_photo = rootView.findViewById(R.id.iv_photo);
            // This id comes from the tuichat library's R class, not the app's, so the title view
            // in the layout must use that id or the lookup finds nothing.
            tv_title = rootView.findViewById(com.tencent.qcloud.tuikit.tuichat.R.id.tv_title);
            tv_music_author = rootView.findViewById(R.id.tv_music_author);
            tv_form_user_name = rootView.findViewById(R.id.tv_form_user_name);
            ll_bg = rootView.findViewById(R.id.ll_bg);
            ll_content_bg = rootView.findViewById(R.id.ll_content_bg);
            // Applied on every bind, because bindView creates a new ViewHolder each time.
            LayoutUtils.setLayoutWidthForMultiple(ll_bg, 0.7f);
        }

        public static SelectableRoundedImageView getIvPhoto(ViewHolder holder) {
            return holder.iv_photo;
        }

        public static LinearLayout getLlBg(ViewHolder holder) {
            return holder.ll_bg;
        }

        public static LinearLayout getLlContentBg(ViewHolder holder) {
            return holder.ll_content_bg;
        }

        public static TextView getTvFormUserName(ViewHolder holder) {
            return holder.tv_form_user_name;
        }

        public static TextView getTvMusicAuthor(ViewHolder holder) {
            return holder.tv_music_author;
        }

        public static TextView getTvTitle(ViewHolder holder) {
            return holder.tv_title;
        }
    }

    public TIMShareMusicMessageHolder(View itemView) {
        super(itemView);
    }

    @Override
    public int getVariableLayout() {
        return R.layout.tim_item_share_music_layout;
    }

    @Override
    public void bindView(TIMShareMusicMessageBean data, int position) {
        ViewHolder holder = new ViewHolder(itemView);
        // Outer and inner backgrounds flip together: right-hand drawables for own messages,
        // left-hand drawables for all others.
        if (data.isSelf()) {
            ViewHolder.getLlBg(holder).setBackgroundResource(R.drawable.message_right);
            ViewHolder.getLlContentBg(holder).setBackgroundResource(R.drawable.ms_right_content);
        } else {
            ViewHolder.getLlBg(holder).setBackgroundResource(R.drawable.message_left);
            ViewHolder.getLlContentBg(holder).setBackgroundResource(R.drawable.ms_left_content);
        }
        // A null or empty cover path shows the bundled default image. Otherwise the fixed prefix
        // is joined with the path and loaded.
        if (TextUtils.isEmpty(data.getCoverPath())) {
            ViewHolder.getIvPhoto(holder).setImageResource(R.drawable.default_music_cover);
        } else {
            GlobalUtil.imageLoad(ViewHolder.getIvPhoto(holder), "https://media.example" + data.getCoverPath());
        }
        ViewHolder.getTvTitle(holder).setText(data.getMusicName());
        // For example, singer "Adele" and nationality "UK" give "歌手：Adele - UK". String.format
        // prints a null argument as "null".
        String str = String.format("歌手：%s - %s", data.getSingerName(), data.getNationality());
        ViewHolder.getTvMusicAuthor(holder).setText(str);

        // A null or empty user name falls back to a fixed label. Otherwise the name fills "%s的音乐",
        // so "Tom" becomes "Tom的音乐".
        if (TextUtils.isEmpty(data.getUserName())) {
            ViewHolder.getTvFormUserName(holder).setText("遇见音乐");
        } else {
            ViewHolder.getTvFormUserName(holder).setText(String.format("%s的音乐", data.getUserName()));
        }
    }

    @Override
    public void onItemClick(View view, TIMShareMusicMessageBean timShareMusicMessageBean) {
        // Only the music id is handed to the music screen. The view argument is not used.
        getContext().startActivity(MusicMainActivity.createIntentForMusic(getContext(), timShareMusicMessageBean.getMusicId()));
    }

    @Override
    public void onItemLongClick(View view, TIMShareMusicMessageBean timShareMusicMessageBean) {
        TIMSendMessageUtils.TIMMessageLongClickListener2(getContext(), timShareMusicMessageBean, getDataPosition());
    }
}
