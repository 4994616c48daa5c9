/*
 * Configures the phone-number auth page as a centred portrait window 80% of the screen wide and
 * about 65% tall. configAuthPage registers a click listener that closes the page on back and
 * switch-login events. For code 700002 it shows a toast whenever the payload does not report
 * isChecked as true. It then clears custom views from both the main page and the privacy dialog
 * before building the AuthUIConfig. Only the login button's height comes from a unit based on the
 * dialog height; most other offsets are fixed dp values.
 */
package com.melnelix.z92waiyu.registerOrLogin.config

import android.app.Activity
import android.content.pm.ActivityInfo
import android.graphics.Color
import android.os.Build
import android.text.TextUtils
import android.util.Log
import android.widget.Toast

import com.mobile.auth.gatewayauth.AuthUIConfig
import com.mobile.auth.gatewayauth.PhoneNumberAuthHelper
import com.melnelix.z92waiyu.utils.GeneralUtils

import org.json.JSONException
import org.json.JSONObject

/**
 * @描述 窗口竖屏样式
 */
class DialogPortConfig(activity: Activity, authHelper: PhoneNumberAuthHelper) :
    BaseUIConfig(activity, authHelper) {
    // 窗口竖屏样式
    private val TAG = "窗口竖屏样式"

    override fun configAuthPage() {
        //设置授权页点击事件
        mAuthHelper.setUIClickListener { code, context, jsonString: String ->
            var jsonObj: JSONObject?
            try {
                // An empty payload gives null; malformed JSON gives an empty object, whose
                // optBoolean is false and whose optString is empty.
                jsonObj =if (!TextUtils.isEmpty(jsonString)) JSONObject(jsonString) else null
            } catch (e: JSONException) {
                jsonObj= JSONObject()
            }
            // Code 700001 also closes the page here, unlike the bottom style, so tapping the
            // switch-login entry dismisses the window; unlisted codes are ignored.
            when (code) {
                "700000" -> {
                    Log.e(TAG, "点击了授权页默认返回按钮")
                    mAuthHelper.quitLoginPage()
                }
                "700001" -> {
                    Log.e(TAG, "点击了授权页默认切换其他登录方式")
                    mAuthHelper.quitLoginPage()
                }
                "700002" -> if (jsonObj?.optBoolean("isChecked") != true) {
                    // A null object compares as not true, so the toast also appears when the
                    // payload is empty; mContext supplies the toast's context.
                    Toast.makeText(mContext, "同意服务条款才可以登录", Toast.LENGTH_SHORT).show()
                }
                "700003" -> Log.e(TAG, "checkbox状态变为" + jsonObj!!.optBoolean("isChecked"))
                "700004" ->
                    Log.e(
                        TAG,
                        "点击协议，name: " + jsonObj!!.optString("name") + ", url: " + jsonObj.optString("url")
                    )
                "700010" -> {
                    //左上角返回按钮返回，交由应用层关闭授权页
                    Log.e(TAG, "用户调用userControlAuthPageCancel后使用左上角返回按钮返回交由sdk接入方控制")
                    mAuthHelper.quitLoginPage()
                }
                "700011" -> {
                    //物理返回键返回，交由应用层关闭授权页
                    Log.e(TAG, "用户调用userControlAuthPageCancel后使用物理返回键返回交由sdk接入方控制")
                    mAuthHelper.quitLoginPage()
                }
            }
        }
        //移除之前添加的自定义view
        mAuthHelper.removeAuthRegisterXmlConfig()
        // Registrations on both the main page and the privacy confirmation dialog are cleared
        // before the new config is set, so no custom view from an earlier setup carries over.
        mAuthHelper.removeAuthRegisterViewConfig()
        //移除协议二次弹窗之前自定义的view
        mAuthHelper.removePrivacyAuthRegisterViewConfig()
        mAuthHelper.removePrivacyRegisterXmlConfig()
        // Only API level 26 exactly uses SCREEN_ORIENTATION_BEHIND, and every other level uses
        // sensor portrait. The value feeds both updateScreenSize and the builder.
        val orientationScreen: Int = if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O) ActivityInfo.SCREEN_ORIENTATION_BEHIND
        else ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT

        updateScreenSize(orientationScreen)
        // For a 400 dp wide screen the dialog is 320 dp wide, and the login button below is 290 dp
        // wide with 15 dp side margins.
        val dialogWidth = (mScreenWidthDp * 0.8).toInt()
        // Unlike the bottom style, 50 dp is subtracted after scaling: an 800 dp screen gives 520 -
        // 50 = 470.
        val dialogHeight = (mScreenHeightDp * 0.65f).toInt() - 50
        // Integer division: 470 / 10 = 47.
        val unit = dialogHeight / 10
        // This is 1.2 units, truncated: 47 * 1.2 = 56.4 becomes 56 dp.
        val logBtnHeight = (unit * 1.2).toInt()
        // 自定义授权页面
        mAuthHelper.setAuthUIConfig(
            AuthUIConfig.Builder()
                .setAppPrivacyOne("《隐私政策》", GeneralUtils.getString(2131755890))
                .setAppPrivacyTwo("《用户使用协议》", GeneralUtils.getString(2131756229))
                .setAppPrivacyColor(Color.parseColor("#111111"), Color.parseColor("#0080FF"))
                .setStatusBarHidden(false)
                .setPrivacyOffsetY_B(40).setPrivacyTextSize(12)
                //未选中drawable
                .setUncheckedImgDrawable(GeneralUtils.getDrawables(2131558729))
                .setNavHidden(true).setSwitchAccHidden(true).setNavReturnHidden(true)
                .setDialogBottom(false)
                //选中drawable
                .setCheckedImgDrawable(GeneralUtils.getDrawables(2131558727))
                //显示切换其它登录方式按钮
                .setSwitchAccHidden(false).setSwitchAccText("切换到其它登录方式")
                .setSwitchAccTextSizeDp(16)
                .setSwitchAccTextColor(Color.parseColor("#0080FF"))
                .setSwitchOffsetY(372)
                .setLogBtnText("本机号码一键登录").setNavText("一键登录")
                .setLogBtnTextSizeDp(16).setLogBtnWidth(dialogWidth - 30)
                .setLogBtnMarginLeftAndRight(15)
                .setLogBtnHeight(logBtnHeight).setLogBtnToastHidden(true)
                .setLogBtnBackgroundDrawable(GeneralUtils.getDrawables(2131231386))
                .setNavColor(Color.parseColor("#FFFFFF"))
                .setStatusBarColor(Color.parseColor("#FFFFFF")) // 设置状态栏颜色
                //设置协议页标题栏导航栏的背景颜色
                .setWebNavColor(Color.parseColor("#FFFFFF"))
                //设置协议页状态栏颜色
                .setWebViewStatusBarColor(Color.parseColor("#00000000"))
                //设置协议页标题栏文字大小及颜色
                .setWebNavTextSize(18).setWebNavTextColor(Color.parseColor("#111111"))
                .setBottomNavColor(Color.TRANSPARENT) // 设置底部运营商区域背景颜色
                .setSloganTextColor(Color.parseColor("#666666"))
                .setSloganTextSizeDp(14).setSloganOffsetY(184)
                .setNavTextColor(Color.parseColor("#111111")).setNavTextSizeDp(18)
                .setNumberSizeDp(17)
                .setProtocolShakePath("protocol_shake")
                .setAuthPageActIn("in_activity", "out_activity")
                .setAuthPageActOut("in_activity", "out_activity")
                .setVendorPrivacyPrefix("《").setVendorPrivacySuffix("》")
                .setDialogWidth(dialogWidth).setDialogHeight(dialogHeight)
                .setTapAuthPageMaskClosePage(true)
                .setScreenOrientation(orientationScreen)
                // 设置logo大小 图片
                .setLogoImgDrawable(GeneralUtils.getDrawables(2131558860))
                .setLogoWidth(42).setLogoHeight(42).setLogoOffsetY(42)
                .setLogBtnBackgroundPath("login_btn_bg")
                .setScreenOrientation(orientationScreen)
                .create()
        )
    }

}
