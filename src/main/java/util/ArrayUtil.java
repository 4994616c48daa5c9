/*
 * Builds mutable ArrayLists of strings. Each method copies through Arrays.asList, so unlike the
 * fixed-size asList view, the result can grow.
 */
package util;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Lists of strings.
 */
public class ArrayUtil {

    public static ArrayList<String> toList(String... items) {
        return new ArrayList<>(Arrays.asList(items));
    }

    public static ArrayList<String> asList(String[] items) {
        return toList(items);
    }

    public static ArrayList<String> newArrayList(String item) {
        return toList(item);
    }
}
