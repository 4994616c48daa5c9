/*
 * Its only method is final and throws NullPointerException on every call.
 */
package app.recycler.swipe

open class PositionListener {
    fun onPositionChanged(position: Int) {
        throw NullPointerException()
    }
}
