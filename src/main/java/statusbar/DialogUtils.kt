/*
 * Shows a SingleShowToastDialog under a tag after removing any existing SingleShowToastDialog with
 * the same tag, so repeated calls leave one such dialog; the click callback is attached only when
 * it is non-null.
 */
package statusbar

import androidx.fragment.app.FragmentManager
import com.telriro.commonlib.view.dialog.SingleShowToastDialog

/**
 * 解决返回显示一个 SingleShowToastDialog
 */
fun FragmentManager.showSingleDialog(
    tag: String?,
    title: String?,
    content: String?,
    btnText: String?,
    cancelAble: Boolean,
    click: (() -> Unit)?
) {
    val findFragment = this.findFragmentByTag(tag)
    if (findFragment is SingleShowToastDialog) {
        this.beginTransaction().remove(findFragment).commit()
    }
    val dialog = SingleShowToastDialog.newInstance(cancelAble, title, content, btnText)
    click?.let { dialog.setConfirmListener(it) }
    dialog.show(this, tag)
}
