/*
 * Keeps an in-memory copy of a SQLite table of text entries and writes changes back to it. A
 * single shared instance holds the application context. loadRows fills historyRows and trashRows
 * from the table, newest first, and sets lastRow. insertRow, updateRow, restoreRow and delete
 * change the table. Each database access runs inside a block synchronized on the DBHelper instance
 * and ends with DBHelper.closeDB. Rows in pendingRows stay there until flushPendingRows moves
 * every one back into history.
 */
package com.draronix.voice.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Parcel;
import android.os.Parcelable;

import com.draronix.voice.common.BDLog;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Objects;

public final class TextHistoryTable {
    private static final String TABLE = "TextHistory";
    public static TextHistoryTable instance;
    /**
     * flushPendingRows restores every row in this list to history and then clears it.
     */
    public final ArrayList<TextHistoryRow> pendingRows = new ArrayList<>();
    public ArrayList<TextHistoryRow> historyRows = new ArrayList<>();
    /**
     * Set by loadRows to a row whose is_deleted is neither 0 nor 1. Rows arrive newest first, so
     * the oldest such row is the one kept, and the field keeps its old value when there is none.
     */
    public TextHistoryRow lastRow;
    /**
     * Application context from the first instance call, used by getAllRows to reload.
     */
    private Context mApplContext;
    public ArrayList<TextHistoryRow> trashRows = new ArrayList<>();

    public static class TextHistoryRow implements Parcelable {
        public static final Parcelable.Creator<TextHistoryRow> CREATOR = new Parcelable.Creator<TextHistoryRow>() {
            @Override
            public final TextHistoryRow createFromParcel(Parcel parcel) {
                return new TextHistoryRow(parcel);
            }

            @Override
            public final TextHistoryRow[] newArray(int size) {
                return new TextHistoryRow[size];
            }
        };
        /**
         * -1 marks a row not yet stored; insertRow replaces it with one more than the largest id
         * in the table.
         */
        public int id = -1;
        public String text;
        public boolean favorite = false;
        public long timestamp;
        public int isDeleted;
        /**
         * isOver2Lines and isExpanded are not written to the parcel or the database, so they reset
         * to defaults after a round trip through either.
         */
        public Boolean isOver2Lines = null;
        public boolean isExpanded = false;

        public TextHistoryRow() {
        }

        /**
         * Fields are read in exactly the order writeToParcel writes them; changing one order
         * without the other misreads every field after the change.
         */
        public TextHistoryRow(Parcel in) {
            this.id = in.readInt();
            this.text = in.readString();
            this.favorite = in.readInt() == 1;
            this.timestamp = in.readLong();
            this.isDeleted = in.readInt();
        }

        @Override
        public final int describeContents() {
            return 0;
        }

        @Override
        public final void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(this.id);
            dest.writeString(this.text);
            dest.writeInt(this.favorite ? 1 : 0);
            dest.writeLong(this.timestamp);
            dest.writeInt(this.isDeleted);
        }

