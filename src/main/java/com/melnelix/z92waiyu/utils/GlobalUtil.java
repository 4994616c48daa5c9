/*
 * Holds app-wide constants and static helpers: server endpoint URLs joined from a host and path
 * pieces, storage paths derived from APP_PATH, and small utilities for click throttling, image
 * loading, input checks, permission requests and error reporting. The mutable path fields share
 * state with setValues, which rebuilds them from APP_PATH and ADVERT_PATH, so code that reassigns
 * either must call setValues before reading the derived paths. Most image helpers differ only in
 * the DisplayImageOptions they build before passing the path to the shared ImageLoader singleton,
 * which must already be initialized. sendErrorFailure reads the stored user and package details,
 * packs them into an ApiResponse and posts it to USER_FEED_BACK. isFastClick keeps one timestamp
 * for the whole process, so every caller shares the same two-second window.
 */
package com.melnelix.z92waiyu.utils;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.core.app.ActivityCompat;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.melnelix.z92waiyu.base.model.UserInfo;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.regex.Matcher;
import java.util.regex.Pattern;


import api.ApiResponse;

import storage.StorageDirectories;

import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

/**
 * Every field and method is static, so the class is used without instances and its non-final
 * fields are process-wide state.
 */
public class GlobalUtil {

    /**
     * IP2 and IP3 hold the same host string with no trailing slash, so each path joined to them
     * starts with '/', as in MUSIC_BG_IMG and VIDEO_TITLE.
     */
    public static final String IP2 = "https://media.app-service.example";
    public static final String IP3 = "https://media.app-service.example";
    public static final String MUSIC_BG_IMG = IP3 + "/Image/jane-doe-170388-unsplash-m45in(2).png";
    /**
     * Written only inside the synchronized isFastClick and shared by all its callers; it starts at
     * 0, so the first call in a process returns false, because the current time is far more than
     * 2000 ms past the epoch.
     */
    private static long lastClickTime;

    // 两次点击间隔小于2秒视为快速点击
    public static synchronized boolean isFastClick() {
        // The class-level lock from synchronized makes the read, compare and write of
        // lastClickTime one step, so two threads calling at the same instant cannot both be told
        // the click is not fast.
        long time = System.currentTimeMillis();
        // Worked case: a click at 10000 returns false and stores 10000; one at 11500 returns true
        // (1500 < 2000) and leaves the stamp alone; one at 12100 returns false, being 2100 ms
        // after 10000, and stores 12100.
        if ((time - lastClickTime) < 2000) {
            return true;
        }
        // Only an accepted click moves the stamp, so steady tapping still gets one click through
        // every two seconds instead of being blocked for as long as it continues.
        lastClickTime = time;
        return false;
    }

    /**
     * Runs the request on the calling thread, and Android throws for network use on the main
     * thread. Every failure returns null, so callers must check for it: the main-thread error, a
     * bad URL, a timeout or an I/O error. The URL goes through HttpUtil.toServerUrl.
     */
    public static Bitmap getHttpBitmap(String url) {
        Bitmap bitmap = null;
        try {
            URL uri = new URL(HttpUtil.toServerUrl(url));
            // openConnection does not contact the server yet; the connection is made implicitly by
            // getInputStream below, which is where the 6000 ms connect timeout takes effect.
            HttpURLConnection conn = (HttpURLConnection) uri.openConnection();
            conn.setConnectTimeout(6000);// 设置超时时间为6秒
            conn.setDoInput(true);
            // With caching off, each call fetches the image from the server rather than reusing a
            // cached HTTP response.
            conn.setUseCaches(false);
            InputStream inputStream = conn.getInputStream();
            // decodeStream returns null without throwing when the bytes are not a decodable image,
            // such as HTML content sent with a success status, so null can come back even when no
            // exception was caught.
            bitmap = BitmapFactory.decodeStream(inputStream);
            inputStream.close();
        } catch (Exception e) {
            // If only close() fails, bitmap already holds the decoded image and it is still
            // returned; a failure earlier leaves it null.
            e.printStackTrace();
        }
        return bitmap;
    }

    /**
     * IP, API, APP and VERSION_2 each end in '/', so joining them needs no separators: IP + API +
     * APP ends in 'api/app/', and adding VERSION_2 makes it end in 'api/app/v2/'.
     */
    public static final String IP = "https://api.app-service.example/";
    private static final String APP = "app/";
    private static final String API = "api/";
    private static final String VERSION_2 = "v2/";

    public final static int REQUEST_CODE_ERROR = -1;

    /**
     * Computed once, when the class initializes, from GeneralUtils.getDefaultStorageDirectory()
     * with '/92waiyu/' appended; being final, it keeps that value even after APP_PATH is replaced.
     */
    public static final String APP_PATH_SD = GeneralUtils.getDefaultStorageDirectory() + "/92waiyu/";
    /**
     * 总文件存放目录
     */
    public static String APP_PATH = APP_PATH_SD;
    /**
     * The non-final paths from here down are computed once, at class initialization, from APP_PATH
     * as it stood then. Assigning a new APP_PATH does not change them until setValues runs. Static
     * initializers run in textual order, so these declarations must stay below APP_PATH.
     */
    public static String MY_DOWNLOAD_PATH = APP_PATH + "download/";
    /**
     * Built from MY_DOWNLOAD_PATH rather than APP_PATH, so it is APP_PATH plus 'download/bgm/' and
     * always sits inside the download folder.
     */
    public static String MY_BGM_DOWNLOAD_PATH = MY_DOWNLOAD_PATH + "bgm/";
    /**
     * Final and based on StorageDirectories instead of APP_PATH, so setValues leaves it unchanged.
     */
    public static final String PICTURE_DOWNLOAD_PATH = StorageDirectories.getPicturesDirectory() + "/";
    public static String MY_PICTURE_PATH = APP_PATH + "picture/";
    public static String LAUNCH_PICTURE_PATH = APP_PATH + "launch_picture/";
    public static String HEAD_PORTRAIT_PATH = APP_PATH + "head_portrait/";
    public static String DUB_FILE_PATH = APP_PATH + "dub_file/";
    public static String DRAFTS_BOX_PATH = APP_PATH + "drafts_box/";
    public static String USER_RECORD_PATH = APP_PATH + "record/";
    public static String DYNAMIC_RECORD_PATH = APP_PATH + "dynamic_record/";
    public static String VOICE_CACHE_PATH = APP_PATH + "cache/voice/";
    public static String VIDEO_CACHE_PATH = APP_PATH + "cache/video/";
    public static String CACHE_DRAFTS_BOX = APP_PATH + "cache/drafts_box/";
    public static String DB_CACHE_PATH = APP_PATH + "cache/drafts_db/";
    public static String FM_DOWNLOAD_PATH = APP_PATH + "FMDownload/";
    /**
     * Environment.DIRECTORY_DCIM is the bare folder name 'DCIM', so this is the relative path
     * 'DCIM/Camera'; DUB_DOWNLOAD_PATH_ABSOLUTE below is the same folder as a full path. Neither
     * ends in a separator, unlike the APP_PATH directories.
     */
    public static final String DUB_DOWNLOAD_PATH = Environment.DIRECTORY_DCIM + File.separator + "Camera";
    public static final String DUB_DOWNLOAD_PATH_ABSOLUTE = StorageDirectories.getDcimDirectory() + File.separator + "Camera";
    public static String SCREEN_SHOT_PATH = APP_PATH + "screen_shot/";
    public static String TEMP_PATH = APP_PATH + "temp/";
    /**
     * A file path, not a directory, so unlike its neighbours it has no trailing separator.
     */
    public static String APK_FILE_PATH = APP_PATH + "92waiyu.apk";
    /**
     * Rooted at '/' and not under APP_PATH; ADVERT_IMG_PATH and APATCH_APK_PATH are built from it,
     * and setValues recomputes them from whatever ADVERT_PATH holds at that moment.
     */
    public static String ADVERT_PATH = "/" + "advert" + "/";
    public static String ADVERT_IMG_PATH = ADVERT_PATH + "advert_img/";
    public static String APATCH_APK_PATH = ADVERT_PATH + "advert_apk/";
    /**
     * Final and rooted at '/', independent of both APP_PATH and ADVERT_PATH, so no call to
     * setValues changes it.
     */
    public static final String APATCH_PATH = "/down_apatch/";
    public static String LOG_PATH = APP_PATH + "log/";

