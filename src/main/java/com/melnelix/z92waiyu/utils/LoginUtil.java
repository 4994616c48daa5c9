/*
 * Handles sign-in and sign-out. It posts password, quick-login and token-check requests through
 * HttpUtil, whose result reaches the caller's Handler under the given type code. The response map
 * then goes to saveUserInfo, which stores the user, records organization details, registers the
 * user with JPushManager and starts a TUILogin session. When that session succeeds, the name,
 * avatar and signature are pushed to the IM profile. out() undoes these steps, but only when a
 * user token is stored.
 */
package com.melnelix.z92waiyu.utils;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import com.blankj.utilcode.util.LogUtils;
import com.tencent.imsdk.v2.V2TIMCallback;
import com.tencent.imsdk.v2.V2TIMManager;
import com.tencent.imsdk.v2.V2TIMUserFullInfo;
import com.tencent.qcloud.tuicore.TUILogin;
import com.tencent.qcloud.tuicore.interfaces.TUICallback;
import com.melnelix.z92waiyu.base.MyApplication;
import com.melnelix.z92waiyu.base.event.Event;
import com.melnelix.z92waiyu.base.event.LoginEvent;
import com.melnelix.z92waiyu.base.event.OrzAccountEvent;
import com.melnelix.z92waiyu.base.model.UserInfo;

import java.util.HashMap;
import java.util.Map;

import api.ApiResponse;

import db.OrganizationDbManager;

import push.JPushManager;

/**
 * 登录的工具类
 */
public class LoginUtil {
    public static final String LOGIN_TYPE = "LOGIN_TYPE";
    public static final String LOGIN_NUMBER = "LOGIN_NUMBER";


    public static final int TYPE_LOGIN = 0;//主动登录
    public static final int TYPE_OUT = 1;//退出登录

    /**
     * Login method codes; value 1 is not assigned.
     */
    public static final int LOGIN_TYPE_PS = 0;//账号密码登录
    public static final int LOGIN_TYPE_PHONE_QUICK = 2;//手机号快捷登录
    public static final int LOGIN_TYPE_WX = 3;//微信登录
    public static final int LOGIN_TYPE_WB = 4;//微博登录
    public static final int LOGIN_TYPE_HW = 5;//华为登录


