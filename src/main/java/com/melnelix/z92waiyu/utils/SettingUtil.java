/*
 * Persists the signed-in user's profile and assorted app flags in Android SharedPreferences, and
 * copies the local "dub" SQLite database to and from a backup folder. User fields live in the
 * preference file named by FILE_NAME, written either through explicit editors or through SPUtils,
 * while cached server responses, first-open markers, the play setting and update times each use
 * their own preference file. The save methods and getUserInfo share a fixed set of key strings, so
 * a key renamed in one place must be renamed in the others or reads fall back to their defaults.
 * backupDraftsToSDCard and getBackupDrafts copy in opposite directions between the same two file
 * paths.
 */
package com.melnelix.z92waiyu.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;

import androidx.annotation.NonNull;

import com.melnelix.z92waiyu.base.MyApplication;
import com.melnelix.z92waiyu.base.event.UpdateUserInfoEvent;
import com.melnelix.z92waiyu.base.model.UserInfo;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

/**
 * Suppresses the lint check on the mode constant, which would otherwise flag the MODE_APPEND flag
 * passed to getSharedPreferences in the cache and first-open methods below.
 */
@SuppressLint("WrongConstant")
public class SettingUtil {

    /**
     * Name of the preference file holding user data; getParam, putParam, getUserId and
     * getUserToken spell the same name out as the literal "userInfo".
     */
    public static final String FILE_NAME = "userInfo";
    public static final String CAN_SUPERIOR_RECOMMEND = "canSuperiorRecommend";
    public static final String CAN_DUB_RECOMMEND = "canDubRecommend";

