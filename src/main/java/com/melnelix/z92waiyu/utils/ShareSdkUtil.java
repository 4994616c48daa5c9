/*
 * Wraps the ShareSDK one-key share panel and third-party login. shareApp builds a fixed invitation
 * with a title, text, store link and cached logo, then hands it to the first showShare overload.
 * The second showShare overload appends the link to the text and can forward a result callback.
 * The DubShareModel overload only assembles a ShareInfo and opens a ShareShowDialog. Each share
 * method builds a fresh OnekeyShare, sets only the fields it was given and calls show, so no state
 * is kept between calls.
 */
package com.melnelix.z92waiyu.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.view.View;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.onekeyshare.OnekeyShareTheme;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.mob.MobSDK;
import com.melnelix.z92waiyu.R;
import com.melnelix.z92waiyu.base.model.ShareInfo;
import com.melnelix.z92waiyu.show.model.DubShareModel;
import com.melnelix.z92waiyu.view.dialog.ShareShowDialog;

import java.io.File;

/**
 * 分享相关
 */
public class ShareSdkUtil {
    //微信
    public static final int WECHAT = 1;
    //微博
    public static final int WEIBO = 2;
    //微信分享到好友
    private static final int FIRND = 3;
    //微信分享到朋友圈
    private static final int FIRND_CIRCLE = 4;
    //QQ分享
    private static final int QQ_SHARE = 5;
    //QQ拷贝分享
    private static final int QQ_COPY = 6;


