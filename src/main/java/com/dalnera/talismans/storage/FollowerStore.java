package com.dalnera.talismans.storage;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dalnera.talismans.App;
import com.dalnera.talismans.client.pojo.User;
import com.dalnera.talismans.database.DatabaseHelper;
import com.dalnera.talismans.database.UserDatabase;

import java.util.ArrayList;
import java.util.List;

/**
 * Per-account snapshots for recent unfollowers tracking: the followers seen at the last refresh
 * and the unfollowers found so far, in the followers and recent_unfollowers tables. Each save
 * replaces that account's list.
 */
public class FollowerStore {

    private static FollowerStore instance;
    private final DatabaseHelper dbHelper;

    private FollowerStore() {
        dbHelper = new DatabaseHelper(App.appContext);
    }

    public static synchronized FollowerStore getInstance() {
        if (instance == null) instance = new FollowerStore();
        return instance;
    }

    public void clearAll(long userId) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        String[] args = new String[]{String.valueOf(userId)};
        db.delete(UserDatabase.Table.FOLLOWERS.getTableName(), "user_id = ?", args);
        db.delete(UserDatabase.Table.RU.getTableName(), "user_id = ?", args);
    }

    public void saveFollowers(List<User> users, long userId) {
        save(UserDatabase.Table.FOLLOWERS, users, userId);
    }

    public void saveRecentUnfollowers(List<User> users, long userId) {
        save(UserDatabase.Table.RU, users, userId);
    }

    public List<User> loadFollowers(long userId) {
        return load(UserDatabase.Table.FOLLOWERS, userId);
    }

    public List<User> loadRecentUnfollowers(long userId) {
        return load(UserDatabase.Table.RU, userId);
    }

    private void save(UserDatabase.Table table, List<User> users, long userId) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        db.beginTransaction();
        try {
            db.delete(table.getTableName(), "user_id = ?", new String[]{String.valueOf(userId)});
            if (users != null) {
                for (User user : users) {
                    ContentValues values = new ContentValues();
                    values.put("pk", user.getPk());
                    values.put("username", user.getUsername());
                    values.put("fullname", user.getFull_name());
                    values.put("profile_pic_url", user.getProfile_pic_url());
                    values.put("user_id", userId);
                    db.insertWithOnConflict(table.getTableName(), null, values, SQLiteDatabase.CONFLICT_REPLACE);
                }
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    private List<User> load(UserDatabase.Table table, long userId) {
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        List<User> users = new ArrayList<>();
        Cursor cursor = db.query(table.getTableName(), null, "user_id = ?", new String[]{String.valueOf(userId)}, null, null, null);
        while (cursor.moveToNext()) {
            long pk = cursor.getLong(cursor.getColumnIndex("pk"));
            String username = cursor.getString(cursor.getColumnIndex("username"));
            String fullName = cursor.getString(cursor.getColumnIndex("fullname"));
            String profilePicUrl = cursor.getString(cursor.getColumnIndex("profile_pic_url"));
            users.add(new User(fullName, pk, profilePicUrl, username));
        }
        cursor.close();
        return users;
    }
}
