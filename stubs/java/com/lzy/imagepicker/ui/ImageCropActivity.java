// Stand-in for lzy ImagePicker (com.lzy.imagepicker), not served: only the members this app calls.
package com.lzy.imagepicker.ui;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lzy.imagepicker.ImagePicker;
import com.lzy.imagepicker.bean.ImageItem;
import com.lzy.imagepicker.view.CropImageView;

import java.io.File;
import java.io.IOException;

/**
 * Crops the first selected image of the picker to the set frame and output size. The crop is saved
 * in the cache folder and replaces the selection, which is returned as RESULT_CODE_ITEMS.
 */
public class ImageCropActivity extends Activity {

    private ImagePicker picker;
    private CropImageView cropView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        picker = ImagePicker.getInstance();
        Bitmap bitmap = picker.getSelectedImages().isEmpty() ? null : decode(picker.getSelectedImages().get(0).path);
        if (bitmap == null) {
            Toast.makeText(this, "图片无法打开", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        TextView done = ImageGridActivity.addTopBar(this, root, "裁剪");
        done.setText("完成");
        done.setOnClickListener(v -> saveCrop());
        cropView = new CropImageView(this);
        cropView.setBackgroundColor(0xFF000000);
        cropView.setFocusStyle(picker.getStyle());
        cropView.setFocusSize(picker.getFocusWidth(), picker.getFocusHeight());
        cropView.setImageBitmap(bitmap);
        root.addView(cropView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f));
        setContentView(root);
    }

    /** Decodes the image at no more than about twice the screen size, turned upright per its EXIF tag. */
    private Bitmap decode(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        options.inSampleSize = 1;
        int limit = 2 * Math.max(getResources().getDisplayMetrics().widthPixels, getResources().getDisplayMetrics().heightPixels);
        while (Math.max(options.outWidth, options.outHeight) / options.inSampleSize > limit) {
            options.inSampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        int degrees = 0;
        try {
            int orientation = new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION, 0);
            degrees = orientation == ExifInterface.ORIENTATION_ROTATE_90 ? 90
                    : orientation == ExifInterface.ORIENTATION_ROTATE_180 ? 180
                    : orientation == ExifInterface.ORIENTATION_ROTATE_270 ? 270 : 0;
        } catch (IOException ignored) {
            // No readable EXIF: the image is taken as it is stored.
        }
        if (bitmap == null || degrees == 0) {
            return bitmap;
        }
        Matrix rotation = new Matrix();
        rotation.postRotate(degrees);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), rotation, true);
    }

    private void saveCrop() {
        boolean round = picker.getStyle() == CropImageView.Style.CIRCLE && !picker.isSaveRectangle();
        Bitmap crop = cropView.getCropBitmap(picker.getOutPutX(), picker.getOutPutY(), picker.isSaveRectangle());
        File folder = new File(getCacheDir(), "ImagePicker/cropTemp");
        folder.mkdirs();
        File file = new File(folder, "IMG_" + System.currentTimeMillis() + (round ? ".png" : ".jpg"));
        ImageItem item = ImageGridActivity.saveImage(this, crop, file);
        if (item == null) {
            return;
        }
        picker.getSelectedImages().clear();
        picker.getSelectedImages().add(item);
        ImageGridActivity.finishWithSelection(this);
    }
}
