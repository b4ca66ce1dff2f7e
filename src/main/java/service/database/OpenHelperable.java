package service.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * A helper that DBManager gets through its static getInstance(Context) and that opens its own
 * database.
 */
public abstract class OpenHelperable extends SQLiteOpenHelper {

    public OpenHelperable(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    /**
     * Opens (creating or upgrading as needed) the writable database.
     */
    public synchronized SQLiteDatabase openDatabase() {
        return getWritableDatabase();
    }
}
