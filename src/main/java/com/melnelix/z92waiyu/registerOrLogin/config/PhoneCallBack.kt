package com.melnelix.z92waiyu.registerOrLogin.config

/**
 * Receives the environment check result, loading-dialog toggles and the token, which is null when
 * unsupported.
 */
interface PhoneCallBack {
    /**
     * 检查环境后返回是否支持一键登录
     *
     * @param isCanSdkAvailable true 当前环境支持一键登录  | false 不支持
     */
    fun isCanSdkAvailable(isCanSdkAvailable: Boolean)

    /**
     * 显示或隐藏等待弹窗
     *
     * @param isShow 是否显示
     * @param title 弹窗文字
     */
    fun showDialog(isShow: Boolean, title: String? = null)

    /**
     * 获取到Token
     *
     * @param token 登录token，不支持一键登录时为null
     */
    fun returnToken(token: String?)
}
