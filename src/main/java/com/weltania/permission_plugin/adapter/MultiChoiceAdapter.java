/*
 * Binds a list of permission items to checkbox rows that show each item's title and description.
 * Tapping a row flips its checkbox and writes the new state into the same PermissionItem, so the
 * list handed to setItems also holds the user's selection.
 */
package com.weltania.permission_plugin.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.weltania.permission_plugin.PermissionItem;
import com.weltania.permission_plugin.R;

import java.util.List;

public class MultiChoiceAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    @NonNull
    private Context context;

    private List<PermissionItem> items;

    public MultiChoiceAdapter(@NonNull Context context) {
        this.context = context;
    }

    /**
     * Returns the list passed to setItems, with each item's checked flag reflecting the user's
     * taps.
     */
    public List<PermissionItem> getItems() {
        return items;
    }

    public void setItems(@NonNull List<PermissionItem> items) {
        Log.d("werr", "werr");
        this.items = items;
        // Reports every row as newly inserted from position 0; for example, five items notify
        // positions 0 to 4.
        notifyItemRangeInserted(0, getItemCount());
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(context).inflate(R.layout.permission_item, parent, false);
        return new ItemViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only ever creates ItemViewHolder.
        ItemViewHolder viewHolder = (ItemViewHolder) holder;

        PermissionItem item = items.get(position);
        viewHolder.titleView.setText(item.getTitle());
        viewHolder.descriptionView.setText(item.getDescription());
        // The checkbox is set from the model on every bind, so a recycled row does not keep an
        // earlier row's tick.
        viewHolder.checkBox.setChecked(item.isChecked());
        viewHolder.rootLayout.setOnClickListener(view -> onItemClicked(viewHolder, position, view));
    }

    private void onItemClicked(ItemViewHolder viewHolder, int position, View view) {
        // The view is toggled first and its new state is then copied into the item at that
        // position, so the model follows what the user sees.
        viewHolder.checkBox.setChecked(!viewHolder.checkBox.isChecked());
        items.get(position).setChecked(viewHolder.checkBox.isChecked());
    }

    @Override
    public int getItemCount() {
        // Before setItems is called there is no list, so the adapter reports zero rows.
        if (items == null) {
            return 0;
        }
        return items.size();
    }

    /**
     * Looks up the row's views once, so binding does not repeat findViewById.
     */
    static class ItemViewHolder extends RecyclerView.ViewHolder {

        private RelativeLayout rootLayout;
        private TextView titleView;
        private TextView descriptionView;
        private CheckBox checkBox;

        ItemViewHolder(View itemView) {
            super(itemView);

            rootLayout = itemView.findViewById(R.id.rlRoot);

            titleView = itemView.findViewById(R.id.tvItem);
            descriptionView = itemView.findViewById(R.id.tvDescription);

            checkBox = itemView.findViewById(R.id.checkBox);
        }
    }
}
