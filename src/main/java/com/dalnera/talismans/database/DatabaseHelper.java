/*
 * Creates and migrates the SQLite file followback.db, which holds six tables. Two are per-account
 * analytics tables storing a data string per row. The other four are user lists keyed on a user pk
 * together with the account id. onCreate builds the current schema directly, while onUpgrade runs
 * stepwise migrations for older files. An exception in any migration step drops every table and
 * recreates them empty, so the failure loses data instead of crashing. Table names come from
 * UserDatabase.Table, which the queries there also use.
 */
package com.dalnera.talismans.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.dalnera.talismans.App;
import com.dalnera.talismans.analytics.EventLogger;
import com.dalnera.talismans.ui.ghost_followers.AppLog;
import com.dalnera.talismans.util.AppPreferences;

public class DatabaseHelper extends SQLiteOpenHelper {

    /**
     * Raising this runs onUpgrade on existing installs, so a matching step belongs there and the
     * new schema in onCreate.
     */
    private static final int VERSION = 5;
    private static final String NAME = "followback.db";

    static final String KEY_ID = "_id";
    /**
     * Column name for the data string in the two analytics tables.
     */
    static final String KEY_DATA = "databaseHelper";
    static final String KEY_CREATED_AT = "created_at";
    static final String KEY_USER_ID = "user_id";

    /**
     * One row per insert, with created_at filled by UserDatabase as milliseconds and user_id
     * naming the owning account.
     */
    private static final String CREATE_TOP_LIKERS = "CREATE TABLE " + UserDatabase.Table.TOP_LIKERS.getTableName() + " ("
            + KEY_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
            + KEY_DATA + " STRING NOT NULL, "
            + KEY_CREATED_AT + " INTEGER NOT NULL, "
            + KEY_USER_ID + " INTEGER NOT NULL"
            + ");";

    private static final String CREATE_TOP_COMMENTERS = "CREATE TABLE " + UserDatabase.Table.TOP_COMMENTERS.getTableName() + " ("
            + KEY_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
            + KEY_DATA + " STRING NOT NULL, "
            + KEY_CREATED_AT + " INTEGER NOT NULL, "
            + KEY_USER_ID + " INTEGER NOT NULL"
            + ");";

    /**
     * Keyed on the other user's pk and the account, so each account keeps its own row for a user.
     */
    private static final String CREATE_WHITELIST = "CREATE TABLE " + UserDatabase.Table.WHITELIST.getTableName() + " ("
            + "_id INTEGER, "
            + "username STRING, "
            + "fullname STRING, "
            + "profile_pic_url STRING, "
            + "user_id INTEGER, "
            + "PRIMARY KEY (_id, user_id)"
            + ");";

    /**
     * These two tables key on pk and user_id rather than _id.
     */
    private static final String CREATE_RECENT_UNFOLLOWERS = String.format(
            "CREATE TABLE %s (%s INTEGER, %s STRING, %s STRING, %s STRING, %s INTEGER NOT NULL, PRIMARY KEY (pk, user_id));",
            UserDatabase.Table.RU.getTableName(),
            "pk",
            "username",
            "fullname",
            "profile_pic_url",
            "user_id");

    private static final String CREATE_FOLLOWERS = String.format(
            "CREATE TABLE %s (%s INTEGER, %s STRING, %s STRING, %s STRING, %s INTEGER NOT NULL, PRIMARY KEY (pk, user_id));",
            UserDatabase.Table.FOLLOWERS.getTableName(),
            "pk",
            "username",
            "fullname",
            "profile_pic_url",
            "user_id");

    /**
     * Keyed like the whitelist; the timeStamp default is a SQLite date string, but
     * UserDatabase.addUser always writes its own milliseconds value.
     */
    private static final String CREATE_RECENTLY_UNFOLLOWED = "CREATE TABLE " + UserDatabase.Table.RECENTLY_UNFOLLOWED.getTableName() + " ("
            + "_id INTEGER, "
            + "username STRING, "
            + "fullname STRING, "
            + "profile_pic_url STRING, "
            + "user_id INTEGER, "
            + "timeStamp TIMESTAMP DEFAULT CURRENT_TIMESTAMP, "
            + "PRIMARY KEY (_id, user_id)"
            + ");";

    public DatabaseHelper(Context ctx) {
        super(ctx, NAME, null, VERSION);
    }

