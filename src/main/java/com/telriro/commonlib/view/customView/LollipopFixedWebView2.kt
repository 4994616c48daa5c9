/*
 * A WebView that differs from the stock one only in its context. Every constructor passes the
 * given context through wrapContext, which on SDK below 23 replaces it with one built from a
 * default Configuration. Touch and scrolling behaviour stay unchanged.
 */
package com.telriro.commonlib.view.customView

import android.content.Context
import android.content.res.Configuration
import android.os.Build
import android.util.AttributeSet
import android.webkit.WebView

class LollipopFixedWebView2: WebView {

    constructor(context: Context) : super(wrapContext(context)) {}
    constructor(context: Context, attributeSet: AttributeSet) : super(
        wrapContext(context),
        attributeSet
    ){}
    constructor(context: Context, attributeSet: AttributeSet, defStyleAttr: Int) : super(
        wrapContext(context),
        attributeSet,
        defStyleAttr
    )

    companion object {
        /**
         * API 23 以下使用新的 Configuration 创建 Context
         */
        private fun wrapContext(context: Context): Context = when {
            Build.VERSION.SDK_INT < 23 -> context.createConfigurationContext(Configuration())
            else -> context
        }
    }

}
