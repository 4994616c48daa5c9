/*
 * Drives carrier one-tap login: it checks whether the device environment supports it, prefetches
 * the login page, and then obtains a login token. Call order matters. First newInstance, then
 * setDialogShowListener to register the PhoneCallBack, then sdkInit, then initiateAuth. sdkInit
 * creates the SDK helper with an environment-check listener, and that listener's answer sets
 * isCanSdkAvailable. initiateAuth then either opens the page through startVerify, which swaps in a
 * token listener, or reports a null token straight away. Results reach the caller only through the
 * PhoneCallBack.
 */
package com.melnelix.z92waiyu.registerOrLogin.config

import android.app.Activity

import com.blankj.utilcode.util.ToastUtils
import com.blankj.utilcode.util.LogUtils
import com.mobile.auth.gatewayauth.PhoneNumberAuthHelper
import com.mobile.auth.gatewayauth.PreLoginResultListener
import com.mobile.auth.gatewayauth.TokenResultListener
import com.mobile.auth.gatewayauth.model.TokenRet

import java.lang.ref.WeakReference

import scheduler.Scheduler
/**
 * Default timeout passed to getLoginToken and accelerateLoginPage.
 */
private const val OverTimeMillis: Int = 5000
/**
 * type is only forwarded to BaseUIConfig.init to choose the page configuration.
 */
class PhoneHelper(activity: Activity, private var type: Int) {
    //配置参数
    private var activityBase: WeakReference<Activity>
    /**
     * Stays null until setDialogShowListener is called. Every use goes through ?., so events that
     * arrive before then are silently dropped.
     */
    private var mCallBack: PhoneCallBack? = null
    private var mTokenResultListener: TokenResultListener? = null
    /**
     * Receives only the environment-check result. It is handed to getInstance, while token results
     * later go through mTokenResultListener via setAuthListener.
     */
    private var mCheckListener: TokenResultListener? = null
    private var mPhoneNumberAuthHelper: PhoneNumberAuthHelper? = null
    private var mUIConfig: BaseUIConfig? = null
    /**
     * Set only when a 600000 success arrives.
     */
    private var token: String? = null
    /**
     * The environment check clears this when it fails, returns a non-matching code, or its reply
     * cannot be parsed.
     */
    var isCanSdkAvailable = true
        private set

    /**
     * The flag starts true, so a call made before the environment check answers goes straight into
     * startVerify.
     */
    fun initiateAuth(timeout: Int = OverTimeMillis, isUserClick: Boolean = false) {
        if (isCanSdkAvailable) {
            startVerify(timeout, isUserClick)
        } else {
            mPhoneNumberAuthHelper?.setAuthListener(null)
            LogUtils.i("不支持一键登录")
            mCallBack?.returnToken(null)
        }
    }

