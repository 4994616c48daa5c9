package json;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * JSON helpers: Gson writes objects as JSON text and reads typed objects back; toMap reads JSON
 * text as plain maps and lists (object -> HashMap, array -> ArrayList, whole number -> Integer or
 * Long when it does not fit an int, decimal -> Double, true/false -> Boolean, null -> null).
 */
public class JsonUtils {

    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    public static String toJson(Object object) {
        return GSON.toJson(object);
    }

    public static <T> T fromJson(String json, Type type) {
        return GSON.fromJson(json, type);
    }

    /**
     * Returns the JSON object text as a map, or null when the text is not a JSON object.
     */
    @SuppressWarnings("unchecked")
    public static Map<String, Object> toMap(String json) {
        Object value = parse(json);
        return value instanceof Map ? (Map<String, Object>) value : null;
    }

    /**
     * Reads any JSON value as maps, lists, numbers, strings and booleans; null when the text is
     * not JSON.
     */
    public static Object parse(String json) {
        if (json == null) return null;
        try {
            return plain(new JSONTokener(json.trim()).nextValue());
        } catch (Exception e) {
            return null;
        }
    }

    private static Object plain(Object value) {
        if (value instanceof JSONObject) {
            JSONObject object = (JSONObject) value;
            Map<String, Object> map = new HashMap<>();
            for (Iterator<String> keys = object.keys(); keys.hasNext(); ) {
                String key = keys.next();
                map.put(key, plain(object.opt(key)));
            }
            return map;
        }
        if (value instanceof JSONArray) {
            JSONArray array = (JSONArray) value;
            List<Object> list = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                list.add(plain(array.opt(i)));
            }
            return list;
        }
        return value == JSONObject.NULL ? null : value;
    }
}
