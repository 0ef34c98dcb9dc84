/*
 * An alert dialog whose body is a vertical RecyclerView list of permission items, drawn by
 * MultiChoiceAdapter, which holds the items. Each button listener receives the items that are
 * checked at the moment of the click. Call setItems first, or every click reports an empty
 * selection.
 */
package com.weltania.permission_plugin;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.weltania.permission_plugin.adapter.MultiChoiceAdapter;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BiConsumer;
import java.util.stream.Collectors;

public class MultiChoiceDialog extends AlertDialog {

    private MultiChoiceAdapter adapter;

    public MultiChoiceDialog(Context context) {
        super(context);
        adapter = new MultiChoiceAdapter(context);

        RecyclerView recyclerView = new RecyclerView(context);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        recyclerView.setAdapter(adapter);
        setView(recyclerView);
    }

    public void setItems(List<PermissionItem> items) {
        adapter.setItems(items);
    }

    /**
     * Returns an empty list, not null, before any items are set, so listeners can loop without a
     * check.
     */
    public List<PermissionItem> getSelectedItems() {
        if (adapter.getItems() == null) {
            return new ArrayList<>();
        }
        // The filter runs at call time, so it sees each checked flag as it stands when a button is
        // pressed.
        return adapter.getItems().stream().filter(PermissionItem::isChecked).collect(Collectors.toList());
    }

    public void setPositiveButton(int textId, BiConsumer<DialogInterface, List<PermissionItem>> listener) {
        setButton(BUTTON_POSITIVE, textId, listener);
    }

    public void setNegativeButton(int textId, BiConsumer<DialogInterface, List<PermissionItem>> listener) {
        setButton(BUTTON_NEGATIVE, textId, listener);
    }

    /**
     * Wraps the listener in a platform click listener. The text resource is resolved now, but the
     * selection is computed only on click. The platform's which argument is dropped because each
     * wrapper is already bound to one button.
     */
    private void setButton(int whichButton, int textId, BiConsumer<DialogInterface, List<PermissionItem>> listener) {
        setButton(whichButton, getContext().getText(textId),
                (dialog, which) -> listener.accept(dialog, getSelectedItems()));
    }
}
