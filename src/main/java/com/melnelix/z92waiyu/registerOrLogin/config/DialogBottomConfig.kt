/*
 * Configures the phone-number auth page as a bottom sheet half the screen tall. configAuthPage
 * first installs a click listener that parses each event's JSON payload and closes the page on
 * back events. It then clears earlier custom views, registers a switch view whose tap also closes
 * the page, and builds the AuthUIConfig. Every vertical offset is a multiple of one unit taken
 * from the dialog height, so the elements scale together with the screen.
 */
package com.melnelix.z92waiyu.registerOrLogin.config

import android.app.Activity
import android.content.pm.ActivityInfo
import android.graphics.Color
import android.os.Build
import android.text.TextUtils
import android.util.Log

import com.mobile.auth.gatewayauth.AuthRegisterViewConfig
import com.mobile.auth.gatewayauth.AuthUIConfig
import com.mobile.auth.gatewayauth.PhoneNumberAuthHelper
import com.melnelix.z92waiyu.utils.GeneralUtils

import org.json.JSONException
import org.json.JSONObject

/**
 * @描述 底部弹窗样式
 */
class DialogBottomConfig(activity: Activity, authHelper: PhoneNumberAuthHelper) : BaseUIConfig(activity, authHelper) {
    private val TAG = "DialogBottomConfig"

    override fun configAuthPage() {
        //设置授权页点击事件
        mAuthHelper.setUIClickListener { code, context, jsonString ->
            var jsonObj: JSONObject?
            try {
                // An empty or null payload gives a null object, so the safe calls below log the
                // text null rather than throwing.
                jsonObj =if (!TextUtils.isEmpty(jsonString)) JSONObject(jsonString) else null
            } catch (e: JSONException) {
                // A malformed payload falls back to an empty object, so optBoolean reads false and
                // optString reads an empty string.
                jsonObj= JSONObject()
            }
            // Only the three back-button branches close the page; the other listed codes only log
            // or do nothing, and unlisted codes are ignored.
            when (code) {
                "700000" -> {
                    Log.e(TAG, "点击了授权页默认返回按钮")
                    mAuthHelper.quitLoginPage()
                }
                "700001" -> Log.e(TAG, "点击了授权页默认切换其他登录方式")
                "700002" -> jsonObj?.optBoolean("isChecked")
                "700003" -> Log.e(TAG, "checkbox状态变为" + jsonObj?.optBoolean("isChecked"))
                "700004" ->
                    Log.e(TAG, "点击协议，name: ${jsonObj?.optString("name")}, url: ${jsonObj?.optString("url")}")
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
        // Both XML and view registrations are cleared before switch_msg is added, so calling
        // configAuthPage again starts from no custom views.
        mAuthHelper.removeAuthRegisterViewConfig()

        // Only API level 26 exactly gets SCREEN_ORIENTATION_BEHIND; every other level uses sensor
        // portrait. The same value goes to updateScreenSize and to the builder, so the measured
        // size and the page orientation agree.
        val orientationScreen: Int = if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O) ActivityInfo.SCREEN_ORIENTATION_BEHIND
        else ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT
        updateScreenSize(orientationScreen)
        // Half the screen height in dp, truncated: an 800 dp screen gives 400.
        val dialogHeight = (mScreenHeightDp * 0.5f).toInt()
        // 50 dp is taken off before the rest is split into ten parts with integer division: (400 -
        // 50) / 10 = 35. From that, the switch view is 6 units tall (210) and the number field
        // sits at unit + 12 (47). The slogan sits at 3 units (105), and the login button at 4
        // units (140) with a height of 1.2 units (42).
        val unit = (dialogHeight - 50) / 10

        // 添加切换按钮view
        mAuthHelper.addAuthRegistViewConfig("switch_msg", AuthRegisterViewConfig.Builder()
            .setView(initSwitchView(unit * 6))
            .setRootViewId(AuthRegisterViewConfig.RootViewId.ROOT_VIEW_ID_BODY)
            .setCustomInterface { context ->
                //绑定自定义view点击事件
                mAuthHelper.quitLoginPage()
            }.build())

        // 添加自定义UI
        mAuthHelper.setAuthUIConfig(
            AuthUIConfig.Builder()
                .setAppPrivacyColor(Color.parseColor("#111111"), Color.parseColor("#0080FF"))
                .setWebViewStatusBarColor(Color.TRANSPARENT)
                .setNavHidden(false).setNavText("绑定手机")
                //隐藏切换其他账号按钮
                .setSwitchAccHidden(true)
                .setSwitchAccTextColor(Color.parseColor("#0080FF"))
                //设置隐私协议选中状态
                .setPrivacyState(false)
                //设置隐私协议CheckBox隐藏
                .setCheckboxHidden(false)
                //未选中drawable
                .setUncheckedImgDrawable(GeneralUtils.getDrawables(2131558729))
                //选中drawable
                .setCheckedImgDrawable(GeneralUtils.getDrawables(2131558727))
                //设置协议页标题栏导航栏的背景颜色
                .setWebNavColor(Color.parseColor("#FFFFFF"))
                //设置协议页状态栏颜色
                .setWebViewStatusBarColor(Color.parseColor("#00000000"))
                //设置协议页标题栏文字大小及颜色
                .setWebNavTextSize(18).setWebNavTextColor(Color.parseColor("#111111"))
                //设置logo
                .setLogoImgDrawable(GeneralUtils.getDrawables(2131558894))
                .setLogoOffsetY(0).setLogoWidth(42).setLogoHeight(42)
                .setNumFieldOffsetY(unit + 12)
                .setNumberSizeDp(22).setNumberColor(Color.parseColor("#111111"))
                //设置slogan文字
                .setSloganText("根据国家网络实名制的要求，需完成手机绑定才能使用本产品")
                .setLogBtnText("一键绑定本机号码").setSwitchAccText("绑定其它手机号")
                .setSloganOffsetY(unit * 3)
                .setSloganTextSizeDp(12).setSloganTextColor(Color.parseColor("#666666"))
                //设置登录按钮位置、大小及背景
                .setLogBtnOffsetY(unit * 4).setLogBtnHeight((unit * 1.2).toInt()).setLogBtnMarginLeftAndRight(30)
                .setLogBtnTextSizeDp(20).setLogBtnBackgroundDrawable(GeneralUtils.getDrawables(2131231386))
                .setProtocolShakePath("protocol_shake")
                .setAuthPageActIn("in_activity", "")
                .setAuthPageActOut("", "out_activity")
                .setVendorPrivacyPrefix("《").setVendorPrivacySuffix("》")
                .setDialogHeight(dialogHeight)
                .setDialogBottom(true)
                .setScreenOrientation(orientationScreen)
                .create()
        )
    }

}
