/*
 * Shows a guide image loaded from a fixed remote address in initContent, once initView has bound
 * pcGuideImage.
 */
package com.melnelix.z92waiyu.material.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.widget.ImageView;

import com.melnelix.z92waiyu.R;
import com.melnelix.z92waiyu.base.BaseWhiteStatusActivity;
import com.melnelix.z92waiyu.utils.GlobalUtil;

public class MaterialUploadForPCActivity extends BaseWhiteStatusActivity {
    public ImageView pcGuideImage;

    /**
     * A null context is ignored instead of throwing. The screen takes no extras.
     */
    public static void start(Context context) {
        if (context == null) {
            return;
        }
        Intent intent = new Intent(context, MaterialUploadForPCActivity.class);
        context.startActivity(intent);
    }


    @Override
    public void initContent() {
        loadImage();
    }

    public final void loadImage() {
        // Decoded as ARGB_8888. This depends on initView having set pcGuideImage first.
        GlobalUtil.imageLoadNoLoadingPic(pcGuideImage, "https://media.dubbing.example/images/linshi/elementCourseForPC.png", false, Bitmap.Config.ARGB_8888);
    }

    @Override
    public void initView() {
        pcGuideImage = findViewById(R.id.pcGuideImage);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_material_use_for_pc;
    }

    @Override
    public void initData() {

    }
}
