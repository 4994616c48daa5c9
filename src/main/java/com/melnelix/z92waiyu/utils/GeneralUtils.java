/*
 * Static helpers for the app's screens: toggling push delivery, routing ad clicks to activities by
 * a type code, asking for permissions behind a consent dialog, copying beans by reflection,
 * reading loosely typed map values with coercion, keyboard and compound-drawable helpers, and a
 * family of one- and two-button dialog builders. Most resource lookups go through
 * MyApplication.getContext() rather than the context passed in, so they follow the application's
 * configuration, not an activity's. The permission helpers build on showSingleDialogWithReject,
 * and many showSingleDialog and showToastDialog overloads only fill in defaults before handing off
 * to an overload that builds the dialog. The only shared state is the two static fields used by
 * fixLeak, which keep a reflected field between calls.
 */
package com.melnelix.z92waiyu.utils;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.text.Editable;
import android.text.Selection;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.annotation.ColorRes;
import androidx.annotation.DrawableRes;
import androidx.annotation.StringRes;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import cn.jiguang.api.JCoreInterface;
import cn.jpush.android.api.JPushInterface;

import com.blankj.utilcode.util.ToastUtils;
import com.telriro.commonlib.base.BaseActivity;
import com.tencent.imsdk.v2.V2TIMMessage;
import com.tencent.qcloud.tuicore.R;
import com.tencent.qcloud.tuikit.tuichat.bean.message.TUIMessageBean;
import com.melnelix.z92waiyu.base.Html5Activity;
import com.melnelix.z92waiyu.base.MyApplication;
import com.melnelix.z92waiyu.base.model.UserInfo;
import com.melnelix.z92waiyu.competition.activity.DubCompetitionDetailActivity;
import com.melnelix.z92waiyu.dynamic.activity.DynamicReportActivity;
import com.melnelix.z92waiyu.elective.activity.CourseIntroduceActivity;
import com.melnelix.z92waiyu.elective.activity.CourseListActivity;
import com.melnelix.z92waiyu.pay.activity.ComparisonActivity;
import com.melnelix.z92waiyu.pay.activity.CourseVipDetailActivity;
import com.melnelix.z92waiyu.show.activity.BaseVideoSearchActivity;
import com.melnelix.z92waiyu.show.activity.SpecialVideoActivity;
import com.melnelix.z92waiyu.show.activity.VideoDetailActivity;
import com.melnelix.z92waiyu.view.customView.CircleImageView;
import com.melnelix.z92waiyu.view.dialog.DoubleChoiceDialog;
import com.melnelix.z92waiyu.view.dialog.MultipleChoiceDialog;
import com.melnelix.z92waiyu.view.dialog.MultipleChoiceDialog2;
import com.melnelix.z92waiyu.view.dialog.SingleShowToastDialog;
import com.melnelix.z92waiyu.wxapi.WXPayEntryActivity;

import permission.AppContextHolder;
import permission.StoragePermissionChecker;
import permission.StoragePermissions;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

import json.JsonUtils;

import listener.StringClickListener;

import storage.StorageDirectories;

/**
 * Suppresses the WrongConstant lint check for every method in the class, including raw int flags
 * such as the one passed to showSoftInput.
 */
@SuppressLint("WrongConstant")
public class GeneralUtils {
    /**
     * 华为系统内存泄露修复时缓存的反射字段
     */
    private static Field field;
    /**
     * Starts true so the first fixLeak call tries the lookup; once false, fixLeak returns early
     * for the rest of the process.
     */
    private static boolean hasField = true;

    /**
     * Enabling turns wake on, initializes push and resumes it only if it reports stopped, so
     * repeated calls with true leave a running service alone; disabling turns wake off and then
     * stops push.
     */
    public static void setJPushEnabled(Context context, boolean enable) {
        JCoreInterface.setWakeEnable(context, enable);
        if (enable) {
            JPushInterface.init(context);
            if (JPushInterface.isPushStopped(context)) {
                JPushInterface.resumePush(context);
            }
        } else {
            JPushInterface.stopPush(context);
        }
    }

    /**
     * Routes an ad click to a screen by its string type code, where adIdentifier means something
     * different per code: a video id for "5", a JSON payload for "6", a course id for "3", a value
     * for Html5Activity for "2". Unlisted codes such as "7" do nothing, and adType must not be
     * null because a switch on a null String throws NullPointerException.
     */
    public static void advJumpEvent(Context context, String adType, String adIdentifier) {
        if (context == null) return;
        switch (adType) {
            case "1":
                // A user with an empty id goes to ComparisonActivity, as does a logged-in user
                // whose identity is "normal"; any other identity opens WXPayEntryActivity.
                UserInfo user = SettingUtil.getUserInfo(context);
                if (!"".equals(user.getUserid())) {
                    if ("normal".equals(user.getIdentity())) {
                        context.startActivity(new Intent(context, ComparisonActivity.class));
                    } else {
                        context.startActivity(new Intent(context, WXPayEntryActivity.class));
                    }
                } else {
                    context.startActivity(new Intent(context, ComparisonActivity.class));
                }
                break;
            case "5":
                context.startActivity(VideoDetailActivity.buildIntent(context, adIdentifier));
                break;
            case "6":
                try {
                    JSONObject jsonObject = new JSONObject(adIdentifier);
                    // JSONObject.get throws JSONException for a missing key, so a payload lacking
                    // type, typeId or labelId lands in the catch below and shows the jump-error
                    // toast instead of launching the search screen.
                    String type = jsonObject.get("type") == null ? "" : jsonObject.get("type").toString();
                    String typeId = jsonObject.get("typeId") == null ? "" : jsonObject.get("typeId").toString();
                    String labelId = jsonObject.get("labelId") == null ? "" : jsonObject.get("labelId").toString();
                    BaseVideoSearchActivity.launch(context, type, typeId, labelId);
                } catch (JSONException e) {
                    e.printStackTrace();
                    ToastUtil.show(context, R.string.jump_error);
                }
                break;
            case "4":
                context.startActivity(SpecialVideoActivity.createIntent(context, adIdentifier));
                break;
            case "3":
                Intent intent = new Intent(context, CourseIntroduceActivity.class);
                intent.putExtra("courseid", adIdentifier);
                context.startActivity(intent);
                break;
            case "2":
                // A null or empty identifier skips the launch silently, with no toast.
                if (!TextUtils.isEmpty(adIdentifier))
                    Html5Activity.start(context, adIdentifier, null);
                break;
            case "8":
                // Type "8" always opens the course list with the fixed title string given here.
                context.startActivity(CourseListActivity.createIntent(context, adIdentifier, "课程列表"));
                break;
            case "9":
                DubCompetitionDetailActivity.start(context, adIdentifier);
                break;
        }
    }

