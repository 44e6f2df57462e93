package com.prirolix.whatsdelete.service;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.prirolix.whatsdelete.model.DataModel;

import java.util.ArrayList;

/**
 * The app's store of WhatsApp messages: one row per chat in tbl_user, one row per message in
 * tbl_msg, joined by user_key.
 */
public class DbAdapter {
    private static final String DB_NAME = "whatsdelete.db";
    private final DbHelper helper;
    private SQLiteDatabase db;

    public DbAdapter(Context context) {
        helper = new DbHelper(context);
    }

    public DbAdapter open() {
        db = helper.getWritableDatabase();
        return this;
    }

    public void close() {
        helper.close();
    }

    /**
     * Stores one message under the chat called name, making the chat when it is new.
     */
    public long insertUserData(String name, String time, String msg) {
        long key = getUserKey(name);
        if (key == -1) {
            ContentValues user = new ContentValues();
            user.put("name", name);
            key = db.insert("tbl_user", null, user);
        }
        ContentValues values = new ContentValues();
        values.put("user_key", key);
        values.put("time", time);
        values.put("msg", msg);
        return db.insert("tbl_msg", null, values);
    }

    /**
     * The chat's key, or -1 when no chat has that name.
     */
    public long getUserKey(String name) {
        Cursor cursor = db.rawQuery("SELECT user_key FROM tbl_user WHERE name = ?", new String[]{name});
        try {
            return cursor.moveToFirst() ? cursor.getLong(0) : -1;
        } finally {
            cursor.close();
        }
    }

    /**
     * One row per chat: its key, name, the time of its newest message and its message count.
     */
    public ArrayList<DataModel> getUserData() {
        ArrayList<DataModel> list = new ArrayList<>();
        Cursor cursor = db.rawQuery("SELECT u.user_key, u.name, MAX(CAST(m.time AS INTEGER)), COUNT(m.msg_id)"
                + " FROM tbl_user u JOIN tbl_msg m ON m.user_key = u.user_key GROUP BY u.user_key", null);
        while (cursor.moveToNext()) {
            list.add(new DataModel(cursor.getString(0), cursor.getString(1), cursor.getString(2), null, cursor.getInt(3)));
        }
        cursor.close();
        return list;
    }

    /**
     * The messages of one chat, each with its text and time.
     */
    public ArrayList<DataModel> getMessages(String userKey) {
        ArrayList<DataModel> list = new ArrayList<>();
        Cursor cursor = db.rawQuery("SELECT u.name, m.time, m.msg FROM tbl_msg m JOIN tbl_user u ON m.user_key = u.user_key"
                + " WHERE m.user_key = ?", new String[]{userKey});
        while (cursor.moveToNext()) {
            list.add(new DataModel(userKey, cursor.getString(0), cursor.getString(1), cursor.getString(2), 1));
        }
        cursor.close();
        return list;
    }

    /**
     * Removes the chat and all its messages.
     */
    public void deleteChat(String userKey) {
        db.delete("tbl_msg", "user_key = ?", new String[]{userKey});
        db.delete("tbl_user", "user_key = ?", new String[]{userKey});
    }

    static class DbHelper extends SQLiteOpenHelper {
        DbHelper(Context context) {
            super(context, DB_NAME, null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL("CREATE TABLE tbl_user(user_key INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT UNIQUE)");
            db.execSQL("CREATE TABLE tbl_msg(msg_id INTEGER PRIMARY KEY AUTOINCREMENT, user_key INTEGER, time TEXT, msg TEXT)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }
}