    /**
     * 备份数据库到Sdcard卡下面
     */
    public static void backupDraftsToSDCard(Activity activity)
    {
        // A null activity gives no database path to resolve, so nothing is copied.
        if (activity == null)
        {
            return;
        }
        // getDatabasePath resolves the name "dub" and ".db" is appended to the resulting path;
        // getBackupDrafts builds the same path, so the two methods must change together.
        File dbFile = new File(activity.getDatabasePath("dub") + ".db"); // 数据库文件位置
        // With no database yet there is nothing to back up and the method returns silently.
        if (dbFile.exists())    // 数据库文件存在
        {
            FileChannel inChannel = null;
            FileChannel outChannel = null;
            try {
                // 数据库保存文件的地址
                File saveFile = new File(GlobalUtil.DB_CACHE_PATH);
                // If the folder cannot be created, the failure shows up as an exception when the
                // output stream is opened, which the catch below logs.
                if (!saveFile.exists()) // 路径文件夹不存在，创建该文件夹
                    saveFile.mkdirs();
                File save = new File(GlobalUtil.DB_CACHE_PATH, "dub.db");
                if (!save.exists()) // 备份文件不存在，新建文件
                    save.createNewFile();
                inChannel = new FileInputStream(dbFile).getChannel();
                // Opening a FileOutputStream truncates an existing backup, so the copy replaces
                // the old dub.db rather than appending to it.
                outChannel = new FileOutputStream(save).getChannel();
                inChannel.transferTo(0, inChannel.size(), outChannel); // 复制
                LogUtil.e("数据表备份成功");
            } catch (Exception e) {
                // Failures are logged and swallowed; callers get no signal of whether the backup
                // was written.
                LogUtil.e("copy dataBase to SD error.");
                e.printStackTrace();
            } finally {
                // Each channel is closed only if it was opened, so a failure before the input
                // channel was created does not cause a NullPointerException here.
                try {
                    if (inChannel != null)
                        inChannel.close();
                    if (outChannel != null)
                        outChannel.close();
                } catch (IOException e) {
                    LogUtil.e("file close error.");
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * The runtime type of object only selects which getter runs; its value is ignored and the
     * fallbacks are fixed as "", 0 and false. Any other type, including Long, Float or null,
     * yields null, so callers that cast the result must pass one of the three handled types.
     */
    public static Object getInfo(Context context, String key, Object object) {
        SharedPreferences pref = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        if (object instanceof String) {
            return pref.getString(key, "");
        } else if (object instanceof Integer) {
            return pref.getInt(key, 0);
        } else if (object instanceof Boolean) {
            return pref.getBoolean(key, false);
        }
        return null;
    }

    public static boolean isCanUseSandboxALiPay() {
        return GlobalName.isSandboxALiPay && false;
    }

    public static void saveLevel(int level, Context context) {
        // -1 means no level is known, so the stored level is left as it was; saveLevel(3, ctx)
        // writes 3 to both keys while saveLevel(-1, ctx) writes nothing.
        if (context == null || level == -1) {
            return;
        }
        SharedPreferences.Editor editor = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE).edit();
        // Stored under "level", which the VIP badge and the coherent-dub check read, and under
        // "userLevel", the key getUserInfo reads the level from.
        editor.putInt("level", level);
        editor.putInt("userLevel", level);
        editor.apply();
    }

    public static void saveSignature(String signature, Context context){
        // The context serves only as a null guard; the value is written through the SPUtils
        // instance named FILE_NAME rather than a direct editor.
        if (context == null){
            return;
        }
        SPUtils.getInstance(FILE_NAME).put("signature", signature);
    }

    public static void saveSex(String sex, Context context){
        if (context == null){
            return;
        }
        SPUtils.getInstance(FILE_NAME).put("sex", sex);
    }

    /**
     * Mirrors getInfo for String, Boolean and Integer; a value of any other type, or null, matches
     * no branch, so apply commits an empty edit and nothing is stored.
     */
    public static void saveInfo(Context context, String key, Object object) {
        if (context == null) {
            return;
        }
        SharedPreferences.Editor editor = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE).edit();
        if (object instanceof String) {
            editor.putString(key, object.toString());
        } else if (object instanceof Boolean) {
            editor.putBoolean(key, (boolean) object);
        } else if (object instanceof Integer) {
            editor.putInt(key, (int) object);
        }
        editor.apply();
    }

    /**
     * Stores a single string without touching the rest of the profile; apply writes to disk in the
     * background while the in-memory preferences see the value at once.
     */
    public static void saveUserInfoByOne(String key, String value, Context context) {
        if (context == null) {
            return;
        }
        SharedPreferences.Editor editor = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE).edit();
        editor.putString(key, value);
        editor.apply();
    }

    /**
     * Posts to the default EventBus, so subscribers registered for UpdateUserInfoEvent receive
     * type and isPortrait; nothing here waits for them.
     */
    public static void postUpdateInfoEvent(int type, boolean isPortrait){
        EventBus.getDefault().post(new UpdateUserInfoEvent(type,isPortrait));
    }

    /**
     * 从备份文件恢复数据库
     *
     * @param activity
     */
    public static void getBackupDrafts(Activity activity) {
        // 备份文件地址
        File backupFile = new File(GlobalUtil.DB_CACHE_PATH, "dub.db");
        // Without a backup there is nothing to restore and the live database is left untouched.
        if (!backupFile.exists()) {
            return;
        }
        if (backupFile.getParentFile() != null) {
            File file = backupFile.getParentFile();
            if (!file.exists()) {
                file.mkdirs();
            }
        }

        // The backup is opened as a database before copying so its stored schema version can be
        // read and adjusted.
        SQLiteDatabase database = SQLiteDatabase.openOrCreateDatabase(backupFile, null);
        // A version above 6 is lowered to 6: a backup at version 8 is restored reporting 6, while
        // one at version 4 keeps 4. The database is closed again so the change is on disk before
        // the raw file copy.
        if (database.getVersion() > 6) {
            database.setVersion(6);
        }
        database.close();

        // Unlike the backup method, activity is used here without a null check, so callers must
        // pass a live activity.
        File currentFile = new File(activity.getDatabasePath("dub") + ".db"); // 数据库文件位置
        FileChannel inChannel = null;
        FileChannel outChannel = null;
        try {
            if (!currentFile.exists()) {
                currentFile.createNewFile();
            }
            inChannel = new FileInputStream(backupFile).getChannel();
            // The live database file is truncated and overwritten with the backup's bytes.
            outChannel = new FileOutputStream(currentFile).getChannel();
            inChannel.transferTo(0, inChannel.size(), outChannel); // 复制
            LogUtil.e("数据表恢复成功");
        } catch (Exception e) {
            // Failures are logged and swallowed the same way as in the backup method, with the
            // same message.
            LogUtil.e("copy dataBase to SD error.");
            e.printStackTrace();
        } finally {
            try {
                if (inChannel != null)
                    inChannel.close();
                if (outChannel != null)
                    outChannel.close();
            } catch (IOException e) {
                LogUtil.e("file close error.");
                e.printStackTrace();
            }
        }

    }

    /**
     * Writes a fixed set of profile keys from the model; userLevel, userSig, rongCloudToken and
     * the direct-message and group keys keep their previous values. A null string from a getter
     * removes that key, so getUserInfo then returns its default.
     */
    public static void saveUserInfo(UserInfo userInfo, Context context) {
        if (context == null) {
            return;
        }

        SharedPreferences.Editor editor = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE).edit();
        editor.putString("username", userInfo.getUsername());
        editor.putString("userid", userInfo.getUserid());
        editor.putString("portrait", userInfo.getPortrait());
        editor.putString("identity", userInfo.getIdentity());
        editor.putString("email", userInfo.getEmail());
        editor.putString("phone", userInfo.getPhone());
        editor.putLong("expirytime", userInfo.getExpirytime());
        editor.putString("buyVip", userInfo.getBuyVip());
        editor.putString("loginWay", userInfo.getLoginWay());
        editor.putString("userToken", userInfo.getUserToken());
        editor.putLong("tokenExpire", userInfo.getTokenExpire());
        editor.putString("bgImage", userInfo.getBgImage());
        editor.putString("pwdIden", userInfo.getPwdIden());
        editor.putString("signature", userInfo.getSignature());
        editor.putString("faceSurround", userInfo.getFaceSurround());
        editor.putString("sex", userInfo.getSex());
        editor.putInt("timberAuthenticate", userInfo.getTimberAuthenticate());
        editor.apply();
    }

