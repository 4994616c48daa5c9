package listener;

/**
 * A click on a button of the row at position, with the id it stands for.
 */
public interface DubButtonClickListener {
    void onClick(String id, int position);
}
