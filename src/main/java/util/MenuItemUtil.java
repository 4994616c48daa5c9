package util;

import android.util.Pair;

import java.util.HashMap;
import java.util.Map;

/**
 * A menu row as a map of its fields ("content", "id"...).
 */
public class MenuItemUtil {

    @SafeVarargs
    public static Map<String, String> create(Pair<String, String>... fields) {
        Map<String, String> item = new HashMap<>();
        for (Pair<String, String> field : fields) {
            item.put(field.first, field.second);
        }
        return item;
    }
}
