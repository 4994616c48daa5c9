/*
 * Keeps the FM download queue in "fm_download.db", one row per listen_id, behind one shared
 * instance. insert ignores a listen_id that is already stored; state and progress changes go
 * through update keyed by listen_id. Every read goes through query, ordered by rowid, so lists
 * come back in the order tasks were added and getNextDownload takes the earliest row in state 0.
 * State 3 alone separates the downloaded list from the unfinished list.
 */
package download;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.melnelix.z92waiyu.FM.modle.FMEntity;

import java.util.ArrayList;

/**
 * FM 节目下载任务表，一个 FMEntity（listen_id）一行。state：0 排队中，1 下载中，2 暂停，3 已完成
 * （4 下载失败只随事件发出，不存）。排队按加入的先后。
 */
public class DownloadTaskManager {

    private static final String TABLE = "fm_download";
    private static final String KEY = "listen_id=?";
    private static final String BY_STATE = "state=?";

    private static DownloadTaskManager instance;

    private final SQLiteOpenHelper helper;

    public static synchronized DownloadTaskManager getInstance(Context context) {
        if (instance == null) {
            instance = new DownloadTaskManager(context.getApplicationContext());
        }
        return instance;
    }

    private DownloadTaskManager(Context context) {
        helper = new SQLiteOpenHelper(context, "fm_download.db", null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                // The not-null unique listen_id is what makes insert's CONFLICT_IGNORE skip
                // duplicates.
                db.execSQL("create table " + TABLE + " (listen_id integer not null unique, title text, content text,"
                        + " cover_path text, voice_path text, progress text, total text, state integer,"
                        + " localVoicePath text, localCoverPath text)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
    }

    /** 已有同一 listen_id 的任务时不变 */
    public void insert(FMEntity entity) {
        ContentValues values = new ContentValues();
        values.put("listen_id", entity.getListen_id());
        values.put("title", entity.getTitle());
        values.put("content", entity.getContent());
        values.put("cover_path", entity.getCover_path());
        values.put("voice_path", entity.getVoice_path());
        values.put("progress", entity.getProgress());
        values.put("total", entity.getTotal());
        values.put("state", entity.getState());
        values.put("localVoicePath", entity.getLocalVoicePath());
        values.put("localCoverPath", entity.getLocalCoverPath());
        // Re-adding a paused or finished task therefore does not reset it; delete it first or use
        // updateState to change its state.
        helper.getWritableDatabase().insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_IGNORE);
    }

    public void updateState(int listenId, int state) {
        ContentValues values = new ContentValues();
        values.put("state", state);
        update(listenId, values);
    }

    public void updateProgress(int listenId, long progress, long total) {
        ContentValues values = new ContentValues();
        // Both values are stored as decimal text, for example 1048576 becomes "1048576".
        values.put("progress", String.valueOf(progress));
        values.put("total", String.valueOf(total));
        update(listenId, values);
    }

    private void update(int listenId, ContentValues values) {
        // A listenId with no row makes this update change nothing.
        helper.getWritableDatabase().update(TABLE, values, KEY, new String[]{String.valueOf(listenId)});
    }

    public void delete(int listenId) {
        helper.getWritableDatabase().delete(TABLE, KEY, new String[]{String.valueOf(listenId)});
    }

    /** 没有这条任务时返回 null */
    public FMEntity findById(int listenId) {
        ArrayList<FMEntity> list = query(KEY, new String[]{String.valueOf(listenId)});
        return list.isEmpty() ? null : list.get(0);
    }

    public boolean containsTask(int listenId) {
        return findById(listenId) != null;
    }

    public boolean isDownloaded(int listenId) {
        FMEntity entity = findById(listenId);
        // A missing row also gives false, so false does not mean the task is queued.
        return entity != null && entity.getState() == 3;
    }

    /** 排在最前的等待任务，没有时返回 null */
    public FMEntity getNextDownload() {
        ArrayList<FMEntity> list = query(BY_STATE, new String[]{"0"});
        // Rows are in rowid order, so this is the task added earliest among those waiting.
        return list.isEmpty() ? null : list.get(0);
    }

    public int getDownloadingCount() {
        // Counts by loading every matching row and taking the list size.
        return query(BY_STATE, new String[]{"1"}).size();
    }

    public ArrayList<FMEntity> getUnfinishedList() {
        // Returns waiting, downloading and paused rows together, in the order they were added.
        return query("state<>?", new String[]{"3"});
    }

    public ArrayList<FMEntity> getDownloadedList() {
        return query(BY_STATE, new String[]{"3"});
    }

    /** 本地可播放的节目，即已下载完的 */
    public ArrayList<FMEntity> getLocalList() {
        return getDownloadedList();
    }

    public ArrayList<FMEntity> getAllTasks() {
        return query(null, null);
    }

    public void close() {
        // Closes the database; a later read or write opens it again through the helper.
        helper.close();
    }

    private ArrayList<FMEntity> query(String where, String[] args) {
        ArrayList<FMEntity> list = new ArrayList<>();
        try (Cursor c = helper.getReadableDatabase().query(TABLE, null, where, args, null, null, "rowid")) {
            while (c.moveToNext()) {
                // The constructor arguments follow the column order of the create statement.
                list.add(new FMEntity(c.getInt(c.getColumnIndexOrThrow("listen_id")),
                        c.getString(c.getColumnIndexOrThrow("title")),
                        c.getString(c.getColumnIndexOrThrow("content")),
                        c.getString(c.getColumnIndexOrThrow("cover_path")),
                        c.getString(c.getColumnIndexOrThrow("voice_path")),
                        c.getString(c.getColumnIndexOrThrow("progress")),
                        c.getString(c.getColumnIndexOrThrow("total")),
                        c.getInt(c.getColumnIndexOrThrow("state")),
                        c.getString(c.getColumnIndexOrThrow("localVoicePath")),
                        c.getString(c.getColumnIndexOrThrow("localCoverPath"))));
            }
        }
        return list;
    }
}
