/*
 * Stand-in for SQLCipher's SQLiteDatabaseHook (net.zetetic:android-database-sqlcipher), whose
 * native libraries cannot load on the JVM: the hooks run around the key step of
 * SQLiteDatabase.openOrCreateDatabase.
 */
package net.sqlcipher.database;

public interface SQLiteDatabaseHook {
    void preKey(SQLiteDatabase database);

    void postKey(SQLiteDatabase database);
}
