/*
 * Builds one row per item of the "orderItemList" argument, each showing "returned / ordered" with
 * minus and plus buttons that step that item's returnQuantity. The items are changed in place, and
 * the hosting ReturnOrderActivity is asked to refresh its Next button once the view exists and
 * after every step, so this fragment must be hosted by that activity.
 */
package fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.evdedor.POS.activity.ReturnOrderActivity;
import com.evdedor.posandroid.R;

import java.util.ArrayList;

import models.OrderItem;

/** Lists "orderItemList", each item with a return quantity from 0 up to the quantity ordered. */
public class OrderItemsFragment extends Fragment {

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_order_items, container, false);
        LinearLayout list = view.findViewById(R.id.orderItemsLayout);
        // The argument must be present; the unchecked cast trusts that it holds OrderItem objects.
        for (OrderItem item : (ArrayList<OrderItem>) requireArguments().getSerializable("orderItemList")) {
            View row = inflater.inflate(R.layout.item_order, list, false);
            ((TextView) row.findViewById(R.id.tvItemName)).setText(item.name);
            TextView quantity = row.findViewById(R.id.tvReturnQuantity);
            quantity.setText(item.returnQuantity + " / " + item.quantity);
            // Each listener captures its own item and label, so a press changes only its row.
            row.findViewById(R.id.btnMinus).setOnClickListener(v -> changeQuantity(item, -1, quantity));
            row.findViewById(R.id.btnPlus).setOnClickListener(v -> changeQuantity(item, 1, quantity));
            list.addView(row);
        }
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        ((ReturnOrderActivity) requireActivity()).updateNextButton();
    }

    private void changeQuantity(OrderItem item, int step, TextView quantity) {
        // Clamps to the range 0 to quantity. Example: with quantity 3, plus at 3 stays 3 and minus
        // at 0 stays 0; plus at 1 gives 2.
        item.returnQuantity = Math.max(0, Math.min(item.quantity, item.returnQuantity + step));
        quantity.setText(item.returnQuantity + " / " + item.quantity);
        ((ReturnOrderActivity) requireActivity()).updateNextButton();
    }
}
