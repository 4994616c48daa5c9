// Stand-in for lzy ImagePicker (com.lzy.imagepicker), not served: only the members this app calls.
package com.lzy.imagepicker.ui;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lzy.imagepicker.ImagePicker;
import com.lzy.imagepicker.bean.ImageItem;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Lists the device's images (MediaStore, newest first), after asking for the read permission, with
 * a camera cell first if set. In single mode a tap picks the image and goes on to ImageCropActivity
 * when cropping is on; in multi mode taps select up to the limit and the top-right button returns
 * them. The result is RESULT_CODE_ITEMS with the items under EXTRA_RESULT_ITEMS.
 */
public class ImageGridActivity extends Activity {

    private static final int REQUEST_PERMISSION = 1;
    private static final int REQUEST_CAMERA = 1001;
    private static final int REQUEST_CROP = 1002;

    private final List<ImageItem> images = new ArrayList<>();
    private ImagePicker picker;
    private BaseAdapter adapter;
    private TextView doneView;
    private int cellSize;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        picker = ImagePicker.getInstance();
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        doneView = addTopBar(this, root, "图片");
        doneView.setVisibility(picker.isMultiMode() ? View.VISIBLE : View.GONE);
        doneView.setOnClickListener(v -> finishWithSelection(this));
        showSelectedCount();
        cellSize = getResources().getDisplayMetrics().widthPixels / 3;
        GridView grid = new GridView(this);
        grid.setNumColumns(3);
        grid.setBackgroundColor(Color.BLACK);
        adapter = new BaseAdapter() {
            @Override
            public int getCount() {
                return images.size() + cameraCells();
            }

            @Override
            public Object getItem(int position) {
                return position < cameraCells() ? null : images.get(position - cameraCells());
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                return cell((ImageItem) getItem(position));
            }
        };
        grid.setAdapter(adapter);
        grid.setOnItemClickListener((parent, view, position, id) -> onCellClick((ImageItem) adapter.getItem(position)));
        root.addView(grid, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f));
        setContentView(root);
        String permission = Build.VERSION.SDK_INT >= 33 ? Manifest.permission.READ_MEDIA_IMAGES
                : Manifest.permission.READ_EXTERNAL_STORAGE;
        if (checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED) {
            loadImages();
        } else {
            requestPermissions(new String[]{permission}, REQUEST_PERMISSION);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            loadImages();
        } else {
            Toast.makeText(this, "没有读取图片的权限", Toast.LENGTH_SHORT).show();
        }
    }

    private int cameraCells() {
        return picker.isShowCamera() ? 1 : 0;
    }

    /**
     * This stub shows every MediaStore image in one grid. The library's grid also lets the user
     * pick an image folder and open a preview.
     */
    private void loadImages() {
        new Thread(() -> {
            List<ImageItem> found = new ArrayList<>();
            String[] columns = {MediaStore.Images.Media.DATA, MediaStore.Images.Media.WIDTH, MediaStore.Images.Media.HEIGHT};
            try (Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, columns,
                    null, null, MediaStore.Images.Media.DATE_ADDED + " DESC")) {
                while (cursor != null && cursor.moveToNext()) {
                    ImageItem item = new ImageItem();
                    item.path = cursor.getString(0);
                    item.width = cursor.getInt(1);
                    item.height = cursor.getInt(2);
                    if (item.path != null && new File(item.path).exists()) {
                        found.add(item);
                    }
                }
            }
            runOnUiThread(() -> {
                images.clear();
                images.addAll(found);
                adapter.notifyDataSetChanged();
            });
        }).start();
    }

    /** An image cell with a tick when selected, or the camera cell for a null item. */
    private View cell(ImageItem item) {
        FrameLayout cell = new FrameLayout(this);
        cell.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, cellSize));
        cell.setPadding(1, 1, 1, 1);
        if (item == null) {
            TextView camera = new TextView(this);
            camera.setText("拍照");
            camera.setGravity(Gravity.CENTER);
            camera.setTextColor(Color.WHITE);
            camera.setBackgroundColor(0xFF555555);
            cell.addView(camera);
            return cell;
        }
        ImageView image = new ImageView(this);
        image.setScaleType(ImageView.ScaleType.CENTER_CROP);
        image.setBackgroundColor(0xFF333333);
        cell.addView(image);
        Uri uri = Uri.fromFile(new File(item.path));
        if (picker.getImageLoader() != null) {
            picker.getImageLoader().loadThumbnail(this, item.path, uri, image, cellSize, cellSize);
        } else {
            image.setImageURI(uri);
        }
        if (picker.isMultiMode() && picker.getSelectedImages().contains(item)) {
            TextView tick = new TextView(this);
            tick.setText("✓");
            tick.setTextColor(Color.WHITE);
            tick.setBackgroundColor(0xFF1AAD19);
            tick.setGravity(Gravity.CENTER);
            int size = cellSize / 5;
            cell.addView(tick, new FrameLayout.LayoutParams(size, size, Gravity.TOP | Gravity.END));
        }
        return cell;
    }

    private void onCellClick(ImageItem item) {
        if (item == null) {
            try {
                startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), REQUEST_CAMERA);
            } catch (ActivityNotFoundException e) {
                Toast.makeText(this, "没有可用的相机", Toast.LENGTH_SHORT).show();
            }
            return;
        }
        if (!picker.isMultiMode()) {
            pickSingle(item);
            return;
        }
        List<ImageItem> selected = picker.getSelectedImages();
        if (!selected.remove(item)) {
            if (selected.size() >= picker.getSelectLimit()) {
                Toast.makeText(this, "最多选择" + picker.getSelectLimit() + "张图片", Toast.LENGTH_SHORT).show();
                return;
            }
            selected.add(item);
        }
        adapter.notifyDataSetChanged();
        showSelectedCount();
    }

    private void pickSingle(ImageItem item) {
        picker.getSelectedImages().clear();
        picker.getSelectedImages().add(item);
        if (picker.isCrop()) {
            startActivityForResult(new Intent(this, ImageCropActivity.class), REQUEST_CROP);
        } else {
            finishWithSelection(this);
        }
    }

    private void showSelectedCount() {
        doneView.setText("完成(" + picker.getSelectedImages().size() + "/" + picker.getSelectLimit() + ")");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CROP && resultCode == ImagePicker.RESULT_CODE_ITEMS) {
            setResult(resultCode, data);
            finish();
        } else if (requestCode == REQUEST_CAMERA && resultCode == RESULT_OK && data != null
                && data.getExtras() != null && data.getExtras().get("data") instanceof Bitmap) {
            // Without an output file the camera hands back its picture as a small bitmap.
            File file = new File(getExternalCacheDir() != null ? getExternalCacheDir() : getCacheDir(),
                    "IMG_" + System.currentTimeMillis() + ".jpg");
            // The library gives the camera an output file and keeps the full-size photo. This stub
            // saves only the small bitmap the camera returns, so a photo taken here has only that
            // small size.
            ImageItem item = saveImage(this, (Bitmap) data.getExtras().get("data"), file);
            if (item != null) {
                pickSingle(item);
            }
        }
    }

    /** Writes the bitmap to the file (PNG if its name ends so, else JPEG); null, after a toast, if it fails. */
    static ImageItem saveImage(Activity activity, Bitmap bitmap, File file) {
        Bitmap.CompressFormat format = file.getName().endsWith(".png") ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG;
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(format, 90, out);
        } catch (IOException e) {
            Toast.makeText(activity, "图片保存失败", Toast.LENGTH_SHORT).show();
            return null;
        }
        ImageItem item = new ImageItem();
        item.path = file.getAbsolutePath();
        item.width = bitmap.getWidth();
        item.height = bitmap.getHeight();
        return item;
    }

    /** A top bar with a back button and a title on the root; returns its right-hand action button. */
    static TextView addTopBar(Activity activity, LinearLayout root, String title) {
        float density = activity.getResources().getDisplayMetrics().density;
        LinearLayout bar = new LinearLayout(activity);
        bar.setGravity(Gravity.CENTER_VERTICAL);
        bar.setBackgroundColor(0xFF303135);
        TextView back = new TextView(activity);
        back.setText("〈 返回");
        TextView titleView = new TextView(activity);
        titleView.setText(title);
        TextView action = new TextView(activity);
        for (TextView view : new TextView[]{back, titleView, action}) {
            view.setTextColor(Color.WHITE);
            view.setTextSize(16);
            view.setPadding((int) (12 * density), 0, (int) (12 * density), 0);
        }
        back.setOnClickListener(v -> activity.finish());
        bar.addView(back);
        bar.addView(titleView, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f));
        bar.addView(action);
        root.addView(bar, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) (48 * density)));
        return action;
    }

    /** Ends the activity with the picker's selected images as the result. */
    static void finishWithSelection(Activity activity) {
        Intent data = new Intent();
        data.putExtra(ImagePicker.EXTRA_RESULT_ITEMS, new ArrayList<>(ImagePicker.getInstance().getSelectedImages()));
        activity.setResult(ImagePicker.RESULT_CODE_ITEMS, data);
        activity.finish();
    }
}
