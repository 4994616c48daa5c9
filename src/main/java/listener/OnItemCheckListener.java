package listener;

/**
 * The item at position was checked or unchecked.
 */
public interface OnItemCheckListener {
    void onItemCheck(int position, boolean isChecked);
}
