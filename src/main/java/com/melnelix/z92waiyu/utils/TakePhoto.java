package com.melnelix.z92waiyu.utils;

import android.app.Activity;
import android.os.Handler;

import java.io.File;

import api.ApiResponse;
import app.net.ApiRequests;

/**
 * Photos for the portrait: the picker with its camera cell and a round crop, a folder for
 * cropped photos, and the portrait upload.
 */
public class TakePhoto {

    /** Folder of the photos made here (deleted by deleteCacheImg). */
    public static String picPhotoPathDir = GlobalUtil.HEAD_PORTRAIT_PATH;

    public static void takeCamera(Activity activity, int requestCode) {
        ApiRequests.pickCircleImageFromActivity(activity, requestCode);
    }

    /** A new file name in picPhotoPathDir. */
    public static File getPath() {
        FileUtil.createOrExistsDir(picPhotoPathDir);
        return new File(picPhotoPathDir, "IMG_" + System.currentTimeMillis() + ".jpg");
    }

    /** Uploads the portrait at path; the reply (field headPortrait) goes to handler as what. */
    public static void send(Handler handler, String path, int what) {
        ApiResponse params = new ApiResponse();
        params.put("token", SettingUtil.getUserToken());
        params.put("currentTime", GlobalUtil.getCurrentTime());
        HttpUtil.sendFileEncode(params.toJsonString(), GlobalUtil.UPLOAD_HEAD_PORTRAIT, new File(path), handler, what, -1L);
    }

    public static void deleteCacheImg() {
        FileUtil.deleteDir(new File(picPhotoPathDir));
    }
}
