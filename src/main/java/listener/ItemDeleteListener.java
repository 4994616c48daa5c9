package listener;

/**
 * The item at position is to be deleted.
 */
public interface ItemDeleteListener {
    void itemDelete(int position);
}
