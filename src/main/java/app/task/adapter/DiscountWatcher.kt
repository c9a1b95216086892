/*
 * Stores every discount edit in the task line right away. A percent discount over 100 shows an
 * alert, and its OK button clears the field through resetDiscount. Afterwards a totals refresh is
 * scheduled. The shared isResettingDiscount flag links resetDiscount's setText to the next
 * onTextChanged, which clears the flag instead of parsing. QuantityWatcher and RateWatcher use the
 * same taskAdapter.job, so an edit in any of these fields cancels the others' pending refresh.
 */
package app.task.adapter

import android.content.DialogInterface
import android.text.Editable
import android.text.TextWatcher
import app.task.adapter.TaskAdapter.ViewHolder
import com.evdedor.Models.TaskProductData
import com.evdedor.classes.AllFunction
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import java.util.Locale
import kotlin.jvm.internal.Ref

/**
 * Writes each discount edit into taskLine at once, but refreshes totals only after a debounce
 * through the shared taskAdapter.job.
 */
internal class DiscountWatcher(
    private val taskAdapter: TaskAdapter,
    private val holder: ViewHolder,
    private val isResettingDiscount: Ref.BooleanRef,
    private val taskLine: TaskProductData
) : TextWatcher {
    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        // isResettingDiscount lets exactly one text change through unparsed: the setText("") from
        // resetDiscount after the over-100% alert.
        if (!isResettingDiscount.element) {

            // An empty field is parsed as "0", so clearing the box stores a zero discount.
            if (s.toString().isEmpty()) {
                taskLine.discount = AllFunction.parseLocaleDouble(
                    Locale(taskAdapter.language, taskAdapter.country), "0"
                )
            } else {
                taskLine.discount = AllFunction.parseLocaleDouble(
                    Locale(taskAdapter.language, taskAdapter.country), s.toString()
                )
            }

            // Only type "P" is capped. For example, 150 with type "P" raises the alert, while 150
            // with any other type is kept as entered.
            if (taskLine.discountType == "P" && taskLine.discount > 100) {
                // Discount must be less than or equal to 100%
                isResettingDiscount.element = true
                // The value over 100 stays in taskLine until the OK button runs resetDiscount.
                holder.allFunction.showAlertDialog(
                    taskAdapter.context,
                    holder.localStrings.getString("AlertKey", "Alert")!!,
                    holder.localStrings.getString(
                        "DiscountLessthen100Key",
                        "Discount must be less than or equal to 100%."
                    ),
                    holder.localStrings.getString("OkeyKey", "OK"),
                    "no",
                    false,
                    false,
                    "no",
                    DialogInterface.OnClickListener { di, _ ->
                        resetDiscount(taskLine, holder, di)
                    },
                    null,
                    null,
                    false
                )
            }
        } else {
            isResettingDiscount.element = false
        }
    }

    override fun afterTextChanged(s: Editable?) {

        // Cancelling the previous job drops its pending refresh, so fast typing gives one refresh
        // after the last edit.
        taskAdapter.job?.let { if (it.isActive) it.cancel() }

        // delayFlag "Y" uses the adapter's configured delay; any other value falls back to 100 ms.
        val delay = if (taskAdapter.delayFlag == "Y") taskAdapter.delayMillis else 100L
        // Dispatchers.Main keeps updateTotals on the UI thread. Unlike the immediate dispatcher
        // used for quantity and rate, the start is posted rather than run inline.
        taskAdapter.job =
            CoroutineScope(Dispatchers.Main).launch { discountDelay(delay, taskAdapter, holder) }
    }

    private fun resetDiscount(
        taskLine: TaskProductData, holder: ViewHolder, di: DialogInterface
    ) {
        // Set directly because the setText("") below is skipped while isResettingDiscount is true.
        taskLine.discount = 0.0
        di.cancel()
        holder.discountEditText.setText("")
    }
}
