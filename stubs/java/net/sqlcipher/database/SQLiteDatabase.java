/*
 * Stand-in for SQLCipher's SQLiteDatabase (net.zetetic:android-database-sqlcipher), whose native
 * libraries cannot load on the JVM. Every statement and query is handed on to the platform's
 * android.database.sqlite database: nothing is encrypted, and key pragmas go through as they are
 * (plain SQLite ignores them). ATTACH ... KEY is attached without its key clause, and
 * sqlcipher_export('x') copies the main tables and rows into the attached database x.
 */
package net.sqlcipher.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SQLiteDatabase {

    private static final Pattern ATTACH_KEY = Pattern.compile("(?is)(ATTACH\\s+DATABASE\\s+'(?:[^']|'')*'\\s+AS\\s+\\w+)\\s+KEY\\s+'(?:[^']|'')*'\\s*;?");
    private static final Pattern EXPORT = Pattern.compile("(?is)SELECT\\s+sqlcipher_export\\s*\\(\\s*'(\\w+)'\\s*\\)\\s*;?");

    final android.database.sqlite.SQLiteDatabase db;

    SQLiteDatabase(android.database.sqlite.SQLiteDatabase db) {
        this.db = db;
    }

    /**
     * Loads nothing here, whereas SQLCipher loads its native libraries, which must be loaded
     * before any database is opened.
     */
    public static void loadLibs(Context context) {
    }

    public static SQLiteDatabase openOrCreateDatabase(File file, String password, Object factory) {
        return openOrCreateDatabase(file, password, factory, null);
    }

    /**
     * The password and factory are ignored, so the database is opened without a key; the hook's
     * preKey and postKey still run, one after the other.
     */
    public static SQLiteDatabase openOrCreateDatabase(File file, String password, Object factory, SQLiteDatabaseHook hook) {
        file.getParentFile().mkdirs();
        SQLiteDatabase database = new SQLiteDatabase(android.database.sqlite.SQLiteDatabase.openOrCreateDatabase(file, null));
        if (hook != null) {
            hook.preKey(database);
            hook.postKey(database);
        }
        return database;
    }

    public void rawExecSQL(String sql) {
        Matcher export = EXPORT.matcher(sql.trim());
        if (export.matches()) {
            exportTo(export.group(1));
            return;
        }
        Matcher attach = ATTACH_KEY.matcher(sql.trim());
        if (attach.matches()) {
            sql = attach.group(1);
        }
        Cursor cursor = db.rawQuery(sql, null);
        try {
            cursor.moveToFirst();
        } finally {
            cursor.close();
        }
    }

    private void exportTo(String schema) {
        List<String[]> tables = new ArrayList<>();
        try (Cursor cursor = db.rawQuery("SELECT name, sql FROM main.sqlite_master WHERE type = 'table' AND name NOT LIKE 'sqlite_%' AND name != 'android_metadata'", null)) {
            while (cursor.moveToNext()) {
                tables.add(new String[]{cursor.getString(0), cursor.getString(1)});
            }
        }
        for (String[] table : tables) {
            db.execSQL(table[1].replaceFirst("(?i)CREATE\\s+TABLE\\s+", "CREATE TABLE " + schema + "."));
            db.execSQL("INSERT INTO " + schema + "." + table[0] + " SELECT * FROM main." + table[0]);
        }
    }

    public void execSQL(String sql) {
        db.execSQL(sql);
    }

    public Cursor query(String table, String[] columns, String selection, String[] selectionArgs, String groupBy, String having, String orderBy) {
        return db.query(table, columns, selection, selectionArgs, groupBy, having, orderBy);
    }

    public long insert(String table, String nullColumnHack, ContentValues values) {
        return db.insert(table, nullColumnHack, values);
    }

    public int update(String table, ContentValues values, String whereClause, String[] whereArgs) {
        return db.update(table, values, whereClause, whereArgs);
    }

    public int getVersion() {
        return db.getVersion();
    }

    public void setVersion(int version) {
        db.setVersion(version);
    }

    public void close() {
        db.close();
    }
}