    /**
     * A bare file name with no directory; callers have to join it to a folder before use.
     */
    public static String TAKE_PHOTO_CROP_NAME = "temp_crop.jpg";

    /**
     * The two video tags are Strings equal to their own names, so comparisons against them should
     * use equals rather than ==.
     */
    public static final String LOCAL_VIDEO = "LOCAL_VIDEO";
    public static final String NETWORK_VIDEO = "NETWORK_VIDEO";

    /**
     * Each endpoint built this way is a compile-time constant, so its text is copied into the
     * classes that read it; ABSTRACT_SEARCH, for example, is IP followed by
     * 'api/app/vshow/abstractSearch'.
     */
    public static final String ABSTRACT_SEARCH = IP + API + APP + "vshow/abstractSearch";
    public static final String ACTIVATE_TOPIC = IP + API + APP + "speak/activateTopic";
    /**
     * With VERSION_2 the version comes right after 'app/': this one is IP plus
     * 'api/app/v2/user/addBlacklist'.
     */
    public static final String ADD_BLACK_LIST = IP + API + APP + VERSION_2 + "user/addBlacklist";
    public static final String ADD_COMMENT = IP + API + APP + "dynamic/addComment";
    public static final String INFORM_JURY = IP + API + APP + "competition/dub/informJury";
    public static final String HOT_DUB_AUDIT_LIST = IP + API + APP + "vshow/hotDubAuditList";
    public static final String EXPERT_AUDIT_LIST = IP + API + APP + "vshow/expertAuditList";
    public static final String COMMENT_DEMO = IP + API + APP + "vshow/commentDemo";
    /**
     * Here the version is written inside the resource path, after 'vshow/', giving
     * 'api/app/vshow/v2/likeVideo' rather than the 'api/app/v2/...' shape that VERSION_2 produces;
     * the two layouts reach different paths.
     */
    public static final String LIKE_VIDEO = IP + API + APP + "vshow/v2/likeVideo";
    public static final String STAT_PRAISE = IP + API + APP + VERSION_2 + "user/statPraise";
    public static final String INVITE_DUB_JOIN = IP + API + APP + "vshowJoin/inviteDubJoin";
    public static final String DUB_JOIN_PLAZA = IP + API + APP + "vshowJoin/dubJoinPlaza";
    public static final String INVITE_ATTENTION_LIST = IP + API + APP + "vshowJoin/inviteAttentionList";
    public static final String SELECT_PAGE_USER_JOIN = IP + API + APP + "vshowJoin/selectpageUserJoin";
    public static final String DUB_SUBMIT = IP + API + APP + "vshow/v2/dubSubmit";
    public static final String SELECT_DUB_PATH = IP + API + APP + "vshow/dub/selectDubPath";
    /**
     * The entries from here through SET_MUTE all sit under 'group/' with no version segment.
     */
    public static final String REQUEST_ADD_GROUP = IP + API + APP + "group/requestAddGroup";
    public static final String COMMENT_LIST = IP + API + APP + "dynamic/commentList";
    public static final String DELETE_COMMENT = IP + API + APP + "dynamic/deleteComment";
    public static final String ADD_DYNAMIC_INFORM = IP + API + APP + "dynamic/addDynamicInform";
    public static final String DELETE_DYNAMIC = IP + API + APP + "dynamic/deleteDynamic";
    public static final String UPDATE_PLAYLOG = IP + API + APP + "speak/updatePlayLog";
    public static final String SET_DUB_COVER = IP + API + APP + "vshow/dub/setDubCover";
    public static final String GROUP_USER_COUNT_LIMIT_UPGRADE = IP + API + APP + "group/groupUserCountLimitUpgrade";
    public static final String UPDATE_GROUP = IP + API + APP + "group/updateGroup";
    public static final String REQUEST_GROUP_USER = IP + API + APP + "group/requestGroupUser";
    public static final String REMOVE_GROUP_USER = IP + API + APP + "group/removeGroupUser";
    public static final String DISMISS_GROUP = IP + API + APP + "group/dismissGroup";
    public static final String QUIT_GROUP = IP + API + APP + "group/quitGroup";
    public static final String INSERT_QUALIFIED = IP + API + APP + "group/insertQualified";
    public static final String GAG_GROUP_USER = IP + API + APP + "group/gagGroupUser";
    public static final String INSERT_GROUP_TASK = IP + API + APP + "group/insertGroupTask";
    public static final String USER_REQUEST_LIST = IP + API + APP + "group/userRequestList";
    public static final String INSERT_USER_COMPLETE_TASK = IP + API + APP + "group/insertUserCompleteTask";
    public static final String EXPIRED_GROUP_TASK_LIST = IP + API + APP + "group/expiredGroupTaskList";
    public static final String DELETE_GROUP_TASK = IP + API + APP + "group/deleteGroupTask";
    public static final String GROUP_TASK_INFO = IP + API + APP + "group/groupTaskInfo";
    public static final String GROUP_INFO = IP + API + APP + "group/groupInfo";
    public static final String UPDATE_GROUP_USER = IP + API + APP + "group/updateGroupUser";
    public static final String GROUP_USER_LIST = IP + API + APP + "group/groupUserList";
    public static final String GROUP_USER_INFO = IP + API + APP + "group/groupUserInfo";
    public static final String CONTENT_REPORT = IP + API + APP + "group/contentReport";
    public static final String GROUP_DUBTASK_INFO = IP + API + APP + "group/groupDubTaskInfo";
    public static final String USER_REQUEST_INFO = IP + API + APP + "group/userRequestInfo";
    public static final String INSERT_GROUP = IP + API + APP + "group/insertGroup";
    public static final String MANAGER_SETTING = IP + API + APP + "group/managerSetting";
    public static final String SET_MUTE = IP + API + APP + "group/setMute";
    /**
     * Ends with the query prefix '?json=', so the caller appends the parameter value to this
     * string; QUERY_COURSE_VIDEO_COMMENT_LIST, LISTEN_RESULT, GET_NEWS_LIST and GET_GRAPH_CODE
     * have the same form.
     */
    public static final String ADD_FAVOUR = IP + API + APP + "course/addfavour?json=";
    /**
     * The entries from here through SAVE_REMARK_NAME all use VERSION_2 followed by 'user/'.
     */
    public static final String VALID_USER_PHONE = IP + API + APP + VERSION_2 + "user/validUserPhone";
    public static final String SMS_SEND_ON_FORGET_PWD = IP + API + APP + VERSION_2 + "user/smsSendOnForgetPwd";
    public static final String FOR_GET_PWD_BY_PHONE = IP + API + APP + VERSION_2 + "user/forgetPwdByPhone";

