// Stand-in for Tencent TUIKit TUICore (com.tencent.qcloud.tuicore), not served: views built in code over the V2TIM stand-in, only the members this app calls.
package com.tencent.qcloud.tuicore.util;

import android.graphics.Bitmap;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.Locale;

/** The avatars of the conversation list and the chats: the face picture once it is loaded, until then the name's first letter on a colour. */
public class AvatarUtil {
    public static void show(TextView avatar, String name, String faceUrl, int color, float radius) {
        GradientDrawable background = new GradientDrawable();
        background.setColor(color);
        background.setCornerRadius(radius);
        avatar.setBackground(background);
        avatar.setText(TextUtils.isEmpty(name) ? "" : name.substring(0, 1).toUpperCase(Locale.ROOT));
        String url = url(faceUrl);
        avatar.setTag(url);
        if (url == null || !ImageLoader.getInstance().isInited()) return;
        ImageLoader.getInstance().loadImage(url, new SimpleImageLoadingListener() {
            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loaded) {
                if (loaded == null || !url.equals(avatar.getTag())) return;
                RoundedBitmapDrawable face = RoundedBitmapDrawableFactory.create(avatar.getResources(), loaded);
                face.setCornerRadius(radius);
                avatar.setBackground(face);
                avatar.setText("");
            }
        });
    }

    /** A face kept as a path (/media/...) is on the server that the system property z92.server names. */
    private static String url(String faceUrl) {
        if (TextUtils.isEmpty(faceUrl) || !faceUrl.startsWith("/")) return TextUtils.isEmpty(faceUrl) ? null : faceUrl;
        String base = System.getProperty("z92.server");
        return TextUtils.isEmpty(base) ? null : base.replaceAll("/+$", "") + faceUrl;
    }
}