    /**
     * Returns true right away when StoragePermissionChecker or PermissionUtils reports access;
     * otherwise it shows the consent dialog and returns false before the user answers. The real
     * request runs only after the agree button is tapped, and its result reaches the caller
     * through simpleCallback, not through the return value.
     */
    public static boolean applyExternalStoragePower(Context context, String msg, PermissionUtils.SimpleCallback simpleCallback) {
        if (StoragePermissionChecker.checkPermission(AppContextHolder.getContext(), context)) {
            return true;
        } else {
            // The array is captured by the agree-button lambda, so the permissions checked here
            // are the same ones requested after consent.
            String[] permissions = StoragePermissions.getPermissions(context, 0);
            if (!PermissionUtils.isGranted(permissions)) {
                GeneralUtils.showSingleDialogWithReject(context, "权限申请",
                        msg, "我同意", "拒绝",
                        false, (dialog, which) -> {
                            dialog.dismiss();
                            PermissionUtils.permission(permissions).callback(simpleCallback).request();
                        }, null);
                return false;
            } else {
                return true;
            }
        }
    }

    // 不申请权限, 直接弹出提示
    public static boolean applyPermissionTips(Context context,
                                              String msg,
                                              DialogInterface.OnClickListener onClickListener,
                                              String... permissions) {
        // Returns true when PermissionUtils.isGranted accepts the listed permissions. Otherwise
        // the caller's listener receives the agree click and has to make the request itself, and
        // false is returned while the dialog is still open.
        if (PermissionUtils.isGranted(permissions)) {
            return true;
        } else {
            GeneralUtils.showSingleDialogWithReject(context, "权限申请",
                    msg, "我同意", "拒绝",
                    false, onClickListener, null);
            return false;
        }
    }

    /**
     * Same consent-then-request flow as applyExternalStoragePower, but for the single RECORD_AUDIO
     * permission and with no checker shortcut.
     */
    public static boolean applyRecordAudioPower(Context context, String msg, PermissionUtils.SimpleCallback simpleCallback) {
        if (!PermissionUtils.isGranted(Manifest.permission.RECORD_AUDIO)) {
            GeneralUtils.showSingleDialogWithReject(context, "权限申请",
                    msg, "我同意", "拒绝",
                    false, (dialog, which) -> {
                        dialog.dismiss();
                        PermissionUtils.permission(Manifest.permission.RECORD_AUDIO).callback(simpleCallback).request();
                    }, null);
            return false;
        } else {
            return true;
        }

    }

    /**
     * 将E类型的值全部复制给T类型
     * Bean中必须实现需要的字段的getter和setter方法
     *
     * @param ent 需要复制的类
     * @param t   复制的目标类
     */
    public static <T, E> T copyByMethod(E ent, Class<E> eClass, Class<T> t) throws InstantiationException,
            IllegalAccessException, IllegalArgumentException, InvocationTargetException {
        // A null source returns null without creating a target. Otherwise t.newInstance() needs an
        // accessible no-argument constructor, and the new instance is filled through
        // mergeByPublicMethod.
        if (null == ent) {
            return null;
        }
        return mergeByPublicMethod(ent, t.newInstance(), eClass, t);
    }

    public static void copyContent(Context context, String content, String toast) {
        // Null content returns before the clipboard is touched, so no toast is shown.
        if (content == null) return;
        //获取剪贴板管理器：
        ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        if (cm == null) {
            return;
        }
        // Uses the older plain-text setText API, which replaces whatever the clipboard held.
        cm.setText(content);
        ToastUtil.showToast(toast);
    }

    /**
     * Makes an independent copy by writing the whole list to an in-memory byte array and reading
     * it back, so the new list holds new element objects. The list and every element must be
     * Serializable, or writeObject throws NotSerializableException (an IOException); memory use
     * grows with the size of the data.
     */
    @SuppressWarnings("unchecked")
    public static <T> List<T> deepCopy(List<T> src) throws IOException, ClassNotFoundException {
        //序列化流
        ByteArrayOutputStream byteOut = new ByteArrayOutputStream();
        ObjectOutputStream out = new ObjectOutputStream(byteOut);
        out.writeObject(src);

        //反序列化流
        ByteArrayInputStream byteIn = new ByteArrayInputStream(byteOut.toByteArray());
        ObjectInputStream in = new ObjectInputStream(byteIn);
        return (List<T>) in.readObject();
    }

