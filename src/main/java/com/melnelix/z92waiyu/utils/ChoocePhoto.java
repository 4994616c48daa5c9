package com.melnelix.z92waiyu.utils;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.provider.MediaStore;

import androidx.fragment.app.Fragment;

import com.melnelix.z92waiyu.base.MyApplication;
import com.lzy.imagepicker.ImagePicker;
import com.lzy.imagepicker.ui.ImageGridActivity;

import java.io.File;

import app.net.ApiRequests;

/**
 * Picking pictures, videos and audio. The picture picker returns ImagePicker.RESULT_CODE_ITEMS
 * with the items under ImagePicker.EXTRA_RESULT_ITEMS; the system pickers return the Uri in
 * getData().
 */
public class ChoocePhoto {

    /** Picker with a rectangular (rect) or round crop, one picture. */
    public static void toChoosePhoto(Activity activity, int requestCode, boolean rect) {
        if (rect) {
            ApiRequests.setupRectangleCrop();
        } else {
            ApiRequests.setupCircleCrop();
        }
        ImagePicker.getInstance().setSelectLimit(1);
        activity.startActivityForResult(new Intent(activity, ImageGridActivity.class), requestCode);
    }

    public static void chooseImg(Activity activity, int requestCode, boolean rect) {
        toChoosePhoto(activity, requestCode, rect);
    }

    /** System gallery, one picture (no crop). */
    public static void choocePhotoFromImages(Activity activity, int requestCode) {
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        activity.startActivityForResult(intent.setType("image/*"), requestCode);
    }

    public static void chooseVideo(Fragment fragment, int requestCode) {
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Video.Media.EXTERNAL_CONTENT_URI);
        fragment.startActivityForResult(intent.setType("video/*"), requestCode);
    }

    public static void chooseAudio(Activity activity, int requestCode) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT).setType("audio/*").addCategory(Intent.CATEGORY_OPENABLE);
        activity.startActivityForResult(intent, requestCode);
    }

    /** System crop of in to a square picture saved at out. */
    public static void cropMusicImg(Activity activity, int requestCode, Uri in, Uri out) {
        Intent intent = new Intent("com.android.camera.action.CROP")
                .setDataAndType(in, "image/*")
                .putExtra("crop", "true")
                .putExtra("aspectX", 1)
                .putExtra("aspectY", 1)
                .putExtra("outputX", 500)
                .putExtra("outputY", 500)
                .putExtra("return-data", false)
                .putExtra(MediaStore.EXTRA_OUTPUT, out)
                .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        activity.startActivityForResult(intent, requestCode);
    }

    /** The file path of a picked media Uri, null when it has none. */
    public static String getAudioRealFilePath(Context context, Uri uri) {
        if (uri == null) return null;
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) return uri.getPath();
        try (Cursor cursor = context.getContentResolver().query(uri, new String[]{MediaStore.MediaColumns.DATA}, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getString(0);
            }
        } catch (Exception e) {
            LogUtil.e("getAudioRealFilePath: " + e);
        }
        return null;
    }

    /** Uploads the background picture at path (null resets it) with content to url. */
    public static void sendBgImage(String content, Handler handler, String url, int what, String path) {
        HttpUtil.sendFileEncode(content, url, path == null ? null : new File(path), handler, what, -1L);
    }

    /** Deletes the picker's cropped pictures. */
    public static void deleteCacheImg() {
        FileUtil.deleteDir(new File(MyApplication.getContext().getCacheDir(), "ImagePicker/cropTemp"));
    }
}
