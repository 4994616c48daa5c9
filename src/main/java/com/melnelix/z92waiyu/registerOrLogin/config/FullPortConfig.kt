/*
 * Sets up the SDK's one-tap login authorization page in a portrait, full-screen style.
 * configAuthPage first installs a click listener that reacts to page events, then clears
 * previously registered custom views and layouts. It then picks a screen orientation, passes it to
 * the inherited updateScreenSize and hands the helper one AuthUIConfig built from the same
 * orientation, followed by three helper-level switches. mAuthHelper and mContext come from
 * BaseUIConfig, and PhoneHelper.startVerify calls configAuthPage just before it requests the login
 * token, so the page opens with this setup.
 */
package com.melnelix.z92waiyu.registerOrLogin.config

import android.app.Activity
import android.content.pm.ActivityInfo
import android.graphics.Color
import android.os.Build
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.widget.Toast

import com.mobile.auth.gatewayauth.AuthUIConfig
import com.mobile.auth.gatewayauth.PhoneNumberAuthHelper
import com.melnelix.z92waiyu.R
import com.melnelix.z92waiyu.utils.GeneralUtils

import org.json.JSONException
import org.json.JSONObject

/**
 * Both constructor arguments are forced non-null with !!, so passing null for either throws a
 * NullPointerException during construction.
 */
