/*
 * Builds the sheet in onCreate, which runs on the first show, so setNeedGroup must be called
 * before that. Each target carries a string id, either a share SDK platform name or one of the ID
 * constants, and a click passes only that id to share. share closes the sheet and then dispatches
 * on the id: copy uses the link from shareInfo, the in-app targets build a dub card from
 * dubShareModel, and any other id goes to the share SDK with shareInfo's text, title, link and
 * image.
 */
package com.melnelix.z92waiyu.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.melnelix.z92waiyu.R;
import com.melnelix.z92waiyu.base.adapter.ShareRcvAdapter;
import com.melnelix.z92waiyu.base.model.ShareInfo;
import com.melnelix.z92waiyu.base.model.ShareItemInfo;
import com.melnelix.z92waiyu.show.activity.FansSelectActivity;
import com.melnelix.z92waiyu.show.model.DubShareModel;
import com.melnelix.z92waiyu.txIM.activity.ShareChooseListActivity;
import com.melnelix.z92waiyu.txIM.utils.TIMSendMessageUtils;
import com.melnelix.z92waiyu.utils.GeneralUtils;
import com.melnelix.z92waiyu.utils.ShareSdkUtil;

import java.util.ArrayList;
import java.util.List;

import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

/**
 * Share sheet for a dub: WeChat friends, Moments and QQ through the share SDK, optionally an
 * in-app friend or group (as a dub card message), and copying the link.
 */
public class ShareShowDialog extends Dialog {
    /**
     * In-app target ids; share sends any id that is none of these three to the share SDK.
     */
    private static final String ID_FRIEND = "friend";
    private static final String ID_GROUP = "group";
    private static final String ID_COPY = "copy";
    private final ShareInfo shareInfo;
    /**
     * Read only for the friend and group targets, so it must be non-null whenever needGroup is
     * true.
     */
    private final DubShareModel dubShareModel;
    /**
     * Read once in onCreate; changing it after the first show has no effect.
     */
    private boolean needGroup;

    private ShareShowDialog(Context context, ShareInfo shareInfo, DubShareModel dubShareModel) {
        super(context);
        this.shareInfo = shareInfo;
        this.dubShareModel = dubShareModel;
    }

    /**
     * The constructor is private, so this is the only way to create the sheet from outside.
     */
    public static ShareShowDialog newInstance(Context context, ShareInfo shareInfo, DubShareModel dubShareModel) {
        return new ShareShowDialog(context, shareInfo, dubShareModel);
    }

    /** Adds the in-app friend and group targets. */
    public ShareShowDialog setNeedGroup(boolean needGroup) {
        this.needGroup = needGroup;
        return this;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Requested before super.onCreate and setContentView, as the platform requires.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        Context context = getContext();
        // List order is left-to-right order on screen: four targets, or six with needGroup.
        List<ShareItemInfo> items = new ArrayList<>();
        items.add(new ShareItemInfo(cn.sharesdk.onekeyshare.R.drawable.ssdk_oks_classic_wechat, "微信好友", Wechat.NAME));
        items.add(new ShareItemInfo(cn.sharesdk.onekeyshare.R.drawable.ssdk_oks_classic_wechatmoments, "朋友圈", WechatMoments.NAME));
        items.add(new ShareItemInfo(cn.sharesdk.onekeyshare.R.drawable.ssdk_oks_classic_qq, "QQ好友", QQ.NAME));
        if (needGroup) {
            items.add(new ShareItemInfo(R.drawable.share_logo_private_message, "好友", ID_FRIEND));
            items.add(new ShareItemInfo(R.drawable.share_logo_group, "群组", ID_GROUP));
        }
        items.add(new ShareItemInfo(R.mipmap.icon_share_copy_link, "复制链接", ID_COPY));
        ShareRcvAdapter adapter = new ShareRcvAdapter(context, items);
        // The position is ignored; only the id decides what happens.
        adapter.setClickListener((id, position) -> share(id));
        RecyclerView list = new RecyclerView(context);
        // A horizontal list, so targets that do not fit can be scrolled sideways.
        list.setLayoutManager(new LinearLayoutManager(context, RecyclerView.HORIZONTAL, false));
        list.setAdapter(adapter);

        float density = context.getResources().getDisplayMetrics().density;
        // 14 dp, for example 42 px at density 3.
        int padding = Math.round(14 * density);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);
        root.addView(label("分享到", padding));
        root.addView(list);
        // The cancel row uses the same label style as the title.
        TextView cancel = label("取消", padding);
        cancel.setOnClickListener(v -> dismiss());
        root.addView(cancel);
        setContentView(root);
        Window window = getWindow();
        // Pinned to the bottom at full screen width, like a bottom sheet.
        if (window != null) {
            window.setGravity(Gravity.BOTTOM);
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    /**
     * Builds a centred 15 sp label with equal padding on every side.
     */
    private TextView label(String text, int padding) {
        TextView view = new TextView(getContext());
        view.setText(text);
        view.setGravity(Gravity.CENTER);
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        view.setTextColor(Color.parseColor("#333333"));
        view.setPadding(padding, padding, padding, padding);
        return view;
    }

    private void share(String id) {
        // The sheet closes first, so it is gone before the copy, chooser or share screen appears.
        dismiss();
        Context context = getContext();
        if (ID_COPY.equals(id)) {
            GeneralUtils.copyContent(context, shareInfo.getUrl());
        } else if (ID_FRIEND.equals(id) || ID_GROUP.equals(id)) {
            DubShareModel dub = dubShareModel;
            // The same dub card message is built for both friend and group; only the screen that
            // receives it differs.
            String message = TIMSendMessageUtils.getShareDubMessage(dub.getDubId(), dub.getVideoName(),
                    dub.getUserName(), dub.getHeadPicture(), dub.getCoverPath());
            if (ID_FRIEND.equals(id)) {
                // The friend target opens the fan picker titled "选择分享"; the group target opens the
                // chat list chooser.
                FansSelectActivity.startShare(context, "选择分享", true, message, false, "");
            } else {
                context.startActivity(ShareChooseListActivity.createShareIntent(context, true, message));
            }
        } else {
            // id is the share SDK platform name.
            ShareSdkUtil.showShare(context, id, true, shareInfo.getText(), shareInfo.getTitle(),
                    shareInfo.getUrl(), shareInfo.getImageUrl(), "", "");
        }
    }
}
