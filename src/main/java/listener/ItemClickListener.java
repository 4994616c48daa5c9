package listener;

/**
 * A click on the item at position.
 */
public interface ItemClickListener {
    void onClick(int position);
}
