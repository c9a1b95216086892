package app.task.adapter

import android.text.Editable
import app.task.adapter.TaskAdapter.ViewHolder
import com.evdedor.Models.TaskProductData
import com.evdedor.classes.AllFunction
import kotlinx.coroutines.delay
import java.util.Locale

/**
 * s is read after the delay, so the latest text in the field is parsed, not the text at launch.
 */
internal suspend fun quantityDelay(
    delay: Long,
    s: Editable?,
    taskLineList: TaskProductData,
    taskAdapter: TaskAdapter,
    holder: ViewHolder
) {
    delay(delay)
    // Empty text stores 0.0 instead of going through the locale parser.
    if (s.toString().isNotEmpty()) {
        taskLineList.quantity = AllFunction.parseLocaleDouble(
            Locale(taskAdapter.language, taskAdapter.country), s.toString()
        )
    } else {
        taskLineList.quantity = 0.0
    }

    // Only update totals if not already recalculating
    if (!taskAdapter.isRecalculating) {
        holder.updateTotals(
            taskAdapter.taskLines,
            taskAdapter.language,
            taskAdapter.country,
            taskAdapter.currencyCode,
            taskAdapter.currencySymbol,
            taskAdapter.taskSettings
        )
    }
}
