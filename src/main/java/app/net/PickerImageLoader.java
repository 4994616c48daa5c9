package app.net;

import android.app.Activity;
import android.graphics.Bitmap;
import android.net.Uri;
import android.widget.ImageView;

import com.melnelix.z92waiyu.R;

import imageloader.DisplayImageOptions;
import imageloader.ImageLoader;
import loader.ImageLoadListener;

public class PickerImageLoader implements ImageLoadListener {
    @Override
    public void loadImage(Activity activity, String path, Uri uri,
                          ImageView imageView, int width, int height) {
        DisplayImageOptions displayOptions = new DisplayImageOptions.Builder()
                .C(R.mipmap.default_picture)
                .B(R.mipmap.default_picture)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .y(true)
                .w(false)
                .v(true)
                .build();
        String imageUrl = "file://" + path;
        ImageLoader.getInstance().displayImage(imageUrl, imageView, displayOptions); // 异步加载图片
    }

    @Override
    public void loadThumbnail(Activity activity, String path, Uri uri,
                              ImageView imageView, int width, int height) {
        DisplayImageOptions displayOptions = new DisplayImageOptions.Builder()
                .bitmapConfig(Bitmap.Config.RGB_565)
                .w(false)
                .y(true)
                .build();
        String imageUrl = "file://" + path;
        ImageLoader.getInstance().displayImage(imageUrl, imageView, displayOptions); // 异步加载图片
    }
}
