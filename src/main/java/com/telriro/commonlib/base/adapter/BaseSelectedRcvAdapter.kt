/*
 * Base BaseQuickAdapter for lists of string-keyed maps that can show a check mark on each row.
 * convert shows or hides iv_check from showCheck and sets its selected state from the item's
 * "isCheck" entry, which defaults to false. onItemViewHolderCreated sizes ll_parent once per
 * holder from itemWidth. Set both fields before holders are created and bound.
 */
package com.telriro.commonlib.base.adapter

import android.view.View
import com.chad.library.adapter.base.BaseQuickAdapter
import com.telriro.commonlib.R
import com.melnelix.z92waiyu.utils.ScreenUtils
import statusbar.ViewUtils
import statusbar.getValueOrDefault

abstract class BaseSelectedRcvAdapter<T : com.chad.library.adapter.base.viewholder.BaseViewHolder> protected constructor() :
    BaseQuickAdapter<Map<String, Any>, T>(0, null) {

    /**
     * The width given to ll_parent when each holder is created. Changing it later does not resize
     * holders that already exist.
     */
    var itemWidth = 0
    /**
     * Read on every bind, so existing rows show a change only when they are bound again.
     */
    var showCheck = false

    override fun convert(holder: T, item: Map<String, Any>) {
        holder.setGone(R.id.iv_check, !showCheck)
        holder.getViewOrNull<View>(R.id.iv_check)
            ?.setSelected(item.getValueOrDefault("isCheck", false))
    }

    override fun onItemViewHolderCreated(
        viewHolder: T,
        viewType: Int
    ) {
        super.onItemViewHolderCreated(viewHolder, viewType)
        viewHolder.getViewOrNull<View>(R.id.ll_parent)
            ?.let {
                // -1 表示使用屏幕宽度
                ViewUtils.setWidth(
                    it,
                    if (itemWidth == -1) {
                        ScreenUtils.getScreenWidth()
                    } else {
                        // Any other value, including the default 0, is passed to setWidth
                        // unchanged.
                        itemWidth
                    }
                )
            }
    }


}
