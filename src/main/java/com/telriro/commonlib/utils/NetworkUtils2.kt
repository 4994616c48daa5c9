/*
 * isAvailable, isConnected and check all return the same result from the utility library's
 * NetworkUtils.isConnected.
 */
package com.telriro.commonlib.utils

import com.blankj.utilcode.util.NetworkUtils

/**
 * 网络是否可用
 */
class NetworkUtils2 {

    fun isAvailable(): Boolean = isConnected()

    companion object {
        @JvmField
        val INSTANCE = NetworkUtils2()

        fun isConnected(): Boolean = NetworkUtils.isConnected()

        fun check(): Boolean = isConnected()
    }
}
