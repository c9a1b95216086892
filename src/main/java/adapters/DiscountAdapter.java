/*
 * Lists discounts for the host activity, which passes the items, both modes and the currency,
 * country and language used to format each value. onBindViewHolder fills each row and wires two
 * click paths, the mark and the whole row. Marks made in edit mode live in markedPks, keyed by
 * discount pk, so they outlast row recycling and are read back on every bind. setItems and
 * selectAll rebind every row. setEditMode only stores the flag, so rows show the new mode when
 * they are next bound.
 */
package adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.evdedor.POS.activity.DiscountActivity;
import com.evdedor.classes.AllFunction;
import com.evdedor.classes.Discount;
import com.evdedor.posandroid.R;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

/**
 * Rows of discounts: name and value (percent, or an amount in the currency). In edit mode each
 * row has a mark that onDiscountClick toggles, and tapping the row hands it to
 * onDiscountSelected for editing; otherwise tapping calls onDiscountClick. In checkout mode the
 * discount already applied (the activity's selectedDiscountPk) is marked.
 */
public class DiscountAdapter extends RecyclerView.Adapter<DiscountAdapter.ViewHolder> {

    public interface OnDiscountClickListener {
        void onDiscountClick(Discount discount);
    }

    public interface OnDiscountSelectedListener {
        void onDiscountSelected(Discount discount, int position);
    }

    private final Context context;
    private ArrayList<Discount> items;
    private boolean editMode;
    private final boolean checkOutMode;
    private final String currency, country, language;
    private final OnDiscountClickListener clickListener;
    private final OnDiscountSelectedListener selectedListener;
    /**
     * Pks of the rows marked in edit mode; as a set, two discounts sharing a pk share one mark.
     */
    private final Set<String> markedPks = new HashSet<>();

    public DiscountAdapter(Context context, ArrayList<Discount> items, boolean editMode, boolean checkOutMode, String currency,
                           String country, String language, OnDiscountClickListener clickListener,
                           OnDiscountSelectedListener selectedListener) {
        this.context = context;
        this.items = items;
        this.editMode = editMode;
        this.checkOutMode = checkOutMode;
        this.currency = currency;
        this.country = country;
        this.language = language;
        this.clickListener = clickListener;
        this.selectedListener = selectedListener;
    }

    public void setItems(ArrayList<Discount> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    /**
     * Clears first, so false leaves nothing marked and true marks exactly the pks of the current
     * items.
     */
    public void selectAll(boolean select) {
        markedPks.clear();
        if (select) {
            for (Discount discount : items) markedPks.add(discount.pk);
        }
        notifyDataSetChanged();
    }

    public void setEditMode(boolean editMode) {
        this.editMode = editMode;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_discount, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        Discount discount = items.get(position);
        holder.name.setText(discount.name);
        // Type "1" is a percent: the amount string goes through formatDiscountValue and "%" is
        // appended; any other type parses the amount as a double and formats it as money.
        if (discount.type.equalsIgnoreCase("1")) {
            holder.value.setText(AllFunction.formatDiscountValue(discount.amount, "", false, false, "", false, "", currency, language, country) + "%");
        } else {
            holder.value.setText(AllFunction.formatAmount(Double.parseDouble(discount.amount), currency, language, country));
        }

        // The && short-circuits, so the context is cast to DiscountActivity only in checkout mode;
        // there it must be that activity.
        boolean appliedMark = checkOutMode && discount.pk.equalsIgnoreCase(((DiscountActivity) context).selectedDiscountPk);
        holder.mark.setVisibility(editMode || appliedMark ? View.VISIBLE : View.GONE);
        // Edit mode reads the stored mark, so a recycled row never keeps the previous discount's
        // check; outside edit mode the box shows only the applied discount.
        holder.mark.setChecked(editMode ? markedPks.contains(discount.pk) : appliedMark);

        holder.mark.setOnClickListener(v -> {
            // remove returns false when the pk was not marked, and the pk is then added, so one
            // tap toggles it; e.g. an unmarked pk is added, and a second tap removes it.
            if (editMode && !markedPks.remove(discount.pk)) markedPks.add(discount.pk);
            clickListener.onDiscountClick(discount);
        });
        holder.itemView.setOnClickListener(v -> {
            // The position is read at tap time, so it reflects any moves since the row was bound.
            if (editMode) selectedListener.onDiscountSelected(discount, holder.getAdapterPosition());
            else clickListener.onDiscountClick(discount);
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final CheckBox mark;
        final TextView name, value;

        ViewHolder(View itemView) {
            super(itemView);
            mark = itemView.findViewById(R.id.cbDiscountMark);
            name = itemView.findViewById(R.id.tvDiscountName);
            value = itemView.findViewById(R.id.tvDiscountValue);
        }
    }
}
