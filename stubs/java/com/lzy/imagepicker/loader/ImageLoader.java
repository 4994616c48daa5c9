// Stand-in for lzy ImagePicker (com.lzy.imagepicker), not served: only the members this app calls.
package com.lzy.imagepicker.loader;

import android.app.Activity;
import android.net.Uri;
import android.widget.ImageView;

/**
 * Loads the picker's images into its views; the app supplies it (app.net.PickerImageLoader).
 * loadThumbnail fills a grid cell, loadImage a large view.
 */
public interface ImageLoader {

    void loadImage(Activity activity, String path, Uri uri, ImageView imageView, int width, int height);

    void loadThumbnail(Activity activity, String path, Uri uri, ImageView imageView, int width, int height);
}