        @Override
        public final String toString() {
            StringBuilder sb = new StringBuilder();
            sb.append("[TextHistory] ");
            sb.append(this.id);
            String separator = ", ";
            sb.append(separator);
            sb.append(this.text);
            sb.append(separator);
            sb.append(this.favorite);
            sb.append(separator);
            sb.append(this.timestamp);
            sb.append(separator);
            sb.append(this.isDeleted);
            return sb.toString();
        }
    }

    /**
     * Only the first call stores a context; later calls return the existing instance and ignore
     * their argument.
     */
    public static TextHistoryTable instance(Context context) {
        if (instance == null) {
            instance = new TextHistoryTable();
            instance.mApplContext = context.getApplicationContext();
        }
        return instance;
    }

    public final ContentValues toContentValues(TextHistoryRow row) {
        ContentValues contentValues = new ContentValues();
        // id is written too, so an insert keeps the id chosen by insertRow and an update rewrites
        // it with the same value.
        contentValues.put("id", row.id);
        contentValues.put("text", row.text);
        // favorite is stored as 1 or 0, which loadRows turns back into a boolean by comparing with
        // 1.
        contentValues.put("favorite", row.favorite ? 1 : 0);
        contentValues.put("timestamp", row.timestamp);
        contentValues.put("is_deleted", row.isDeleted);
        return contentValues;
    }

    public final void openAndLoad(Context context) {
        SQLiteOpenHelper helper = DBHelper.instance(context);
        synchronized (helper) {
            RestorableSQLiteDatabase session = RestorableSQLiteDatabase.getInstance(helper);
            // Fails here with NullPointerException if no session is returned, before any database
            // work.
            Objects.requireNonNull(session);
            // The session is pointed at a fresh writable database before restoreAll runs. The
            // database is closed before loadRows, which takes the lock again and fetches the
            // database itself.
            session.reopen(helper.getWritableDatabase());
            session.restoreAll();
            DBHelper.closeDB();
        }

        loadRows(context);
    }

    public final void loadRows(Context context) {
        SQLiteDatabase database;
        synchronized (DBHelper.instance(context)) {
            database = DBHelper.getDB();
            // With no database, the lists and lastRow keep their previous contents.
            if (database == null) {
                return;
            }
            // The public lists may have been replaced or set to null from outside, so they are
            // recreated or cleared in place; clearing keeps the list returned by getAllRows
            // pointing at the refreshed data.
            if (this.historyRows == null) {
                this.historyRows = new ArrayList<>();
            } else {
                this.historyRows.clear();
            }
            if (this.trashRows == null) {
                this.trashRows = new ArrayList<>();
            } else {
                this.trashRows.clear();
            }

            // All rows come back by timestamp, newest first, so each list ends up in that order.
            Cursor cursor = database.query(TABLE, new String[]{"id", "text", "favorite", "timestamp", "is_deleted"}, null, null, null, null, "timestamp DESC");
            while (true) {
                if (!cursor.moveToNext()) break;
                TextHistoryRow row = new TextHistoryRow();
                row.id = cursor.getInt(0);
                row.text = cursor.getString(1);
                row.favorite = cursor.getInt(2) == 1;
                row.timestamp = cursor.getLong(3);
                row.isDeleted = cursor.getInt(4);
                // is_deleted: 1 = in trash, 0 = in history, anything else = last text
                if (row.isDeleted == 1) {
                    BDLog.i("TextHistoryTable", "[TextHistory][In Trash] " + row.toString());
                    this.trashRows.add(row);
                } else if (row.isDeleted == 0) {
                    BDLog.i("TextHistoryTable", "[TextHistory][In History] " + row.toString());
                    this.historyRows.add(row);
                } else {
                    BDLog.i("TextHistoryTable", "[TextHistory][Last text] " + row.toString());
                    this.lastRow = row;
                }
            }

            DBHelper.closeDB();
            cursor.close();
            return;
        }
    }

    /**
     * Reloads the rows from the table and returns the history rows, newest first.
     */
    public final ArrayList<TextHistoryRow> getAllRows() {
        loadRows(mApplContext);
        return this.historyRows;
    }

    /**
     * Deletes the rows from the table under one tag for the table, so that openAndLoad brings the
     * latest deletion back.
     */
    public final void delete(Context context, int... ids) {
        // An empty call returns before any lock or database work.
        if (ids.length == 0) {
            return;
        }
        DBHelper helper = DBHelper.instance(context);
        synchronized (helper) {
            RestorableSQLiteDatabase session = RestorableSQLiteDatabase.getInstance(helper);
            session.reopen(DBHelper.getDB());
            String[] args = new String[ids.length];
            StringBuilder where = new StringBuilder("id IN (");
            // Example: ids 4 and 9 give the clause id IN (?, ?) with arguments "4" and "9", so the
            // values go in as bound arguments, not in the SQL text.
            for (int i = 0; i < ids.length; i++) {
                args[i] = String.valueOf(ids[i]);
                where.append(i == 0 ? "?" : ", ?");
            }
            session.delete(TABLE, where.append(")").toString(), args, TABLE);
            // historyRows and trashRows are not changed here; they reflect the deletion only after
            // the next loadRows.
            DBHelper.closeDB();
        }
    }

    public final void updateRow(Context context, TextHistoryRow row) {
        synchronized (DBHelper.instance(context)) {
            // Every column, including is_deleted and timestamp, is overwritten for the row with
            // this id; an id not in the table changes nothing.
            DBHelper.getDB().update(TABLE, toContentValues(row), "id=" + row.id, null);
            DBHelper.closeDB();
        }
    }

    public final synchronized int insertRow(Context context, TextHistoryRow row) {
        DBHelper helper = DBHelper.instance(context);
        if (row.id == -1) {
            int maxId = 0;
            // The id lookup and the insert run in separate blocks on the helper; the method itself
            // is synchronized so that another insert cannot take the same maximum between them.
            synchronized (DBHelper.instance(context)) {
                // Ordering by id descending with limit 0, 1 reads just the largest id. Example:
                // stored ids 3, 7 and 5 give maxId 7, so the new row gets 8; an empty table leaves
                // maxId 0 and gives 1.
                Cursor cursor = DBHelper.getDB().query(TABLE, new String[]{"id"}, null, null, null, null, "id desc", "0, 1");
                if (cursor.moveToFirst()) {
                    maxId = cursor.getInt(0);
                }
                DBHelper.closeDB();
                cursor.close();
            }
            row.id = maxId + 1;
        }

        long result = -1;
        synchronized (helper) {
            result = DBHelper.getDB().insert(TABLE, null, toContentValues(row));
            DBHelper.closeDB();
        }
        // insert returns -1 on failure, in which case historyRows is left unchanged and -1 is
        // passed back.
        if (result == -1) {
            BDLog.i("TextHistoryTable", "insert is failed with row: " + row);
            return -1;
        }
        // The row goes to the front to keep newest-first order. indexOf compares by identity
        // because equals is not overridden, so a successful insert returns 0.
        this.historyRows.add(0, row);
        int index = this.historyRows.indexOf(row);
        BDLog.i("TextHistoryTable", "insert success with row: " + row + ", index: " + index);
        return index;
    }

    public final void restoreRow(Context context, TextHistoryRow row) {
        // The row is appended to the end of historyRows; only a later loadRows sorts it by its new
        // timestamp.
        this.historyRows.add(row);
        this.trashRows.remove(row);
        // is_deleted 0 and the current time, written by updateRow, are what make loadRows place
        // the row at the top of history.
        row.isDeleted = 0;
        row.timestamp = System.currentTimeMillis();
        updateRow(context, row);
    }

    public final void flushPendingRows(Context context) {
        // Each row goes through restoreRow one at a time. The list is cleared only after the loop,
        // because removing from it while the iterator is in use would throw
        // ConcurrentModificationException.
        Iterator<TextHistoryRow> it = this.pendingRows.iterator();
        while (true) {
            if (!it.hasNext()) {
                this.pendingRows.clear();
                return;
            } else {
                TextHistoryRow next = it.next();
                restoreRow(context, next);
            }
        }
    }
}
