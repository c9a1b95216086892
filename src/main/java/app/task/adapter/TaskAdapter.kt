/*
 * Binds each TaskProductData to four EditTexts: quantity, rate, discount and notes. Every bind
 * builds new TextWatchers for the row's current line and keeps them in the holder, so the next
 * bind can detach them. ViewHolder.updateTotals writes the row's amount and the sum over all lines
 * into the shared totalView. delayFlag, delayMillis, isRecalculating and job are public state on
 * the adapter, which is passed to the watchers.
 */
package app.task.adapter

import android.content.Context
import android.content.SharedPreferences
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.evdedor.Models.TaskProductData
import com.evdedor.classes.AllFunction
import com.evdedor.posandroid.R
import kotlinx.coroutines.Job
import java.text.NumberFormat
import java.util.Locale
import kotlin.jvm.internal.Ref

/**
 * The lines of a task, each editable in its row. Edits are stored in the lines and, after a short
 * delay (delayMillis when delayFlag is "Y", else 100 ms), refresh the row's amount and the task's
 * total in totalView.
 */
class TaskAdapter(
    val context: Context,
    val taskLines: ArrayList<TaskProductData>,
    val language: String,
    val country: String,
    val currencyCode: String,
    val currencySymbol: String,
    val taskSettings: HashMap<String, String>,
    private val totalView: TextView
) : RecyclerView.Adapter<TaskAdapter.ViewHolder>() {
    var delayFlag = "N"
    var delayMillis = 500L
    var isRecalculating = false
    var job: Job? = null

    override fun getItemCount() = taskLines.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        ViewHolder(LayoutInflater.from(context).inflate(R.layout.row_task_line, parent, false))

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val line = taskLines[position]
        holder.line = line
        // A recycled row drops the watchers of the line it showed before.
        holder.fields.zip(holder.watchers).forEach { (field, watcher) -> field.removeTextChangedListener(watcher) }
        // Grouping is off, so 1234.5 shows as "1234.5" rather than "1,234.5"; a default
        // NumberFormat keeps at most three fraction digits, so a rate of 2.34567 shows as 2.346.
        val number = NumberFormat.getInstance(Locale(language, country)).apply { isGroupingUsed = false }
        // Texts are zipped in the same order as fields, and they are set before the new watchers
        // are attached, so filling the row does not fire them.
        holder.fields.zip(listOf(number.format(line.quantity), number.format(line.rate),
            number.format(line.discount), line.notes)).forEach { (field, text) -> field.setText(text) }
        // The watchers match the field order, and the discount watcher gets its own fresh
        // BooleanRef on each bind.
        holder.watchers = listOf(QuantityWatcher(this, line, holder), RateWatcher(this, line, holder),
            DiscountWatcher(this, holder, Ref.BooleanRef(), line), NotesWatcher(line))
        holder.fields.zip(holder.watchers).forEach { (field, watcher) -> field.addTextChangedListener(watcher) }
        holder.updateTotals(taskLines, language, country, currencyCode, currencySymbol, taskSettings)
    }

    inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val allFunction = AllFunction(context)
        val localStrings: SharedPreferences = context.getSharedPreferences("MI_Pref", Context.MODE_PRIVATE)
        val fields: List<EditText> = listOf(R.id.edtQuantity, R.id.edtRate, R.id.edtDiscount, R.id.edtNotes)
            .map { view.findViewById<EditText>(it)!! }
        /**
         * Relies on the discount field being third in fields.
         */
        val discountEditText = fields[2]
        private val amountView = view.findViewById<TextView>(R.id.tvAmount)!!
        var watchers = listOf<TextWatcher>()
        lateinit var line: TaskProductData

        /** Shows this row's amount and the total of all lines, in the given language, country and currency. */
        fun updateTotals(
            lines: List<TaskProductData>, language: String, country: String, currencyCode: String,
            currencySymbol: String, settings: HashMap<String, String>
        ) {
            amountView.text = AllFunction.formatAmount(amount(line), currencyCode, language, country)
            // Sums every line in the list, not only the visible rows; an empty list gives 0.0.
            totalView.text = AllFunction.formatAmount(lines.sumOf { amount(it) }, currencyCode, language, country)
        }

        private fun amount(line: TaskProductData): Double {
            val gross = line.quantity * line.rate
            // E.g. quantity 3 and rate 20 give a gross of 60; a "P" discount of 10 leaves 54,
            // while an amount discount of 10 leaves 50. Nothing is clamped, so an amount discount
            // larger than the gross gives a negative amount.
            return gross - if (line.discountType == "P") gross * line.discount / 100 else line.discount
        }
    }
}
