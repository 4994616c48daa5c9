package app.net;

import android.app.Activity;
import android.graphics.Bitmap;
import android.net.Uri;
import android.widget.ImageView;

import com.melnelix.z92waiyu.R;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

public class PickerImageLoader implements com.lzy.imagepicker.loader.ImageLoader {
    @Override
    public void loadImage(Activity activity, String path, Uri uri,
                          ImageView imageView, int width, int height) {
        // Full-size previews show the default picture while loading or on failure, and are cached
        // in memory only; RGB_565 uses 2 bytes per pixel instead of 4.
        DisplayImageOptions displayOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.mipmap.default_picture)
                .showImageOnFail(R.mipmap.default_picture)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .considerExifParams(true)
                .cacheOnDisk(false)
                .cacheInMemory(true)
                .build();
        String imageUrl = "file://" + path;
        ImageLoader.getInstance().displayImage(imageUrl, imageView, displayOptions); // 异步加载图片
    }

    @Override
    public void loadThumbnail(Activity activity, String path, Uri uri,
                              ImageView imageView, int width, int height) {
        // Thumbnails set no placeholder and no memory caching here, only disk caching off, so the
        // other options stay at the library defaults.
        DisplayImageOptions displayOptions = new DisplayImageOptions.Builder()
                .bitmapConfig(Bitmap.Config.RGB_565)
                .cacheOnDisk(false)
                .considerExifParams(true)
                .build();
        String imageUrl = "file://" + path;
        ImageLoader.getInstance().displayImage(imageUrl, imageView, displayOptions); // 异步加载图片
    }
}