    /**
     * Sends the username, the MD5 of the password and the current time, and tags the request with
     * -1L. The result arrives on mHandler under the given type. An exception while building or
     * sending is only printed and never reported to the caller.
     */
    public static void Login(String username, String password, Handler mHandler, int type) {
        try {
            ApiResponse apiRequest = new ApiResponse();
            apiRequest.put("username", username);
            apiRequest.put("password", MD5Util.MD5(password));
            apiRequest.put("currentTime", System.currentTimeMillis());
            String url = "https://api.app.example/api/app/quickLogin/login";
            HttpUtil.sendPostEncodeAndResultDecode(apiRequest.build(), url, mHandler, type, -1L);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same flow as Login, but it sends the phone token instead of credentials.
     */
    public static void quickLogin(String token, Handler mHandler, int type) {
        try {
            ApiResponse apiRequest = new ApiResponse();
            apiRequest.put("phoneToken", token);
            apiRequest.put("currentTime", System.currentTimeMillis());
            String url = "https://api.app.example/api/app/quickLogin/quickLogin";
            HttpUtil.sendPostEncodeAndResultDecode(apiRequest.build(), url, mHandler, type, -1L);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public static boolean saveUserInfo(Context context, Map map, boolean isShowBanner) {
        // An empty response map stores nothing and returns false.
        if (map.isEmpty()) {
            return false;
        }
        boolean saved = false;
        try {
            // User info must be saved first, because txImConnect reads it back through
            // SettingUtil.getUserInfo.
            SettingUtil.saveUserInfo(context, map);
            saveOrganizationInform(context, map, isShowBanner);
            //极光账号
            addJPushUserInfo(context, map);
            //腾讯账号
            txImConnect(context);
            // True means every step ran without throwing. The IM login finishes asynchronously, so
            // its outcome is not part of this result.
            saved = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return saved;
    }

    /**
     * 保存用户组织的信息
     */
    private static void saveOrganizationInform(Context context, Map map, boolean isShowBanner) {

        String faceurl;//组织图标
        String name;//组织名
        String welcomeText;//组织欢迎语

        // Missing keys become empty strings so the check below treats absent and empty values
        // alike.
        if (map.get("orzIcon") == null) {
            faceurl = "";
        } else {
            faceurl = map.get("orzIcon").toString();
        }

        if (map.get("orzName") == null) {
            name = "";
        } else {
            name = map.get("orzName").toString();
        }

        if (map.get("orzWelcomeText") == null) {
            welcomeText = "";
        } else {
            welcomeText = map.get("orzWelcomeText").toString();
        }


        String userid = map.get("userid") == null ? "" : map.get("userid").toString();
        String userName;//用户名
        if (map.get("username") == null) {
            userName = "";
        } else {
            userName = map.get("username").toString();
        }

        // All three organization fields must be non-empty. Otherwise nothing is stored and no
        // banner event is posted.
        if ("".equals(faceurl) || "".equals(name) || "".equals(welcomeText)){
            return;
        }

        OrganizationDbManager manager = OrganizationDbManager.getInstance(context.getApplicationContext());
        // An existing row for this user is kept as it is; new values are not written over it.
        if(!manager.contains(userid)){
            manager.insert(userid, userName, name, welcomeText, faceurl);
        }

        // The event is sticky, so a subscriber that registers later still receives it. State 1 is
        // set here, and out() later sets 3.
        if(isShowBanner) {
            //是否需要打开显示活动窗体
            SPUtils.getInstance().put("orzOpenState", 1);
            EventBusUtils.sendStickyEvent(new OrzAccountEvent(true));
        }
    }

    //极光账号
    public static void addJPushUserInfo(Context context, Map map) {
        // A missing userid or identity is passed on as an empty string.
        String userid = map.get("userid") == null ? "" : map.get("userid").toString();
        String identity = map.get("identity") == null ? "" : map.get("identity").toString();
        JPushManager.getInstance().addUserInfo(context, userid, identity);
    }

    /**
     * 增加腾讯im 登录
     */
    public static void txImConnect(Context context) {
        // Reads back the user stored by saveUserInfo, including the signature needed for the IM
        // login.
        UserInfo userInfo = SettingUtil.getUserInfo(context);
        //连接
        TUILogin.login(context, 0, userInfo.getUserid(), userInfo.getUserSig(), new TUICallback() {
            @Override
            public void onSuccess() {
                LogUtil.i("txIm login onSuccess");
                // The stored portrait path is appended to the media host to form the avatar
                // address.
                modifySelfProfile(userInfo.getUsername(), "https://media.app.example" + userInfo.getPortrait(), userInfo.getSignature());
            }

            @Override
            public void onError(int i, String s) {
                LogUtil.i("im connect error:" + i + ";" + s);
            }
        });
    }

    /**
     * 修改腾讯im 的个人资料，为空的项不修改
     */
    public static void modifySelfProfile(String nickName, String faceUrl, String selfSignature) {
        // Empty arguments are left out so they do not overwrite existing profile fields.
        HashMap<String, Object> profileMap = new HashMap<>();
        if (!TextUtils.isEmpty(nickName)) {
            profileMap.put("nickName", nickName);
        }
        if (!TextUtils.isEmpty(faceUrl)) {
            profileMap.put("faceUrl", faceUrl);
        }
        if (!TextUtils.isEmpty(selfSignature)) {
            profileMap.put("selfSignature", selfSignature);
        }
        modifySelfProfile(profileMap);
    }

    public static void modifySelfProfile(HashMap<String, Object> profileMap) {
        // Nothing to change, so no request is sent.
        if (profileMap.isEmpty()) {
            return;
        }
        V2TIMUserFullInfo info = new V2TIMUserFullInfo();
        // Only keys present in the map are set on the info object; values are turned into text
        // with String.valueOf.
        if (profileMap.containsKey("nickName")) {
            info.setNickname(String.valueOf(profileMap.get("nickName")));
        }
        if (profileMap.containsKey("faceUrl")) {
            info.setFaceUrl(String.valueOf(profileMap.get("faceUrl")));
        }
        if (profileMap.containsKey("selfSignature")) {
            info.setSelfSignature(String.valueOf(profileMap.get("selfSignature")));
        }
        V2TIMManager.getInstance().setSelfInfo(info, new V2TIMCallback() {
            @Override
            public void onSuccess() {
                LogUtil.i("modifySelfProfile onSuccess");
            }

            @Override
            public void onError(int i, String s) {
                LogUtil.i("modifySelfProfile error:" + i + ";" + s);
            }
        });
    }

    /**
     * 消息退出
     */
    public static void txImOut() {
        TUILogin.logout(new TUICallback() {
            @Override
            public void onError(int errorCode, String errorMsg) {
                LogUtils.d(" TUILogin.logout onError:" + errorCode + ";" + errorMsg);
            }

            @Override
            public void onSuccess() {
                LogUtils.d(" TUILogin.logout onSuccess");
            }
        });
    }

    /**
     * Returns silently when no user is stored or the token is empty. Unlike the password logins,
     * it tags the request with a value taken from the context instead of -1L.
     */
    public static void tokenLogin(Context context, Handler mHandler, int type) {
        UserInfo userInfo = SettingUtil.getUserInfo(context);
        if (userInfo == null) {
            return;
        }
        String token = userInfo.getUserToken();
        if (token == null || "".equals(token)) {
            return;
        }
        try {
            ApiResponse apiRequest = new ApiResponse();
            apiRequest.put("token", token);
            apiRequest.put("currentTime", System.currentTimeMillis());
            String url = "https://api.app.example/api/app/quickLogin/checkToken";
            HttpUtil.sendPostEncodeAndResultDecode(apiRequest.build(), url, mHandler, type, GeneralUtils.getTagByContext(context));
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public static void out() {
        // Everything runs only while a token is stored, so a second call after sign-out does
        // nothing. The IM logout is only started here and finishes asynchronously; the closing
        // Event(1, new LoginEvent(1)) is posted last.
        if (!TextUtils.isEmpty(SettingUtil.getUserToken())) {
            //腾讯im退出
            txImOut();
            //清除用户信息
            SettingUtil.clearUserInfo(MyApplication.getContext());
            //极光退出
            clearJPushUserInfo(MyApplication.getContext());
            //推荐语配置退出
            SPUtils.setParam(MyApplication.getContext(), "canDubRecommend", false);
            SPUtils.setParam(MyApplication.getContext(), "canSuperiorRecommend", false);
            //组织信息数据清空
            SPUtils.getInstance().put("orzOpenState", 3);
            EventBusUtils.sendEvent(new Event(1, new LoginEvent(1)));
        }
    }

    public static void clearJPushUserInfo(Context applicationContext) {
        // A null context falls back to the application context.
        JPushManager.getInstance().clearUserInfo(applicationContext == null
                ? MyApplication.getContext() : applicationContext.getApplicationContext());
    }
}
