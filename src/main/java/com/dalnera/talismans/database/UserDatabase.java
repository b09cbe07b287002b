/*
 * Single access point to the tables DatabaseHelper creates. It serves the recently-unfollowed list
 * (UserListStore) and the whitelist (WhitelistStore) for each account id, plus per-account data
 * strings for the analytics tables. The list methods leave the helper's connection open. The
 * analytics methods close the helper after each call, and insertAndCount and deleteForUser delete
 * the whole database file on a SQLite error. Rows map to User objects by column name, with _id
 * holding the other user's pk and user_id the owning account.
 */
package com.dalnera.talismans.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.util.Log;

import com.dalnera.talismans.App;
import com.dalnera.talismans.client.pojo.User;
import com.dalnera.talismans.ui.ghost_followers.AppLog;

import java.util.ArrayList;
import java.util.List;

public class UserDatabase implements UserListStore, WhitelistStore {

    private final DatabaseHelper dbHelper;
    private static final String TAG = UserDatabase.class.getSimpleName();

    private static UserDatabase instance;

    private UserDatabase(Context context) {
        dbHelper = new DatabaseHelper(context);
        // Opening here runs onCreate or onUpgrade at first use rather than during a later query.
        dbHelper.getWritableDatabase(); //open db
    }

    /**
     * Lazy and unsynchronized, so the first call should come from one thread.
     */
    public static UserDatabase getInstance() {
        if (instance == null) instance = new UserDatabase(App.appContext);
        return instance;
    }

    /**
     * Both accessors return the same instance, typed as one store or the other.
     */
    public static WhitelistStore asWhitelistStore() {
        return getInstance();
    }

    public static UserListStore asRecentlyUnfollowedStore() {
        return getInstance();
    }

    @Override
    public boolean addUser(User user, long userId) {
        AppLog.verbose(TAG, "adding user to unfollowed list.");
        SQLiteDatabase db = this.dbHelper.getWritableDatabase();

        ContentValues values = new ContentValues();
        // _id is the unfollowed user's pk and, with user_id, the primary key, so storing that pk
        // again for the account replaces its row and refreshes timeStamp.
        values.put("_id", user.getPk());
        values.put("fullname", user.getFull_name());
        values.put("username", user.getUsername());
        values.put("profile_pic_url", user.getProfile_pic_url());
        values.put("user_id", userId);
        // Milliseconds, which getUsers reads back with getLong and sorts on.
        values.put("timeStamp", System.currentTimeMillis());


        // Inserting a record
        return (db.insertWithOnConflict(Table.RECENTLY_UNFOLLOWED.getTableName(), null, values, SQLiteDatabase.CONFLICT_REPLACE) != -1);
    }

    @Override
    public boolean removeUser(User user, long userId) {
        AppLog.verbose(TAG, "removing user from unfollowed list.");
        boolean removed = false;

        SQLiteDatabase db = this.dbHelper.getWritableDatabase();

        String whereClause = String.format("%s = ? AND %s = ?", "_id", "user_id");
        String[] args = new String[]{String.valueOf(user.getPk()), String.valueOf(userId)};
        // delete returns the number of rows removed, and the composite key makes that 0 or 1.
        if (db.delete(Table.RECENTLY_UNFOLLOWED.getTableName(), whereClause, args) != 0) {
            removed = true;
        }

        return removed;
    }

    @Override
    public void clearUsers(long userId) {
        /*open db*/
        SQLiteDatabase db = this.dbHelper.getWritableDatabase();

        // Removes every unfollowed row of this account and none of other accounts.
        String whereClause = String.format("%s = %s", "user_id", userId);
        db.delete(Table.RECENTLY_UNFOLLOWED.getTableName(), whereClause, null);
    }

    @Override
    public ArrayList<User> getUsers(long userId) {
        /* open db*/
        SQLiteDatabase db = this.dbHelper.getReadableDatabase();

        /*start read ops*/
        ArrayList<User> unfollowedFriendList = new ArrayList<>();
        // Oldest first by timeStamp; an account with no rows gives an empty list.
        String selectQuery = "SELECT * FROM " + Table.RECENTLY_UNFOLLOWED.getTableName() + " WHERE user_id = " + String.valueOf(userId) + " ORDER BY timeStamp;";
        Cursor cursor = db.rawQuery(selectQuery, null);

        while (cursor.moveToNext()) {
            long pk = cursor.getLong(cursor.getColumnIndex("_id"));
            String username = cursor.getString(cursor.getColumnIndex("username"));
            String fullName = cursor.getString(cursor.getColumnIndex("fullname"));
            String profilePicUrl = cursor.getString(cursor.getColumnIndex("profile_pic_url"));
            long timestamp = cursor.getLong(cursor.getColumnIndex("timeStamp"));

            User user = new User(fullName, pk, profilePicUrl, username);
            user.setUnfollowedTimestamp(timestamp);
            unfollowedFriendList.add(user);
        }

        cursor.close();

        return unfollowedFriendList;
    }

