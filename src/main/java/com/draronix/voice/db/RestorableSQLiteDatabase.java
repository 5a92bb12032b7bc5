package com.draronix.voice.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.draronix.voice.common.BDLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.Set;

/**
 * A helper class to manage database with the ability to delete and restore database tuples.
 * <p>
 * In order to use this class the application has to use a singleton pattern to manage one instance of helper and reopen database when needed.
 * </p>
 */
public class RestorableSQLiteDatabase {

    private static final String TAG = "SQLiteDatabase";

    /**
     * Table whose key is tag and value is a list of queries.
     */
    private Hashtable<String,ArrayList<String>> mTagQueryTable = new Hashtable<String,ArrayList<String>>();

    /**
     * Table whose key is tag and value is a list of parameter array where each array corresponds to the nth query in the query list whose tag is the same.
     */
    private Hashtable<String,ArrayList<String[]>> mTagQueryParameters = new Hashtable<String,ArrayList<String[]>>();

    private SQLiteDatabase mSQLiteDatabase;

    private static RestorableSQLiteDatabase mInstance;

    private RestorableSQLiteDatabase(SQLiteDatabase database) {
        mSQLiteDatabase = database;
    }

    /**
     * Opens the database writable as soon as the object is built.
     */
    private <T extends SQLiteOpenHelper> RestorableSQLiteDatabase(T helper) {
        mSQLiteDatabase = helper.getWritableDatabase();
    }

    /**
     * Count the occurrences of a substring in the string.
     */
    private int countOccurrences(String string, String substring) {
        // Example: "abcab" with "ab" gives (5 - 1) / 2 = 2. An empty substring divides by zero and
        // throws ArithmeticException.
        return (string.length() - string.replace(substring, "").length()) / substring.length();
    }

    /**
     * Generate the restoring query and parameters and push it to member variables.
     */
    private void generateRestoringDelete(String table, String whereClause, String[] whereArgs, String tag) {

        // get columns
        Cursor cursor = mSQLiteDatabase.query(table, null, whereClause, whereArgs, null, null, null);
        ArrayList<String> queries = new ArrayList<String>();
        ArrayList<String[]> parameters = new ArrayList<String[]>();

        // Each row becomes one statement with one "?" per column, e.g. "INSERT OR REPLACE INTO
        // TextHistory (id, text, favorite, timestamp) VALUES (?, ?, ?, ?)".
        while (cursor.moveToNext()) {
            StringBuilder sb = new StringBuilder();

            sb.append("INSERT OR REPLACE INTO " + table);

            int column_count = cursor.getColumnCount();
            String[] params = new String[column_count];
            int col_idx = 0;
            StringBuilder columns = new StringBuilder();
            StringBuilder placeholders = new StringBuilder();
            for (String col_name : cursor.getColumnNames()) {
                if (col_idx > 0) {
                    columns.append(", ");
                    placeholders.append(", ");
                } else {
                    columns.append(" (");
                    placeholders.append(" (");
                }
                columns.append(col_name);
                placeholders.append("?");
                // Every value is kept as a string and bound as text on restore. Column affinity
                // decides the stored type.
                params[col_idx] = cursor.getString(cursor.getColumnIndex(col_name));
                col_idx++;
            }
            columns.append(")");
            placeholders.append(")");

            sb.append(columns.toString());
            sb.append(" VALUES ");
            sb.append(placeholders.toString());
            queries.add(sb.toString());
            parameters.add(params);
        }
        cursor.close();
        // Replaces any earlier snapshot under the same tag, so that tag can then restore only the
        // latest delete. A delete matching no rows stores empty lists.
        mTagQueryTable.put(tag, queries);
        mTagQueryParameters.put(tag, parameters);
    }

    /**
     * Once an instance exists, the argument is ignored. getNewInstance replaces it and drops all
     * saved snapshots.
     */
    public static RestorableSQLiteDatabase getInstance(SQLiteDatabase database) {
        if (mInstance == null) {
            mInstance = new RestorableSQLiteDatabase(database);
        }
        return mInstance;
    }

    public static <T extends SQLiteOpenHelper> RestorableSQLiteDatabase getInstance(T helper) {
        if (mInstance == null) {
            mInstance = new RestorableSQLiteDatabase(helper);
        }
        return mInstance;
    }

    public static RestorableSQLiteDatabase getNewInstance(SQLiteDatabase database) {
        mInstance = new RestorableSQLiteDatabase(database);
        return mInstance;
    }

    public static <T extends SQLiteOpenHelper> RestorableSQLiteDatabase getNewInstance(T helper) {
        mInstance = new RestorableSQLiteDatabase(helper);
        return mInstance;
    }

