/*
 * Shows a single-choice list built by the factory and hands the tapped item back through the
 * listener. Factory.create sets the menu type, the parsed selected index and the items.
 * onCreateDialog turns each item into its String.valueOf text. The click handler reports the item,
 * its index and the menu type to the listener when one is set, then always dismisses, so a pick
 * made with no listener is lost.
 */
package selection;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

import java.util.ArrayList;

/**
 * A list dialog of items, each shown by its text, with the item at the selected index checked. A
 * pick reports the item, its index and the menu type to the listener and closes the dialog.
 */
public class SelectionDialogFragment extends DialogFragment {

    public static final Factory FACTORY = new Factory();

    public static final class Factory {
        /** The selected index goes as a string; one that is not a number checks no item. */
        public SelectionDialogFragment create(int menuType, String selected, ArrayList items) {
            SelectionDialogFragment dialog = new SelectionDialogFragment();
            dialog.menuType = menuType;
            // Only all-digit text parses, so "2" checks the third item, while "-1", " 2" or null
            // give -1, which AlertDialog treats as no checked item. A digit string too long for an
            // int makes parseInt throw NumberFormatException.
            dialog.selected = selected != null && selected.matches("\\d+") ? Integer.parseInt(selected) : -1;
            dialog.items = items;
            return dialog;
        }
    }

    private int menuType;
    private int selected;
    private ArrayList items;
    private SelectionListener selectionListener;

    public void setSelectionListener(SelectionListener selectionListener) {
        this.selectionListener = selectionListener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        CharSequence[] labels = new CharSequence[items.size()];
        for (int i = 0; i < labels.length; i++) {
            labels[i] = String.valueOf(items.get(i));
        }
        return new AlertDialog.Builder(requireContext())
                .setSingleChoiceItems(labels, selected, (d, which) -> {
                    if (selectionListener != null) {
                        selectionListener.onSelected(items.get(which), which, menuType);
                    }
                    dismiss();
                })
                .create();
    }
}