    public static final String EMAIL_SEND_ON_FORGET_PWD = IP + API + APP + VERSION_2 + "user/emailSendOnForgetPwd";
    public static final String BEFORE_CANCEL_USER = IP + API + APP + VERSION_2 + "user/beforeCancelUser";
    public static final String CANCEL_USER = IP + API + APP + VERSION_2 + "user/cancelUser";
    public static final String RECALL_CANCEL_USER = IP + API + APP + VERSION_2 + "user/recallCancelUser";
    public static final String USER_HOME = IP + API + APP + VERSION_2 + "user/userHome";
    public static final String REGISTER = IP + API + APP + VERSION_2 + "user/register";
    public static final String FOCUS = IP + API + APP + VERSION_2 + "user/focus";
    public static final String SAVE_REMARK_NAME = IP + API + APP + VERSION_2 + "user/saveRemarkName";
    /**
     * The dynamic endpoints mix both forms: these carry VERSION_2, while ADD_COMMENT and
     * SAVE_DYNAMIC_COLLECT sit under plain 'dynamic/'.
     */
    public static final String RM_DYNAMIC_BLACK_LIST = IP + API + APP + VERSION_2 + "dynamic/rmBlacklist";
    public static final String DYNAMIC_PUBLISH = IP + API + APP + VERSION_2 + "dynamic/dynamicPublish";
    public static final String DYNAMIC_COLLECT_LIST = IP + API + APP + VERSION_2 + "dynamic/dynamicCollectList";
    public static final String DYNAMIC_INFO = IP + API + APP + VERSION_2 + "dynamic/dynamicInfo";
    public static final String ADD_SHOW_COLLECT = IP + API + APP + "vshow/videoCollect";
    public static final String SAVE_DYNAMIC_COLLECT = IP + API + APP + "dynamic/saveDynamicCollect";
    public static final String ADD_DYNAMIC_BLACK_LIST = IP + API + APP + VERSION_2 + "dynamic/addBlacklist";
    public static final String SELECT_USER_BLACK_LIST = IP + API + APP + VERSION_2 + "dynamic/selectUserBlacklist";
    public static final String DYNAMIC_COMMENT_REPORT = IP + API + APP + VERSION_2 + "dynamic/commentReport";
    public static final String DYNAMIC_PRAISE = IP + API + APP + VERSION_2 + "dynamic/dynamicPraise";
    public static final String DYNAMIC_LIST = IP + API + APP + VERSION_2 + "dynamic/dynamicList";
    public static final String USER_STAR_SEARCH_USER = IP + API + APP + "userStar/searchUser";
    public static final String GET_CODE = IP + API + APP + VERSION_2 + "user/registerSMSSend";
    /**
     * Stops at 'userStar' with no action segment, while USER_STAR_SEARCH_USER adds '/searchUser'
     * to the same resource.
     */
    public static final String USER_STAR = IP + API + APP + "userStar";
    public static final String SAVE_USER_TIMBER = IP + API + APP + VERSION_2 + "user/saveUserTimber";
    public static final String SAVE_USER_SIMPLE_INFO = IP + API + APP + VERSION_2 + "user/saveUserSimpleInfo";
    public static final String SET_NEW_PASSWORD = IP + API + APP + VERSION_2 + "user/setNewPassword";
    public static final String SAVE_USER_BG_IMAGE = IP + API + APP + VERSION_2 + "user/saveUserBgImage";
    /**
     * 修改用户头像
     */
    public static final String UPLOAD_HEAD_PORTRAIT = IP + API + APP + "user/portrait";
    public static final String VISITOR_LIST = IP + API + APP + VERSION_2 + "user/visitorList";
    public static final String BLACK_LIST = IP + API + APP + VERSION_2 + "user/blacklist";
    public static final String FANS_LIST = IP + API + APP + VERSION_2 + "user/fansList";
    public static final String HIDE_VISITOR_SWITCH = IP + API + APP + VERSION_2 + "user/hideVisitorSwitch";
    public static final String SAVE_HIDE_VISITOR_SWITCH = IP + API + APP + VERSION_2 + "user/saveHideVisitorSwitch";
    public static final String SAVE_PHONE_SMS_SEND = IP + API + APP + VERSION_2 + "user/savePhoneSmsSend";
    public static final String SAVE_USER_PHONE = IP + API + APP + VERSION_2 + "user/saveUserPhone";
    /**
     * Has no resource folder: the action name follows 'api/app/' directly.
     */
    public static final String SELECT_USER_CARD_LOG = IP + API + APP + "selectUserCardLog";
    public static final String SAVE_INVITE_COMMENT_SWITCH = IP + API + APP + VERSION_2 + "user/saveInviteCommentSwitch";
    public static final String INVITE_COMMENT_SWITCH = IP + API + APP + VERSION_2 + "user/inviteCommentSwitch";
    public static final String BIND_PHONE = IP + API + APP + VERSION_2 + "user/bindPhone";
    public static final String USER_TOP_HOT_DUB = IP + API + APP + "vshow/v2/userTopHotDub";
    public static final String USER_AUDIT_HOT_DUB = IP + API + APP + "vshow/v2/userAuditHotDub";
    public static final String USER_DUB_REPRESENT = IP + API + APP + "vshow/userDubrepresent";
    public static final String USER_RECOMMEND_DUB_LIST = IP + API + APP + "vshow/v2/userRecommendDubList";
    public static final String HOT_DUB_RECOMMEND = IP + API + APP + "vshow/hotDubRecommend";
    public static final String EXPERT_RECOMMEND = IP + API + APP + "vshow/expertRecommend";
    public static final String USER_RECOMMEND_SUPEROIR = IP + API + APP + "vshow/v2/userRecommendSuperoir";
    /**
     * Stops at 'vshow/v2' with no action name and no trailing slash, so anything appended needs
     * its own leading '/'.
     */
    public static final String SHOW_V2_INDEX = IP + API + APP + "vshow/v2";
    public static final String STATEMENT_COLLECT = IP + API + APP + "speak/statementCollect";
    public static final String CHECK_STATEMENT_COLLECT = IP + API + APP + "speak/checkStatementCollect";
    public static final String ADD_COURSE_VIDEO_COMMENT = IP + API + APP + "course/addVideoComment";
    public static final String QUERY_COURSE_VIDEO_COMMENT_LIST = IP + API + APP + "course/queryCourseVideoCommentList?json=";
    public static final String INSERT_SHARE_DUB = IP + API + APP + "vshow/v2/insertShareDub";
    public static final String GET_SHARE_DUB_TEMPLATE = IP + API + APP + "setting/getShareDubTemplate";
    public static final String DUB_DOWN = IP + API + APP + "vshow/v2/dubDown";
    public static final String DUB_SHOW_LIST = IP + API + APP + "vshow/dubShowList";
    public static final String SUB_TITLE_REPORT = IP + API + APP + "vshow/subTitleReport";
    public static final String RULE_NAME_MODIFY = IP + API + APP + "vshow/v2/ruleNameModify";
    public static final String RULE_SEX_MODIFY = IP + API + APP + "vshow/v2/ruleSexModify";
    public static final String SELECT_DIY_SUB_TITLE_INFOS = IP + API + APP + "vshow/v2/selectDiySubTitleInfos";
    public static final String DEL_DIY_SUB_TITLE = IP + API + APP + "vshow/v2/delDiySubTitle";
    public static final String SUB_TITLE_SUBMIT = IP + API + APP + "vshow/v2/subTitleSubmit";
    public static final String SELECT_USER_LISTEN = IP + API + APP + "vshow/selectUserListen";
    public static final String DEBLOCK_JOIN = IP + API + APP + "vshowJoin/deblockJoin";
    public static final String CLOSE_DUB_SPONSOR = IP + API + APP + "vshowJoin/closeDubSponsor";
    public static final String DUB_JOIN_SUBMIT = IP + API + APP + "vshowJoin/dubJoinSubmit";
    public static final String REJECT_JOIN = IP + API + APP + "vshowJoin/rejectJoin";
    public static final String LOCK_JOIN = IP + API + APP + "vshowJoin/lockJoin";
    public static final String JOIN_TO_SIMPLE = IP + API + APP + "vshowJoin/joinToSimple";
    public static final String SELECT_DUB_JOIN_INFO = IP + API + APP + "vshowJoin/selectDubJoinInfo";
    public static final String SELECT_DUB_SPRONSOR = IP + API + APP + "vshowJoin/selectDubSpronsorByVideoId";
    public static final String SET_HEAD_PORTRAIT = IP + API + APP + VERSION_2 + "user/setHeadPortrait";
    public static final String WORD_TRANSLATE = IP + API + APP + "vshow/v2/wordTranslate";
    public static final String TOP_DUB_SPONSOR = IP + API + APP + "vshowJoin/topDubSponsor";
    public static final String DUB_READY = IP + API + APP + "vshowJoin/dubReady";
    public static final String GENERATE_DUB_PRODUCT = IP + API + APP + "vshowJoin/generateDubProduct";
    public static final String DUB_SPONSOR = IP + API + APP + "vshowJoin/dubSponsor";
    /**
     * The prop endpoints use a two-level resource, 'prop/decorate/', before the action name.
     */
    public static final String USE_FACE_SURROUND = IP + API + APP + "prop/decorate/useFaceSurround";
    public static final String SELECT_SELL_FACE_SURROUND = IP + API + APP + "prop/decorate/selectSellFaceSurround";
    public static final String SELECT_USER_FACE_SURROUND_BUY_LOGS = IP + API + APP + "prop/decorate/selectUserFaceSurroundBuyLogs";
    public static final String INTEGRAL_BUY_FACE_SURROUND = IP + API + APP + "prop/decorate/integralBuyFaceSurround";
    public static final String SELECT_USER_FACE_SURROUND = IP + API + APP + "prop/decorate/selectUserFaceSurround";
    public static final String SELECT_USER_ELEMENTS = IP + API + APP + "element/selectUserElements";
    public static final String ELEMENT_CREATE = IP + API + APP + "element/elementCreate";
    public static final String MY_ELEMENTS = IP + API + APP + "element/myElements";
    public static final String LISTEN_RESULT = IP + API + APP + "vshow/ListenResult?json=";
    public static final String SELECT_USER_DUB_BGM = IP + API + APP + "vshow/v2/selectUserDubBgms";
    public static final String DUB_PRAISE = IP + API + APP + "vshow/v2/dubPraise";
    public static final String SELECT_SUB_TITLES = IP + API + APP + "vshow/v2/selectSubTitlesByInfoId";
    public static final String SELECT_LISTEN_VIDEO = IP + API + APP + "vshow/v2/selectListenVideo";
    public static final String INVITE_COMMENT_DUB = IP + API + APP + "vshow/v2/inviteCommentDub";
    public static final String SELECT_HOT_DUB_LIST = IP + API + APP + "vshow/v2/selectHotDubList";
    public static final String SELECT_UNTOP_HOT_DUB_LIST = IP + API + APP + "vshow/v2/selectUntopHotDubList";
    public static final String SEARCH_BY_NAME = IP + API + APP + "vshow/searchByName";
    public static final String DEL_USER_DUB = IP + API + APP + "vshow/delUserDub";
    public static final String SELECT_DUB_BY_ID = IP + API + APP + "vshow/v2/selectDubById";
    public static final String SHOW_SEARCH = IP + API + APP + "vshow/search";
    public static final String SELECT_COMMENT_INVITE_USER = IP + API + APP + "vshow/v2/selectCommentInviteUser";
    public static final String SELECT_DUB_INVITE_COMMENTS = IP + API + APP + "vshow/v2/selectDubInviteComments";
    public static final String SELECT_DUB_INVITE_COMMENT_INFO = IP + API + APP + "vshow/v2/selectDubInviteCommentInfo";
    public static final String DUB_INTIVE_COMMENT_DEIGN = IP + API + APP + "vshow/v2/dubIntiveCommentDeign";
    public static final String EXHIBITION_DUB_COMMENT = IP + API + APP + "vshow/v2/exhibitionDubComment";
    public static final String SEARCH_USER_DUB_LIST = IP + API + APP + "vshow/userDubList";
    public static final String FRIEND_DUB = IP + API + APP + "vshow/friendDub";
    /**
     * Endpoints under 'competition/dub/' are spread through the list rather than grouped, so
     * searching by that prefix finds them all.
     */
    public static final String COMMENT_DUB = IP + API + APP + "competition/dub/commentDub";
    public static final String SELECT_COMPETITION_USER = IP + API + APP + "competition/dub/selectCompetitionUser";
    public static final String SELECT_COMPETITION_BY_ID = IP + API + APP + "competition/dub/selectCompetitionById";
    public static final String DUB_COMMENT_LIST = IP + API + APP + "vshow/dubCommentList";
    public static final String SELECT_VIDEO_BY_ID = IP + API + APP + "vshow/v2/selectVideoById";
    public static final String OFTEN_VIDEO = IP + API + APP + "vshow/v2/oftenVideo";
    public static final String VIDEO_ACTIVATE = IP + API + APP + "vshow/v2/videoActivate";
    public static final String MONTH_ACTIVE_USER = IP + API + APP + "vshow/v2/monthActiveUser";
    public static final String SUPERIORS = IP + API + APP + "vshow/v2/superiors";
    public static final String SUPERIOR_LIST = IP + API + APP + "vshow/v2/superiorList";
    public static final String TIMBER_AUTHENTICATE = IP + API + APP + "vshow/v2/timberAuthenticate";
    public static final String SELECT_TIMBERS = IP + API + APP + "vshow/v2/selectTimbers";

