/*
 * Keeps play positions in a one-table SQLite database keyed by path, with a single instance on the
 * application context serving all callers. insert adds an empty row, savePosition writes the whole
 * row, and updatePosition changes only the position of an existing row. find, contains and
 * getPosition read a row back as a DownFile.
 */
package playhistory;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.melnelix.z92waiyu.personalCenter.model.DownFile;

/**
 * 视频播放记录：以网络地址或本地文件路径为键，记上次播放到的位置和总时长（毫秒）。
 * position 为 -1 表示打开过但还没记下位置；等于 duration 表示看完了。
 * MediaPlayerActivity 记录，FinishDownloadActivity 按本地路径读出观看进度。
 */
public class PlayHistoryCache {

    private static final String TABLE = "play_history";
    private static final String KEY = "path=?";

    private static PlayHistoryCache instance;

    private final SQLiteOpenHelper helper;

    public static synchronized PlayHistoryCache getInstance(Context context) {
        if (instance == null) {
            // Using the application context keeps the shared instance from holding an activity
            // alive.
            instance = new PlayHistoryCache(context.getApplicationContext());
        }
        return instance;
    }

    private PlayHistoryCache(Context context) {
        helper = new SQLiteOpenHelper(context, "play_history.db", null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                // A row made by insert alone gets position -1 and duration 0 from these defaults.
                db.execSQL("create table " + TABLE + " (path text primary key, position integer default -1,"
                        + " duration integer default 0)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
    }

    public boolean contains(String path) {
        return find(path) != null;
    }

    public void insert(String path) {
        ContentValues values = new ContentValues();
        values.put("path", path);
        // CONFLICT_IGNORE leaves an existing row untouched, so a stored position is not reset to
        // -1.
        helper.getWritableDatabase().insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_IGNORE);
    }

    /** 没有记录时返回 -1 */
    public int getPosition(String path) {
        DownFile record = find(path);
        // The position comes from find's progress field and is cast to int here.
        return record == null ? -1 : (int) record.getProgress();
    }

    public void savePosition(String path, int position, long duration) {
        ContentValues values = new ContentValues();
        values.put("path", path);
        values.put("position", position);
        values.put("duration", duration);
        // CONFLICT_REPLACE replaces the whole row, so position and duration are both written each
        // time.
        helper.getWritableDatabase().insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public void updatePosition(String path, int position) {
        ContentValues values = new ContentValues();
        values.put("position", position);
        // Changes nothing when no row has this path, because this is an update and not an insert;
        // the stored duration is kept.
        helper.getWritableDatabase().update(TABLE, values, KEY, new String[]{path});
    }

    /**
     * @return 这条记录：progress 为播放位置，duration 为总时长；没有记录时返回 null
     */
    public DownFile find(String path) {
        // The cursor is closed by try-with-resources, including on the early null return.
        try (Cursor c = helper.getReadableDatabase().query(TABLE, null, KEY, new String[]{path}, null, null, null)) {
            if (!c.moveToFirst()) {
                return null;
            }
            DownFile record = new DownFile(null, path, false);
            record.setProgress(c.getLong(c.getColumnIndexOrThrow("position")));
            record.setDuration(c.getLong(c.getColumnIndexOrThrow("duration")));
            return record;
        }
    }
}
