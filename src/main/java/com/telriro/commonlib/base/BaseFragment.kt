/*
 * Base fragment that inflates its view, finds the shared status and refresh views, and lazily
 * calls loadData once per view lifetime. Loading needs both a created view and a true user-visible
 * hint, and it is tried from onViewCreated and from setUserVisibleHint. firstLoadPager is retried
 * on each resume until it returns true. onDestroyView resets these flags and references so a
 * recreated view loads again. Annotated subclasses register with EventBus for the fragment's whole
 * life, and onDestroy reports the start time to PageStatsTracker.
 */
package com.telriro.commonlib.base

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.LayoutRes
import androidx.fragment.app.Fragment
import androidx.viewbinding.ViewBinding
import com.telriro.commonlib.annotations.AutoRegister
import com.classic.common.MultipleStatusView
import com.telriro.commonlib.R
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.telriro.commonlib.stats.PageStatsTracker
import com.melnelix.z92waiyu.utils.EventBusUtils
import com.telriro.commonlib.utils.NetworkUtils2

abstract class BaseFragment : Fragment() {

    private var binding: ViewBinding? = null

    /**
     * isViewReady is true only between onViewCreated and onDestroyView. isLoaded keeps loadData to
     * one call per view.
     */
    private var isViewReady = false
    private var isLoaded = false

    private var statusView: MultipleStatusView? = null

    private var refreshLayout: SmartRefreshLayout? = null

    private var startTime: Long = 0

    /**
     * Inflated only when createContentView returns null.
     */
    @get:LayoutRes
    abstract val layoutId: Int

    open var rootView: View? = null
    /**
     * Reset in onViewCreated, so every new view runs firstLoadPager again on the next resume.
     */
    private var isPagerLoaded = false

    /**
     * 重试按钮监听器
     */
    private val retryListener = View.OnClickListener { view -> onRetryClick(this, view) }

    companion object {

        @JvmStatic
        fun onRetryClick(fragment: BaseFragment, view: View) {
            if (fragment.statusView?.viewStatus == MultipleStatusView.STATUS_CONTENT) {
                return
            }

            if (fragment.statusView?.viewStatus == MultipleStatusView.STATUS_LOADING) {
                return
            }

            // The retry also calls firstLoadPager, but its result is discarded and isPagerLoaded
            // is left unchanged.
            if (NetworkUtils2.isConnected()) {
                fragment.loadData()
                fragment.firstLoadPager()
            }
        }
    }

    open fun getRetryListener(): View.OnClickListener {
        return retryListener
    }

    open fun bindRetryListener() {
        statusView?.setOnRetryClickListener(getRetryListener())
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        startTime = System.currentTimeMillis()
        //注册EventBus
        if (javaClass.isAnnotationPresent(AutoRegister::class.java)) {
            EventBusUtils.register(this)
        }
    }

    /**
     * 初始化内容view
     */
    open fun createContentView(
        inflater: LayoutInflater,
        container: ViewGroup?
    ): View? {
        return null
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val contentView = createContentView(inflater, container)
        contentView?.let {
            return contentView
        }

        // With a null parent, the root's XML layout params are not applied.
        return inflater.inflate(layoutId, null)
    }

    override fun onDestroy() {
        super.onDestroy()
        val pageStatsTracker = PageStatsTracker.instance
        pageStatsTracker?.onPageVisit(startTime)
        finishRefreshing()

        if (javaClass.isAnnotationPresent(AutoRegister::class.java)) {
            EventBusUtils.unregister(this)
        }
    }

    override fun onDestroyView() {
        isLoaded = false
        isViewReady = false

        if (binding != null) {
            binding = null
        }

        // Runs before refreshLayout is cleared, because finishRefreshing reads that field.
        finishRefreshing()
        rootView = null
        statusView = null
        refreshLayout = null

        super.onDestroyView()
        clearCache()
    }

    open fun clearCache() {
        cache.clear()
    }

    private var cache: MutableMap<Int, View> = mutableMapOf()

    override fun onResume() {
        super.onResume()
        // If firstLoadPager returns false on the first resume, it runs again on each later resume
        // until it returns true.
        if (!isPagerLoaded) {
            isPagerLoaded = firstLoadPager()
        }
    }

    /**
     * Fragment加载时第一次需要做的事情
     * @return 是否加载完毕
     */
    open fun firstLoadPager(): Boolean {
        return true
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        rootView = view
        // rootView must be set before findViews, which searches it. lazyLoad follows initView, and
        // the retry listener is bound after statusView is found.
        isPagerLoaded = false
        isViewReady = true
        findViews()
        initView()
        lazyLoad()
        bindRetryListener()
    }

    @Deprecated("Deprecated in Java")
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        // If the hint arrives before the view exists, isViewReady is false and nothing loads. The
        // call in onViewCreated then loads instead.
        if (isVisibleToUser) {
            //setUserVisibleHint()有可能在fragment的生命周期外被调用
            lazyLoad()
        }
    }

    /**
     * Stops both the pull-refresh and load-more spinners if they are running; with no refresh
     * layout it does nothing.
     */
    fun finishRefreshing() {
        refreshLayout?.let {
            if (it.isRefreshing) {
                it.finishRefresh()
            }
            if (it.isLoading) {
                it.finishLoadMore()
            }
        }
    }

    fun lazyLoad() {
        // userVisibleHint is true by default, so a fragment outside a pager loads in
        // onViewCreated.
        if (userVisibleHint && isViewReady && !isLoaded) {
            loadData()
            isLoaded = true
        }
    }

    fun findViews() {
        val statusBaseView = rootView?.findViewById<View>(R.id.layoutStatusView)
        if (statusBaseView is MultipleStatusView) {
            this.statusView = statusBaseView
        }
        val refreshBaseView = rootView?.findViewById<View>(R.id.refreshLayout)
        if (refreshBaseView is SmartRefreshLayout) {
            this.refreshLayout = refreshBaseView
        }
    }

    /**
     * 界面数据加载
     */
    abstract fun loadData()

    /**
     * 初始化Fragment界面
     */
    abstract fun initView()
}