    /**
     * 分享应用下载地址
     *
     * @param id id = {@value #QQ_COPY} 时只拷贝下载地址
     */
    public static void shareApp(Context context, int id) {
        // The logo is decoded and written to the temp folder only when the file is missing, and
        // later calls reuse it; this runs even before the copy-only branch returns.
        File file = new File(FileUtil.getTempPath() + "92waiyu_logo.png");
        if (!file.exists()) {
            Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), R.mipmap.logo_mall);
            BitmapUtil.savePictureByBitmap(bitmap, file);
        }
        // The copy-only id puts the download link on the clipboard and opens no share panel.
        if (id == QQ_COPY) {
            GeneralUtils.copyContent(context,"http://a.app.qq.com/o/simple.jsp?pkgname=com.melnelix.z92waiyu");
            return;
        }
        String name;
        // Any id other than the three share targets leaves name empty, and since it is non-null it
        // is still passed to setPlatform.
        if (id == FIRND) {
            name = Wechat.NAME;
        } else if (id == FIRND_CIRCLE) {
            name = WechatMoments.NAME;
        } else if (id == QQ_SHARE) {
            name = QQ.NAME;
        } else {
            name = "";
        }
        String title = "邀您一起玩电影配音！";
        String text = "这个APP太赞啦！用手机给电影配音！英日韩法德俄中文等9种语言可选！";
        String url = "http://a.app.qq.com/o/simple.jsp?pkgname=com.melnelix.z92waiyu";
        // For the moments target the long sentence becomes the title and the short invitation
        // becomes the text.
        if (name.equals(WechatMoments.NAME)) {
            title = text;
            text = "邀您一起玩电影配音！";
        }
        // A quick-share flag of false turns silent mode on, and with no network image and an empty
        // music link only the local logo is attached.
        showShare(context, name, false, text, title, url, null, file.getAbsolutePath(), "");
    }

    /**
     * Shares just a local image file, setting the platform only when name is non-null and adding
     * no title, text or link.
     */
    public static void shareLocalImage(Context context, String name, boolean isByOneKeyShare, String localImg) {
        OnekeyShare oks = new OnekeyShare();
        oks.setSilent(!isByOneKeyShare);

        if (name != null) {
            oks.setPlatform(name);
        }
        oks.setTheme(OnekeyShareTheme.CLASSIC);
        // 令编辑页面显示为Dialog模式
        oks.setDialogMode(true);
        oks.setImagePath(localImg);
        oks.setSite("配音学堂");
        oks.setSiteUrl("https://dubbing-school.example");

        // 启动分享GUI
        oks.show(context);
    }

    /**
     * 使用快捷分享功能 和 自定义菜单分享功能
     *
     * @param name         分享的名字
     * @param isByOneKeyShare true为快捷分享
     * @param text         分享的内容
     * @param title        标题
     * @param url          网址
     * @param imageUrl     网络图片地址
     * @param localImg     本地图片地址
     * @param musicUrl     音乐网址
     */
    public static void showShare(Context context, String name, boolean isByOneKeyShare, String text,
                                 String title, String url, String imageUrl, String localImg, String musicUrl) {
        // Each field below is set only when its argument is non-null and non-empty, so null or ""
        // leaves it out, and both image fields may be set together.
        OnekeyShare oks = new OnekeyShare();
        oks.setSilent(!isByOneKeyShare);

        if (name != null) {
            oks.setPlatform(name);
        }
        oks.setTheme(OnekeyShareTheme.CLASSIC);
        // 令编辑页面显示为Dialog模式
        oks.setDialogMode(true);
        // title标题
        if (title != null && !"".equals(title)) {
            oks.setTitle(title);
        }
        // url同时作为标题的网络链接
        if (url != null && !"".equals(url)) {
            oks.setUrl(url);
            oks.setTitleUrl(url);
        }

        // text是分享文本
        if (text != null && !"".equals(text)) {
            oks.setText(text);
        }

        //musicUrl是音乐链接
        if (musicUrl != null && !musicUrl.equals("")) {
            oks.setMusicUrl(musicUrl);
        }

        // imagePath是本地的图片路径
        if (!TextUtils.isEmpty(localImg)) {
            oks.setImagePath(localImg);
        }

        // imageUrl是图片的网络路径
        if (!TextUtils.isEmpty(imageUrl)) {
            oks.setImageUrl(imageUrl);
        }

        oks.setSite("配音学堂");
        oks.setSiteUrl("https://dubbing-school.example");

        // 启动分享GUI
        oks.show(context);
    }

    /**
     * @param id       id = {@value #WECHAT} 微信登录
     *                 id = {@value #WEIBO}  微博登录
     * @param listener listener = null  登录后不回调
     */
    public static void thirdPartyLogin(Context context, int id, PlatformActionListener listener) {
        MobSDK.init(context);
        Platform platform = null;
        if (id == WECHAT) {
            platform = ShareSDK.getPlatform(Wechat.NAME);
        } else if (id == WEIBO) {
            platform = ShareSDK.getPlatform(SinaWeibo.NAME);
            platform.SSOSetting(false);
        }
        // An id other than WECHAT or WEIBO leaves platform null, so the user sees a toast and
        // nothing else happens.
        if (platform == null) {
            ToastUtil.show(context, "没有相应的平台");
            return;
        }
        //移除所有授权
        platform.removeAccount(true);

        // The stored account was removed just above, so a fresh authorisation is needed; a null
        // listener means the result reaches no caller.
        platform.setPlatformActionListener(listener);

        // Passing null asks for the authorised user's own profile, which starts the login flow.
        platform.showUser(null);
    }

    /**
     * Unlike the first overload, this one takes no local image, always calls setImageUrl and
     * accepts an optional result listener. For text Hi and url U, the shared text becomes "Hi U".
     */
    public static void showShare(Context context, String name, boolean isByOneKeyShare, String text,
                                 String title, String url, String imageUrl, String musicUrl, PlatformActionListener platformActionListener) {
        OnekeyShare oks = new OnekeyShare();
        oks.setSilent(!isByOneKeyShare);
        if (name != null) {
            oks.setPlatform(name);
        }
        oks.setTheme(OnekeyShareTheme.CLASSIC);
        // 令编辑页面显示为Dialog模式
        oks.setDialogMode(true);
        if (title != null && !"".equals(title)) {
            oks.setTitle(title);
        }
        // url同时作为标题的网络链接
        if (url != null && !"".equals(url)) {
            oks.setUrl(url);
            oks.setTitleUrl(url);
        }

        // text是分享文本，后面附上网址
        if (text != null && !"".equals(text)) {
            oks.setText(text + " " + url);
        }
        //musicUrl是音乐链接
        if (musicUrl != null && !musicUrl.equals("")) {
            oks.setMusicUrl(musicUrl);
        }

        oks.setImageUrl(imageUrl);


        oks.setSite("配音学堂");
        oks.setSiteUrl("https://dubbing-school.example");

        // Without a listener, the share result is not reported back.
        if (platformActionListener != null) {
            oks.setCallback(platformActionListener);
        }

        oks.show(context);
    }

    /**
     * @param context   上下文
     * @param shareInfo 分享信息
     */
    public static void showShare(Context context, DubShareModel shareInfo, View view) {
        // The user's own name is used unless it is null or empty, in which case the user name is
        // the fallback. For example, nickname Amy and video Up give the title
        // Amy的配音作品:《Up》，你也试试吧~😃.
        String nickName = TextUtils.isEmpty(shareInfo.getMyName()) ? shareInfo.getUserName() : shareInfo.getMyName();
        String title = nickName + "的配音作品:《" + shareInfo.getVideoName() + "》，你也试试吧~😃";

        String text = context.getResources().getString(R.string.share_content);
        String url = "https://dubbing-school.example/vshow/dub/wap/" + shareInfo.getDubId();
        // The text is the share wording, a space and the page link, and the cover path is joined
        // directly onto the media host with no separator.
        ShareInfo info = new ShareInfo(title, url, text + " " + url,
                "https://media.dubbing-school.example" + shareInfo.getCoverPath(),
                shareInfo.getVideoPath());
        ShareShowDialog.newInstance(context, info, shareInfo).setNeedGroup(true).show();

    }
}
