/*
 * Keeps the search keywords as one Gson JSON string under the key "history". Every change reads
 * the whole list, edits it and writes it back with apply. One shared instance is built from the
 * application context.
 */
package history;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

/**
 * 视频搜索历史：关键词列表（最近的在前，不重复），以 JSON 存在 SharedPreferences "search_history" 中。
 */
public class SearchHistoryManager {

    private static final String KEY = "history";

    private static SearchHistoryManager instance;

    private final SharedPreferences preferences;

    public static synchronized SearchHistoryManager getInstance(Context context) {
        if (instance == null) {
            instance = new SearchHistoryManager(context.getApplicationContext());
        }
        return instance;
    }

    private SearchHistoryManager(Context context) {
        preferences = context.getSharedPreferences("search_history", Context.MODE_PRIVATE);
    }

    /**
     * 保存一次搜索；type 为搜索类型，历史不分类型，空关键词不保存
     */
    public void saveHistory(String keyword, int type) {
        // A blank keyword is skipped, but a non-blank one is stored untrimmed, so " cat" and "cat"
        // become separate entries.
        if (keyword == null || TextUtils.isEmpty(keyword.trim())) {
            return;
        }
        ArrayList<String> list = getHistoryList();
        // Removing before adding at index 0 moves a repeat to the front, for example ["a","b"]
        // plus "b" gives ["b","a"]; type plays no part.
        list.remove(keyword);
        list.add(0, keyword);
        save(list);
    }

    public ArrayList<String> getHistoryList() {
        String json = preferences.getString(KEY, null);
        // With nothing stored yet, an empty mutable list is returned, so callers can add to it.
        if (json == null) {
            return new ArrayList<>();
        }
        return new Gson().fromJson(json, new TypeToken<ArrayList<String>>() {
        }.getType());
    }

    /**
     * 删除一条历史
     */
    public void remove(String keyword) {
        ArrayList<String> list = getHistoryList();
        list.remove(keyword);
        save(list);
    }

    public void clearHistory() {
        // Removing the key makes the next getHistoryList return a new empty list.
        preferences.edit().remove(KEY).apply();
    }

    private void save(ArrayList<String> list) {
        preferences.edit().putString(KEY, new Gson().toJson(list)).apply();
    }
}
