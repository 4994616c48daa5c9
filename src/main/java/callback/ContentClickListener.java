package callback;

/**
 * A click on the content of the item at position.
 */
public interface ContentClickListener {
    void onClick(int position);
}
