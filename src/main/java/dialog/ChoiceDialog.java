/*
 * Builds a list dialog over the given activity from string items, with a click callback. The
 * setters return this, so calls chain before create, which makes a fresh ListView and AlertDialog
 * on each call. The dialog closes before the callback gets the tapped row.
 */
package dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

/**
 * A list of choices. Tapping a row closes the dialog and reports the row's position to the
 * listener.
 */
public class ChoiceDialog {
    private final Activity activity;
    /**
     * It starts as an empty array, so create works even without setItems and shows an empty list.
     */
    private String[] items = new String[0];
    private AdapterView.OnItemClickListener listener;

    public ChoiceDialog(Activity activity) {
        this.activity = activity;
    }

    public ChoiceDialog setItems(String... items) {
        this.items = items;
        return this;
    }

    public ChoiceDialog setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        this.listener = listener;
        return this;
    }

    public Dialog create() {
        ListView listView = new ListView(activity);
        // simple_list_item_1 shows each string in a single text row.
        listView.setAdapter(new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1, items));
        final AlertDialog dialog = new AlertDialog.Builder(activity).setView(listView).create();
        // The listener field is read at tap time, so a listener set after create still receives
        // the clicks.
        listView.setOnItemClickListener((parent, view, position, id) -> {
            // Dismissal comes first, so a listener that opens another dialog does not stack it
            // over this one.
            dialog.dismiss();
            if (listener != null) {
                listener.onItemClick(parent, view, position, id);
            }
        });
        return dialog;
    }
}