    /**
     * Copies a server response map into the same keys, converting each entry through GeneralUtils;
     * the numeric fallbacks passed are 0 for the two timestamps and 1 for the three flags.
     */
    public static void saveUserInfo(Context context, Map object) {
        if (context == null) {
            return;
        }

        SharedPreferences.Editor editor = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE).edit();
        editor.putString("username", GeneralUtils.getStringV(object, "username"));
        editor.putString("identity", GeneralUtils.getStringV(object, "identity"));
        editor.putString("userid", GeneralUtils.getStringV(object, "userid"));
        editor.putString("portrait", GeneralUtils.getStringV(object, "portrait"));
        editor.putString("email", GeneralUtils.getStringV(object, "email"));
        editor.putString("phone", GeneralUtils.getStringV(object, "phone"));
        editor.putLong("expirytime", GeneralUtils.getV(object, "expirytime", 0L));
        editor.putString("buyVip", GeneralUtils.getStringV(object, "buyVip"));
        editor.putString("loginWay", GeneralUtils.getStringV(object, "loginWay"));
        editor.putString("userToken", GeneralUtils.getStringV(object, "userToken"));
        editor.putLong("tokenExpire", GeneralUtils.getV(object, "tokenExpire", 0L));
        editor.putString("bgImage", GeneralUtils.getStringV(object, "bgImage"));
        editor.putString("pwdIden", GeneralUtils.getStringV(object, "pwdIden"));
        editor.putString("signature", GeneralUtils.getStringV(object, "signature"));
        editor.putString("sex", GeneralUtils.getStringV(object, "sex"));
        editor.putString("userSig",GeneralUtils.getStringV(object, "userSig"));
        editor.putString("faceSurround",GeneralUtils.getStringV(object, "faceSurround"));
        // -1 is passed as the fallback and then checked, so when getV yields -1 the stored level
        // is kept instead of being overwritten.
        int userLevel = GeneralUtils.getV(object, "userLevel", -1);
        if (userLevel != -1) {
            editor.putInt("userLevel", userLevel);
        }
        editor.putInt("timberAuthenticate", GeneralUtils.getV(object, "timberAuthenticate", 1));
        editor.putInt("directMessage", GeneralUtils.getV(object, "directMessage", 1));
        editor.putString("directMessageTitle", GeneralUtils.getStringV(object, "directMessageTitle"));
        editor.putString("toDirectMessageTitle", GeneralUtils.getStringV(object, "toDirectMessageTitle"));
        editor.putInt("groupCreateOrAdd", GeneralUtils.getV(object, "groupCreateOrAdd", 1));
        editor.putString("groupCreateOrAddTitle", GeneralUtils.getStringV(object, "groupCreateOrAddTitle"));
        editor.apply();
    }

    /**
     * Positional variant of the save; timeout is stored under "expirytime", and rongCloudToken is
     * written only by this overload. As in the map variant, a userLevel of -1 leaves the stored
     * level unchanged.
     */
    public static void saveUserInfo(Context context, String username, String identity, String userid,
                                    String portrait, String email, String phone, long timeout,
                                    String buyVip, String loginWay, String userToken, long tokenExpire, String bgImage,
                                    String rongCloudToken, String pwdIden, String signature, String sex, int userLevel, int timberAuthenticate,
                                    String userSig,String faceSurround) {
        if (context == null) {
            return;
        }

        SharedPreferences.Editor editor = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE).edit();
        editor.putString("username", username);
        editor.putString("identity", identity);
        editor.putString("userid", userid);
        editor.putString("portrait", portrait);
        editor.putString("email", email);
        editor.putString("phone", phone);
        editor.putLong("expirytime", timeout);
        editor.putString("buyVip", buyVip);
        editor.putString("loginWay", loginWay);
        editor.putString("userToken", userToken);
        editor.putLong("tokenExpire", tokenExpire);
        editor.putString("bgImage", bgImage);
        editor.putString("rongCloudToken", rongCloudToken);
        editor.putString("pwdIden", pwdIden);
        editor.putString("signature", signature);
        editor.putString("sex", sex);
        editor.putString("userSig", userSig);
        editor.putString("faceSurround", faceSurround);
        if (userLevel != -1) {
            editor.putInt("userLevel", userLevel);
        }
        editor.putInt("timberAuthenticate", timberAuthenticate);
        editor.apply();
    }

    /**
     * Picks the getter from the simple class name of defaultObject, so the default also fixes the
     * expected type; getParam("directMessage", 1) boxes 1 as Integer and reads an int. A null
     * default throws at getClass, a stored value of another type makes SharedPreferences throw
     * ClassCastException, and an unmatched type such as Double returns the default unread.
     */
    public static Object getParam(String key , Object defaultObject){
        String type = defaultObject.getClass().getSimpleName();
        // Uses the application context, so callers need no Context of their own.
        SharedPreferences sharedPreferences = MyApplication.getContext().getSharedPreferences("userInfo", Context.MODE_PRIVATE);
        switch (type){
            case "String":
                return sharedPreferences.getString(key, (String) defaultObject);
            case "Integer":
                return sharedPreferences.getInt(key, (Integer) defaultObject);
            case "Float":
                return sharedPreferences.getFloat(key, (Float) defaultObject);
            case "Long":
                return sharedPreferences.getLong(key, (Long) defaultObject);
            case "Boolean":
                return sharedPreferences.getBoolean(key, (Boolean) defaultObject);
        }
        return defaultObject;
    }

    /**
     * Same dispatch as getParam; a value of an unmatched type writes nothing, though apply still
     * runs.
     */
    public static void putParam(String key ,@NonNull Object object){
        String type = object.getClass().getSimpleName();
        SharedPreferences.Editor editor = MyApplication.getContext().
                getSharedPreferences("userInfo", Context.MODE_PRIVATE).edit();
        switch (type){
            case "String":
                editor.putString(key, (String) object);
                break;
            case "Integer":
                editor.putInt(key, (Integer) object);
                break;
            case "Float":
                editor.putFloat(key, (Float) object);
                break;
            case "Long":
                editor.putLong(key, (Long) object);
                break;
            case "Boolean":
                editor.putBoolean(key, (Boolean) object);
                break;
        }
        editor.apply();
    }

    /**
     * Reads 1 when the flag was never saved; the cast unboxes the Integer that getParam returns.
     */
    public static int getDirectMessage(){
        return (int) getParam("directMessage",1);
    }

    public static String getDirectMessageTitle(){
        // With a String default the result is the stored title or "", so toString returns that
        // text.
        return getParam("directMessageTitle","").toString();
    }

    public static String getToDirectMessageTitle(){
        return getParam("toDirectMessageTitle","").toString();
    }

    /**
     * A null context falls back to the application context. Each field has its own fallback: -1
     * for both timestamps, "0" for sex, 1 for userLevel and the three flags, and "" for the other
     * strings, so a cleared or never-saved profile yields an object of defaults rather than null.
     */
    public static UserInfo getUserInfo(Context context) {
        if (context == null) {
            context = MyApplication.getContext();
        }
        SharedPreferences pref = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        UserInfo userInfo = new UserInfo();
        userInfo.setUsername(pref.getString("username", ""));
        userInfo.setIdentity(pref.getString("identity", ""));
        userInfo.setUserid(pref.getString("userid", ""));
        userInfo.setPortrait(pref.getString("portrait", ""));
        userInfo.setEmail(pref.getString("email", ""));
        userInfo.setPhone(pref.getString("phone", ""));
        userInfo.setBuyVip(pref.getString("buyVip", ""));
        userInfo.setExpirytime(pref.getLong("expirytime", -1));
        userInfo.setLoginWay(pref.getString("loginWay", ""));
        userInfo.setUserToken(pref.getString("userToken", ""));
        userInfo.setTokenExpire(pref.getLong("tokenExpire", -1));
        userInfo.setBgImage(pref.getString("bgImage", ""));
        userInfo.setPwdIden(pref.getString("pwdIden", ""));
        userInfo.setSignature(pref.getString("signature", ""));
        userInfo.setSex(pref.getString("sex", "0"));
        userInfo.setUserLevel(pref.getInt("userLevel", 1));
        userInfo.setTimberAuthenticate(pref.getInt("timberAuthenticate", 1));
        userInfo.setUserSig(pref.getString("userSig",""));
        userInfo.setFaceSurround(pref.getString("faceSurround",""));
        userInfo.setDirectMessage(pref.getInt("directMessage",1));
        userInfo.setDirectMessageTitle(pref.getString("directMessageTitle",""));
        userInfo.setToDirectMessageTitle(pref.getString("toDirectMessageTitle",""));
        userInfo.setGroupCreateOrAdd(pref.getInt("groupCreateOrAdd",1));
        userInfo.setGroupCreateOrAddTitle(pref.getString("groupCreateOrAddTitle",""));
        return userInfo;
    }

    public static String getUserId() {
        // Reads through SPUtils rather than a direct SharedPreferences, with "" as the fallback
        // when no id is stored.
        return SPUtils.getInstance("userInfo").getString("userid", "");
    }

    public static String getUserToken() {
        return SPUtils.getInstance("userInfo").getString("userToken", "");
    }

    /**
     * Clears the FILE_NAME preferences through a direct editor and also clears the SPUtils
     * instance that saveSignature and saveSex write to. The direct clear affects only FILE_NAME;
     * files such as userSettings, dynamicResponse and questionUpdataTime are separate.
     */
    public static void clearUserInfo(Context context) {
        if (context == null) {
            return;
        }
        SharedPreferences.Editor editor = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE).edit();
        editor.clear().apply();
        SPUtils.getInstance(FILE_NAME).clear();
    }

    /**
     * Returns 0 until setFirstOpen has stored a value.
     */
    public static int getFirstOpen(Context context) {
        SharedPreferences sp = context.getSharedPreferences("oldVersion", Context.MODE_APPEND);
        int index = sp.getInt("oldVersion", 0);
        return index;
    }

    public static void setFirstOpen(Context context, int index) {
        SharedPreferences sp = context.getSharedPreferences("oldVersion", Context.MODE_APPEND);
        SharedPreferences.Editor editor = sp.edit();
        editor.putInt("oldVersion", index);
        // commit writes synchronously and returns only after the value is on disk, unlike the
        // apply used by the user-info methods.
        editor.commit();
    }

    /**
     * Separate file and key from getFirstOpen; reads 0 until setFirstOpenService runs.
     */
    public static int getFirstOpenService(Context context) {
        SharedPreferences sp = context.getSharedPreferences("firstOpenServiceVersion", Context.MODE_APPEND);
        int index = sp.getInt("version", 0);
        return index;
    }

    public static void setFirstOpenService(Context context, int versionName) {
        SharedPreferences sp = context.getSharedPreferences("firstOpenServiceVersion", Context.MODE_APPEND);
        SharedPreferences.Editor editor = sp.edit();
        editor.putInt("version", versionName);
        // Stored with commit, so the value is on disk before this returns.
        editor.commit();
    }

    public static boolean getIsDropOldVersionTable(Context context) {
        SharedPreferences sp = context.getSharedPreferences("dropOldVersionTable", Context.MODE_APPEND);
        // Reads false until setIsDropOldVersionTable(context, true) has been called.
        boolean isDrop = sp.getBoolean("dropOldVersion", false);
        return isDrop;
    }

    public static void setIsDropOldVersionTable(Context context, boolean isDrop) {
        SharedPreferences sp = context.getSharedPreferences("dropOldVersionTable", Context.MODE_APPEND);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean("dropOldVersion", isDrop);
        editor.commit();
    }

    /**
     * A later call for the same user replaces that user's earlier response, while entries for
     * other users are kept.
     */
    public static void setDynamicResponse(String userId,Context context,String response){
        SharedPreferences pref = context.getSharedPreferences("dynamicResponse", Context.MODE_APPEND);
        SharedPreferences.Editor editor = pref.edit();
        // One entry per user, e.g. user "57107" is stored under "result_57107".
        editor.putString("result_"+userId, response);
        editor.apply();
    }

    public static String getDynamicResponse(String userId,Context context){
        SharedPreferences pref = context.getSharedPreferences("dynamicResponse", Context.MODE_APPEND);
        // Returns "" when nothing has been cached for this user.
        return pref.getString("result_"+userId, "");
    }

    /**
     * Keeps one cached response under the key "result"; each call replaces the previous one.
     */
    public static void setShowIndexResponse(Context context,String response){
        SharedPreferences pref = context.getSharedPreferences("showIndexResponse", Context.MODE_APPEND);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString("result", response);
        editor.apply();
    }

    public static String getShowIndexResponse(Context context){
        SharedPreferences pref = context.getSharedPreferences("showIndexResponse", Context.MODE_APPEND);
        // Returns "" when nothing has been cached.
        return pref.getString("result", "");
    }

    /**
     * Same shape as the show-index cache but in its own file, so the two caches cannot overwrite
     * each other's "result" key.
     */
    public static void setSpeakIndexResponse(Context context,String response){
        SharedPreferences pref = context.getSharedPreferences("speakIndexResponse", Context.MODE_APPEND);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString("result", response);
        editor.apply();
    }

    public static String getSpeakIndexResponse(Context context){
        // A null context returns the empty-cache value instead of reaching getSharedPreferences.
        if (context == null){
            return "";
        }
        SharedPreferences pref = context.getSharedPreferences("speakIndexResponse", Context.MODE_APPEND);
        return pref.getString("result", "");
    }

    /**
     * Kept in the userSettings file, so the FILE_NAME clear in clearUserInfo leaves it in place.
     */
    public static void savePlaySetting(Context context, boolean isOpen) {
        if (context == null) {
            return;
        }
        SharedPreferences.Editor editor = context.getSharedPreferences("userSettings", Context.MODE_PRIVATE).edit();
        editor.putBoolean("isOpen", isOpen);
        editor.apply();
    }

    public static boolean getPlaySetting(Context context) {
        SharedPreferences pref = context.getSharedPreferences("userSettings", Context.MODE_PRIVATE);
        // Reads false until savePlaySetting(context, true) has been stored.
        return pref.getBoolean("isOpen", false);
    }

    public static void setUpdateTime(Context context,long updataTime ,String type){
        if (context == null) {
            return;
        }
        SharedPreferences pref = context.getSharedPreferences("questionUpdataTime", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        // type is the key, so each type keeps its own timestamp; after setUpdateTime(ctx, 1700,
        // "a"), getUpdateTime(ctx, "a") returns 1700 while other types still read 0.
        editor.putLong(type,updataTime);
        editor.commit();
    }

    public static void setUpdateTime(long updataTime ,String type){
        // Same write as the overload above, made through the application context for callers
        // without a Context.
        SharedPreferences pref = MyApplication.getContext().getSharedPreferences("questionUpdataTime", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putLong(type,updataTime);
        editor.commit();
    }

    public static long getUpdateTime(Context context,String type){
        SharedPreferences pref = context.getSharedPreferences("questionUpdataTime", Context.MODE_PRIVATE);
        // 0 means no update time has been stored for this type.
        return pref.getLong(type,0);
    }

    public static void setSellVipIden(boolean isSell) {
        // Uses the SPUtils instance obtained without a name, not the one named FILE_NAME.
        SPUtils.getInstance().put("sellVipIden", isSell);
    }

    public static boolean getSellVipIden() {
        return SPUtils.getInstance().getBoolean("sellVipIden", false);
    }

    /**
     * Shares its name with the getter below; this overload takes the flag and stores it.
     */
    public static void isCanShowAd(boolean can){
        SPUtils.getInstance().put("isCanShowAd",can);
    }

    public static boolean isCanShowAd(){
        // Defaults to true, so ads are allowed until false has been stored.
        return SPUtils.getInstance().getBoolean("isCanShowAd",true);
    }

    public static void isCoherentDubTips(boolean coherentDubTips){
        SPUtils.getInstance().put("isCoherentDubTips",coherentDubTips);
    }

    public static boolean isCoherentDubTips(){
        // Defaults to false until true has been stored.
        return SPUtils.getInstance().getBoolean("isCoherentDubTips",false);
    }
}