    /**
     * Some payment paths put 'android' between resource and action, as in
     * 'vipPay/android/vipOrderReadyPay', while SELECT_VIP_PRICE under the same resource has no
     * such segment.
     */
    public static final String VIP_ORDER_READY_PAY = IP + API + APP + "vipPay/android/vipOrderReadyPay";
    public static final String SELECT_VIP_PRICE = IP + API + APP + "vipPay/selectVipPrice";
    public static final String SEARCH_VIP_ORDER_DETAIL = IP + API + APP + "vipPay/android/searchVipOrderDetail";
    public static final String DUB_COMMENT_REPORT = IP + API + APP + "vshow/v2/dubCommentReport";
    public static final String SELECT_REWARD_ACCOUNT = IP + API + APP + "account/selectRewardAccount";
    public static final String SELECT_REWARD_RECORD = IP + API + APP + "account/selectRewardRecord";

    public static final String REWARD_TO_CASH = IP + API + APP + "account/rewardToCash";
    public static final String SAVE_CASH_ACCOUNT_INFO = IP + API + APP + "account/saveCashAccountInfo";
    public static final String SELECT_CASH_ACCOUNT = IP + API + APP + "account/selectCashAccount";
    public static final String SELECT_CASH_PAY_LOG = IP + API + APP + "account/selectCashPayLog";
    public static final String DEL_MUSIC = IP + API + APP + "music/delMusic";
    public static final String SELECT_USER_LEVEL = IP + API + APP + VERSION_2 + "user/selectUserLevel";
    public static final String SELECT_USER_RIM_DATA = IP + API + APP + VERSION_2 + "user/selectUserRimData";
    public static final String DUB_COMMENT_PRAISE = IP + API + APP + "vshow/DubCommentPraise";
    public static final String SELECT_DUB = IP + API + APP + "competition/dub/selectDub";
    public static final String DELETE_DUB_COMMENT = IP + API + APP + "vshow/deleteDubComment";
    public static final String SELECT_COMMENT_LIST = IP + API + APP + "music/selectCommentList";
    public static final String ADD_DUB_SHOW_COMMENT = IP + API + APP + "vshow/dubCommentSubmit";
    public static final String ADD_MUSIC = IP + API + APP + "music/addMusic";
    public static final String INVITE_JURY = IP + API + APP + "competition/dub/inviteJury";
    public static final String REMOVE_JURY = IP + API + APP + "competition/dub/removeJury";
    public static final String SEARCH_JURY_USER = IP + API + APP + "competition/dub/searchJuryUser";
    public static final String SELECT_JURY_INVITE = IP + API + APP + "competition/dub/selectJuryInvite";
    public static final String UPDATE_JURY_STATUS = IP + API + APP + "competition/dub/updateJuryStatus";
    public static final String DUB_SHARE_TEMPLATE_INDEX = IP + API + APP + "setting/dubShareTemplateIndex";
    public static final String USER_FEED_BACK = IP + API + APP + "setting/userFeedback";
    public static final String SELECT_USER_COMMENT_PERMIT = IP + API + APP + "setting/selectUserCommentPermit";
    public static final String SET_USER_COMMENT_PERMIT = IP + API + APP + "setting/setUserCommentPermit";
    public static final String RM_BLACK_LIST = IP + API + APP + VERSION_2 + "user/rmBlacklist";
    public static final String PAY_CANCEL = IP + API + APP + "pay/android/payCancel";
    public static final String CHANGE_USER_PWD = IP + API + APP + VERSION_2 + "user/changeUserPwd";
    public static final String GET_COMPETITION_RULE = IP + API + APP + "competition/dub/getCompetitionRule";
    public static final String GET_WINNERS = IP + API + APP + "competition/dub/getWinners";
    public static final String GET_WINNER_INFO = IP + API + APP + "competition/dub/getWinnerInfo";
    public static final String HW_QUICK_LOGIN = IP + API + APP + "quickLogin/huaweiLogin";
    public static final String REMOVE_COMPETITION_GROUP_USER = IP + API + APP + "competition/dub/removeGroupUser";
    public static final String UPDATE_GROUP_VIDEO = IP + API + APP + "competition/dub/updateGroupVideo";
    public static final String SELECT_GROUP_VIDEOS = IP + API + APP + "competition/dub/selectGroupVideos";
    public static final String GROUP_DUB_LIST = IP + API + APP + "competition/dub/groupDubList";
    public static final String SUBMIT_DUB = IP + API + APP + "competition/dub/submitDub";
    public static final String CLOSE_COMPETITION = IP + API + APP + "competition/dub/closeCompetition";
    public static final String CREATE_PERMIT = IP + API + APP + "competition/dub/createPermit";
    public static final String GET_LANGUAGE_COURSES = IP + API + APP + "course/getLanguageCourses";
    public static final String EXHIBITION = IP + API + APP + "course/index";
    public static final String DELETE_COURSE = IP + API + APP + "course/delUserCourse";
    public static final String INTEGRAL_READY_PAY = IP + API + APP + "integral/integralReadyPay";
    public static final String INTEGRAL_INDEX = IP + API + APP + "integral/index";

