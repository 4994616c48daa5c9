/*
 * Base RecyclerView adapter that wraps items with an optional header at position 0, an optional
 * footer at the last position and an optional placeholder when items is null or empty.
 * getItemCount and getItemViewType decide which slot each position falls in. onCreateViewHolder
 * wraps headerView, footerView or a view inflated from headerLayoutId for those slots and hands
 * every other type to createContentViewHolder. onBindViewHolder passes item positions to
 * bindItemView, shifted back by one when there is a header. Set the flags, views and items before
 * layout, because every count and type is worked out from them each time.
 */
package com.telriro.commonlib.base.adapter

import android.view.View
import android.view.ViewGroup
import androidx.annotation.LayoutRes
import androidx.recyclerview.widget.RecyclerView

abstract class RcvBaseAdapter<T> : RecyclerView.Adapter<BaseViewHolder>() {

    companion object {
        /**
         * header view type
         */
        const val HEADER_VIEW = 111

        /**
         * footer view type
         */
        const val FOOTER_VIEW = 222

        /**
         * empty placeholder view type
         */
        const val EMPTY_PLACEHOLDER_VIEW = 333

    }

    open var hasHeader: Boolean = false
    open var hasFooter: Boolean = false
    open var hasEmptyPlaceholder: Boolean = false

    /**
     * header view，适用header和footer类型相同的时候
     */
    open var headerView: View? = null

    /**
     * header view的layout id
     */
    @LayoutRes
    open var headerLayoutId: Int = 0

    /**
     * footer view，适用header和footer类型相同的时候
     */
    open var footerView: View? = null

    /**
     * Rcv的数据, 需要子类初始完成
     */
    open var items: List<T>? = null

    override fun onBindViewHolder(
        baseViewHolder: BaseViewHolder,
        position: Int
    ) {
        if (hasHeader && position == 0) { // HEADER
            showHeaderView(position, hasHeader)
        } else if (hasFooter && position == itemCount - 1) { //Footer
            showHeaderView(position, hasHeader)
        } else {
            // Any position that is neither header nor footer while items is empty is the
            // placeholder.
            if (hasEmptyPlaceholder && (items == null || items?.isEmpty() == true)) { //空占位符
                showHeaderView(position, hasHeader)
            } else {
                // The header takes position 0, so position 3 with a header binds item 2.
                if (hasHeader) { //item
                    bindItemView(baseViewHolder, position - 1)
                } else {
                    bindItemView(baseViewHolder, position)
                }
            }
        }
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): BaseViewHolder {
        return when (viewType) {
            // headerView is passed as it is, and the BaseViewHolder constructor throws if it is
            // null.
            HEADER_VIEW -> HeaderViewHolder(
                headerView
            )
            FOOTER_VIEW -> HeaderViewHolder(
                footerView
            )
            // The placeholder inflates headerLayoutId into parent, so headerLayoutId must name a
            // real layout when hasEmptyPlaceholder is set.
            EMPTY_PLACEHOLDER_VIEW -> HeaderViewHolder(
                parent, headerLayoutId
            )
            else -> createContentViewHolder(parent, viewType)
        }
    }

    /**
     * Counts item rows plus one each for header and footer, ignoring the placeholder, so 5 items
     * with header and footer gives 7.
     */
    fun getCount(): Int {
        val itemCount = items?.size ?: 0
        return if (hasHeader) {
            if (hasFooter) itemCount + 2 else itemCount + 1
        } else {
            if (hasFooter) itemCount + 1 else itemCount
        }
    }

    /**
     * Adds the placeholder slot only when items is null or empty, so no items with header, footer
     * and placeholder gives 3.
     */
    override fun getItemCount(): Int {
        return if (items.isNullOrEmpty().not()) {
            getCount()
        } else {
            (if (hasEmptyPlaceholder) 1 else 0) + getCount()
        }
    }

    /**
     * The checks run in order, so with no items the header and footer positions keep their own
     * types and the remaining position gets the placeholder type. Content rows get the base
     * adapter's default type.
     */
    override fun getItemViewType(position: Int): Int {
        return when {
            hasHeader && position == 0 -> HEADER_VIEW
            hasFooter && position == itemCount - 1 -> FOOTER_VIEW
            hasEmptyPlaceholder && items.isNullOrEmpty() -> EMPTY_PLACEHOLDER_VIEW
            else -> super.getItemViewType(position)
        }
    }

    /**
     * 显示header view
     */
    fun showHeaderView(position: Int, hasHeader: Boolean) {

    }

    /**
     * 在这创建Content holder
     */
    abstract fun createContentViewHolder(viewGroup: ViewGroup, i: Int): BaseViewHolder

    /**
     * 绑定content view
     * @param baseViewHolder BaseViewHolder
     * @param i Adapter position内容
     * @see getCount
     */
    abstract fun bindItemView(baseViewHolder: BaseViewHolder, i: Int)

    /**
     * Holder for the header, footer and placeholder slots. It does no setup of its own.
     */
    class HeaderViewHolder : BaseViewHolder {

        constructor(itemView: View?) : super(itemView)
        // Throws if parent is null.
        constructor(parent: ViewGroup?, layoutId: Int) : super(parent!!, layoutId)

        override fun onInitializeView(rootView: View) {

        }
    }
}
