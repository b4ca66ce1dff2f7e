/*
 * Opens the bookshelf.db SQLite database as one shared instance. A fresh database is built by
 * onCreate with the book_action, book_desk, book_history and book_info tables already in their
 * version-3 shape. An older database is brought forward by onUpgrade, which runs the ver1To2 and
 * ver2To3 steps. Errors during table creation are only printed, but errors during upgrade are
 * rethrown.
 */
package com.baidu.yuedupro.base.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import service.database.OpenHelperable;

public class SQLiteOpenHelper_1 extends OpenHelperable {
    public static final int DB_VERSION_1 = 1;

    public static final int DB_VERSION_2 = 2;

    public static final int DB_VERSION_3 = 3;

    /**
     * This version is handed to the superclass together with DB_NAME. A schema change needs a new
     * constant here, a step in onUpgrade and the matching columns in the create methods, so that
     * fresh and upgraded databases end with the same tables.
     */
    private static final int DB_VERSION = DB_VERSION_3;

    public static final String DB_NAME = "bookshelf.db";

    private static volatile SQLiteOpenHelper_1 sSqLiteOpenHelper_1;


    private SQLiteOpenHelper_1(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    /**
     * Synchronized so that concurrent first calls build only one instance. The context of the
     * first call is the one used, and contexts passed later are ignored.
     */
    public static synchronized SQLiteOpenHelper_1 getInstance(Context ctx) {
        if (sSqLiteOpenHelper_1 == null) {
            sSqLiteOpenHelper_1 = new SQLiteOpenHelper_1(ctx);
        }
        return sSqLiteOpenHelper_1;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Each create call uses IF NOT EXISTS and catches its own exception, so a failing table is
        // only logged and the remaining tables are still created.
        createBookActionTable(db, true);
        createBookDeskTable(db, true);
        createBookHistoryTable(db, true);
        // book_info here already has reg_tag and reg_reason, and book_history has TYPE, so a fresh
        // database needs none of the upgrade steps.
        createBookInfoTable(db, true);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Separate ifs, not else-if: a version-1 database runs ver1To2 and then ver2To3, in that
        // order. An exception skips the later steps and is rethrown so the version is not raised.
        try {
            if (oldVersion <= DB_VERSION_1) {
                ver1To2(db);
            }   if (oldVersion <= DB_VERSION_2) {
                ver2To3(db);
            }
        } catch (Exception e) {
            e.printStackTrace();
            throw new RuntimeException(e);
        }
    }

    private void createHistoryTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists false the statement fails when the table exists. That error is caught
        // and printed, not thrown.
        String ifNotExistStr = ifNotExists ? "IF NOT EXISTS " : "";
        try {
            db.execSQL(""
                    + "CREATE TABLE " + ifNotExistStr + "\"play_history\" (\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ,\"audio_id\" TEXT,\"audio_name\" TEXT,\"audio_duration\" INTEGER NOT NULL ,\"audio_timer\" INTEGER NOT NULL ,\"audio_statics_play_timer\" INTEGER NOT NULL ,\"collection_id\" TEXT,\"collection_name\" TEXT,\"pn\" INTEGER NOT NULL ,\"offset\" INTEGER NOT NULL ,\"order\" INTEGER NOT NULL ,\"read_time\" INTEGER NOT NULL ,\"play_status\" TEXT,\"photo_url\" TEXT,\"uid\" TEXT,\"upload_state\" INTEGER NOT NULL ,\"cache_path\" TEXT);");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void createBookActionTable(SQLiteDatabase db, boolean ifNotExists) {
        String ifNotExistStr = ifNotExists ? "IF NOT EXISTS " : "";
        try {
            db.execSQL(""
                    + "CREATE TABLE " + ifNotExistStr + "\"book_action\" (\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ,\"user_id\" TEXT,\"doc_id\" TEXT,\"type\" INTEGER NOT NULL ,\"action_time\" INTEGER NOT NULL );");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void createBookDeskTable(SQLiteDatabase db, boolean ifNotExists) {
        String ifNotExistStr = ifNotExists ? "IF NOT EXISTS " : "";
        try {
            db.execSQL(""
                    + "CREATE TABLE " + ifNotExistStr + "\"book_desk\" (\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ,\"user_id\" TEXT,\"doc_id\" TEXT,\"create_time\" INTEGER NOT NULL ,\"folder_id\" TEXT,\"order\" INTEGER NOT NULL ,\"version\" INTEGER NOT NULL ,\"modify_time\" INTEGER NOT NULL ,\"state\" INTEGER NOT NULL ,\"order_time\" INTEGER NOT NULL );");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void createBookHistoryTable(SQLiteDatabase db, boolean ifNotExists) {
        String ifNotExistStr = ifNotExists ? "IF NOT EXISTS " : "";
        try {
            db.execSQL(""
                    + "CREATE TABLE " + ifNotExistStr + "\"book_history\" (\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ,\"doc_id\" TEXT,\"user_id\" TEXT,\"current_chapter\" INTEGER NOT NULL ,\"read_time\" INTEGER NOT NULL ,\"progress\" REAL NOT NULL ,\"read_position\" TEXT,\"FINISH_READ\" INTEGER NOT NULL ,\"UPLOAD_SUCCESS\" INTEGER NOT NULL ,\"TYPE\" INTEGER NOT NULL );");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void createBookInfoTable(SQLiteDatabase db, boolean ifNotExists) {
        String ifNotExistStr = ifNotExists ? "IF NOT EXISTS " : "";
        try {
            db.execSQL(""
                    + "CREATE TABLE " + ifNotExistStr + "\"book_info\" (\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ,\"doc_id\" TEXT,\"book_name\" TEXT,\"cover_small\" TEXT,\"cover_img\" TEXT,\"book_path\" TEXT,\"header\" TEXT,\"can_read_whole\" INTEGER NOT NULL ,\"freePage\" INTEGER NOT NULL ,\"total_page\" INTEGER NOT NULL ,\"publish_type\" INTEGER NOT NULL ,\"isbn\" TEXT,\"author\" TEXT,\"original_price\" TEXT,\"current_price\" TEXT,\"summary\" TEXT,\"publisher\" TEXT,\"copyright\" TEXT,\"reg_tag\" TEXT,\"reg_reason\" TEXT);");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void ver1To2(SQLiteDatabase db) {
        // Two statements are used because SQLite's ALTER TABLE adds one column at a time. Rows
        // that existed before the upgrade take the declared default.
        db.execSQL("ALTER TABLE \"book_info\" ADD COLUMN \"reg_tag\" TEXT DEFAULT ''");
        db.execSQL("ALTER TABLE \"book_info\" ADD COLUMN \"reg_reason\" TEXT DEFAULT ''");
    }
    private void ver2To3(SQLiteDatabase db) {
        // SQLite column names are case-insensitive, so this type column is the same one onCreate
        // declares as TYPE. Here it is nullable, so rows from before the upgrade hold NULL,
        // whereas onCreate declares it NOT NULL.
        db.execSQL(SQL.ADD_COLUMN_HISTORY_TYPE);
    }


    interface SQL {
        String ADD_COLUMN_HISTORY_TYPE = "ALTER TABLE  book_history ADD  type INTEGER";
    }
}
