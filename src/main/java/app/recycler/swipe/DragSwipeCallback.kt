/*
 * Declares drag-and-swipe hooks for RecyclerView items as properties and callbacks, each of which
 * throws NullPointerException as soon as it is read or called. A subclass can replace the open
 * members. The other members are isSwipeEnabled, isDragEnabled, onBaseItemSelected and
 * attachToRecyclerView. They are final and cannot be overridden, so they throw on every access
 * from any subclass or caller.
 */
package app.recycler.swipe

import android.graphics.Canvas
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.RecyclerView.ViewHolder
import com.chad.library.adapter.base.viewholder.BaseViewHolder

open class DragSwipeCallback {
    open val isLongPressDragEnabled: Boolean
        get() = throw NullPointerException()
    val isSwipeEnabled: Boolean
        get() = throw NullPointerException()
    val isDragEnabled: Boolean
        get() = throw NullPointerException()

    open fun onItemMove(source: ViewHolder, target: ViewHolder) {
        throw NullPointerException()
    }

    open fun onItemSwiped(holder: ViewHolder) {
        throw NullPointerException()
    }

    open fun onItemSelected(holder: ViewHolder?) {
        throw NullPointerException()
    }

    open fun onItemClear(holder: ViewHolder) {
        throw NullPointerException()
    }

    open fun onItemDragStarted(holder: ViewHolder) {
        throw NullPointerException()
    }

    open fun onItemSwipeStarted(holder: ViewHolder) {
        throw NullPointerException()
    }

    open fun onChildDraw(
        canvas: Canvas,
        viewHolder: ViewHolder,
        dX: Float,
        dY: Float,
        isCurrentlyActive: Boolean
    ) {
        throw NullPointerException()
    }

    fun onBaseItemSelected(holder: BaseViewHolder) {
        throw NullPointerException()
    }

    fun attachToRecyclerView(recyclerView: RecyclerView) {
        throw NullPointerException()
    }
}
