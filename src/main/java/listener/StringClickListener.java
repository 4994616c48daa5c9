package listener;

/**
 * A click that hands on a text (an id, a name...).
 */
public interface StringClickListener {
    void onClick(String data);
}
