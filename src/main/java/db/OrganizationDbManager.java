/*
 * Keeps one organization row per userId in "organization.db" behind one shared instance. insert
 * writes with CONFLICT_REPLACE, so saving again for the same user overwrites the earlier row.
 * contains and getOrzInfo both look rows up by userId.
 */
package db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.HashMap;
import java.util.Map;

/**
 * 用户所属组织的信息：登录时保存(LoginUtil)，首页读取后显示组织欢迎框。一个用户一条
 */
public class OrganizationDbManager {

    private static final String TABLE = "organization";

    private static OrganizationDbManager instance;

    private final SQLiteOpenHelper helper;

    public static synchronized OrganizationDbManager getInstance(Context context) {
        if (instance == null) {
            instance = new OrganizationDbManager(context.getApplicationContext());
        }
        return instance;
    }

    private OrganizationDbManager(Context context) {
        helper = new SQLiteOpenHelper(context, "organization.db", null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                // userId as primary key is the conflict that insert's CONFLICT_REPLACE relies on.
                db.execSQL("create table " + TABLE + " (userId text primary key, userName text,"
                        + " orzName text, orzWelcomeText text, orzIcon text)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
    }

    public boolean contains(String userId) {
        try (Cursor cursor = helper.getReadableDatabase().query(TABLE, new String[]{"userId"}, "userId=?",
                new String[]{userId}, null, null, null)) {
            // True when a row for the user exists; the cursor is closed by try-with-resources
            // either way.
            return cursor.moveToFirst();
        }
    }

    public void insert(String userId, String userName, String orzName, String orzWelcomeText, String orzIcon) {
        ContentValues values = new ContentValues();
        values.put("userId", userId);
        values.put("userName", userName);
        values.put("orzName", orzName);
        values.put("orzWelcomeText", orzWelcomeText);
        values.put("orzIcon", orzIcon);
        // On a repeated userId the old row is dropped and this one is written, so every column
        // takes the new value, including any passed as null.
        helper.getWritableDatabase().insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /**
     * @return orzName、orzWelcomeText、orzIcon，没有这个用户时为空Map
     */
    public Map<String, String> getOrzInfo(String userId) {
        Map<String, String> info = new HashMap<>();
        try (Cursor cursor = helper.getReadableDatabase().query(TABLE, new String[]{"orzName", "orzWelcomeText", "orzIcon"},
                "userId=?", new String[]{userId}, null, null, null)) {
            if (cursor.moveToFirst()) {
                // Map keys are the three requested column names. For example, a stored user gives
                // keys orzName, orzWelcomeText and orzIcon, and a value is null where the stored
                // column was null.
                for (int i = 0; i < cursor.getColumnCount(); i++) {
                    info.put(cursor.getColumnName(i), cursor.getString(i));
                }
            }
        }
        return info;
    }
}
