package listener;

/**
 * A click on a video element: its path, its name and the position (or dub type) given.
 */
public interface ElementClickListener {
    void onElementClick(String path, String name, int position);

    default void onClick(String path, String name, int position) {
        onElementClick(path, name, position);
    }
}
