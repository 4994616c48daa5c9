// Stand-in for Tencent TUIKit TUIChat (com.tencent.qcloud.tuikit.tuichat), not served: views built in code over the V2TIM stand-in, only the members this app calls.
package com.tencent.qcloud.tuikit.tuichat.bean.message;

import android.net.Uri;

import com.tencent.imsdk.v2.V2TIMMessage;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ImageMessageBean extends TUIMessageBean {
    /** One size of the image; the local core keeps only the original, addressed by its file URI. */
    public static class ImageBean {
        private final String url;

        ImageBean(String url) {
            this.url = url;
        }

        public String getUrl() {
            return url;
        }
    }

    private String dataPath;
    private final List<ImageBean> imageBeanList = new ArrayList<>();

    @Override
    public void onProcessMessage(V2TIMMessage v2TIMMessage) {
        dataPath = v2TIMMessage.getImageElem().getPath();
        imageBeanList.clear();
        if (dataPath != null) imageBeanList.add(new ImageBean(Uri.fromFile(new File(dataPath)).toString()));
    }

    @Override
    public String onGetDisplayString() {
        return "[图片]";
    }

    public String getDataPath() {
        return dataPath;
    }

    public List<ImageBean> getImageBeanList() {
        return imageBeanList;
    }
}
