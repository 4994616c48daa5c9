/*
 * Base activity that fixes the order of screen setup and owns one shared loading dialog. onCreate
 * records the start time, runs the pre-create hook, sets up the window and layout, then calls
 * initData, findViews, initView, bindRetryListener and loadData in that order. findViews fills
 * statusView and refreshLayout, which the retry listener reads to decide whether to call loadData
 * again. showDialogOrNot keeps a single dialog fragment under a fixed tag, with a pending flag
 * that covers the gap before its show transaction runs. onDestroy reports startTime to
 * PageStatsTracker, unregisters from EventBus, hides the dialog and cancels any toast.
 */
package com.telriro.commonlib.base

import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import com.telriro.commonlib.annotations.AutoRegister
import com.blankj.utilcode.util.ToastUtils
import com.classic.common.MultipleStatusView
import com.mirageengine.mobile.parallaxback.BaseParallaxActivity
import com.telriro.commonlib.R
import com.telriro.commonlib.view.dialog.LoadingNormalDialogFragment
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.telriro.commonlib.stats.PageStatsTracker
import com.melnelix.z92waiyu.utils.EventBusUtils
import com.melnelix.z92waiyu.utils.FragmentUtils
import com.telriro.commonlib.utils.NetworkUtils2

abstract class BaseActivity : BaseParallaxActivity() {

    /**
     * 加载框
     */
    private var loadingDialog: LoadingNormalDialogFragment? = null

    /**
     * True between show and the run of its queued transaction.
     */
    private var loadingDialogPending = false

    /**
     * Alias of startTime, so it reads 0 until onCreate has run.
     */
    val createTime: Long
        get() = startTime

    @JvmField
    var statusView: MultipleStatusView? = null

    private var refreshLayout: SmartRefreshLayout? = null

    /**
     * Wall-clock milliseconds set first thing in onCreate and passed to PageStatsTracker in
     * onDestroy.
     */
    var startTime: Long = 0
        private set

    /**
     * Runs before super.onCreate, after startTime is already set.
     */
    open fun onPreCreate(savedInstanceState: Bundle?) {}

    open fun initWindow() {}

    /**
     * 重试按钮监听器
     */
    private val retryListener = View.OnClickListener { view -> onRetryClick(this, view) }

    companion object {

        @JvmStatic
        fun onRetryClick(activity: BaseActivity, view: View) {
            // Taps are ignored while content or loading is shown. If statusView is null, neither
            // check matches, so only the network check decides. With no connection the tap does
            // nothing.
            if (activity.statusView?.viewStatus == MultipleStatusView.STATUS_CONTENT) {
                return
            }

            if (activity.statusView?.viewStatus == MultipleStatusView.STATUS_LOADING) {
                return
            }

            if (NetworkUtils2.isConnected()) {
                activity.loadData()
            }
        }
    }

    /**
     * 重试按钮监听器
     */
    open fun getRetryListener(): View.OnClickListener {
        return retryListener
    }

    open fun bindRetryListener() {
        statusView?.setOnRetryClickListener(getRetryListener())
    }

    abstract fun getLayoutId(): Int

    abstract fun loadData()

    abstract fun initData()

    /**
     * A view that is missing or of another type leaves the field as it was, which is null on first
     * setup.
     */
    fun findViews() {
        val statusBaseView = findViewById<View>(R.id.layoutStatusView)
        if (statusBaseView is MultipleStatusView) {
            this.statusView = statusBaseView
        }
        val refreshBaseView = findViewById<View>(R.id.refreshLayout)
        if (refreshBaseView is SmartRefreshLayout) {
            this.refreshLayout = refreshBaseView
        }
    }

    abstract fun initView()

    override fun onCreate(savedInstanceState: Bundle?) {
        // 启动时间
        startTime = System.currentTimeMillis()
        onPreCreate(savedInstanceState)
        super.onCreate(savedInstanceState)

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            window.navigationBarColor = Color.WHITE
        }
        initWindow()

        // When this returns true, getLayoutId is never used and the subclass must set its own
        // content.
        if (!hasCustomContentView()) {
            setContentView(getLayoutId())
        }

        // initData runs before the views are looked up. initView runs after findViews, so
        // statusView and refreshLayout are available. loadData runs last, once the retry listener
        // is bound.
        initData()
        findViews()
        initView()
        bindRetryListener()
        loadData()

        //注册EventBus
        if (javaClass.isAnnotationPresent(AutoRegister::class.java)) {
            EventBusUtils.register(this)
        }
    }

    open fun hasCustomContentView(): Boolean {
        return false
    }

    override fun onDestroy() {
        super.onDestroy()

        val pageStatsTracker = PageStatsTracker.instance
        pageStatsTracker?.onPageVisit(startTime)

        if (javaClass.isAnnotationPresent(AutoRegister::class.java)) {
            EventBusUtils.unregister(this)
        }
        // Dismisses only a dialog that is already showing.
        showDialogOrNot(false)
        ToastUtils.cancel()
    }

    /**
     * 界面加载等待
     */
    fun showDialogOrNot(isShow: Boolean, title: String? = null, isCancel: Boolean = true, isNoContent: Boolean = false) {
        // Reads false when no dialog exists yet or its show transaction has not run.
        val isShowing = loadingDialog?.dialog?.isShowing ?: false

        if (isShow) {
            if (!isShowing && !loadingDialogPending) {
                // Removes any leftover fragment under the same tag, such as one the
                // FragmentManager restored, so the tag is not added twice.
                val fragment = FragmentUtils.findFragment(supportFragmentManager, "BaseActivityLoadingDialog")
                if (fragment is LoadingNormalDialogFragment) {
                    FragmentUtils.removeAddTransaction(fragment)
                }

                if (loadingDialog == null) {
                    // isCancel is applied only when the dialog is created; a reused dialog keeps
                    // its first cancel setting.
                    loadingDialog = LoadingNormalDialogFragment(isCancel, isNoContent)
                } else {
                    loadingDialog!!.setNoContent(isNoContent)
                }
                loadingDialog?.show(supportFragmentManager, "BaseActivityLoadingDialog")
                // show() commits asynchronously, so isShowing stays false for a moment. Without
                // this flag, a second call in the same frame would add the fragment again.
                loadingDialogPending = true
                // Posted to the main thread after the show's commit, so the flag clears once that
                // transaction has had its turn.
                window.decorView.post { loadingDialogPending = false }

                title?.let {
                    loadingDialog?.setContent(it)
                }
            } else {
                // While showing or about to show, a null or empty title keeps the current text.
                if (!TextUtils.isEmpty(title)) {
                    loadingDialog?.setContent(title!!)
                }
                // On a repeat show, e.g. called twice with isNoContent true then false, the second
                // value wins.
                loadingDialog?.setNoContent(isNoContent)
            }
        } else {
            // A hide that arrives while a show is still pending sees false here and does nothing.
            if (isShowing) {
                loadingDialog?.dismiss()
            }
        }
    }

}
