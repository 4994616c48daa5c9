package cache;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * 开屏图片缓存的索引：每个图片文件有展示的开始和结束时间(毫秒)，过期的文件由欢迎页删除
 */
public class TempFileCache {

    private static final String TABLE = "temp_file";

    private static TempFileCache instance;

    private final SQLiteOpenHelper helper;

    public static synchronized TempFileCache getInstance(Context context) {
        if (instance == null) {
            instance = new TempFileCache(context.getApplicationContext());
        }
        return instance;
    }

    private TempFileCache(Context context) {
        helper = new SQLiteOpenHelper(context, "temp_file.db", null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("create table " + TABLE + " (path text primary key, startTime integer, endTime integer)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
    }

    /**
     * @return 此刻在展示期内的图片路径，没有时为 null
     */
    public String getCurrentImage(String currentTime) {
        List<String> paths = queryPaths("startTime<=? and endTime>=?", new String[]{currentTime, currentTime});
        return paths.isEmpty() ? null : paths.get(0);
    }

    public List<String> getExpiredFiles(String currentTime) {
        return queryPaths("endTime<?", new String[]{currentTime});
    }

    public void deleteExpired(String currentTime) {
        helper.getWritableDatabase().delete(TABLE, "endTime<?", new String[]{currentTime});
    }

    public void remove(String path) {
        helper.getWritableDatabase().delete(TABLE, "path=?", new String[]{path});
    }

    public void clear() {
        helper.getWritableDatabase().delete(TABLE, null, null);
    }

    private List<String> queryPaths(String selection, String[] args) {
        List<String> paths = new ArrayList<>();
        try (Cursor cursor = helper.getReadableDatabase().query(TABLE, new String[]{"path"}, selection, args,
                null, null, "startTime desc")) {
            while (cursor.moveToNext()) {
                paths.add(cursor.getString(0));
            }
        }
        return paths;
    }
}