    /**
     * Inserts one data row for the account and returns the row count of the whole table, not just
     * this account's. On a SQLite error it returns -1 after deleting the database file, so the
     * next open recreates it empty.
     */
    public int insertAndCount(long userId, String data, Table table) {
        int count = -1;
        Cursor cursor = null;
        String tableName = table.getTableName();
        SQLiteDatabase db = null;
        try {
            db = dbHelper.getWritableDatabase();
            ContentValues cv = new ContentValues();
            cv.put(DatabaseHelper.KEY_DATA, data);
            cv.put(DatabaseHelper.KEY_CREATED_AT, System.currentTimeMillis());
            cv.put(DatabaseHelper.KEY_USER_ID, userId);
            // insert returns -1 on failure instead of throwing, so a failed insert still reaches
            // the count query.
            db.insert(tableName, null, cv);
            //TODO: fix this count. Count until userId
            cursor = db.rawQuery("SELECT COUNT(*) FROM " + tableName, null);
            cursor.moveToFirst();
            count = cursor.getInt(0);
        } catch (SQLiteException e) {
            //delete the old db so that a fresh one gets created
            Log.e(TAG, "Could not add Analytics data to table " + tableName + ". Re-initializing database.", e);
            // Closed before deleteDatabase and set to null so the finally block does not close it
            // twice.
            if (cursor != null) {
                cursor.close();
                cursor = null;
            }
            dbHelper.deleteDatabase();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            // Also closes the connection the list methods use, and their next getWritableDatabase
            // call reopens it.
            dbHelper.close();
        }
        return count;
    }

    public void deleteForUser(long userId, Table table) {
        String tableName = table.getTableName();
        SQLiteDatabase db = null;
        try {
            db = dbHelper.getWritableDatabase();
            // Removes every row of this account in the given table.
            db.delete(tableName, DatabaseHelper.KEY_USER_ID + " = " + String.valueOf(userId), null);
        } catch (SQLiteException e) {
            // The error is not logged, and the file is removed so the next open recreates it.
            dbHelper.deleteDatabase();
        } finally {
            dbHelper.close();
        }

    }

    /**
     * Returns the data column of the first matching row, or null when there is none or SQLite
     * fails. The query has no ORDER BY, so with several rows for an account the one returned is
     * not fixed.
     */
    public String getData(long userId, Table table) {
        String data = null;
        String tableName = table.getTableName();
        Cursor cursor = null;
        try {
            SQLiteDatabase db = dbHelper.getReadableDatabase();
            cursor = db.rawQuery("SELECT * FROM " + tableName + " WHERE " + DatabaseHelper.KEY_USER_ID + " = " + userId + " ;", null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    data = cursor.getString(cursor.getColumnIndex(DatabaseHelper.KEY_DATA));
                }
            }
        } catch (SQLiteException e) {
            Log.e(TAG,
                    "Could not pull records for Analytics out of database " + tableName
                            + ". Waiting to send.", e);
        } finally {
            dbHelper.close();
            if (cursor != null) {
                cursor.close();
            }
        }
        return data;
    }

    @Override
    public List<User> getWhitelist(long userId) {
        SQLiteDatabase db = this.dbHelper.getReadableDatabase();
        List<User> users = new ArrayList<>();

        // No ORDER BY, so row order is not fixed; an account with no rows gives an empty list.
        String selectQuery = "SELECT * FROM " + Table.WHITELIST.getTableName() + " WHERE user_id = " + String.valueOf(userId) + ";";
        Cursor cursor = db.rawQuery(selectQuery, null);

        while (cursor.moveToNext()) {
            long pk = cursor.getLong(cursor.getColumnIndex("_id"));
            String username = cursor.getString(cursor.getColumnIndex("username"));
            String fullName = cursor.getString(cursor.getColumnIndex("fullname"));
            String profilePicUrl = cursor.getString(cursor.getColumnIndex("profile_pic_url"));

            User user = new User(fullName, pk, profilePicUrl, username);
            users.add(user);
        }
        cursor.close();

        return users;
    }

    @Override
    public boolean addToWhitelist(long userId, User user) {
        // A null user is ignored and reported as not added.
        if (user != null) {
            SQLiteDatabase db = this.dbHelper.getWritableDatabase();

            ContentValues values = new ContentValues();
            // _id with user_id is the primary key, so whitelisting the same pk again for this
            // account replaces the row with the fresh name and picture.
            values.put("_id", user.getPk());
            values.put("fullname", user.getFull_name());
            values.put("username", user.getUsername());
            values.put("profile_pic_url", user.getProfile_pic_url());
            values.put("user_id", userId);
            // Inserting a record
            return db.insertWithOnConflict(Table.WHITELIST.getTableName(), null, values, SQLiteDatabase.CONFLICT_REPLACE) != -1;
        }
        return false;
    }

    @Override
    public boolean removeFromWhitelist(long userId, User user) {
        boolean removed = false;
        if (user != null) {
            SQLiteDatabase db = this.dbHelper.getWritableDatabase();
            String whereClause = "_id = " + user.getPk() + " AND user_id = " + userId;
            // True only if a row for this pk and account existed.
            if (db.delete(Table.WHITELIST.getTableName(), whereClause, null) != 0) {
                removed = true;
            }
        }
        return removed;
    }

    @Override
    public void clearWhitelist(long userId) {
        SQLiteDatabase db = this.dbHelper.getWritableDatabase();
        String whereClause = "user_id = " + userId;
        // Clears only this account's whitelist.
        db.delete(Table.WHITELIST.getTableName(), whereClause, null);
    }


    /**
     * These strings are the table names DatabaseHelper creates and drops, so changing one makes
     * queries miss tables that existing installs still hold under the old name.
     */
    public enum Table {

        TOP_LIKERS("top_likers"), TOP_COMMENTERS("top_commenters"), WHITELIST("whitelist"),
        RU("recent_unfollowers"), FOLLOWERS("followers"), RECENTLY_UNFOLLOWED("recently_unfollowed");

        private final String tableName;

        Table(String tableName) {
            this.tableName = tableName;
        }

        public String getTableName() {
            return this.tableName;
        }
    }
}
