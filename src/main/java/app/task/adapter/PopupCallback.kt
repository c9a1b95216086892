/*
 * Closes the held PopupWindow when the list signals dismiss, clearing the global popup-open flag
 * only if the window was showing; results are ignored.
 */
package app.task.adapter

import android.widget.PopupWindow
import constants.AppConstants
import kotlin.jvm.internal.Ref

internal class PopupCallback(private val popup: Ref.ObjectRef<PopupWindow>) :
    PopupListAdapter.PopupListener {
    override fun onDismiss() {
        if (popup.element.isShowing) {
            AppConstants.isPopupOpen = false
            popup.element.dismiss()
        }
    }

    override fun onResult(index: Int, mapArrayList: ArrayList<HashMap<String, String>>) {}
}
