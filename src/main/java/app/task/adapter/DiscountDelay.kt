/*
 * Waits out the debounce delay, then refreshes the holder's totals from the adapter's state unless
 * a recalculation is already running.
 */
package app.task.adapter

import app.task.adapter.TaskAdapter.ViewHolder
import kotlinx.coroutines.delay

internal suspend fun discountDelay(
    delay: Long, taskAdapter: TaskAdapter, holder: ViewHolder
) {

    // Cancelling the job during this wait skips the refresh.
    delay(delay)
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
