package listener;

/**
 * A click on an item with two texts (id and name) at position; onSelect is the same event.
 */
public interface DecorateClickListener {
    void onClick(String id, String name, int position);

    default void onSelect(String id, String name, int position) {
        onClick(id, name, position);
    }
}