    public void close() {
        mSQLiteDatabase.close();
    }

    public boolean containsTag(String tag) {
        if (tag == null) {
            throw new IllegalArgumentException("The tag must not be null.");
        }
        return mTagQueryTable.containsKey(tag);
    }

    /**
     * A helper method to get all columns in a tuple, generate a {@code query} to insert it again, and call delete method of {@code SQLiteDatabase} to congnate to this function.
     * @param table
     * @param whereClause
     * @param whereArgs
     * @param tag
     *  A tag to identify this {@code query} and {@code parameters}.
     * @see android.database.sqlite.SQLiteDatabase#delete(String, String, String[])
     * @return
     *  The number of rows affected if a whereClause is passed in, 0 otherwise.
     *  To remove all rows and get a count pass "1" as the whereClause.
     */
    public int delete(String table, String whereClause, String[] whereArgs, String tag) {
        if (tag == null) {
            throw new IllegalArgumentException("The tag must not be null.");
        }
        // retrieve one or multiple tuples and generate queries and parameters
        generateRestoringDelete(table, whereClause, whereArgs, tag);
        // The snapshot is stored before the delete runs and stays even if the delete removes
        // nothing.
        return mSQLiteDatabase.delete(table, whereClause, whereArgs);
    }

    public ArrayList<String> getQueries(String tag) {
        if (tag == null) {
            throw new IllegalArgumentException("The tag must not be null.");
        }
        return mTagQueryTable.get(tag);
    }

    /**
     * Get the {@code SQLiteDatabase} object.
     */
    public SQLiteDatabase getSQLiteDatabase() {
        return mSQLiteDatabase;
    }

    /**
     * Returns the live table, not a copy. Changes made by callers change what restore replays.
     */
    public Hashtable<String, ArrayList<String[]>> getTagQueryParameters() {
        return mTagQueryParameters;
    }

    public Hashtable<String, ArrayList<String>> getTagQueryTable() {
        return mTagQueryTable;
    }

    /**
     * Reopen the {@code SQLiteDatabase} object.
     */
    public void reopen(SQLiteDatabase database) {
        // Swaps only the handle. Saved snapshots survive, so rows can be restored after reopening.
        mSQLiteDatabase = database;
    }

    /**
     * Reopen the {@code SQLiteDatabase} object.
     */
    public <T extends SQLiteOpenHelper> void reopen(T helper) {
        mSQLiteDatabase = helper.getWritableDatabase();
    }

    /**
     * Restore the deleted tuples given the tag.
     */
    public int restore(String tag) {
        // Queries and parameters are index-aligned lists under the same tag. A null tag makes
        // Hashtable throw NullPointerException.
        ArrayList<String> queries = mTagQueryTable.get(tag);
        ArrayList<String[]> parameters = mTagQueryParameters.get(tag);
        if (queries == null || parameters == null) {
            return 0;
        }
        int size = queries.size();
        for (int i=0; i<size; i++) {
            BDLog.writeFileI(TAG, "restore, query: " + queries.get(i));
            BDLog.writeFileI(TAG, "restore, params: " + Arrays.toString(parameters.get(i)));
            // If this throws, earlier rows stay inserted and the tag is kept. On tables with a
            // unique key, a replay overwrites those rows instead of duplicating them.
            mSQLiteDatabase.execSQL(queries.get(i), parameters.get(i));
        }
        // remove successful restoring query
        mTagQueryTable.remove(tag);
        mTagQueryParameters.remove(tag);
        // Counts statements replayed, one per deleted row.
        return size;
    }

    /**
     * @see #restore(String)
     */
    public int restore(Set<String> tagSet) {
        int ret = 0;
        // Passing tagSet() itself would fail, because restore removes entries during the
        // iteration.
        for (String tag: tagSet) {
            ret += restore(tag);
        }
        return ret;
    }

    /**
     * @see #restore(String)
     */
    public int restore(String[] tags) {
        int ret = 0;
        for (String tag: tags) {
            ret += restore(tag);
        }
        return ret;
    }

    /**
     * Restore all deleted tuples.
     */
    public int restoreAll() {
        // copy the tags, restoring removes them from the table
        return restore(mTagQueryTable.keySet().toArray(new String[0]));
    }

    public void setTagQueryParameters(Hashtable<String, ArrayList<String[]>> tagQueryParameters) {
        mTagQueryParameters = tagQueryParameters;
    }

    public void setTagQueryTable(Hashtable<String, ArrayList<String>> tagQueryTable) {
        mTagQueryTable = tagQueryTable;
    }

    /**
     * Get the key set of query table.
     */
    public Set<String> tagSet() {
        // A live view: it shrinks as tags are restored.
        return mTagQueryTable.keySet();
    }
}
