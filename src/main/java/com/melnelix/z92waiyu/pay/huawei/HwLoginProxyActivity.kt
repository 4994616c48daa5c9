/*
 * Runs Huawei account sign-in from a screen that shows nothing and turns the outcome into a
 * HwLoginResultEvent. Control goes from launch to onCreate, then to startSignIn, which asks for an
 * authorization code and opens the sign-in screen under request code 8888. onActivityResult parses
 * the returned intent and hands it to sendLoginResult. That method sends an event built with 0 on
 * success, carrying a HwAccountInfo, or 1 on failure, and then finishes the activity.
 */
package com.melnelix.z92waiyu.pay.huawei

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.blankj.utilcode.util.LogUtils
import com.huawei.hms.common.ApiException
import com.huawei.hms.support.account.AccountAuthManager
import com.huawei.hms.support.account.request.AccountAuthParams
import com.huawei.hms.support.account.request.AccountAuthParamsHelper
import com.huawei.hms.support.account.result.AuthAccount
import com.huawei.hms.support.account.service.AccountAuthService

class HwLoginProxyActivity : AppCompatActivity() {

    companion object {
        @JvmStatic
        fun launch(context: Context?) {
            // A null context makes launch do nothing.
            context ?: return
            context.startActivity(Intent(context, HwLoginProxyActivity::class.java))
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Sign-in starts on the first onCreate only. This activity shows nothing itself and closes once a
        // result is sent.
        if (savedInstanceState == null) {
            startSignIn()
        }
    }

    private fun startSignIn() {
        // 1、定义登录参数。
        val authParams =
            AccountAuthParamsHelper(AccountAuthParams.DEFAULT_AUTH_REQUEST_PARAM).setAuthorizationCode()
                .createParams()
        // 2、使用上一步定义的登录参数获取AccountAuthService。
        val authService: AccountAuthService = AccountAuthManager.getService(this, authParams)
        // 3、启动服务。
        startActivityForResult(authService.signInIntent, 8888)
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // 5、从AccountAuthService授权登录请求的接口获取帐号信息
        if (requestCode == 8888) {
            val authAccountTask = AccountAuthManager.parseAuthResultFromIntent(data)
            if (authAccountTask.isSuccessful) {
                // The sign-in is successful, and the user's ID information and authorization code are obtained.
                val authAccount: AuthAccount = authAccountTask.result
                LogUtils.i("authAccount:" + authAccount.toString())
                sendLoginResult(true, authAccount)
            } else {
                // The sign-in failed. Find the failure cause from the status code.
                val exception = authAccountTask.exception as ApiException
                LogUtils.e("sign in failed:" + exception.statusCode)
                sendLoginResult(false, null)
            }
        }
    }

    private fun sendLoginResult(isSuccess: Boolean, account: AuthAccount?) {
        if (isSuccess) {
            // A success that carries no account is reported the same way as a failure, with code
            // 1.
            if (account == null) {
                HwLoginResultEvent(1).sendEvent()
                finish()
                // Returning here skips the shared finish at the end of the method.
                return
            }
            val accountEvent = HwLoginResultEvent(0)
            val accountInfo = HwAccountInfo()
            accountInfo.unionId = account.unionId
            accountInfo.displayName = account.displayName
            accountInfo.openId = account.openId
            accountInfo.photoUrl = account.photoUriString
            accountEvent.accountInfo = accountInfo
            accountEvent.sendEvent()
        } else {
            HwLoginResultEvent(1).sendEvent()
        }
        // Both the success and the failure branch end here, so each result closes the proxy once.
        finish()
    }

}