    public static void drawableLeft(TextView textView, int id) {
        Drawable drawable = MyApplication.getContext().getResources().getDrawable(id, MyApplication.getContext().getTheme());
        // setCompoundDrawables draws with whatever bounds the drawable already has, so bounds are
        // set to its minimum size first; without them the drawable would have empty bounds and
        // show at zero size.
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());//左, 上, 右, 下.
        // The null arguments clear any drawable already set on the top, right and bottom sides.
        textView.setCompoundDrawables(drawable, null, null, null);
    }

    public static void drawableRight(TextView textView, int id) {
        Drawable drawable = MyApplication.getContext().getResources().getDrawable(id, MyApplication.getContext().getTheme());
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());//左, 上, 右, 下.
        // Like drawableLeft, this replaces the other three sides with null.
        textView.setCompoundDrawables(null, null, drawable, null);
    }

    /**
     * 将 InputMethodManager 的 mLastSrvView 置空, 华为系统导致的内存泄露!
     */
    public static void fixLeak(Context context) {
        // Runs only when StatusBarUtil.getEmuiVersion returns a non-empty string; on every other
        // device the method returns at once.
        if (TextUtils.isEmpty(StatusBarUtil.getEmuiVersion())) {
            return;
        }

        if (!hasField) {
            return;
        }

        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm == null) {
            return;
        }

        // A one-element array, so the loop below runs exactly once with the name "mLastSrvView".
        String[] arr = new String[]{"mLastSrvView"};
        for (String param : arr) {
            try {
                // The reflective lookup runs only while the cached Field is null; after one
                // success, later calls reuse it on each new InputMethodManager.
                if (field == null) {
                    field = imm.getClass().getDeclaredField(param);
                }

                if (field == null) {
                    hasField = false;
                }

                if (field != null) {
                    // setAccessible is needed because getDeclaredField also returns non-public
                    // fields, and writing one without it throws IllegalAccessException.
                    field.setAccessible(true);
                    field.set(imm, null);
                }
            } catch (Throwable throwable) {
                // Any Throwable, such as NoSuchFieldException when the field does not exist on
                // this system, is only logged at debug level; field stays null, so the next call
                // tries the lookup again.
                LogUtil.d("华为系统内存泄漏检测中断");
            }
        }
    }

    /**
     * From API 30 (R) the primary directory from StorageDirectories is used, with the fallback
     * when it is null or empty; older versions use the external storage root path from
     * Environment.
     */
    public static String getDefaultStorageDirectory() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            String primaryDirectory = StorageDirectories.getPrimaryDirectory();
            return TextUtils.isEmpty(primaryDirectory) ? StorageDirectories.getFallbackDirectory() : primaryDirectory;
        } else {
            return Environment.getExternalStorageDirectory().getAbsolutePath();
        }
    }

    /**
     * Used by drawableAll, where -1 means "no drawable on this side"; drawables come back with
     * bounds set to their minimum size, as setCompoundDrawables needs.
     */
    private static Drawable getDrawable(int id) {
        if (id == -1) {
            return null;
        }
        Drawable drawable = MyApplication.getContext().getResources().getDrawable(id, MyApplication.getContext().getTheme());
        if (drawable == null) {
            return null;
        }
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());//左, 上, 右, 下.
        return drawable;
    }

    /**
     * Codes 0, 3, 4 and 5 get a label; any other code, such as 1 or 2, leaves the builder empty
     * and returns "".
     */
    public static String getLastLoginTypeStr(int lastLoginType) {
        StringBuilder stringBuilder = new StringBuilder();
        switch (lastLoginType) {
            case 0:
                stringBuilder.append("上次登录方式：").append("账号密码登录");
                break;
            case 3:
                stringBuilder.append("上次登录方式：").append("微信登录");
                break;
            case 4:
                stringBuilder.append("上次登录方式：").append("微博登录");
                break;
            case 5:
                stringBuilder.append("上次登录方式：").append("华为登录");
                break;
        }
        return stringBuilder.toString();
    }

    /**
     * 不带参数, 系统生成名字, 时间戳加随机位数
     * 带参数, 前缀_时间戳_随机数
     *
     * @param prefix 前缀参数
     * @return 名字
     */
    public static String getRandomName(String prefix) {
        // Without a prefix the result is a yyyyMMddHHmmss timestamp, "_" and a number from 0 to
        // 99. With prefix "img" it is "img" followed directly by the timestamp, then "_" and 0 to
        // 99, since Math.random()*100 truncates to at most 99. Two calls in the same second share
        // the timestamp, so only the random suffix tells them apart.
        if (TextUtils.isEmpty(prefix)) {
            return DateUtil.longToString(new Date().getTime(), "yyyyMMddHHmmss") + "_" + new Random().nextInt(100);
        } else {
            return prefix + DateUtil.longToString(new Date().getTime(), "yyyyMMddHHmmss") + "_" + (int) (Math.random() * (100));
        }
    }

    /**
     * Tries keys in order and returns the value of the first key the map contains, turned into a
     * String by getV; with no match it returns "". For example keys ("name", "nick") and map
     * {nick: 5} give "5". A first key that is present but mapped to null returns "" without trying
     * later keys.
     */
    public static String getStringV(Map map, String... keys) {
        String val = "";
        for (String key : keys) {
            if (map.containsKey(key)) {
                return getV(map, key, "");
            }
        }
        return val;
    }

    /**
     * Uses a BaseActivity's creation time as a per-screen tag; a null context or any other context
     * type, such as the application context, gives -1.
     */
    public static long getTagByContext(Context context) {
        if (context == null) return -1L;
        if (context instanceof BaseActivity) {
            return ((BaseActivity) context).getCreateTime();
        }
        return -1;
    }

    /**
     * Reads map[key] and coerces it to the type of def. It compares the simple class names of the
     * stored value and def, returns the value unchanged on a match, and otherwise converts
     * according to def's type. A missing or null value, any conversion error, and a null def
     * (whose getClass() throws inside the try) all end in def being returned, so a null def always
     * yields null.
     */
    @SuppressWarnings("unchecked")
    public static <T> T getV(Map map, String key, T def) {
        Object temp = map.get(key);
        /* 值为空返回默认值, def类型与原来一致则返回该值*/
        if (temp == null)
            return def;
        try {
            String target = temp.getClass().getSimpleName();
            String src = def.getClass().getSimpleName();
            // Matching simple names, e.g. Integer stored and Integer default, take the fast path
            // with no conversion.
            if (src.equals(target)) return (T) def.getClass().cast(temp);
            switch (src) {
                // Integer defaults round Float and Double values, e.g. 2.6 gives 3, and parse
                // anything else as a double and truncate, e.g. the String "3.9" gives 3; a stored
                // Boolean never becomes a number.
                case "Integer":
                    if ("Boolean".equals(target)) return def;
                    if ("Float".equals(target)) return (T) def.getClass().cast(Math.round((float) temp));
                    if ("Double".equals(target)) return (T) def.getClass().cast((int) Math.round((double) temp));
                    else return (T) def.getClass().cast((int) Double.parseDouble(String.valueOf(temp)));
                // Long defaults follow the same rules as Integer: a Float 2.5f rounds to 3 and a
                // String "7.9" truncates to 7.
                case "Long":
                    if ("Boolean".equals(target)) return def;
                    if ("Float".equals(target)) return (T) def.getClass().cast(Long.parseLong(String.valueOf(Math.round(((Float) temp)))));
                    if ("Double".equals(target))
                        return (T) def.getClass().cast(Math.round((double) temp));
                    else
                        return (T) def.getClass().cast((long) Double.parseDouble(String.valueOf(temp)));
                // Double and Float defaults parse the value's String form, e.g. Integer 5 becomes
                // 5.0; a non-numeric String throws NumberFormatException, which the catch turns
                // into def.
                case "Double":
                    if ("Boolean".equals(target)) return def;
                    return (T) def.getClass().cast(Double.parseDouble(String.valueOf(temp)));
                case "Float":
                    if ("Boolean".equals(target)) return def;
                    else return (T) def.getClass().cast(Float.parseFloat(String.valueOf(temp)));
                // Any non-Boolean value is turned into text, e.g. Double 1.0 becomes "1.0".
                case "String":
                    if (("Boolean").equals(target)) return def;
                    else return (T) def.getClass().cast(String.valueOf(temp));
                // Only a String is parsed, via Boolean.parseBoolean, so "TRUE" and "true" give
                // true and any other text gives false; numbers return def.
                case "Boolean":
                    if (("String").equals(target)) return (T) def.getClass().cast(Boolean.parseBoolean(String.valueOf(temp)));
                    return def;
                // Other default types are cast directly; a mismatch throws ClassCastException,
                // which the catch turns into def.
                default:
                    return (T) def.getClass().cast(temp);
            }

        } catch (Exception e) {
            System.out.println("异常了");
            return def;
        }
    }

    /**
     * FLAG_ACTIVITY_NEW_TASK lets this start from a non-activity context. Any failure, such as a
     * null address or no app handling the view intent, ends in the toast.
     */
    public static void gotoAppMarket(Context context, String address) {
        if (context == null) return;
        try {
            Uri uri = Uri.parse(address);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (Exception e) {
            ToastUtils.showShort("您的手机没有安装Android应用市场");
        }
    }

    /**
     * The intent comes from AppStoreUtils with its action forced to ACTION_VIEW; unlike
     * gotoAppMarket no NEW_TASK flag is added here, so any flags are whatever AppStoreUtils set.
     */
    public static void gotoAppMarket2(Context context, String address) {
        if (context == null) return;
        try {
            Intent intent = AppStoreUtils.getAppStoreIntent(address);
            intent.setAction(Intent.ACTION_VIEW);
            context.startActivity(intent);
        } catch (Exception e) {
            ToastUtils.showShort("您的手机没有安装Android应用市场");
        }
    }

    public static void hideSoftInputWindow(Context context, View view) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm == null) return;
        // isActive() reports whether the input method is active at all; the hide request uses the
        // given view's window token, so the view should be attached to a window.
        if (imm.isActive()) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    public static void hideSoftInputWindow(Context context) {
        // Only works for an Activity with a focused view; other contexts or no focus do nothing.
        // HIDE_NOT_ALWAYS leaves the keyboard up if it was shown with SHOW_FORCED.
        if (context instanceof Activity) {
            View currentFocus = ((Activity) context).getCurrentFocus();
            if (null != currentFocus) {
                InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm == null) return;
                imm.hideSoftInputFromWindow(currentFocus.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
    }

    /**
     * Passes a null message so the default agreement toast is used when the box is unchecked.
     */
    public static boolean isCanLogin(CheckBox checkBox) {
        return isCanLogin(checkBox, null);
    }

    //判断是否为字母
    public static boolean isChar(String str) {
        // Only the first character is tested against ASCII letters, so "a1" is true, while "1a"
        // and an accented letter are false.
        if (TextUtils.isEmpty(str)) {
            return false;
        }
        try {
            char c = str.charAt(0);
            return (c >= 'A' && c <= 'Z' || c >= 'a' && c <= 'z');
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }


    /**
     * Used to decide whether a touch should close the keyboard: true when the raw screen position
     * lies outside the EditText. The bounds tests are strict, so with left 100 and width 200 a
     * touch at x 300 counts as outside; views that are not EditText always give false.
     */
    public static boolean isShouldHideKeyboard(View v, MotionEvent event) {
        if ((v instanceof EditText)) {
            int[] location = {0, 0};
            v.getLocationOnScreen(location);
            int left = location[0],
                    top = location[1],
                    bottom = top + v.getHeight(),
                    right = left + v.getWidth();
            return !((event.getRawX() > left) && (event.getRawX() < right)
                    && (event.getRawY() > top) && (event.getRawY() < bottom));
        }
        // 不是EditText则忽略
        return false;
    }

    /**
     * 结束指定后台进程
     *
     * @param processName 进程名
     */
    public static void killProcess(String processName) { //此方法只能结束本组件下的后台进程，无法结束第三方的应用的后台进程
        // Uses the application context, so the result does not depend on any screen.
        ActivityManager activityManager = (ActivityManager) MyApplication.getContext().getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> appProcesses = null;
        if (activityManager != null) {
            appProcesses = activityManager.getRunningAppProcesses();
        }
        if (appProcesses == null) {
            return;
        }
        // 杀死该应用进程
        for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
            // Each running process whose name matches exactly is killed, so passing the current
            // process's own name ends the caller too.
            if (processName.equals(appProcess.processName)) {
                android.os.Process.killProcess(appProcess.pid);
            }
        }
    }

    /**
     * 获取两个类中set和get方法一样的字段,加到另一个类中，并呼叫方法
     * 只适用于单纯的实体类
     */
    public static <T, E> T mergeByPublicMethod(E ent, T t, Class<E> eClass, Class<T> tClass)
            throws InstantiationException, IllegalAccessException, IllegalArgumentException,
            InvocationTargetException {
        if (null == ent) {
            return null;
        }
        //找出b中所有set方法名字和方法体
        Method[] methods = tClass.getMethods();
        Map<String, Method> methodBMap = new HashMap<>();
        for (Method method : methods) {
            if (method.getName().startsWith("set")) {
                // The key is the name without "set", e.g. setUserName gives "UserName"; overloads
                // with the same suffix overwrite each other, leaving one setter per name.
                String tmpName = method.getName().substring(3);
                methodBMap.put(tmpName, method);
            }
        }

        //反射a中已实现复制字段的get方法,b执行已实现对应字段的set方法
        for (Method getMethod : eClass.getMethods()) {
            // Only "get" methods are read, so boolean "isX" accessors are not copied.
            if (getMethod.getName().startsWith("get")) {
                String fieldName = getMethod.getName().substring(3);
                if (methodBMap.containsKey(fieldName)) {
                    Method setMethod = methodBMap.get(getMethod.getName().substring(3));
                    Object result = getMethod.invoke(ent);
                    // invoke throws IllegalArgumentException when the getter's result does not fit
                    // the setter's parameter, including a null result for a primitive parameter;
                    // the passed-in t is changed in place and returned.
                    setMethod.invoke(t, result);
                }
            }
        }
        return t;
    }

    public static void setRcvDefaultAnim(RecyclerView rcv, boolean enabled) {
        if (rcv == null) return;
        RecyclerView.ItemAnimator itemAnimator = rcv.getItemAnimator();
        if (itemAnimator != null)
            ((SimpleItemAnimator) itemAnimator).setSupportsChangeAnimations(enabled);
    }

    public static void setSelectionToEnd(EditText editText) {
        // Puts the cursor after the last character of the current text.
        setSelectionToEnd(editText.getText());
    }

    public static void showFollowSnackToast(View attach, Context context, String headImg, String name) {
        // Any null argument returns without showing anything.
        if (context == null || attach == null || headImg == null || name == null) return;
        SnackbarUtils.with(attach).setBgColor(Color.parseColor("#B3000000"))
                .setMessageColor(Color.parseColor("#B3000000"))
                .setDuration(com.blankj.utilcode.util.SnackbarUtils.LENGTH_LONG)
                .show();
        // A custom row is inflated and added to the snackbar shown above; headImg is appended to a
        // fixed host prefix, so it has to be a relative path.
        View emptyView = LayoutInflater.from(context).inflate(R.layout.item_follow_snack_view, null, false);
        CircleImageView headImgView = emptyView.findViewById(R.id.item_follow_snack_view_head_img);
        TextView nameTv = emptyView.findViewById(R.id.item_follow_snack_view_name_tv);
        GlobalUtil.imageLoadNoDefault(headImgView, "https://media.example" + headImg);
        nameTv.setText(String.format("%s：多谢关注！", name));

        // The row fills the width and is 44dp tall, converted to pixels with the application
        // context.
        LinearLayout.LayoutParams layoutParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, DensityUtil.dip2px(MyApplication.getContext(), 44));
        layoutParam.gravity = Gravity.CENTER;
        SnackbarUtils.addView(emptyView, layoutParam);
    }

    public static void showNewSingleDialog(FragmentManager fragmentManager, String dialogTag, String title, String content, String confirmStr) {
        if (fragmentManager == null) return;
        // An existing SingleShowToastDialog under the same tag is removed first, so repeated calls
        // replace it instead of stacking; commitAllowingStateLoss avoids the IllegalStateException
        // a normal commit throws after state is saved.
        Fragment dialog = fragmentManager.findFragmentByTag(dialogTag);
        if (dialog instanceof SingleShowToastDialog) {
            fragmentManager.beginTransaction().remove(dialog).commitAllowingStateLoss();
        }
        SingleShowToastDialog dialogFragment = SingleShowToastDialog.getInstance(true, title, content, confirmStr);
        dialogFragment.show(fragmentManager, dialogTag);
    }

    public static void showPermissionDialog(Context context, String message) {
        // The dialog can't be cancelled by back or an outside tap, so the user has to choose
        // between opening settings and cancelling.
        DoubleChoiceDialog.Builder builder = new DoubleChoiceDialog.Builder(context);
        builder.setIsCancelable(false);
        builder.setMessage(message);
        builder.setPositiveButton("去设置", (dialog, which) -> {
            dialog.dismiss();
            PermissionUtils.jumpToSetting(context);
        })
                .setNegativeButton("取消", (dialog, which) -> dialog.dismiss())
                .create().show();
    }

    public static void showSingleDialog(Context context, String title, String content, String neg) {
        MultipleChoiceDialog.Builder dialog = new MultipleChoiceDialog.Builder(context);
        dialog.setMessage(content);
        // The single button only dismisses; no caller callback runs.
        dialog.setNegativeButton(neg, (dialogInterface, which) -> {
                    dialogInterface.dismiss();
                }
        ).setIconSource(R.mipmap.ic_single_dialog);//icon
        dialog.setColorId(R.color.mainBlue);
        if (!TextUtils.isEmpty(title)) {
            dialog.setTitle(title);//不填题目不显示
        }
        dialog.create().show();
    }

    public static void showSingleDialogWithReject(Context context,
                                         String title,
                                         String content,
                                         String neg,
                                         String rej,
                                         boolean isCancelable,
                                         DialogInterface.OnClickListener negListener,
                                         DialogInterface.OnClickListener rejListener) {
        // Unlike showSingleDialog, the title is always set, even when empty. The permission
        // helpers use this with "我同意" as the neg label, so the neg button acts as the confirm
        // action and rej as refusal.
        MultipleChoiceDialog2.Builder dialog = new MultipleChoiceDialog2.Builder(context);
        dialog.setTitle(title);
        dialog.setMessage(content);
        dialog.setNegativeButton(neg, negListener);
        dialog.setRejectButton(rej, rejListener);
        dialog.setIconSource(R.mipmap.ic_single_dialog);//icon
        dialog.setColorId(R.color.mainBlue);
        dialog.setIsCancelable(isCancelable);
        dialog.create().show();
    }

    public static void showSoftInputFromWindow(Context context, EditText editText) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm == null) return;
        // The toggle flips whatever state the keyboard is in, and the following showSoftInput asks
        // for it to be shown for editText either way, before focus is requested.
        imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
        imm.showSoftInput(editText, 4);
        editText.requestFocus();
    }

    public static void showToastDialog(Context context, String title, String content, String neg, String pos, DialogInterface.OnClickListener onClickListener) {
        // Delegates with isLeftOk false, so labels stay in their own buttons.
        showToastDialog(context, title, content, neg, pos, false, onClickListener);
    }

    public static void showTwoSelectPopup(Context context, View anchor,
                                          String content1, String content2,
                                          StringClickListener onClickListener1, StringClickListener onClickListener2) {
        View convertView = View.inflate(context, R.layout.view_two_select_popup_window_wdzh, null);
        TextView tv1 = convertView.findViewById(R.id.two_select_pop_win_tv1);
        TextView tv2 = convertView.findViewById(R.id.two_select_pop_win_tv2);
        TextView tv3 = convertView.findViewById(R.id.two_select_pop_win_tv3);
        tv1.setText(content1);
        tv1.setTextColor(GeneralUtils.getColors(R.color.mainBlue));
        tv2.setTextColor(GeneralUtils.getColors(R.color.mainBlue));
        tv2.setText(content2);

        // The popup spans the full width, takes focus and sits at the bottom of the anchor's
        // window; the transparent background drawable lets it respond to outside taps as
        // PopupWindow expects.
        PopupWindow popupWindow = new PopupWindow(convertView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setAnimationStyle(R.style.anim_menu_bottombar);
        popupWindow.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);//设置要求输入法
        popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        popupWindow.setFocusable(true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(0x00000000));
        // The background is dimmed to 0.7 just before showing and restored to 1 on every dismissal
        // path, whether option, cancel or outside tap.
        popupWindow.setOnDismissListener(() -> PopUpWindowUtil.setBackgroundAlpha(context, 1f));
        tv3.setOnClickListener(v -> popupWindow.dismiss());
        // Each option dismisses first and then calls its listener with an empty string, so both
        // listeners must be non-null.
        tv1.setOnClickListener(v -> {
            popupWindow.dismiss();
            onClickListener1.onClick("");
        });
        tv2.setOnClickListener(v -> {
            popupWindow.dismiss();
            onClickListener2.onClick("");
        });
        PopUpWindowUtil.setBackgroundAlpha(context, 0.7f);
        popupWindow.showAtLocation(anchor, Gravity.BOTTOM, 0, 0);
    }

    public static void startService(Context context, Intent intent) {
        try {
            // Exceptions are only logged, for example the IllegalStateException that Android 8.0+
            // throws when a background service is started while the app is not in the foreground.
            context.startService(intent);
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.e("后台服务启动失败!");
        }
    }

    public static void startShowAdvJumpEvent(Context context, String adType, String adIdentifier) {
        if (context == null) return;
        // Codes for the show screen's ad; "video" and "course" also finish the caller, so context
        // must be an Activity for those two or the cast throws ClassCastException. Unknown codes
        // do nothing, and adType must not be null.
        switch (adType) {
            case "vip":
                ComparisonActivity.start(context);
                break;
            case "video"://入参是 视频id
                context.startActivity(VideoDetailActivity.newIntent(context, adIdentifier, true));
                ((Activity) context).finish();
                break;
            case "set"://入参是 合集id
                context.startActivity(SpecialVideoActivity.createIntent(context, adIdentifier));
                break;
            case "course"://入参是 课程id
                context.startActivity(CourseIntroduceActivity.createIntent(context, adIdentifier, true));
                ((Activity) context).finish();
                break;
            case "combinationCourse":
                CourseVipDetailActivity.start(context, adIdentifier, "组合课程");
                break;
            case "courseList":
                context.startActivity(CourseListActivity.createIntent(context, adIdentifier, "课程列标"));
                break;
        }
    }

    /**
     * 举报功能跳转
     *
     * @param context 上下文
     * @param bean    消息内容
     */
    public static void toReport(Context context, TUIMessageBean bean) {
        // A null context or message shows the failure toast and stops; note that ToastUtils works
        // without the context.
        if (context == null || bean == null) {
            ToastUtils.showShort("举报失败，请稍后重试!");
            return;
        }
        String msgId = bean.getId();
        Map<String, Object> map = new HashMap<>();
        map.put("messageId", msgId);
        V2TIMMessage message = bean.getV2TIMMessage();
        int msgType = bean.getMsgType();
        String temp;
        // Each message type code picks one element's toString() for messageInfo, or a fixed label
        // when that element is null, e.g. type 3 with no image element gives "图片类型"; any other
        // code gives "".
        switch (msgType) {
            case 6:
                temp = message.getFileElem() == null ? "文件类型" : message.getFileElem().toString();
                break;
            case 5:
                temp = message.getVideoElem() == null ? "视频类型" : message.getVideoElem().toString();
                break;
            case 4:
                temp = message.getSoundElem() == null ? "音频类型" : message.getSoundElem().toString();
                break;
            case 3:
                temp = message.getImageElem() == null ? "图片类型" : message.getImageElem().toString();
                break;
            case 2:
                temp = message.getCustomElem() == null ? "自定义类型" : message.getCustomElem().toString();
                break;
            case 1:
                temp = message.getTextElem() == null ? "文本类型" : message.getTextElem().toString();
                break;

            default:
                temp = "";
        }
        map.put("messageInfo", temp);
        // The report body is a JSON object with messageId and messageInfo, handed to
        // DynamicReportActivity with the sender.
        String content = JsonUtils.toJson(map);
        LogUtil.i("举报的内容:" + content);
        DynamicReportActivity.startWithContent(context, bean.getSender(), content, 3);
    }

    public static void updateMedia(File file) {
        try {
            // The scan runs through MediaScannerConnection; when it finishes, the resulting uri is
            // also broadcast with ACTION_MEDIA_SCANNER_SCAN_FILE. A null file throws inside the
            // try and is only logged.
            MediaScannerConnection.scanFile(MyApplication.getContext(), new String[]{file.getAbsolutePath()}, null,
                    new MediaScannerConnection.OnScanCompletedListener() {
                        @Override
                        public void onScanCompleted(String path, Uri uri) {
                            Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                            mediaScanIntent.setData(uri);
                            MyApplication.getContext().sendBroadcast(mediaScanIntent);
                            LogUtil.i("发送广播刷新媒体库");
                        }
                    });
        } catch (Exception e) {
            LogUtil.e(e.toString());
        }
    }

    public static boolean isCanLogin(CheckBox checkBox, String msg) {
        boolean checked = checkBox.isChecked();
        // A checked box returns true; otherwise it toasts msg, or the default agreement text when
        // msg is null or empty, and returns false.
        if (checked) return true;
        ToastUtils.showShort(TextUtils.isEmpty(msg) ? "勾选同意《用户使用协议》和《隐私政策》才能进行注册登录!" : msg);
        return false;
    }

    public static void setSelectionToEnd(Editable text) {
        // The selection is collapsed to the text length, e.g. "abc" puts the cursor at 3.
        Selection.setSelection(text, text.toString().length());
    }

    public static void showToastDialog(Context context, String title, String content, String neg, String pos, DialogInterface.OnClickListener onClickListener, boolean isCancelable) {
        if (context == null) return;
        DoubleChoiceDialog.Builder dialog = new DoubleChoiceDialog.Builder(context);
        dialog.setTitle(title);
        dialog.setMessage(content);
        dialog.setIsCancelable(isCancelable);
        // The negative button only dismisses, and the positive button runs the caller's listener.
        dialog.setNegativeButton(neg, (dialogInterface, which) -> {
            dialogInterface.dismiss();
        });
        dialog.setPositiveButton(pos, onClickListener);
        dialog.create().show();
    }

    public static void copyContent(Context context, String content) {
        // Uses the default "copied" toast text.
        copyContent(context, content, "☺ 已复制到剪贴板~");
    }

    public static void drawableLeft(TextView textView, Drawable drawable) {
        // No bounds are set here, so a drawable from getDrawables needs setBounds first or it
        // draws with empty bounds.
        textView.setCompoundDrawables(drawable, null, null, null);
    }

    public static void drawableRight(TextView textView, Drawable drawable) {
        textView.setCompoundDrawables(null, null, drawable, null);
    }

    /**
     * Both buttons run caller listeners, so the caller decides what each click does, including
     * dismissing.
     */
    public static void showToastDialog(Context context, String title, String content, String neg, String pos, DialogInterface.OnClickListener onClickListener, DialogInterface.OnClickListener onClickListener2) {
        if (context == null) return;
        DoubleChoiceDialog.Builder dialog = new DoubleChoiceDialog.Builder(context);
        dialog.setTitle(title);
        dialog.setMessage(content);
        dialog.setNegativeButton(neg, onClickListener2);
        dialog.setPositiveButton(pos, onClickListener);
        dialog.create().show();
    }

    public static void showToastDialog(Context context, String title, String content, String neg, String pos, boolean isLeftOk, DialogInterface.OnClickListener onClickListener) {
        if (context == null) return;
        DoubleChoiceDialog.Builder dialog = new DoubleChoiceDialog.Builder(context);
        dialog.setTitle(title);
        dialog.setMessage(content);
        dialog.setLeftOk(isLeftOk);
        // With neg "取消", pos "确定" and isLeftOk true, the negative slot shows 确定 and only
        // dismisses, while the positive slot shows 取消 and runs onClickListener; with false each
        // label stays in its own slot.
        dialog.setNegativeButton(isLeftOk ? pos : neg, (dialogInterface, which) -> {
            dialogInterface.dismiss();
        });
        dialog.setPositiveButton(!isLeftOk ? pos : neg, onClickListener);
        dialog.create().show();
    }

    public static void showSingleDialog(Context context, String title, String content) {
        // Defaults the button label to "我知道了"; the button only dismisses.
        showSingleDialog(context, title, content, "我知道了");
    }

    public static void showSingleDialog(Context context, String content) {
        // No title, so showSingleDialog skips setTitle.
        showSingleDialog(context, null, content);
    }

    public static void showSingleDialog(Context context, String content, DialogInterface.OnClickListener onClickListener) {
        // No title and a "知道了" button that runs the caller's listener instead of only dismissing.
        showSingleDialog(context, content, "知道了", onClickListener);
    }

    public static void showSingleDialog(Context context, String content, String neg, DialogInterface.OnClickListener onClickListener) {
        MultipleChoiceDialog.Builder dialog = new MultipleChoiceDialog.Builder(context);
        dialog.setMessage(content);
        // The listener gets the button click; no automatic dismissal is added here.
        dialog.setNegativeButton(neg, onClickListener).setIconSource(R.mipmap.ic_single_dialog);//icon
        dialog.setColorId(R.color.mainBlue);
        dialog.create().show();
    }

    public static void showToastDialog(Context context, String title, String content, String neg, String pos, View extendView, DialogInterface.OnClickListener onClickListener) {
        if (context == null) return;
        DoubleChoiceDialog.Builder dialog = new DoubleChoiceDialog.Builder(context);
        dialog.setTitle(title);
        dialog.setMessage(content);
        // extendView is handed to the builder along with title and message; the negative button
        // only dismisses.
        dialog.setExtendView(extendView);
        dialog.setNegativeButton(neg, (dialogInterface, which) -> {
            dialogInterface.dismiss();
        });
        dialog.setPositiveButton(pos, onClickListener);
        dialog.create().show();
    }

    public static void showSingleDialog(Context context, String content, String neg, boolean isCancelable, DialogInterface.OnClickListener onClickListener) {
        // Passes a null title to the overload below, which sets it without the empty check.
        showSingleDialog(context, null, content, neg, isCancelable, onClickListener);
    }

    public static void showSingleDialog(Context context, String title, String content, String neg, boolean isCancelable, DialogInterface.OnClickListener onClickListener) {
        MultipleChoiceDialog.Builder dialog = new MultipleChoiceDialog.Builder(context);
        dialog.setTitle(title);
        dialog.setMessage(content);
        dialog.setNegativeButton(neg, onClickListener)
                .setIconSource(R.mipmap.ic_single_dialog);//icon
        dialog.setColorId(R.color.mainBlue);
        dialog.setIsCancelable(isCancelable);
        dialog.create().show();
    }

    /**
     * Arguments arrive as top, right, bottom, left but are passed in setCompoundDrawables order,
     * left, top, right, bottom; pass -1 for a side with no drawable.
     */
    public static void drawableAll(TextView textView, int top, int right, int bottom, int left) {
        textView.setCompoundDrawables(getDrawable(left), getDrawable(top), getDrawable(right), getDrawable(bottom));
    }

    public static int getColors(@ColorRes int color) {
        // The single-argument Resources.getColor ignores the theme.
        return MyApplication.getContext().getResources().getColor(color);
    }

    /**
     * Grades 1 to 5 map to labels from easiest to hardest; any other value, including 0, gives "".
     */
    public static String getDifficultyLevelStr(int grade) {
        switch (grade) {
            case 1:
                return "入门级";
            case 2:
                return "简单";
            case 3:
                return "普通";
            case 4:
                return "有点难";
            case 5:
                return "高难";
        }
        return "";
    }

    /**
     * Unlike the private getDrawable, no bounds are set, so use this with
     * setCompoundDrawablesWithIntrinsicBounds or set bounds before drawableLeft(TextView,
     * Drawable).
     */
    public static Drawable getDrawables(@DrawableRes int id) {
        return MyApplication.getContext().getResources().getDrawable(id, MyApplication.getContext().getTheme());
    }

    public static String getString(@StringRes int src) {
        // Resolved with the application context, so the text follows the application's locale
        // configuration.
        return MyApplication.getContext().getResources().getString(src);
    }

    /**
     * Because && binds tighter than ||, this returns true for control chars below 0x20 other than
     * NUL, tab, LF and CR, and for every char above 0xD7FF outside 0xE000 to 0xFFFD. That leaves both
     * halves of a surrogate pair, so each half of a pair tests true, and 0xFFFE and 0xFFFF.
     */
    public static boolean isEmojiCharacter(char codePoint) {
        return (codePoint != 0x0) &&
                (codePoint != 0x9) &&                            //horizontal tab
                (codePoint != 0xA) &&                            //new line
                (codePoint != 0xD) &&                            //carriage return
                ((codePoint < 0x20) || (codePoint > 0xD7FF)) &&
                !((codePoint >= 0xE000) && (codePoint <= 0xFFFD)) ||
                ((codePoint >= 0x10000) && (codePoint <= 0x10FFFF));
    }
}
