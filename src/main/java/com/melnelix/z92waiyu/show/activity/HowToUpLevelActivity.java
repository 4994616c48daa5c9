/*
 * Shows the promotion-rules picture. loadData downloads a remote PNG to a local path, and the
 * success callback hands the file to displayRuleImage, which decodes it and sizes the ImageView to
 * the screen width at the picture's own aspect ratio. initView must run before loadData because it
 * looks up ruleImage, which the display step writes to. A failed download or an undecodable file
 * only shows a toast.
 */
package com.melnelix.z92waiyu.show.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melnelix.z92waiyu.R;
import com.melnelix.z92waiyu.base.BaseWhiteStatusActivity;
import com.melnelix.z92waiyu.utils.DensityUtil;
import com.melnelix.z92waiyu.utils.GlobalUtil;
import com.melnelix.z92waiyu.utils.HttpUtil;
import com.melnelix.z92waiyu.utils.ToastUtil;
import com.melnelix.z92waiyu.utils.okhttp.callback.MyFileCallBack;

import java.io.File;

import okhttp3.Call;

/**
 * 晋升规则
 */
public class HowToUpLevelActivity extends BaseWhiteStatusActivity {
    public ImageView ruleImage;
    /**
     * Local target file for the download under the app picture directory; every download of the
     * rule image uses this one path.
     */
    public String localRulePath = GlobalUtil.MY_PICTURE_PATH + "level_rule";
    public static Intent createIntent(Context context) {
        return new Intent(context, HowToUpLevelActivity.class);
    }

    public static void launch(Context context){
        Intent intent = createIntent(context);
        context.startActivity(intent);
    }

    @Override
    public int getLayoutId() {
        return 2131492967;
    }

    @Override
    public void initView() {
        initTitleBar();
    }

    @Override
    public void initData() {

    }

    @Override
    public void loadData() {
        downloadRuleImage();
    }

    public final void initTitleBar(){
        TextView titleText = findViewById(R.id.title_info);
        RelativeLayout backLayout = findViewById(R.id.back_layout);
        titleText.setText("晋升规则");
        ruleImage = findViewById(R.id.rule_image);
        backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                HowToUpLevelActivity.this.finish();
            }
        });

    }

    /**
     * Static bridge that the anonymous download callback uses to reach displayRuleImage on the
     * given activity.
     */
    public static void applyDownloadedImage(HowToUpLevelActivity activity, File file) {
        activity.displayRuleImage(file);
    }

    public final void downloadRuleImage() {
        // The error branch shows a string-resource toast; the success branch passes the downloaded
        // file on for display.
        HttpUtil.downLoadFile("https://media.lingoapp.example/images/levelIcon/level_rule.png",localRulePath,new MyFileCallBack() {
            @Override
            public void onError(Call call, Exception e, int id) {
                ToastUtil.show(HowToUpLevelActivity.this, 2131755510);
            }

            @Override
            public void onResponse(File response, int id) {
                applyDownloadedImage(HowToUpLevelActivity.this, response);
            }
        });
    }

    public final void displayRuleImage(File file) {
        Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
        // decodeFile returns null when the file is missing or not a readable image; the view is
        // then left as it was.
        if (bitmap == null) {
            ToastUtil.showToast("加载失败，请稍后重试!");
            return;
        }
        // Worked example: a 1000x2000 picture gives ratio 0.5, so on a 1080-pixel-wide screen the
        // target is 1080x2160.
        double ratio = (double) bitmap.getWidth() / (double) bitmap.getHeight();
        double displayWidth = DensityUtil.getDisplayWidth(this);
        int targetWidth = (int) displayWidth;
        int targetHeight = (int) (displayWidth / ratio);
        ruleImage.setLayoutParams(new LinearLayout.LayoutParams(targetWidth, targetHeight));
        // extractThumbnail scales and centre-crops to the target size; because the aspect ratio is
        // kept, the crop only trims rounding pixels.
        Bitmap scaledBitmap = ThumbnailUtils.extractThumbnail(bitmap, targetWidth, targetHeight);
        ruleImage.setImageBitmap(scaledBitmap);
        // extractThumbnail can return the same object it was given, so the original is recycled
        // only when a new bitmap was made; otherwise the picture on screen would be recycled.
        if (scaledBitmap != bitmap) {
            bitmap.recycle();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
