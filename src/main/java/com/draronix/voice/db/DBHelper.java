/*
 * Keeps one process-wide SQLite helper for the voice.db database and hands out its writable
 * connection. Callers must call instance with a Context before getDB or closeDB. The first open of
 * the database runs onCreate, which builds the TextHistory table inside a transaction.
 */
package com.draronix.voice.db;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.draronix.voice.common.BDLog;

public class DBHelper extends SQLiteOpenHelper {

    public static final String DB_NAME = "voice.db";
    private static final String TAG = "DBHelper";
    private static final int DB_VERSION = 1;

    /**
     * Shared helper set by the first instance call; getDB returns null while it is unset.
     */
    private static DBHelper mThis;

    public DBHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    public static void closeDB() {
        mThis.close();
    }

    public static SQLiteDatabase getDB() {
        SQLiteDatabase ret = null;
        if (mThis != null) {
            try {
                ret = mThis.getWritableDatabase();
            } catch (SQLException e1) {
                // A first SQLException closes the helper and retries the open once; if the retry
                // also fails, the trace is printed and null is returned.
                try {
                    mThis.close();
                    ret = mThis.getWritableDatabase();
                } catch (SQLException e2) {
                    e2.printStackTrace();
                }
            }
        }
        return ret;
    }

    public static DBHelper instance(Context context) throws NullPointerException {
        // Later calls return the existing helper and ignore their context.
        if (mThis == null) mThis = new DBHelper(context);
        return mThis;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        BDLog.writeFileI(TAG, "onCreate, begin");
        db.beginTransaction();

        // DB_VERSION 1
        createTextHistoryTable(db);

        // Marking success before endTransaction commits the table creation; because
        // createTextHistoryTable catches its own SQLException, the transaction still commits when
        // the create fails.
        db.setTransactionSuccessful();
        db.endTransaction();
        BDLog.writeFileI(TAG, "onCreate, end");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        BDLog.writeFileI(TAG, "onUpgrade, oldVersion: " + oldVersion + ", newVersion: " + newVersion);
    }

    ///////////////////////////////////////////////////////////////////////////
    // # private method
    ///////////////////////////////////////////////////////////////////////////

    private void createTextHistoryTable(SQLiteDatabase db) {
        try {
            // IF NOT EXISTS lets this statement run against a database that already has the table
            // without raising an error.
            String sql = "CREATE TABLE IF NOT EXISTS TextHistory ("
                    + "id INT PRIMARY KEY,"
                    + "text TEXT,"
                    + "favorite INT DEFAULT '0',"
                    + "timestamp LONG,"
                    + "is_deleted INT DEFAULT '0')";
            db.execSQL(sql);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }
}
