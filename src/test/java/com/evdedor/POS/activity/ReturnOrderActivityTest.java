/*
 * Tests ReturnOrderActivity with a three-item order passed inside a "bundle" extra. It presses
 * each item row's plus and minus buttons to set return quantities, then moves to the return
 * summary and back. It then confirms and checks the RESULT_OK intent, and separately covers the
 * cancel path. The refund text is compared with AllFunction.formatAmount, so the expected string
 * follows the same currency formatting as the screen.
 */
package com.evdedor.POS.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evdedor.classes.AllFunction;
import com.evdedor.posandroid.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;

import models.OrderItem;

@RunWith(RobolectricTestRunner.class)
public class ReturnOrderActivityTest {

    /**
     * The subtotal and the paid amount are passed on their own, beside the item list; with 40
     * paid, the refund the test expects is 40.
     */
    private ReturnOrderActivity start() {
        Bundle bundle = new Bundle();
        bundle.putSerializable("orderItemList", new ArrayList<>(Arrays.asList(
                new OrderItem("I1", "Tea", 10, 1), new OrderItem("I2", "Cake", 20, 3), new OrderItem("I3", "Jam", 5, 2))));
        bundle.putString("selectedCurrency", "USD");
        bundle.putString("orderPK", "ORD-1");
        bundle.putDouble("subTotal", 75);
        bundle.putDouble("paidAmount", 40);
        ReturnOrderActivity activity = Robolectric.buildActivity(ReturnOrderActivity.class,
                new Intent().putExtra("bundle", bundle)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /**
     * Item rows are the children of orderItemsLayout in item order; each press goes to the button
     * with the given id inside one row.
     */
    private void click(ReturnOrderActivity activity, int row, int button, int times) {
        ViewGroup rows = activity.findViewById(R.id.orderItemsLayout);
        for (int i = 0; i < times; i++) rows.getChildAt(row).findViewById(button).performClick();
    }

    private void tap(Activity activity, int id) {
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void returnedQuantitiesGoToTheReturnScreenAndBackWithTheRefundCappedAtThePaidAmount() {
        ReturnOrderActivity activity = start();
        // Next stays disabled until some item has a return quantity above zero.
        assertFalse(activity.findViewById(R.id.imgNext).isEnabled());
        // Row 0 goes up 2 and down 2 to end at 0, and row 2 ends at 1. Row 1 is pressed up 4
        // times, but later shows "2 / 3", so plus stops at its ordered 3 and one minus leaves 2.
        click(activity, 0, R.id.btnPlus, 2);
        click(activity, 0, R.id.btnMinus, 2);
        click(activity, 1, R.id.btnPlus, 4);
        click(activity, 1, R.id.btnMinus, 1);
        click(activity, 2, R.id.btnPlus, 1);
        assertTrue(activity.findViewById(R.id.imgNext).isEnabled());

        // The summary lists only the two items with a quantity above zero, and the refund text
        // ends with the formatted 40, the amount paid.
        tap(activity, R.id.imgNext);
        assertEquals(2, ((ViewGroup) activity.findViewById(R.id.returnItemsLayout)).getChildCount());
        String refund = AllFunction.formatAmount(40, "USD", "en", "US");
        assertTrue(((TextView) activity.findViewById(R.id.tvRefund)).getText().toString().endsWith(refund));

        // Going back keeps the chosen quantities in the item rows.
        tap(activity, R.id.imgBack);
        ViewGroup rows = activity.findViewById(R.id.orderItemsLayout);
        assertEquals("2 / 3", ((TextView) rows.getChildAt(1).findViewById(R.id.tvReturnQuantity)).getText().toString());

        // Confirming returns I2 x2 and I3 x1 in order, together with the order key and the refund
        // of 40.
        tap(activity, R.id.imgNext);
        tap(activity, R.id.btnConfirm);
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Intent result = shadowOf(activity).getResultIntent();
        ArrayList<OrderItem> returned = (ArrayList<OrderItem>) result.getSerializableExtra("returnItemList");
        assertEquals(Arrays.asList("I2", "I3"), Arrays.asList(returned.get(0).id, returned.get(1).id));
        assertEquals(Arrays.asList(2, 1), Arrays.asList(returned.get(0).returnQuantity, returned.get(1).returnQuantity));
        assertEquals("ORD-1", result.getStringExtra("orderPK"));
        assertEquals(40, result.getDoubleExtra("refund", 0), 1e-9);
    }

    /**
     * Cancel finishes the screen with RESULT_CANCELED.
     */
    @Test
    public void cancelReturnsCanceled() {
        ReturnOrderActivity activity = start();
        tap(activity, R.id.tvCancel);
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
    }
}
