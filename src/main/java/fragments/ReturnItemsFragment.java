/*
 * Lists the items being returned, each priced as price times returnQuantity and formatted in the
 * selected currency, and shows a refund equal to their total, capped by the amount already paid.
 * Labels come from the prefs text keys with English fallbacks. Confirm gives the item list, the
 * order key and the refund back to the calling activity as its result and closes it.
 */
package fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.evdedor.classes.AllFunction;
import com.evdedor.posandroid.R;

import java.util.ArrayList;

import models.OrderItem;

/**
 * Shows "returnItemList" with their amounts in "selectedCurrency", and the refund: their total, at
 * most "paidAmount". Confirm returns RESULT_OK with returnItemList, orderPK and refund.
 */
public class ReturnItemsFragment extends Fragment {

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_return_items, container, false);
        SharedPreferences prefs = requireActivity().getSharedPreferences("MI_Pref", Context.MODE_PRIVATE);
        Bundle args = requireArguments();
        ArrayList<OrderItem> items = (ArrayList<OrderItem>) args.getSerializable("returnItemList");
        String currency = args.getString("selectedCurrency");
        // currency code, country, language of the device
        String[] format = AllFunction.getCurrencyFormat().split(",");

        LinearLayout list = view.findViewById(R.id.returnItemsLayout);
        double total = 0;
        for (OrderItem item : items) {
            // Example: price 2.50 with 3 returned gives 7.50 for that row.
            double amount = item.price * item.returnQuantity;
            total += amount;
            TextView row = new TextView(requireContext());
            row.setText(item.name + " x " + item.returnQuantity + "   " + AllFunction.formatAmount(amount, currency, format[2], format[1]));
            list.addView(row);
        }
        // Example: items worth 30 on an order with 20 paid give a refund of 20; a missing
        // paidAmount reads as 0, so the refund is 0.
        double refund = Math.min(total, args.getDouble("paidAmount"));
        ((TextView) view.findViewById(R.id.tvRefund)).setText(prefs.getString("RefundKey", "Refund") + ": "
                + AllFunction.formatAmount(refund, currency, format[2], format[1]));

        TextView confirm = view.findViewById(R.id.btnConfirm);
        confirm.setText(prefs.getString("ConfirmKey", "Confirm"));
        confirm.setOnClickListener(v -> {
            Intent result = new Intent();
            // The same objects the rows were built from, with their return quantities.
            result.putExtra("returnItemList", items);
            result.putExtra("orderPK", args.getString("orderPK"));
            result.putExtra("refund", refund);
            requireActivity().setResult(Activity.RESULT_OK, result);
            requireActivity().finish();
        });
        return view;
    }
}
