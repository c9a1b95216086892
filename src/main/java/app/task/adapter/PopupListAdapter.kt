package app.task.adapter

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter

/**
 * The rows of a popup list, sorted by ENTRYDATE. Tapping a row hands it to the listener, then
 * asks it to dismiss the popup.
 */
class PopupListAdapter(
    context: Context,
    private val rows: ArrayList<HashMap<String, String>>,
    private val listener: PopupListener
) : ArrayAdapter<HashMap<String, String>>(context, android.R.layout.simple_list_item_1, rows) {

    interface PopupListener {
        fun onDismiss()
        fun onResult(index: Int, mapArrayList: ArrayList<HashMap<String, String>>)
    }

    init {
        rows.sortWith(Comparator(EntryDateComparator))
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View =
        super.getView(position, convertView, parent).apply {
            setOnClickListener {
                listener.onResult(position, rows)
                listener.onDismiss()
            }
        }
}