    /**
     * 1.在授权页面初始化TokenResultListener。在这里面接受所有从sdk中返回的结果。
     * 2.需要调用sdk的getLoginToken，并设置AuthListener。
     */
    private fun startVerify(timeout: Int = OverTimeMillis, isUserClick: Boolean = false) {
        // Runs before getLoginToken so the page opens with this configuration. If sdkInit has not
        // run, mUIConfig and the helper are null and nothing happens.
        mUIConfig?.configAuthPage()
        // A new listener is created on each call and replaces the previous one.
        mTokenResultListener = object : TokenResultListener {
            //授权页回调
            override fun onTokenSuccess(s: String) {
                mCallBack?.showDialog(false)
                try {
                    // 600001 (page opened) is only logged. 600000 stores the token, and any other
                    // success code is ignored. A parse failure is printed and swallowed.
                    when (TokenRet.fromJson(s).code) {
                        "600001" -> LogUtils.i("唤起授权页成功：$s")
                        "600000" -> {
                            LogUtils.i("获取token成功：$s")
                            this@PhoneHelper.token = TokenRet.fromJson(s).token
                            // The token is delivered through Scheduler.execute. The listener is
                            // then detached so no further events reach this listener.
                            Scheduler.execute {
                                mCallBack?.returnToken(this@PhoneHelper.token)
                            }
                            mPhoneNumberAuthHelper?.setAuthListener(null)
                        }
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
            //授权页回调
            override fun onTokenFailed(s: String) {
                LogUtils.i("获取token失败：$s")
                mCallBack?.showDialog(false)
                //在授权页点击时调用hideLoginLoading关闭等待页样式（弹窗样式）
                mPhoneNumberAuthHelper?.hideLoginLoading()
                try {
                    val fromJson = TokenRet.fromJson(s)
                    // 用户点击返回或切换其他登录方式以外的失败
                    if ("700000" != fromJson?.code && "700001" != fromJson?.code) {
                        if (isUserClick) ToastUtils.showLong("用户没有授权一键登录权限，一键登录失败切换到其他登录方式")
                        mCallBack?.isCanSdkAvailable(false)
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                // Runs after every failure, including one whose payload threw while parsing.
                releaseHelper()
            }
        }
        mPhoneNumberAuthHelper?.setAuthListener(mTokenResultListener )
        mPhoneNumberAuthHelper?.getLoginToken(activityBase.get(), timeout)
        // The loading dialog appears only for user clicks. The first success or failure callback
        // hides it again.
        if (isUserClick) mCallBack?.showDialog(true, "正在唤起授权页")
    }

    /**
     * Closes any open login page first, then detaches the token listener.
     */
    fun releaseHelper() {
        if (mPhoneNumberAuthHelper != null) {
            mPhoneNumberAuthHelper!!.quitLoginPage()
        }
        if (mPhoneNumberAuthHelper != null) {
            mPhoneNumberAuthHelper!!.setAuthListener(null)
        }
    }

    fun sdkInit() {
        mCheckListener = object : TokenResultListener {
            override fun onTokenSuccess(s: String) {
                try {
                    LogUtils.d("checkEnvAvailable：$s")
                    val tokenRet = TokenRet.fromJson(s)
                    // Only code 600024 counts as supported, and that triggers a page prefetch with
                    // the default timeout. Any other code, or an exception, clears the flag and
                    // reports false.
                    if ("600024" == tokenRet.code) {
                        mCallBack?.isCanSdkAvailable(true)
                        accelerateLoginPage(OverTimeMillis)
                    } else {
                        isCanSdkAvailable = (false)
                        mCallBack?.isCanSdkAvailable(false)
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                    isCanSdkAvailable = (false)
                    mCallBack?.isCanSdkAvailable(false)
                }
            }

            override fun onTokenFailed(s: String) {
                isCanSdkAvailable = (false)
                LogUtils.d("checkEnvAvailable：$s")
                mCallBack?.isCanSdkAvailable(false)
            }
        }
        mPhoneNumberAuthHelper = PhoneNumberAuthHelper.getInstance(activityBase.get(), mCheckListener)
        if (mPhoneNumberAuthHelper != null) {
            mPhoneNumberAuthHelper!!.reporter.setLoggerEnable(true)
            mPhoneNumberAuthHelper!!.setAuthSDKInfo("YOUR_AUTH_SDK_INFO")
            // The answer arrives asynchronously in mCheckListener. mUIConfig is built only when
            // getInstance returned a helper.
            mPhoneNumberAuthHelper!!.checkEnvAvailable(2)

            mUIConfig = BaseUIConfig.init(type, activityBase.get(), mPhoneNumberAuthHelper)
        }
    }

    /**
     * 加速授权页调起
     */
    private fun accelerateLoginPage(timeOut: Int) {
        // Both outcomes are only logged, so a failed prefetch does not change isCanSdkAvailable.
        mPhoneNumberAuthHelper?.accelerateLoginPage(timeOut, object : PreLoginResultListener {
            override fun onTokenSuccess(vendor: String) {
                LogUtils.d("预取号成功: $vendor")
            }

            override fun onTokenFailed(vendor: String, s: String) {
                LogUtils.d("预取号失败: $vendor")
            }
        })
    }

    fun hideLoginLoading() {
        mPhoneNumberAuthHelper?.hideLoginLoading()
    }

    fun setDialogShowListener(showDialogListener: PhoneCallBack) {
        mCallBack = showDialogListener
    }

    companion object {

        fun newInstance(activity: Activity, type: Int): PhoneHelper {
            return PhoneHelper(activity, type)
        }
    }

    init {
        // activityBase has no initializer, so this init block must assign it before any method
        // reads it.
        activityBase = WeakReference(activity)
    }
}