    public static final String INTEGRAL_USE = IP + API + APP + "integral/integralUse";
    public static final String INTEGRAL_SELL_LIST = IP + API + APP + "integral/integralSellList";
    public static final String USER_INFO = IP + API + APP + "group/userInfo";

    public static final String ELEMENT_COURSE_FOR_PC = IP2 + "/images/linshi/elementCourseForPC.png";
    public static final String LEVEL_RULE_IMG = IP2 + "/images/levelIcon/level_rule.png";
    public static final String GET_NEWS_LIST = IP + API + APP + "news/getNewsList?json=";
    public static final String COMPETITION_LIST = IP + API + APP + "competition/dub/competitionList";
    public static final String SELECT_MUSIC_BY_ID = IP + API + APP + "music/selectMusicById";
    public static final String UPDATE_FORWARD_COUNT = IP + API + APP + "music/updateForwardCount";
    public static final String VIP_ADD_COURSE = IP + API + APP + "course/vipAddCourse";
    public static final String INVITED_COMMENT_DUB = IP + API + APP + "vshow/v2/invitedCommentDub";
    public static final String SELECT_COMMENT_DUB = IP + API + APP + "competition/dub/selectCommentDub";
    public static final String COMPETITION_SUBMIT = IP + API + APP + "competition/dub/competitionSubmit";
    public static final String SELECT_MY_COURSE_BY_ID = IP + API + APP + "course/selectMyCourseById";
    public static final String GET_ADVERTISEMENT = IP + API + APP + "advertisement/getAdvertisement";
    public static final String COURSE_ORDER_READY_PAY = IP + API + APP + "coursePay/courseOrderReadyPay";
    public static final String SEARCH_COURSE_ORDER_DETAIL = IP + API + APP + "coursePay/searchCourseOrderDetail";
    public static final String START_SHOW = IP + API + APP + "appAdvert/startShow";
    public static final String GET_DATA_LIST_SUB = IP + API + APP + "setting/getDataListSub";
    public static final String GET_DATA_LIST_SUB_HTML = IP + API + APP + "setting/getDataListSubHtml";
    public static final String ADD_GROUP_USER = IP + API + APP + "group/addGroupUser";
    public static final String INTEGRAL_AMOUNT = IP + API + APP + "integral/integralAmount";
    public static final String HUAWEI_PAY_VERIFY = IP + API + APP + "pay/huaweiPayVerify";
    public static final String CHECK_USER_ON_FORGET_PWD = IP + API + APP + VERSION_2 + "user/checkUserOnForgetPwd";
    public static final String PAST_HOT_DUB_LIST = IP + API + APP + "vshow/v2/pastHotDubList";
    public static final String GROUP_INFO_LIST = IP + API + APP + "group/groupInfoList";
    public static final String GROUP_LABEL_TYPE = IP + API + APP + "group/GroupLabelType";
    public static final String SEARCH_LABEL_BY_NAME = IP + API + APP + "vshow/v2/searchLabelByName";
    public static final String GET_COURSE = IP + API + APP + "element/getCourse";
    public static final String SELECT_ELEMENTS = IP + API + APP + "element/selectElements";
    public static final String SELECT_ELEMENT_INFO = IP + API + APP + "element/selectElementInfo";
    public static final String GET_AUDIT_TASK = IP + API + APP + "element/getAuditTask";
    public static final String AUDIT_TASKS = IP + API + APP + "element/auditTasks";
    public static final String MY_AUDIT_TASKS = IP + API + APP + "element/myAuditTasks";
    public static final String AUDIT_RESULT_SUBMIT = IP + API + APP + "element/auditResultSubmit";
    public static final String AUDIT_RULE = IP + API + APP + "element/auditRule";
    public static final String SELECT_LANGUAGES = IP + API + APP + "element/selectLanguages";
    public static final String COMBINATION_COURSE_ORDER_READY_PAY = IP + API + APP + "coursePay/combinationCourseOrderReadyPay";
    public static final String SELECT_COMBINATION_DETAIL = IP + API + APP + "course/selectCombinationDetail";
    public static final String SELECT_COURSE_BY_ID = IP + API + APP + "course/selectCourseById";
    public static final String SEARCH_COMBINATION_COURSE_PRICE = IP + API + APP + "coursePay/searchCombinationCoursePrice";
    public static final String UPDATE_COURSE_PLAY_LOG = IP + API + APP + "course/updateCoursePlayLog";
    public static final String BATCH_DEL_USER_COURSE = IP + API + APP + "course/batchDelUserCourse";
    public static final String UPDATE_INVITE_COMMENT_STATUS = IP + API + APP + "vshow/v2/updateInviteCommentStatus";
    public static final String MY_COURSE_LIST = IP + API + APP + "course/myCourses";
    /**
     * VIDEO_TITLE has no trailing slash while PIC_TITLE ends with one, so names joined to the
     * first need a leading '/' and names joined to the second do not.
     */
    public static final String VIDEO_TITLE = IP2 + "/Video";
    public static final String PIC_TITLE = IP2 + "/Image/course/middle/";
    public static final String SELECT_DUB_TYPE_LIST = IP + API + APP + "vshow/v2/selectDubTypeList";
    public static final String SELECT_INTEGRAL_USE = IP + API + APP + "integral/selectIntegralUse";
    public static final String SELECT_INTEGRAL_INFO = IP + API + APP + "integral/selectIntegralInfo";
    public static final String SELECT_SINGER_BY_NAME = IP + API + APP + "music/selectSingerByName";
    public static final String QUICK_LOGIN = IP + API + APP + "quickLogin/quickLogin";
    public static final String LOGIN = IP + API + APP + "quickLogin/login";
    public static final String CHECK_TOKEN = IP + API + APP + "quickLogin/checkToken";
    public static final String WX_QUICK_LOGIN = IP + API + APP + "quickLogin/wxQuickLogin";
    public static final String SINA_QUICK_LOGIN = IP + API + APP + "quickLogin/sinaQuickLogin";
    public static final String GET_LISTEN_LIST = IP + API + APP + "fm/getListenList";
    public static final String GET_ID_MAP = IP + API + APP + "fm/getIdMap";

