/*
 * Robolectric tests drive TaskAdapter through its bound row views. Each test types into a row's
 * EditText, advances the paused main looper, and then reads the total TextView given to the
 * adapter or the edited line objects. host builds a laid-out RecyclerView before every test, so
 * rows 0 and 1 have view holders, and the first total the tests assert is 14. The last test checks
 * PopupListAdapter and PopupCallback instead of the row editing.
 */
package app.task.adapter

import android.app.Activity
import android.app.AlertDialog
import android.content.DialogInterface
import android.os.Looper
import android.view.Gravity
import android.view.View
import android.widget.EditText
import android.widget.ListView
import android.widget.PopupWindow
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.evdedor.Models.TaskProductData
import com.evdedor.classes.AllFunction
import com.evdedor.posandroid.R
import constants.AppConstants
import java.time.Duration
import kotlin.jvm.internal.Ref
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class TaskAdapterTest {
    private lateinit var activity: Activity
    private lateinit var total: TextView
    private lateinit var recycler: RecyclerView
    private lateinit var adapter: TaskAdapter
    /**
     * Row 0 is 1 × 10 with a percent discount type, and row 1 is 1 × 5 less a flat 1, which the
     * assertions read as 10 + 4 = 14.
     */
    private val lines = arrayListOf(
        TaskProductData().apply { quantity = 1.0; rate = 10.0; discountType = "P" },
        TaskProductData().apply { quantity = 1.0; rate = 5.0; discount = 1.0; discountType = "F" }
    )

    @Before
    fun host() {
        activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        total = TextView(activity)
        adapter = TaskAdapter(activity, lines, "en", "US", "USD", "$", HashMap(), total)
        recycler = RecyclerView(activity).apply { layoutManager = LinearLayoutManager(activity) }
        recycler.adapter = adapter
        activity.setContentView(recycler)
        // Measuring and laying out at 1000 px binds both rows; without it
        // findViewHolderForAdapterPosition returns null and view() fails.
        recycler.measure(1000, 1000)
        recycler.layout(0, 0, 1000, 1000)
    }

    /**
     * Both !! fail the test if the row is not bound or has no view with that id.
     */
    private fun <T : View> view(row: Int, id: Int): T =
        recycler.findViewHolderForAdapterPosition(row)!!.itemView.findViewById<T>(id)!!

    private fun field(row: Int, id: Int) = view<EditText>(row, id)

    /**
     * Runs only the main-looper tasks that fall due within the given time, so a delayed refresh
     * fires only when a test advances past its due time.
     */
    private fun advance(millis: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis))

    /**
     * Uses the same currency, language and country values that the adapter gets, so the expected
     * text and the shown text can be compared.
     */
    private fun money(amount: Double) = AllFunction.formatAmount(amount, "USD", "en", "US")

    @Test
    fun quantityThenRateWithinDelayGiveOneRefreshWithBoth() {
        adapter.delayFlag = "Y"
        adapter.delayMillis = 500
        assertEquals(money(14.0), total.text.toString())
        field(0, R.id.edtQuantity).setText("2")
        advance(300)
        // At 300 ms this edit restarts the wait, so the single refresh is now due at 800.
        field(0, R.id.edtRate).setText("3")
        advance(499) // the quantity's refresh, due at 500, was cancelled by the rate edit
        assertEquals(money(14.0), total.text.toString())
        // At 800 the refresh shows row 0 as 2 × 3 = 6 and the total as 6 + 4 = 10.
        advance(1)
        assertEquals(money(6.0), view<TextView>(0, R.id.tvAmount).text.toString())
        assertEquals(money(10.0), total.text.toString())
        // Edits in one turn of the main loop: each line value is stored before the next edit cancels its job.
        field(1, R.id.edtQuantity).setText("3")
        field(1, R.id.edtRate).setText("2")
        field(1, R.id.edtDiscount).setText("0")
        // Row 1 becomes 3 × 2 with no discount, which is 6, so the total is 6 + 6 = 12.
        advance(500)
        assertEquals(money(12.0), total.text.toString())
    }

    @Test
    fun percentDiscountAbove100IsRefusedAndOthersApply() {
        // A flat discount of 2 on row 1 is stored at once, with no dialog.
        field(1, R.id.edtDiscount).setText("2")
        assertEquals(2.0, lines[1].discount, 0.0)
        // A value above 100 on the percent row opens an alert instead of being stored.
        field(0, R.id.edtDiscount).setText("100.5")
        val alert = ShadowDialog.getLatestDialog() as AlertDialog
        alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        advance(200)
        // After OK, row 0's discount is 0 and its field is empty, so the total is 10 + (5 − 2) =
        // 13.
        assertEquals(0.0, lines[0].discount, 0.0)
        assertEquals("", field(0, R.id.edtDiscount).text.toString())
        assertEquals(money(13.0), total.text.toString())
        // Clearing the recorded dialogs lets the next check show that exactly 100 raises none.
        ShadowDialog.reset()
        field(0, R.id.edtDiscount).setText("100")
        advance(100)
        assertNull(ShadowDialog.getLatestDialog())
        // A 100 percent discount zeroes row 0, which leaves only row 1's 3.
        assertEquals(money(3.0), total.text.toString())
    }

    @Test
    fun whileRecalculatingEditsAreStoredWithoutRefresh() {
        // With this flag set, edits still update the line objects but no total refresh follows.
        adapter.isRecalculating = true
        field(1, R.id.edtQuantity).setText("4")
        field(1, R.id.edtNotes).setText("rush")
        // Notes are stored right away, before any looper time passes.
        assertEquals("rush", lines[1].notes)
        advance(100)
        assertEquals(4.0, lines[1].quantity, 0.0)
        // Quantity 4 is kept, yet the total stays at 14 after 100 ms.
        assertEquals(money(14.0), total.text.toString())
    }

    @Test
    fun popupRowsSortByEntryDateAndATapDismissesOnce() {
        val popup = PopupWindow(TextView(activity), 100, 100)
        popup.showAtLocation(recycler, Gravity.CENTER, 0, 0)
        AppConstants.isPopupOpen = true
        // PopupCallback gets the popup inside a Ref.ObjectRef, the holder Kotlin uses for captured
        // mutable locals.
        val callback = PopupCallback(Ref.ObjectRef<PopupWindow>().apply { element = popup })
        // The ENTRYDATE values make text order (100, 30, 4) differ from numeric order (4, 30,
        // 100).
        val rows = arrayListOf(hashMapOf("ENTRYDATE" to "30"), hashMapOf("ENTRYDATE" to "4"), hashMapOf("ENTRYDATE" to "100"))
        val list = PopupListAdapter(activity, rows, callback)
        assertEquals(listOf("4", "30", "100"), (0 until list.count).map { list.getItem(it)!!["ENTRYDATE"] })
        // Tapping a row both dismisses the popup and clears the global isPopupOpen flag.
        list.getView(0, null, ListView(activity)).performClick()
        assertFalse(popup.isShowing)
        assertFalse(AppConstants.isPopupOpen)
        // The flag is set again so the test can see that a second onDismiss leaves it alone.
        AppConstants.isPopupOpen = true
        callback.onDismiss()
        assertTrue(AppConstants.isPopupOpen)
    }
}
