/*
 * Stores dubbing drafts in the drafts table of "dub.db" through one shared instance. The helper
 * declares version 6 but does no work in onCreate or onUpgrade; the table comes from a "create
 * table if not exists" in onOpen, so any file that opens gets it. A draft is found by video_id
 * plus dub_type (KEY), which getDraft, hasDraft and deleteDraft share. Reads go through query,
 * which fills each DraftsBoxEntity by setters. Inserts and updates take ContentValues built by
 * callers, so their keys must match the column names in onOpen.
 */
package dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.melnelix.z92waiyu.show.model.DraftsBoxEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * 草稿箱数据库：一条草稿对应一个视频和一种配音类型（dub_type 0 单配，1 合配），列名同 DraftsBoxEntity 的字段。
 * 表在 "dub.db" 中（SettingUtil.getBackupDrafts 从备份恢复的就是这个文件）。
 */
public class DraftDao {

    private static final String TABLE = "drafts";
    private static final String KEY = "video_id=? and dub_type=?";

    private static DraftDao instance;

    private final SQLiteOpenHelper helper;

    public static synchronized DraftDao getInstance(Context context) {
        if (instance == null) {
            instance = new DraftDao(context.getApplicationContext());
        }
        return instance;
    }

    private DraftDao(Context context) {
        // When the file on disk has a lower version, onUpgrade runs and changes nothing; the table
        // still comes from onOpen.
        helper = new SQLiteOpenHelper(context, "dub.db", null, 6) {
            @Override
            public void onCreate(SQLiteDatabase db) {
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }

            // 恢复的备份文件可能没有这张表，所以每次打开时建表
            @Override
            public void onOpen(SQLiteDatabase db) {
                // The table has no key or unique constraint, so a video_id and dub_type pair stays
                // single only if callers check hasDraft before insertDraft.
                db.execSQL("create table if not exists " + TABLE + " (video_id integer, video_name text,"
                        + " max_dub integer, current_dub integer, cover_path text, audio_path text,"
                        + " combine_info text, dub_type integer, create_time integer, sub_infoId text)");
            }
        };
    }

    public boolean hasDraft(String videoId, int dubType) {
        return getDraft(videoId, dubType) != null;
    }

    /**
     * @return 没有这条草稿时返回 null
     */
    public DraftsBoxEntity getDraft(String videoId, int dubType) {
        // dubType is turned into a string because selection args are bound as text.
        List<DraftsBoxEntity> list = query(KEY, new String[]{videoId, String.valueOf(dubType)});
        return list.isEmpty() ? null : list.get(0);
    }

    public List<DraftsBoxEntity> queryAll() {
        return query(null, null);
    }

    public void insertDraft(ContentValues values) {
        helper.getWritableDatabase().insert(TABLE, null, values);
    }

    public void updateDraft(ContentValues values, String where, String[] args) {
        helper.getWritableDatabase().update(TABLE, values, where, args);
    }

    /**
     * Here dubType already arrives as a String, unlike getDraft's int; both end up bound the same
     * way.
     */
    public void deleteDraft(String videoId, String dubType) {
        helper.getWritableDatabase().delete(TABLE, KEY, new String[]{videoId, dubType});
    }

    public void deleteAll() {
        // Empties the table but keeps it, so later inserts need no new create.
        helper.getWritableDatabase().delete(TABLE, null, null);
    }

    private List<DraftsBoxEntity> query(String where, String[] args) {
        List<DraftsBoxEntity> list = new ArrayList<>();
        // There is no order by, so the row order is whatever SQLite returns.
        try (Cursor c = helper.getReadableDatabase().query(TABLE, null, where, args, null, null, null)) {
            while (c.moveToNext()) {
                DraftsBoxEntity entity = new DraftsBoxEntity();
                // video_id, max_dub, current_dub and dub_type are read as int and create_time as
                // long; the rest are strings.
                entity.setVideo_id(c.getInt(c.getColumnIndexOrThrow("video_id")));
                entity.setVideo_name(c.getString(c.getColumnIndexOrThrow("video_name")));
                entity.setMax_dub(c.getInt(c.getColumnIndexOrThrow("max_dub")));
                entity.setCurrent_dub(c.getInt(c.getColumnIndexOrThrow("current_dub")));
                entity.setCover_path(c.getString(c.getColumnIndexOrThrow("cover_path")));
                entity.setAudio_path(c.getString(c.getColumnIndexOrThrow("audio_path")));
                entity.setCombine_info(c.getString(c.getColumnIndexOrThrow("combine_info")));
                entity.setDub_type(c.getInt(c.getColumnIndexOrThrow("dub_type")));
                entity.setCreate_time(c.getLong(c.getColumnIndexOrThrow("create_time")));
                entity.setSub_infoId(c.getString(c.getColumnIndexOrThrow("sub_infoId")));
                list.add(entity);
            }
        }
        return list;
    }
}