    public static final String TONGUE_TOPICS = IP + API + APP + "speak/tongueTopics";
    public static final String TONGUE_STATEMENT = IP + API + APP + "speak/tongueStatement";
    public static final String TONGUE_SCENE = IP + API + APP + "speak/tongueScene";
    public static final String UPDATE_COMPETITION = IP + API + APP + "competition/dub/updateCompetition";
    public static final String GET_TASK_GIVE = IP + API + APP + "sign/getTaskGive";
    public static final String USER_TASK_LIST = IP + API + APP + "sign/userTaskList";
    public static final String USER_PROP = IP + API + APP + "sign/userProp";
    public static final String USER_PROP_DETAIL = IP + API + APP + "sign/userPropDetail";
    public static final String USER_USE_DETAIL = IP + API + APP + "sign/userUseProp";
    public static final String SELECT_UN_AUDIT_HOT_DUB = IP + API + APP + "vshow/v2/selectUnauditHotDub";
    public static final String SELECT_AUDIT_HOT_DUB = IP + API + APP + "vshow/v2/selectUnauditHotDubByAuditId";

    public static final String JOIN_COMPETITION = IP + API + APP + "competition/dub/joinCompetition";
    public static final String DEL_COMPETITION = IP + API + APP + "competition/dub/delCompetition";
    public static final String START_COMPETITION = IP + API + APP + "competition/dub/startCompetition";
    public static final String JOIN_COMPETITION_BY_NO = IP + API + APP + "competition/dub/joinCompetitionByNo";
    public static final String EXTENSION_EXPIRE_TIME = IP + API + APP + "competition/dub/extensionExpireTime";
    public static final String INDEX_LIKE_DUB = IP + API + APP + "vshow/v2/indexLikeDub";
    public static final String USER_COLLECT_LIST = IP + API + APP + "vshow/getUserCollects";
    /**
     * Written out in full instead of being built from IP, and its path lies outside 'api/app/'; it
     * names the same host as IP, so a change to IP does not reach it.
     */
    public static final String GET_GRAPH_CODE = "https://api.app-service.example/validate/appValidationCode?json=";
    public static final String LISTEN_SHARE = IP + API + APP + "fm/listenShare";
    public static final String LISTEN_DETAIL = IP + API + APP + "fm/listenDetail";
    public static final String SHARE_DATA = IP + API + APP + "news/detail";

    /**
     * A full literal ending in '/', so the caller appends the last path segment; it uses no query
     * prefix and is not built from IP.
     */
    public static final String INFORMATION_CONTENT = "https://api.app-service.example/news/detail_wap/";
    public static final String BILL_BOARD_V2 = IP + API + APP + "vshow/v2/billboard";
    public static final String SHOW_V2_SEARCH = IP + API + APP + "vshow/v3/search";

    public static final String SQUARE_GROUP_LIST = IP + API + APP + "group/squareGroupList";

    public static final String MUSIC_INDEX = IP + API + APP + "music/index";
    public static final String MUSIC_PLAY = IP + API + APP + "music/musicPlay";
    public static final String MUSIC_PRAISE = IP + API + APP + "music/musicPraise";
    public static final String MUSIC_ADD_COMMENT = IP + API + APP + "music/addComment";
    public static final String BATCH_UPLOAD_REPATH = IP + API + APP + "apiFileUpload/batchUploadRePath";
    public static final String DEL_COMMENT = IP + API + APP + "music/delComment";
    public static final String MUSIC_COMMENT_PRAISE = IP + API + APP + "music/commentPraise";
    public static final String RECOMMEND_MUSIC = IP + API + APP + "music/recommendMusic";
    public static final String SELECT_PAGE_RECOMMEND_LIST = IP + API + APP + "music/selectpageRecommendList";
    public static final String SELECT_PAGE_MUSIC_LIST = IP + API + APP + "music/selectpageMusicList";

    public static final String SHOW_SET = IP + API + APP + "vshow/v2/selectSetById";

    public static final String SELECT_USER_OTHER_DUB = IP + API + APP + "vshow/dub/selectUserOtherDub";
    public static final String SELECT_PAGE_REWARD_PRAISE_LIST = IP + API + APP + "vshow/v2/selectpageRewardPraiseList";
    public static final String SIGN_UPLOAD_RESULT_PATH = IP + API + APP + "apiFileUpload/signUploadResultPath";

    public static final String SPEAK_INDEX = IP + API + APP + "speak/index";
    /**
     * Here the version sits between resource and action ('setting/v2/'), a third layout besides
     * the VERSION_2 form and the 'vshow/v2/' form.
     */
    public static final String CHECK_UPDATE = IP + API + APP + "setting/v2/checkupdate_2";
    public static final String MY_GROUPS = IP + API + APP + "group/myGroups";


