// Stand-in for ShareSDK (cn.sharesdk), not served: only the members this app calls.
package cn.sharesdk.onekeyshare;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import cn.sharesdk.douyin.Douyin;
import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.littleredbook.Littleredbook;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

/**
 * The share sheet. No platform's client app can be reached here: a share to a platform is answered
 * through the callback's onError (client not installed), or with a toast when there is no callback.
 * Without a preset platform, show() lists the platforms not hidden and the app's own entries
 * (setCustomerLogo), whose click listeners run as given. The content setters keep nothing, since
 * no platform receives it.
 */
public class OnekeyShare {
    private static final String[][] PLATFORMS = {
            {Wechat.NAME, "微信"}, {WechatMoments.NAME, "朋友圈"}, {QQ.NAME, "QQ"}, {QZone.NAME, "QQ空间"},
            {SinaWeibo.NAME, "新浪微博"}, {Douyin.NAME, "抖音"}, {Littleredbook.NAME, "小红书"}};

    private final List<String> hiddenPlatforms = new ArrayList<>();
    private final List<String> customLabels = new ArrayList<>();
    private final List<View.OnClickListener> customListeners = new ArrayList<>();
    private String platform;
    private PlatformActionListener callback;

    public void setTitle(String title) { }
    public void setTitleUrl(String titleUrl) { }
    public void setText(String text) { }
    public void setImageUrl(String imageUrl) { }
    public void setImagePath(String imagePath) { }
    public void setUrl(String url) { }
    public void setMusicUrl(String musicUrl) { }
    public void setSite(String site) { }
    public void setSiteUrl(String siteUrl) { }
    public void setSilent(boolean silent) { }
    public void setDialogMode(boolean dialogMode) { }
    public void setTheme(OnekeyShareTheme theme) { }

    public void setPlatform(String platform) {
        this.platform = platform;
    }

    public void addHiddenPlatform(String platform) {
        hiddenPlatforms.add(platform);
    }

    public void setCallback(PlatformActionListener callback) {
        this.callback = callback;
    }

    /** An entry of the app's own in the sheet; the list shows its label. */
    public void setCustomerLogo(Bitmap logo, String label, View.OnClickListener listener) {
        customLabels.add(label);
        customListeners.add(listener);
    }

    public void show(Context context) {
        if (platform != null && !platform.isEmpty()) {
            shareTo(context, platform, label(platform));
            return;
        }
        List<String[]> shown = new ArrayList<>();
        for (String[] entry : PLATFORMS) {
            if (!hiddenPlatforms.contains(entry[0])) {
                shown.add(entry);
            }
        }
        List<String> labels = new ArrayList<>();
        for (String[] entry : shown) {
            labels.add(entry[1]);
        }
        labels.addAll(customLabels);
        new AlertDialog.Builder(context)
                .setTitle("分享到")
                .setItems(labels.toArray(new String[0]), (dialog, which) -> {
                    if (which < shown.size()) {
                        shareTo(context, shown.get(which)[0], shown.get(which)[1]);
                    } else {
                        customListeners.get(which - shown.size()).onClick(((AlertDialog) dialog).getListView());
                    }
                })
                .show();
    }

    private static String label(String platform) {
        for (String[] entry : PLATFORMS) {
            if (entry[0].equals(platform)) {
                return entry[1];
            }
        }
        return platform;
    }

    private void shareTo(Context context, String name, String label) {
        if (!ShareSDK.getPlatform(name).reportNotInstalled(callback, Platform.ACTION_SHARE)) {
            Toast.makeText(context, "未安装" + label + "客户端", Toast.LENGTH_SHORT).show();
        }
    }
}
