/*
 * Static helpers that set up the shared ImagePicker singleton for single-image crops and send app
 * API requests. Each request method fills an ApiResponse with fields, many with a token from
 * SettingUtil and a currentTime from GlobalUtil. It then encodes the body and hands it to HttpUtil
 * together with the caller's Handler and requestCode. The cached path in loadDubTypeList shows the
 * reply form: a Message whose what is requestCode and whose obj is the result string. Exceptions
 * raised while building or sending are printed and dropped, so these methods give callers no
 * failure signal. The pick methods write crop settings into the singleton just before launching
 * ImageGridActivity, so the settings in force are those of the last setup call.
 */
package app.net;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import androidx.fragment.app.Fragment;

import com.lzy.imagepicker.ui.ImageGridActivity;
import com.lzy.imagepicker.view.CropImageView;
import com.melnelix.z92waiyu.base.MyApplication;
import com.melnelix.z92waiyu.base.model.UserInfo;
import com.melnelix.z92waiyu.utils.CacheUtils;
import com.melnelix.z92waiyu.utils.GlobalUtil;
import com.melnelix.z92waiyu.utils.HttpUtil;
import com.melnelix.z92waiyu.utils.LogUtil;
import com.melnelix.z92waiyu.utils.MD5Util;
import com.melnelix.z92waiyu.utils.ScreenUtils;
import com.melnelix.z92waiyu.utils.SettingUtil;
import com.melnelix.z92waiyu.utils.ToastUtil;

import com.lzy.imagepicker.ImagePicker;
import api.ApiResponse;

public class ApiRequests {

    /**
     * 采用矩形裁剪图片
     *
     **/
    public static void setupRectangleCrop() {
        // Every setting is written onto the shared ImagePicker singleton, so this call replaces
        // whatever an earlier setup, such as setupCircleCrop, left there: one picture, no camera
        // tile and a rectangular crop.
        ImagePicker imagePicker = ImagePicker.getInstance();
        imagePicker.setImageLoader(new PickerImageLoader());   //设置图片加载器
        imagePicker.setMultiMode(false);
        imagePicker.setShowCamera(false);
        imagePicker.setCrop(true);
        imagePicker.setSaveRectangle(true);
        imagePicker.setSelectLimit(1);
        imagePicker.setStyle(CropImageView.Style.RECTANGLE);  //裁剪框的形状
        // The focus box spans the screen width and is 0.562 of it high; on a 1080-pixel screen
        // that gives 1080 × 0.562 = 606.96, which the int cast cuts to 606.
        int screenWidth = ScreenUtils.getScreenWidth();
        imagePicker.setFocusWidth(screenWidth);
        imagePicker.setFocusHeight((int) (0.562f * screenWidth));
        // The saved file is a fixed 740 × 416 whatever the screen; 740 / 416 ≈ 1.779 ≈ 1 / 0.562,
        // so the output keeps the focus box's shape.
        imagePicker.setOutPutX(740);
        imagePicker.setOutPutY(416);
    }

    /**
     * 采用圆形裁剪图片
     **/
    public static void setupCircleCrop() {
        // Same singleton setup as setupRectangleCrop, except that the camera tile is shown and the
        // crop frame is a circle.
        ImagePicker imagePicker = ImagePicker.getInstance();
        imagePicker.setImageLoader(new PickerImageLoader());   //设置图片加载器
        imagePicker.setMultiMode(false);
        imagePicker.setShowCamera(true);
        imagePicker.setCrop(true);
        imagePicker.setSaveRectangle(true);
        imagePicker.setSelectLimit(1);
        imagePicker.setStyle(CropImageView.Style.CIRCLE);  //裁剪框的形状
        int screenWidth = ScreenUtils.getScreenWidth();
        // A square focus box as wide as the screen, saved as a fixed 500 × 500 image.
        imagePicker.setFocusWidth(screenWidth);
        imagePicker.setFocusHeight(screenWidth);
        imagePicker.setOutPutX(500);
        imagePicker.setOutPutY(500);
    }

