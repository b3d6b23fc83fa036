/*
 * Callback for one pick from SelectionDialogFragment, made only when a listener is set.
 */
package selection;

/**
 * Hears the pick of a selection dialog: the item, its index in the list and the dialog's menu type.
 */
public interface SelectionListener {
    void onSelected(Object selected, int index, Integer menuType);
}
