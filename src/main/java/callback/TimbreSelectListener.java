package callback;

/**
 * A timbre was chosen: its id, name and colour; onSelect is the same event.
 */
public interface TimbreSelectListener {
    void onTimbreSelected(String timbreId, String timbreName, String color);

    default void onSelect(String timbreId, String timbreName, String color) {
        onTimbreSelected(timbreId, timbreName, color);
    }
}
