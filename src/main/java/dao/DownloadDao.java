/*
 * Keeps the course video download queue in "download.db" through one app-wide instance built from
 * the application context. Every read goes through query, which maps rows to Video in rowid order,
 * or through count, which runs count(*); the many public lookups are thin wrappers over these two
 * with an optional state filter. Writes go through insert, delete and update, and pauseAll and
 * startAll move all matching rows between states in one statement.
 */
package dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.melnelix.z92waiyu.personalCenter.model.Video;

import java.util.ArrayList;

/**
 * 课程视频下载任务表：一行一个还没下载完的视频（course_id 为视频 id）。下载完成或失败时
 * DownloadTask 删掉这一行，下载完的视频以下载目录里的 .mp4 文件为准。
 * state 取 WAIT、DOWNLOADING、PAUSE；progress、total 是字节数。
 */
public class DownloadDao {

    private static final String TABLE = "download";
    private static final String BY_STATE = "state=?";

    private static DownloadDao instance;

    private final SQLiteOpenHelper helper;

    /**
     * Synchronized so two threads cannot each create an instance; the application context keeps
     * the singleton from holding an Activity.
     */
    public static synchronized DownloadDao getInstance(Context context) {
        if (instance == null) {
            instance = new DownloadDao(context.getApplicationContext());
        }
        return instance;
    }

    private DownloadDao(Context context) {
        helper = new SQLiteOpenHelper(context, "download.db", null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                // course_id is the primary key; progress and total default to the text '0', so a
                // freshly inserted row reads back as "0".
                db.execSQL("create table " + TABLE + " (course_id text primary key, course text, name text,"
                        + " url text, state text, progress text default '0', total text default '0')");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
    }

    /**
     * progress and total are not set, so they take the column defaults. A second insert with the
     * same id leaves the existing row as it was, because SQLiteDatabase.insert returns -1 on the
     * primary-key conflict instead of throwing.
     */
    public void insert(String course, String id, String videoName, String url, String state) {
        ContentValues values = new ContentValues();
        values.put("course", course);
        values.put("course_id", id);
        values.put("name", videoName);
        values.put("url", url);
        values.put("state", state);
        helper.getWritableDatabase().insert(TABLE, null, values);
    }

    /**
     * The where clause and args pass straight to SQLite; a null where updates every row.
     */
    public void update(ContentValues values, String where, String[] args) {
        helper.getWritableDatabase().update(TABLE, values, where, args);
    }

    public void delete(String where, String[] args) {
        helper.getWritableDatabase().delete(TABLE, where, args);
    }

    public boolean contains(String id) {
        return count("course_id=?", new String[]{id}) > 0;
    }

    public ArrayList<Video> queryAll() {
        return query(null, null);
    }

    /**
     * Filters on the course column, not on course_id, so it returns every queued video of one
     * course.
     */
    public ArrayList<Video> getVideosByCourse(String course) {
        return query("course=?", new String[]{course});
    }

    public int getCount() {
        return count(null, null);
    }

    /**
     * Same value as getCount; both count every row whatever its state.
     */
    public int getTaskCount() {
        return getCount();
    }

    public boolean hasDownloadTasks() {
        return getCount() > 0;
    }

    public ArrayList<Video> getDownloadTasks() {
        return queryAll();
    }

    public int getDownloadingCount() {
        return count(BY_STATE, new String[]{"DOWNLOADING"});
    }

    public int getPausedCount() {
        return count(BY_STATE, new String[]{"PAUSE"});
    }

    public boolean hasWaitingVideo() {
        return count(BY_STATE, new String[]{"WAIT"}) > 0;
    }

    /**
     * The earliest-inserted DOWNLOADING row, or null when there is none.
     */
    public Video getDownloadingVideo() {
        return first("DOWNLOADING");
    }

    public Video getNextWaitingVideo() {
        return first("WAIT");
    }

    public Video getFirstPausedVideo() {
        return first("PAUSE");
    }

    /** 等待和下载中的任务都改为暂停 */
    public void pauseAll() {
        // The states are literals in the SQL, so setState passes no selection args.
        setState("PAUSE", "state in ('WAIT','DOWNLOADING')");
    }

    /** 暂停的任务都回到等待队列 */
    public void startAll() {
        setState("WAIT", "state='PAUSE'");
    }

    private void setState(String state, String where) {
        ContentValues values = new ContentValues();
        values.put("state", state);
        update(values, where, null);
    }

    private Video first(String state) {
        ArrayList<Video> list = query(BY_STATE, new String[]{state});
        // Because query sorts by rowid, this is the oldest row in that state; for example, A
        // inserted as WAIT before B means getNextWaitingVideo returns A.
        return list.isEmpty() ? null : list.get(0);
    }

    private int count(String where, String[] args) {
        // count(*) always yields one row; the moveToFirst guard returns 0 otherwise, and
        // try-with-resources closes the cursor.
        try (Cursor c = helper.getReadableDatabase().query(TABLE, new String[]{"count(*)"}, where, args, null, null, null)) {
            return c.moveToFirst() ? c.getInt(0) : 0;
        }
    }

    private ArrayList<Video> query(String where, String[] args) {
        ArrayList<Video> list = new ArrayList<>();
        // Ordering by rowid returns rows in insertion order, which is what gives the queue its
        // first-in order.
        try (Cursor c = helper.getReadableDatabase().query(TABLE, null, where, args, null, null, "rowid")) {
            while (c.moveToNext()) {
                // All seven columns are read as strings, including the byte counts in progress and
                // total.
                list.add(new Video(c.getString(c.getColumnIndexOrThrow("course")),
                        c.getString(c.getColumnIndexOrThrow("course_id")),
                        c.getString(c.getColumnIndexOrThrow("name")),
                        c.getString(c.getColumnIndexOrThrow("url")),
                        c.getString(c.getColumnIndexOrThrow("state")),
                        c.getString(c.getColumnIndexOrThrow("progress")),
                        c.getString(c.getColumnIndexOrThrow("total"))));
            }
        }
        return list;
    }
}
