/*
 * Base RecyclerView holder that hands its item view to onInitializeView during construction,
 * either from a given view or by inflating layoutId into parent without attaching it.
 */
package com.telriro.commonlib.base.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView

abstract class BaseViewHolder : RecyclerView.ViewHolder {

    var rootView: View? = null

    /**
     * Throws if itemView is null. Only this constructor sets rootView, and onInitializeView runs
     * before subclass property initialisers.
     */
    constructor(itemView: View?) : super(itemView!!) {
        rootView = itemView
        onInitializeView(this.itemView)
    }

    constructor(parent: ViewGroup, layoutId: Int) : super(
        LayoutInflater.from(
            parent.context
        ).inflate(layoutId, parent, false)
    ) {
        onInitializeView(itemView)
    }

    /**
     * 在这初始ViewHolder的view
     */
    abstract fun onInitializeView(rView: View)

}