    public static void loadDubTypeList(
            Handler handler, final int requestCode) {
        // The cache key is the MD5 of the endpoint URL alone, so all callers share one cached list
        // regardless of request time.
        String key = MD5Util.MD5("https://api.dubbing.example/api/app/vshow/v2/selectDubTypeList");
        String result = CacheUtils.getInstance().getString(key);
        // A cached non-empty string is delivered at once as a Message whose what is requestCode
        // and whose obj is the string, and the method returns without any network request. An
        // empty or missing entry falls through to the POST.
        if (!TextUtils.isEmpty(result)) {
            Message message = Message.obtain(handler, requestCode, result);
            if (message != null) {
                message.sendToTarget();
            }
            return;
        }
        try {
            ApiResponse object = new ApiResponse();
            object.put("currentTime", GlobalUtil.getCurrentTime());
            String content = object.toEncodedString();
            HttpUtil.sendPostEncode(content, "https://api.dubbing.example/api/app/vshow/v2/selectDubTypeList",
                    handler, requestCode, true, -1L);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void focusUserDefault(Handler handler,
                                        String userId, final int requestCode) {
        // Chain of defaults: this passes resultCode -1 to focusUserWithCode, which passes timeout
        // -1L to focusUser, the only overload that builds the request.
        focusUserWithCode(handler, userId, requestCode, -1);
    }

    public static void focusUserWithCode(Handler handler, String userId,
                                         final int requestCode, int resultCode) {
        focusUser(handler, userId, requestCode, resultCode, -1L);
    }

    public static void focusUser(Handler handler, String userId,
                                 final int requestCode, int resultCode, long timeout) {
        try {
            ApiResponse object = new ApiResponse();
            object.put("userId", userId);
            object.put("token", SettingUtil.getUserToken());
            object.put("currentTime", GlobalUtil.getCurrentTime());
            String content = object.toEncodedString();
            // The decoding variant of HttpUtil is used here, and both the caller's resultCode and
            // timeout are forwarded.
            HttpUtil.sendPostEncodeAndResultDecode(content,
                    "https://api.dubbing.example/api/app/v2/user/focus",
                    handler, requestCode, resultCode, timeout);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void pickRectImageFromFragment(Fragment fragment, int requestCode) {
        // A null fragment starts nothing, and the caller gets no result for requestCode.
        if (fragment == null)
            return;
        // Setup comes first so the singleton is configured before the picker activity starts.
        setupRectangleCrop();
        ImagePicker.getInstance().setSelectLimit(1);
        Intent intent = new Intent(fragment.getContext(), ImageGridActivity.class);
        fragment.startActivityForResult(intent, requestCode);
    }

    public static void pickCircleImageFromActivity(Activity activity, int requestCode) {
        // This method and pickCircleImageFromFragment differ only in which component starts the
        // activity, and so which one receives onActivityResult with requestCode.
        setupCircleCrop();
        ImagePicker.getInstance().setSelectLimit(1);
        Intent intent = new Intent(activity, ImageGridActivity.class);
        activity.startActivityForResult(intent, requestCode);
    }

    public static void pickCircleImageFromFragment(Fragment fragment, int requestCode) {
        setupCircleCrop();
        ImagePicker.getInstance().setSelectLimit(1);
        Intent intent = new Intent(fragment.getContext(), ImageGridActivity.class);
        fragment.startActivityForResult(intent, requestCode);
    }

    public static void loadStartAdvert(Handler handler,
                                       final int requestCode, long timeout) {
        try {
            ApiResponse object = new ApiResponse();
            object.put("channelNo", 1);//指定渠道
            object.put("terminal", 1);//渠道终端
            // The app's version name string is sent here, while checkUpdate sends the numeric
            // versionCode.
            object.put("version", com.blankj.utilcode.util.AppUtils.getAppVersionName());
            object.put("appIden", "00");
            object.put("currentTime", GlobalUtil.getCurrentTime());
            String content = object.toEncodedString();
            // The timeout comes from the caller, whereas loadDubTypeList passes -1L.
            HttpUtil.sendPostEncode(content, "https://api.dubbing.example/api/app/appAdvert/startShow",
                    handler, requestCode, true, timeout);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 检测版本更新：回复的 downloadurl 不为空时有新版本
     */
    public static void checkUpdate(Context context, Handler handler, int requestCode, Object tag) {
        try {
            PackageManager pm = context.getApplicationContext().getPackageManager();
            // getPackageInfo throws NameNotFoundException when the package is missing. The catch
            // below prints and logs it, and no request is made.
            PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
            int versionCode = pi.versionCode;
            String appName = pi.applicationInfo.loadLabel(pm).toString();
            ApiResponse apiResponse = new ApiResponse();
            apiResponse.put("appName", appName);
            apiResponse.put("appVersion", versionCode);
            apiResponse.put("appChannel", "00");
            apiResponse.put("systemVersion", "");
            apiResponse.put("homePageData", 1);
            apiResponse.put("currentTime", GlobalUtil.getCurrentTime());
            apiResponse.put("appIden", "00");
            // This body is made with toJsonString rather than toEncodedString as in the other
            // requests, and it goes through the overload that takes tag instead of a timeout.
            String jsonData = apiResponse.toJsonString();
            String url = "https://api.app-server.example/api/app/setting/v2/checkupdate_2";
            HttpUtil.sendPostEncodeAndResultDecode(jsonData, url, handler, requestCode, tag);
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.e("初始化出错了");
        }
    }

    public static void loadSubTitles(Handler handler, String infoId, int requestCode) {
        String userToken = SettingUtil.getUserToken();
        // With no stored token the method returns before building anything, so no request goes out
        // and the handler receives nothing for requestCode.
        if (TextUtils.isEmpty(userToken))
            return;
        try {
            ApiResponse object = new ApiResponse();
            object.put("token", userToken);
            object.put("infoId", infoId);
            object.put("currentTime", GlobalUtil.getCurrentTime());
            String content = object.toEncodedString();
            HttpUtil.sendPostEncode(content, "https://api.dubbing.example/api/app/vshow/v2/selectSubTitlesByInfoId",
                    handler, requestCode, -1L);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void praiseDynamic(Handler handler, String dynamicId, final int requestCode) {
        try {
            ApiResponse object = new ApiResponse();
            // The token comes from the stored UserInfo; if getUserInfo returns null, the
            // NullPointerException is caught below and no request is sent.
            object.put("token", SettingUtil.getUserInfo(MyApplication.getContext()).getUserToken());
            object.put("currentTime", GlobalUtil.getCurrentTime());
            object.put("dynamicId", dynamicId);
            String content = object.toEncodedString();
            HttpUtil.sendPostEncode(content,
                    "https://api.dubbing.example/api/app/v2/dynamic/dynamicPraise",
                    handler, requestCode, -1L);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void reportMusicPlay(String musicId, String userId) {
        UserInfo userInfo = SettingUtil.getUserInfo(MyApplication.getContext());
        // No report is sent without a signed-in user id, or when userId equals the current user's
        // own id.
        if (userInfo == null || TextUtils.isEmpty(userInfo.getUserid())
        || userInfo.getUserid().equals(userId)) {
            return;
        }
        try {
            ApiResponse object = new ApiResponse();
            object.put("token", userInfo.getUserToken());
            object.put("musicId", musicId);
            String content = object.toEncodedString();
            // Fire-and-forget: there is no handler, no request code and no currentTime field, so
            // the caller learns nothing of the outcome.
            HttpUtil.sendPostEncodeNoResponse("https://api.dubbing.example/api/app/music/musicPlay", content);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void addDynamicUserToBlacklist(
            String userId, Handler handler, final int requestCode, long timeout) {
        try {
            ApiResponse object = new ApiResponse();
            object.put("token", SettingUtil.getUserToken());
            object.put("currentTime", GlobalUtil.getCurrentTime());
            object.put("userId", userId);
            String content = object.toEncodedString();
            // Same body as addUserToBlacklist; only the endpoint differs, and this one is the
            // dynamic one.
            HttpUtil.sendPostEncode(content,
                    "https://api.dubbing.example/api/app/v2/dynamic/addBlacklist",
                    handler, requestCode, timeout);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void praiseDubComment(int resultCode, String commentId, Handler handler, final int requestCode) {
        try {
            ApiResponse object = new ApiResponse();
            // The body has no currentTime field, unlike most requests here; resultCode is
            // forwarded to HttpUtil after requestCode.
            object.put("token", SettingUtil.getUserToken());
            object.put("commentId", commentId);
            String content = object.toEncodedString();
            HttpUtil.sendPostEncode(content,
                    "https://api.dubbing.example/api/app/vshow/DubCommentPraise",
                    handler, requestCode, resultCode, -1L);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void closeDubSponsor(
            Handler handler, String sponsorId, final int requestCode) {
        String userToken = SettingUtil.getUserToken();
        // An empty token returns before the toast, so the user sees nothing and no request is
        // sent.
        if (TextUtils.isEmpty(userToken))
            return;
        try {
            ApiResponse object = new ApiResponse();
            object.put("token", userToken);
            object.put("sponsorId", sponsorId);
            object.put("currentTime", GlobalUtil.getCurrentTime());
            // The toast shows while the request is still being built, before any reply can arrive.
            ToastUtil.showToast("正在请求删除合配...");
            String content = object.toEncodedString();
            HttpUtil.sendPostEncode(content, "https://api.dubbing.example/api/app/vshowJoin/closeDubSponsor",
                    handler, requestCode, -1L);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void addUserToBlacklist(
            String userId, Handler handler, final int requestCode, long timeout) {
        try {
            ApiResponse object = new ApiResponse();
            object.put("token", SettingUtil.getUserToken());
            object.put("currentTime", GlobalUtil.getCurrentTime());
            object.put("userId", userId);
            String content = object.toEncodedString();
            HttpUtil.sendPostEncode(content, "https://api.dubbing.example/api/app/v2/user/addBlacklist",
                    handler, requestCode, timeout);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