    /**
     * Starts clz with one string extra under key and, only when isHor is non-empty, a second under
     * name. If name equals key, the second putString replaces value. The intent carries no
     * FLAG_ACTIVITY_NEW_TASK, so context should be an Activity.
     */
    public static void passAndJump(Context context, Class<?> clz, String key, String value, String name, String isHor) {
        Intent intent = new Intent();
        intent.setClass(context, clz);
        Bundle bundle = new Bundle();
        bundle.putString(key, value);
        // TextUtils.isEmpty is true for both null and "", so either value leaves the second extra
        // out entirely.
        if (!TextUtils.isEmpty(isHor)) {
            bundle.putString(name, isHor);
        }
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    /**
     * Gathers device, app and user details and posts them, with title and error, as one record to
     * USER_FEED_BACK through HttpUtil.sendPostNotResponse. Failures inside the try blocks are only
     * printed, so the caller gets no sign of whether the report was sent.
     */
    public static void sendErrorFailure(Context context, String title, String error, boolean isUp) {
        UserInfo info = SettingUtil.getUserInfo(context);
        String userId = "";
        // With no stored user, userId stays empty and the userId field is left out of the report
        // below.
        if (info != null) {
            userId = info.getUserid();
        }
        String phoneModel = Build.MODEL; // 手机型号
        // The release string goes into the platform field below as 'android' plus a space plus
        // this value.
        String androidVersion = Build.VERSION.RELEASE;
        PackageManager manager = context.getPackageManager();
        String version = "";
        String appName = "";
        PackageInfo packageInfo;
        try {
            // If the lookup fails, version and appName both stay empty, so remark then begins with
            // '[]'; flag 0 asks for no extra package data, as only versionName is read.
            packageInfo = manager.getPackageInfo(context.getPackageName(), 0);
            version = packageInfo.versionName;
            appName = manager.getApplicationLabel(context.getApplicationInfo()).toString();
        } catch (NameNotFoundException e) {
            e.printStackTrace();
        }
        ApiResponse response = new ApiResponse();
        try {
            // Compared as "".equals(userId) so that an empty id skips the field.
            if (!"".equals(userId)) {
                response.addField("userId", userId);
            }
            response.addField("phoneModel", phoneModel);
            response.addField("version", version);
            response.addField("platform", "android" + " " + androidVersion);
            // remark wraps the app label in brackets before title: appName 'App' with title
            // 'Crash' gives '[App] Crash'.
            response.addField("remark", "[" + appName + "]" + " " + title);
            response.addField("error", error);
            // When isUp is false an 'email' field holding a single space is added; when true, no
            // email field is sent at all.
            if (!isUp) {
                response.addField("email", " ");
            }
            // Exceptions from building the fields or sending are printed by the catch below and
            // not passed on.
            HttpUtil.sendPostNotResponse(response.toJson(), GlobalUtil.USER_FEED_BACK, 0L);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 根据APP_PATH重新设置各路径
    public static void setValues() {
        // Call after assigning APP_PATH: each path is rebuilt as APP_PATH plus its fixed suffix,
        // so with APP_PATH '/x/' MY_DOWNLOAD_PATH becomes '/x/download/'. Final paths such as
        // APP_PATH_SD, PICTURE_DOWNLOAD_PATH and the DUB_DOWNLOAD ones stay as they are.
        MY_DOWNLOAD_PATH = APP_PATH + "download/";
        // Must follow the line above, since it reads the newly assigned MY_DOWNLOAD_PATH; swapping
        // the two would build the bgm folder from the old download folder.
        MY_BGM_DOWNLOAD_PATH = MY_DOWNLOAD_PATH + "bgm/";
        MY_PICTURE_PATH = APP_PATH + "picture/";
        LAUNCH_PICTURE_PATH = APP_PATH + "launch_picture/";
        HEAD_PORTRAIT_PATH = APP_PATH + "head_portrait/";
        DUB_FILE_PATH = APP_PATH + "dub_file/";
        DRAFTS_BOX_PATH = APP_PATH + "drafts_box/";
        USER_RECORD_PATH = APP_PATH + "record/";
        DYNAMIC_RECORD_PATH = APP_PATH + "dynamic_record/";
        VOICE_CACHE_PATH = APP_PATH + "cache/voice/";
        VIDEO_CACHE_PATH = APP_PATH + "cache/video/";
        CACHE_DRAFTS_BOX = APP_PATH + "cache/drafts_box/";
        DB_CACHE_PATH = APP_PATH + "cache/drafts_db/";
        FM_DOWNLOAD_PATH = APP_PATH + "FMDownload/";
        SCREEN_SHOT_PATH = APP_PATH + "screen_shot/";
        TEMP_PATH = APP_PATH + "temp/";
        APK_FILE_PATH = APP_PATH + "92waiyu.apk";
        // ADVERT_PATH is not reassigned in this method, so these two only change if ADVERT_PATH
        // was set to something new before the call.
        ADVERT_IMG_PATH = ADVERT_PATH + "advert_img/";
        APATCH_APK_PATH = ADVERT_PATH + "advert_apk/";
        LOG_PATH = APP_PATH + "log/";
    }

    /**
     * No loading image, resource 2131231157 on failure, disk caching on, memory caching per
     * isCache and the caller's bitmap config. ImageScaleType.NONE decodes at full size instead of
     * scaling toward the view, so a 2000 by 1500 image in ARGB_8888 takes 12,000,000 bytes.
     */
    public static void imageLoadNoLoadingPic(ImageView imageView, String path, boolean isCache, Bitmap.Config bitmapConfig) {
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .showImageOnFail(2131231157)
                .cacheInMemory(isCache)
                .cacheOnDisk(true)
                .bitmapConfig(bitmapConfig)
                .imageScaleType(ImageScaleType.NONE)
                .build();
        // ImageLoader.getInstance() is a singleton that must have been given a configuration
        // through init before this call; displayImage then loads in the background and returns at
        // once.
        ImageLoader.getInstance().displayImage(path, imageView, options);
    }

    /**
     * Same options as imageLoad(ImageView, String) except the loading image is the caller's
     * Drawable and there is no fade. RGB_565 uses 2 bytes per pixel and no alpha, so a 1000 by
     * 1000 image takes 2,000,000 bytes instead of 4,000,000.
     */
    public static void imageLoad(ImageView imageView, String path, Drawable loadingIcon) {
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .showImageOnLoading(loadingIcon)
                .showImageOnFail(2131231157)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();

        ImageLoader.getInstance().displayImage(path, imageView, options);
    }

    /**
     * The usual variant: resource 2131231157 while loading and on failure, memory and disk
     * caching, RGB_565 decoding and a 200 ms fade when the bitmap is shown.
     */
    public static void imageLoad(ImageView imageView, String path) {
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .showImageOnLoading(2131231157)
                .showImageOnFail(2131231157)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .displayer(new FadeInBitmapDisplayer(200))
                .build();

        ImageLoader.getInstance().displayImage(path, imageView, options);
    }

    /**
     * Sets neither a loading nor a failure image, so these options put no placeholder into the
     * view.
     */
    public static void imageLoadNoDefault(ImageView imageView, String path) {
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();

        ImageLoader.getInstance().displayImage(path, imageView, options);
    }

    /**
     * Builds the options of imageLoad(ImageView, String) without the fade displayer, so the bitmap
     * is set without animation.
     */
    public static void imageLoadNoDisplay(ImageView imageView, String path) {
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .showImageOnLoading(2131231157)
                .showImageOnFail(2131231157)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();

        ImageLoader.getInstance().displayImage(path, imageView, options);
    }

    /**
     * Like the four-argument overload, but decoding is fixed to RGB_565 and the library's default
     * scale type is kept instead of NONE.
     */
    public static void imageLoadNoLoadingPic(ImageView imageView, String path, boolean isCache) {
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .showImageOnFail(2131231157)
                .cacheInMemory(isCache)
                .cacheOnDisk(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
        ImageLoader.getInstance().displayImage(path, imageView, options);
    }

    /**
     * Uses resource 2131231158 while loading and on failure instead of 2131231157; the other
     * options, fade included, match imageLoad(ImageView, String).
     */
    public static void imageLoadRoundPic(ImageView imageView, String path) {
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .showImageOnLoading(2131231158)
                .showImageOnFail(2131231158)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .displayer(new FadeInBitmapDisplayer(200))
                .build();

        ImageLoader.getInstance().displayImage(path, imageView, options);
    }

    /**
     * Loading image fixed to resource 2131231158, failure image taken from resouceId, and no fade.
     */
    public static void imageLoadRoundPic(ImageView imageView, String path, int resouceId) {
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .showImageOnLoading(2131231158)
                .showImageOnFail(resouceId)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();

        ImageLoader.getInstance().displayImage(path, imageView, options);
    }

    /**
     * The only variant here that always turns disk caching off, so an image is kept in memory at
     * most and fetched again from path once evicted.
     */
    public static void imageLoadNoLoadingPic(ImageView imageView, String path) {
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .showImageOnFail(2131231157)
                .cacheInMemory(true)
                .cacheOnDisk(false)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
        ImageLoader.getInstance().displayImage(path, imageView, options);
    }

    /**
     * Loading image fixed to resource 2131231157 while the failure image comes from deaultLogoId,
     * so each caller picks its own fallback.
     */
    public static void imageLoad(ImageView imageView, String path, int deaultLogoId) {
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .showImageOnLoading(2131231157)
                .showImageOnFail(deaultLogoId)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
        ImageLoader.getInstance().displayImage(path, imageView, options);
    }

    /**
     * Matches imageLoad(ImageView, String) except that memory caching follows isCache; disk
     * caching stays on regardless.
     */
    public static void imageLoad(ImageView imageView, String path, boolean isCache) {
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .showImageOnLoading(2131231157)
                .showImageOnFail(2131231157)
                .cacheInMemory(isCache)
                .cacheOnDisk(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .displayer(new FadeInBitmapDisplayer(200))
                .build();
        ImageLoader.getInstance().displayImage(path, imageView, options);
    }

    /**
     * No loading image, and both caches are the caller's choice; with both false every display
     * fetches the image from path again.
     */
    public static void imageLoad(ImageView imageView, String path, boolean isMemory, boolean isSD) {
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .showImageOnFail(2131231157)
                .cacheInMemory(isMemory)
                .cacheOnDisk(isSD)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();

        ImageLoader.getInstance().displayImage(path, imageView, options);
    }

    /**
     * Every placeholder and cache choice comes from the caller; only RGB_565 decoding is fixed.
     */
    public static void imageLoadUserBg(ImageView imageView, String path, int loadingIcon, int loadingFailIcon, boolean isMemory, boolean isSD) {
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .showImageOnLoading(loadingIcon)
                .showImageOnFail(loadingFailIcon)
                .cacheInMemory(isMemory)
                .cacheOnDisk(isSD)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();

        ImageLoader.getInstance().displayImage(path, imageView, options);
    }

    /**
     * Its options equal those of imageLoad(ImageView, String): same two placeholders, both caches,
     * RGB_565 and the 200 ms fade.
     */
    public static void imageLoadWithDisplayer(ImageView imageView, String path) {
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .showImageOnLoading(2131231157)
                .showImageOnFail(2131231157)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .displayer(new FadeInBitmapDisplayer(200))
                .build();

        ImageLoader.getInstance().displayImage(path, imageView, options);
    }

    /**
     * 配置透明图片
     *
     */
    public static void imageLoadWithNull(ImageView imageView, String path) {
        // Color.parseColor reads '#00000000' as ARGB with alpha 0, so the loading image is fully
        // transparent and the view looks empty until the bitmap arrives; no failure image is set.
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .showImageOnLoading(new ColorDrawable(Color.parseColor("#00000000")))
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();

        ImageLoader.getInstance().displayImage(path, imageView, options);
    }

    /**
     * 加载图片并设置为ViewGroup的背景
     *
     */
    public static void imageLoadWithViewGroup(ViewGroup imageView, String path) {
        // displayImage only targets an ImageView, so this path goes through loadImage and applies
        // the result as the ViewGroup's background in the listener.
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .showImageOnFail(2131231157)
                .showImageOnLoading(2131231157)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
        // loadImage returns at once; the background changes only when onLoadingComplete runs, and
        // the listener keeps a reference to imageView until loading ends.
        ImageLoader.getInstance().loadImage(path, options, new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String s, View view) {

            }

            // This callback does nothing, so a failed load leaves the existing background in
            // place.
            @Override
            public void onLoadingFailed(String s, View view, FailReason failReason) {

            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                // The decoded bitmap is wrapped in a BitmapDrawable, whose default gravity fills
                // its bounds, so the image is stretched to the ViewGroup's size whatever its
                // aspect ratio.
                Drawable drawable = new BitmapDrawable(loadedImage);
                imageView.setBackground(drawable);
            }

            // A cancelled load leaves the current background as it was, as on failure.
            @Override
            public void onLoadingCancelled(String imageUri, View view) {

            }
        });
    }


    /**
     * SDCard加载图片
     */
    public static void displayFromSDCard(ImageView imageView, String url) {
        /**
         * 图片的URL地址有其规定格式，所以我们这里为了更好兼容各种图片地址，统一采用了URI生成URL的方式。
         * SDCard：file:///mnt/sdcard/image.png
         */
        ImageLoader.getInstance().displayImage("file://" + url, imageView);
    }

    /**
     * 判断是否为数字开头的pcm文件名
     */
    public static boolean isNumberPcm(String fileName) {
        // [.pcm]+ is a character class. After the leading digits it accepts one or more of '.',
        // 'p', 'c' and 'm' in any order. "123.pcm" matches, while "a1.pcm" and "123.wav" do not.
        // fileName must not be null, because Pattern.matcher throws on null.
        String num = "^\\d+[.pcm]+$";
        Pattern p = Pattern.compile(num);
        Matcher m = p.matcher(fileName);
        // matches() must consume the whole name, so a name with the right start but a different
        // ending is rejected.
        return m.matches();
    }

    /**
     * 验证码的验证
     */
    public static boolean isCode(String code) {
        // Without flags \d matches only 0-9, so the code must be exactly four such digits: '0427'
        // passes, '427' and '04271' fail, and a null code makes matcher throw.
        String num = "^\\d{4}$";
        Pattern p = Pattern.compile(num);
        Matcher m = p.matcher(code);
        return m.matches();
    }

    /**
     * Returns true only when a request for WRITE_EXTERNAL_STORAGE was just started; it does not
     * say whether the permission is held. The user's answer arrives later through the Activity's
     * onRequestPermissionsResult with request code 1.
     */
    public static boolean getPermission(Context context) {
        boolean requested = false;
        // From API 30 (Build.VERSION_CODES.R) on, the method asks for nothing and returns false
        // without checking.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            return false;
        }
        // Below API 23 (M) storage permission is granted at install time, so nothing is requested
        // and false is returned.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // The cast below requires context to be an Activity; any other Context throws
            // ClassCastException at that point.
            if (context.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                // 申请WRITE_EXTERNAL_STORAGE权限
                ActivityCompat.requestPermissions(((Activity) context),
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
                requested = true;
            }
        }
        return requested;
    }

    /**
     * Opens the system app-details screen for this app. The data URI must be 'package:' followed
     * by the package name, built here from context.getPackageName(); the intent has no
     * FLAG_ACTIVITY_NEW_TASK, so context should be an Activity.
     */
    public static void jumpToSetting(Context context) {
        String packageName = context.getPackageName();
        Uri uri = Uri.parse("package:" + packageName);
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, uri);
        context.startActivity(intent);
    }

    /**
     * 判断邮箱格式是否一致
     */
    public static boolean isEmail(String email) {
        Pattern p = Pattern.compile("^([a-zA-Z0-9_\\-\\.]+)@((\\[[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.)|(([a-zA-Z0-9\\-]+\\.)+))([a-zA-Z]{2,4}|[0-9]{1,3})(]?)$");
        Matcher m = p.matcher(email);
        return m.matches();
    }

    /**
     * 判断手机格式是否一致
     */
    public static boolean isPhone(String mobiles) {
        // TextUtils.isEmpty is true for null and "", so null input returns false here instead of
        // reaching matcher.
        if (TextUtils.isEmpty(mobiles)) {
            return false;
        }
        // Eleven digits in all: '1', then one of 3-9, then nine more. Eleven digits starting '12'
        // fail on the second digit; ten or twelve digits fail on length; spaces, '+' or a country
        // prefix are not accepted.
        String mobile = "^[1][3456789][0-9]{9}$";
        Pattern p = Pattern.compile(mobile);
        Matcher m = p.matcher(mobiles);
        return m.matches();
    }

    /**
     * 判断密码是否数字字母下划线
     */
    public static boolean isPass(String pass) {
        // \w means [a-zA-Z0-9_] here and the length must be 6 to 16: 'abc_12' passes, 'abc12'
        // (five characters) fails, 'abc-123' fails on '-'. Unlike isPhone there is no empty check,
        // so null throws from matcher.
        String regex = "^\\w{6,16}$";
        Pattern p = Pattern.compile(regex);
        Matcher m = p.matcher(pass);
        return m.matches();
    }

    /**
     * 当前时间(毫秒)
     */
    public static long getCurrentTime() {
        // Same clock as isFastClick reads, in milliseconds since the epoch.
        return System.currentTimeMillis();
    }
}
