package app.task.adapter

import android.text.Editable
import app.task.adapter.TaskAdapter.ViewHolder
import com.evdedor.Models.TaskProductData
import com.evdedor.classes.AllFunction
import kotlinx.coroutines.delay
import java.util.Locale

/**
 * The text is stored when the job starts; only the totals refresh waits out the delay, so a newer
 * edit that cancels it loses no value.
 */
internal suspend fun quantityDelay(
    delay: Long,
    s: Editable?,
    taskLine: TaskProductData,
    taskAdapter: TaskAdapter,
    holder: ViewHolder
) {
    // Empty text stores 0.0 instead of going through the locale parser.
    if (s.toString().isNotEmpty()) {
        taskLine.quantity = AllFunction.parseLocaleDouble(
            Locale(taskAdapter.language, taskAdapter.country), s.toString()
        )
    } else {
        taskLine.quantity = 0.0
    }
    delay(delay)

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
