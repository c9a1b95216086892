package app.task.adapter

import android.text.Editable
import android.text.TextWatcher
import app.task.adapter.TaskAdapter.ViewHolder
import com.evdedor.Models.TaskProductData
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

internal class QuantityWatcher(
    private val taskAdapter: TaskAdapter,
    var taskLine: TaskProductData,
    private val holder: ViewHolder
) : TextWatcher {
    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

    /**
     * Unlike discount, quantity is parsed in the debounced job, which starts at once on the main
     * thread; a newer edit cancels only its pending refresh.
     */
    override fun afterTextChanged(s: Editable?) {

        // The job is shared with the other line watchers; a newer edit anywhere cancels this
        // refresh.
        taskAdapter.job?.let { if (it.isActive) it.cancel() }

        val delay = if (taskAdapter.delayFlag == "Y") taskAdapter.delayMillis else 100L
        taskAdapter.job = CoroutineScope(Dispatchers.Main.immediate).launch {
            quantityDelay(delay, s, taskLine, taskAdapter, holder)
        }
    }
}