    /**
     * Closes the open connection before removing the file, and the next getWritableDatabase call
     * recreates it through onCreate.
     */
    void deleteDatabase() {
        close();
        App.appContext.deleteDatabase(NAME);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        AppLog.verbose("DATABASE_HELPER", "Creating DB.");
        // Builds the full current schema in one go, so new installs skip every upgrade step.
        db.execSQL(CREATE_TOP_LIKERS);
        db.execSQL(CREATE_TOP_COMMENTERS);
        db.execSQL(CREATE_WHITELIST);
        db.execSQL(CREATE_RECENT_UNFOLLOWERS);
        db.execSQL(CREATE_FOLLOWERS);
        db.execSQL(CREATE_RECENTLY_UNFOLLOWED);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        AppLog.verbose("DATABASE_HELPER", "onUpgrade()");
        try {
            // Steps run in order and add up, so a version 1 database goes through 2, 3, 4 and 5.
            if (oldVersion < 2) {
                upgradeToV2(db);
            }
            if (oldVersion < 3) {
                upgradeToV3(db, oldVersion);
            }
            if (oldVersion < 4) {
                upgradeToV4(db);
            }
            if (oldVersion < 5) {
                upgradeToV5(db);
            }
        } catch (Exception e) {
            // Any step can fail here after earlier steps have already run.
            String message = String.format("On Db upgrade error. From: %s, To: %s", oldVersion, newVersion);
            EventLogger.logError(message, e);
            // Rebuilding from scratch loses all stored lists but leaves a schema that matches
            // VERSION.
            dropAllTables(db);
            onCreate(db);
        }
    }

    private void dropAllTables(SQLiteDatabase db) {
        db.execSQL("DROP TABLE IF EXISTS " + UserDatabase.Table.TOP_LIKERS.getTableName());
        db.execSQL("DROP TABLE IF EXISTS " + UserDatabase.Table.TOP_COMMENTERS.getTableName());
        db.execSQL("DROP TABLE IF EXISTS " + UserDatabase.Table.WHITELIST.getTableName());
        db.execSQL("DROP TABLE IF EXISTS " + UserDatabase.Table.RU.getTableName());
        db.execSQL("DROP TABLE IF EXISTS " + UserDatabase.Table.FOLLOWERS.getTableName());
        db.execSQL("DROP TABLE IF EXISTS " + UserDatabase.Table.RECENTLY_UNFOLLOWED.getTableName());
    }

    private void upgradeToV2(SQLiteDatabase db) {
        // A version 1 file gets its whitelist here, and the version 3 step then drops and
        // recreates it empty because oldVersion is not 2.
        db.execSQL(CREATE_WHITELIST);
    }

    private void upgradeToV4(SQLiteDatabase db) {
        // Rows are dropped, not copied, when moving to version 4.
        db.execSQL("DROP TABLE IF EXISTS " + UserDatabase.Table.RECENTLY_UNFOLLOWED.getTableName());
        db.execSQL(CREATE_RECENTLY_UNFOLLOWED);
    }

    private void upgradeToV3(SQLiteDatabase db, int oldVersion) {
        // Existing whitelist rows of a version 2 database belong to the signed-in account, so the
        // new user_id column defaults to that id. With no stored id (-1), or when the version 2
        // step has just made the table with user_id, the table is rebuilt empty.
        long userId = AppPreferences.getInstance().getUserId(-1);
        if (userId != -1 && oldVersion == 2) {
            db.execSQL(String.format("ALTER TABLE %s ADD COLUMN %s INTEGER DEFAULT %s",
                    UserDatabase.Table.WHITELIST.getTableName(),
                    KEY_USER_ID,
                    AppPreferences.getInstance().getUserId(-1)));
        } else {
            db.execSQL("DROP TABLE IF EXISTS " + UserDatabase.Table.WHITELIST.getTableName());
            db.execSQL(CREATE_WHITELIST);
        }
        // The analytics tables are recreated empty in this step, whatever the old version was.
        db.execSQL("DROP TABLE IF EXISTS " + UserDatabase.Table.TOP_COMMENTERS.getTableName());
        db.execSQL("DROP TABLE IF EXISTS " + UserDatabase.Table.TOP_LIKERS.getTableName());

        //Analytics related tables
        db.execSQL(CREATE_TOP_LIKERS);
        db.execSQL(CREATE_TOP_COMMENTERS);
        //Unfollow related tables
        db.execSQL(CREATE_RECENT_UNFOLLOWERS);
        // Created without IF NOT EXISTS, so an existing table of either name makes this throw and
        // sends onUpgrade to the full rebuild.
        db.execSQL(CREATE_FOLLOWERS);
    }

    private void upgradeToV5(SQLiteDatabase db) {
        // The per-account tables key on the user and the account together; their rows are kept.
        rekey(db, UserDatabase.Table.WHITELIST, CREATE_WHITELIST);
        rekey(db, UserDatabase.Table.RU, CREATE_RECENT_UNFOLLOWERS);
        rekey(db, UserDatabase.Table.FOLLOWERS, CREATE_FOLLOWERS);
        rekey(db, UserDatabase.Table.RECENTLY_UNFOLLOWED, CREATE_RECENTLY_UNFOLLOWED);
    }

    /**
     * Copies rows into the new schema by position with SELECT *, so old and new tables need the
     * same columns in the same order; a mismatch or a duplicate under the new primary key throws
     * and triggers the full rebuild.
     */
    private void rekey(SQLiteDatabase db, UserDatabase.Table table, String create) {
        String name = table.getTableName();
        // The old table is renamed first so the new one can take its name.
        db.execSQL("ALTER TABLE " + name + " RENAME TO old_" + name);
        db.execSQL(create);
        db.execSQL("INSERT INTO " + name + " SELECT * FROM old_" + name);
        db.execSQL("DROP TABLE old_" + name);
    }
}
