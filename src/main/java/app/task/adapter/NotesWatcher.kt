/*
 * Copies each edit of the notes field into the task line's notes, storing an empty string when the
 * text is empty.
 */
package app.task.adapter

import android.text.Editable
import android.text.TextWatcher
import com.evdedor.Models.TaskProductData

internal class NotesWatcher(var taskLine: TaskProductData) : TextWatcher {
    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

    /**
     * This runs after every change, so notes track the field's latest text.
     */
    override fun afterTextChanged(s: Editable?) {
        if (s.toString().isNotEmpty()) {
            taskLine.notes = s.toString()
        } else {
            taskLine.notes = ""
        }
    }
}