class FullPortConfig(activity: Activity?, authHelper: PhoneNumberAuthHelper?) : BaseUIConfig(activity!!, authHelper!!) {
    private val TAG = "全屏竖屏样式"
    override fun configAuthPage() {
        //设置授权页点击事件回调
        mAuthHelper.setUIClickListener { code, context, jsonString ->
            val jsonObj = try {
                // A null or empty payload gives null, which the ?. calls below must handle.
                // Malformed JSON gives an empty object instead, where optBoolean returns false and
                // optString returns "". For example, "" becomes null, while "{bad" becomes {}.
                if (!TextUtils.isEmpty(jsonString)) JSONObject(jsonString) else null
            } catch (e: JSONException) {
                JSONObject()
            }
            // Event codes are matched as strings. Any code not listed falls into the empty else
            // branch and is ignored.
            when (code) {
                "700000" -> {
                    Log.e(TAG, "点击了授权页默认返回按钮")
                    // Pressing back and choosing another login method both close the page with
                    // quitLoginPage rather than leaving it open.
                    mAuthHelper.quitLoginPage()
                }
                "700001" -> {
                    Log.e(TAG, "点击了授权页默认切换其他登录方式")
                    mAuthHelper.quitLoginPage()
                }
                "700002" -> {
                    // The toast shows whenever the flag is not exactly true. A null payload gives
                    // null, a missing key gives false, and an unchecked box gives false. Only
                    // {"isChecked":true} suppresses the toast.
                    if (jsonObj?.optBoolean("isChecked") != true) {
                        Toast.makeText(mContext, "同意服务条款才可以登录", Toast.LENGTH_SHORT).show()
                    }
                }
                "700003" -> Log.e(TAG, "checkbox状态变为" + jsonObj!!.optBoolean("isChecked"))
                "700004" -> Log.e(TAG, "点击协议，name: " + jsonObj!!.optString("name") + ", url: " + jsonObj.optString("url"))
                "700010" -> {
                    Log.e(TAG, "用户调用userControlAuthPageCancel后使用左上角返回按钮返回交由sdk接入方控制")
                    // After userControlAuthPageCancel, the SDK leaves back navigation to the app,
                    // so both back events must call quitLoginPage here or the page stays open.
                    mAuthHelper.quitLoginPage()
                }
                "700011" -> {
                    Log.e(TAG, "用户调用userControlAuthPageCancel后使用物理返回键返回交由sdk接入方控制")
                    mAuthHelper.quitLoginPage()
                }
                else -> {}
            }
        }

        //移除授权页和协议页上已注册的自定义布局和控件
        mAuthHelper.removeAuthRegisterXmlConfig()
        // Clearing every registered view and layout config first means that views added by an
        // earlier configAuthPage call, or by another style on the same helper, do not remain on
        // this page.
        mAuthHelper.removeAuthRegisterViewConfig()
        mAuthHelper.removePrivacyAuthRegisterViewConfig()
        mAuthHelper.removePrivacyRegisterXmlConfig()

        // Android 8.0 上授权页方向跟随下层界面，其他版本使用传感器竖屏
        val screenOrientation: Int
        // The test is equality, so only API 26 takes SCREEN_ORIENTATION_BEHIND. API 27 and later,
        // and anything below 26, use sensor portrait.
        screenOrientation = if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O) {
            ActivityInfo.SCREEN_ORIENTATION_BEHIND
        } else {
            ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT
        }
        // The same orientation value goes to updateScreenSize and to setScreenOrientation below,
        // so the recorded screen size matches the orientation the page actually uses.
        updateScreenSize(screenOrientation)
        // The vertical offsets are stacked from the top: logo at 84, slogan at 184, number at 208
        // and the switch button at 372. The logo is 80 high, so 84 + 80 = 164, which ends above
        // the slogan at 184. Changing a size or offset means rechecking these gaps so elements do
        // not overlap.
        mAuthHelper.setAuthUIConfig(AuthUIConfig.Builder()
                //设置隐私协议名称及链接
                .setAppPrivacyOne("《隐私政策》", GeneralUtils.getString(R.string.privacy_policy_url))
                .setAppPrivacyTwo("《用户使用协议》", GeneralUtils.getString(R.string.app_license))
                //设置隐私栏相关文字颜色
                .setAppPrivacyColor(Color.parseColor("#111111"), Color.parseColor("#0080FF"))
                //设置授权页界面是否隐藏状态栏
                .setStatusBarHidden(false)
                //设置隐私栏距底部的距离
                .setPrivacyOffsetY_B(40)
                .setPrivacyTextSize(12)
                .setUncheckedImgDrawable(GeneralUtils.getDrawables(R.drawable.ic_check_no))
                .setCheckedImgDrawable(GeneralUtils.getDrawables(R.drawable.ic_check_yes))
                //设置切换按钮是否隐藏
                .setSwitchAccHidden(false)
                //设置切换按钮条文字
                .setSwitchAccText("切换到其它登录方式")
                //设置切换按钮文字大小
                .setSwitchAccTextSizeDp(16)
                //设置切换按钮文字颜色
                .setSwitchAccTextColor(Color.parseColor("#0080FF"))
                //设置切换按钮条距离顶部的位置
                .setSwitchOffsetY(372)
                //设置授权页登录按钮文字
                .setLogBtnText("本机号码一键登录")
                //设置授权页导航栏文字为“一键登录”
                .setNavText("一键登录")
                //设置授权页登录按钮文字的大小
                .setLogBtnTextSizeDp(16)
                //隐藏登录按钮的默认提示
                .setLogBtnToastHidden(true)
                .setLogBtnBackgroundDrawable(GeneralUtils.getDrawables(R.drawable.bt_bg))
                //设置导航栏颜色
                .setNavColor(Color.parseColor("#FFFFFF"))
                //设置状态栏颜色
                .setStatusBarColor(Color.parseColor("#FFFFFF"))
                .setWebNavColor(Color.parseColor("#FFFFFF"))
                .setWebViewStatusBarColor(Color.parseColor("#00000000"))
                //设置webview隐私展示页文字大小
                .setWebNavTextSize(18)
                //设置webview隐私展示页文字颜色
                .setWebNavTextColor(Color.parseColor("#111111"))
                //设置授权页是否为浅色模式
                .setLightColor(true)
                //设置底部导航栏颜色
                .setBottomNavColor(0)
                //设置授权页面slogan 文字颜色
                .setSloganTextColor(Color.parseColor("#666666"))
                //设置授权页面slogan 文字大小 (单位sp)
                .setSloganTextSize(14)
                //设置授权页面slogan 距离授权页面顶部偏移量
                .setSloganOffsetY(184)
                //设置导航栏标题文字颜色
                .setNavTextColor(Color.parseColor("#111111"))
                //设置导航栏标题文字大小
                .setNavTextSize(18)
                //设置webview页面导航栏返回按钮的icon
                .setWebNavReturnImgDrawable(GeneralUtils.getDrawables(R.drawable.ic_mine_back))
                //设置授权页导航栏返回按钮的icon
                .setNavReturnImgDrawable(GeneralUtils.getDrawables(R.drawable.ic_mine_back))
                //设置授权页状态栏显示方式
                .setStatusBarUIFlag(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN)
                //设置授权页显示号码字体颜色
                .setNumberColor(Color.parseColor("#111111"))
                //设置授权页显示号码字体距离顶部的距离
                .setNumFieldOffsetY(208)
                //设置授权页显示号码字体的大小
                .setNumberSize(22)
                //设置未勾选隐私协议时的震动动画
                .setProtocolShakePath("protocol_shake")
                //设置授权页进入动画
                .setAuthPageActIn("in_activity", "out_activity")
                //设置授权页退出动画
                .setAuthPageActOut("in_activity", "out_activity")
                //设置运营商协议前缀
                .setVendorPrivacyPrefix("《")
                //设置运营商协议后缀
                .setVendorPrivacySuffix("》")
                //设置logo图片
                .setLogoImgDrawable(GeneralUtils.getDrawables(R.drawable.ic_tiquan_logo))
                //设置logo图片的宽高
                .setLogoWidth(80)
                .setLogoHeight(80)
                //设置logo相对于授权页面顶部偏移量
                .setLogoOffsetY(84)
                //设置登录按钮背景
                .setLogBtnBackgroundPath("login_btn_bg")
                //设置授权页屏幕方向
                .setScreenOrientation(screenOrientation)
                .create())

        // These three helper switches are applied on every configAuthPage call, after the UI
        // config has been set.
        mAuthHelper.setAuthPageUseDayLight(true)
        mAuthHelper.expandAuthPageCheckedScope(true)
        mAuthHelper.keepAuthPageLandscapeFullSreen(true)
    }
}
