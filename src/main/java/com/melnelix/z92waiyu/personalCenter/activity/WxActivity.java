/*
 * Loads one advertisement image. loadData posts an ad type, a platform and the current time. When
 * the reply code is "0000", the handler takes AdPath from the first list entry and loads it into
 * adImage under the media host. A what 0 message shows a network-error toast.
 */
package com.melnelix.z92waiyu.personalCenter.activity;

import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.ImageView;
import android.widget.TextView;

import com.tencent.qcloud.tuikit.tuichat.R;
import com.melnelix.z92waiyu.base.BaseActivity;
import com.melnelix.z92waiyu.utils.GlobalUtil;
import com.melnelix.z92waiyu.utils.HttpUtil;
import com.melnelix.z92waiyu.utils.ToastUtil;

import java.util.List;
import java.util.Map;

import api.ApiResponse;

public class WxActivity extends BaseActivity {

    public ImageView adImage;
    @Override
    public int getLayoutId() {
        return 2131493813;
    }

    @Override
    public void initView() {

        TextView wxName = (TextView) findViewById(R.id.wx_name);
        adImage = (ImageView) findViewById(R.id.ad_image2);
    }

    @Override
    public void initData() {

    }

    @Override
    public void loadData() {
        ApiResponse header = new ApiResponse();
        // An exception while building or sending the request is only printed, with no toast, so
        // adImage simply stays empty.
        try {
            header.put("adType", "2");
            header.put("adPlatform","1");
            header.put("currentTime", GlobalUtil.getCurrentTime());
            HttpUtil.sendPost(header.toJson(), "https://api.service.example/api/app/advertisement/getAdvertisement", handler, 1,getRequestTag());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    public Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                case 0:
                    ToastUtil.show(WxActivity.this, "网络异常，请检查你的网络~");
                    break;
                case 1:
                    ApiResponse result = new ApiResponse(msg.obj);
                    Log.i("tabtab","dfu="+result.toJson());
                    // Only the literal code "0000" counts as success here. Any other code leaves
                    // the image untouched without a message.
                    if ("0000".equals(result.getCode())) {
                        List adList = result.getList();
                        // 广告列表可能为空
                        if (adList != null && !adList.isEmpty()) {
                            // Only the first entry is used. The casts expect that entry to be a
                            // Map whose AdPath value is a String.
                            String picUrl = (String) ((Map) adList.get(0)).get("AdPath");
                            // A null or empty path is skipped, so no image load is attempted
                            // against the bare media host.
                            if (picUrl != null && !"".equals(picUrl)){
                                GlobalUtil.imageLoad(adImage, "https://media.service.example"+picUrl);
                            }
                        }
                    }
                    break;
            }


        }
    };
}
