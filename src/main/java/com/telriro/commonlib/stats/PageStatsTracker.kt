/*
 * Counts visited pages and sums the milliseconds spent on them, through one shared companion
 * instance.
 */
package com.telriro.commonlib.stats

import com.blankj.utilcode.util.LogUtils

/**
 * 页面访问统计：记录页面数量和停留的总时长
 */
class PageStatsTracker private constructor() {

    var visitCount = 0
        private set

    var totalVisitTime = 0L
        private set

    /**
     * 页面销毁时调用，startTime 为页面创建的时间
     */
    fun onPageVisit(startTime: Long) {
        // This is elapsed milliseconds; a startTime later than now gives a negative duration that
        // lowers the total.
        val duration = System.currentTimeMillis() - startTime
        visitCount++
        totalVisitTime += duration
        LogUtils.d("page visit: ${duration}ms, pages: $visitCount")
    }

    companion object {
        val instance: PageStatsTracker? = PageStatsTracker()
    }
}
