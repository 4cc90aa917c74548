/*
 * Keeps the login value and the database encryption bookkeeping (the encrypted flag, the cipher
 * version and the migration flag) as strings in the app's default SharedPreferences, behind a
 * single lazily created instance. Unlike the doctor and patient helpers, it obtains its own
 * preferences from the application instance and exposes that object through getPreferences. Each
 * getter falls back to one of the public defaults when its key has never been written.
 */
package com.ralrizo.vibrasenset.utils;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.ralrizo.vibrasenset.application.VibrasenseTApp;

public class PreferenceUtils {

    /**
     * Defaults returned by getCipherVersion and getCipherMigration when nothing has been stored.
     */
    public static final String DEFAULT_CIPHER_VERSION = "3.5.7";
    public static final String DEFAULT_CIPHER_MIGRATION = "false";
    /**
     * The encrypted flag uses three string values; "first_time" is its default, so a store that
     * never had the flag set reads as "first_time", not as "true" or "false".
     */
    public static final String IS_DB_ENCRYPTED_LOGOUT = "false";
    public static final String IS_DB_ENCRYPTED_LOGIN = "true";
    public static final String IS_DB_ENCRYPTED = "first_time";
    private static PreferenceUtils INSTANCE;
    private final String EMPTY_VALUE = "";
    private final String ID_KEY = "id";
    private SharedPreferences preferences;

    private PreferenceUtils() {
        // VibrasenseTApp.getInstance() must already return a usable context when getINSTANCE is
        // first called.
        preferences = PreferenceManager.getDefaultSharedPreferences(VibrasenseTApp.getInstance());
    }

    public SharedPreferences getPreferences() {
        return preferences;
    }

    public static PreferenceUtils getINSTANCE() {
        if (INSTANCE == null) {
            INSTANCE = new PreferenceUtils();
        }
        return INSTANCE;
    }

    public String getUserLogin() {
        return preferences.getString(USER_PREF.userLogin, EMPTY_VALUE);
    }

    public void setUserLogin(String val) {
        final SharedPreferences.Editor editor = preferences.edit();
        editor.putString(USER_PREF.userLogin, val);
        editor.apply();
    }

    public void setLogin(String val) {
        // Same effect as setUserLogin: it writes the same key.
        setUserLogin(val);
    }

    public String getDatabaseEncryptedFlag() {
        // The encryption flag lives under the key "oldKey"; it reads "first_time" until set.
        return preferences.getString(DATABESE_PREF.oldKey, IS_DB_ENCRYPTED);
    }

    public void setDatabaseEncryptedFlag(String flag) {
        final SharedPreferences.Editor editor = preferences.edit();
        editor.putString(DATABESE_PREF.oldKey, flag);
        editor.apply();
    }

    public void setCipherVersion(String flag) {
        final SharedPreferences.Editor editor = preferences.edit();
        editor.putString(DATABESE_PREF.chipherVersion, flag);
        editor.apply();
    }

    public String getCipherVersion() {
        return preferences.getString(DATABESE_PREF.chipherVersion, DEFAULT_CIPHER_VERSION);
    }

    public void setCipherMigration(String flag) {
        final SharedPreferences.Editor editor = preferences.edit();
        editor.putString(DATABESE_PREF.chipherMigration, flag);
        editor.apply();
    }

    public String getCipherMigration() {
        return preferences.getString(DATABESE_PREF.chipherMigration, DEFAULT_CIPHER_MIGRATION);
    }

    /**
     * The key strings are exactly what is stored on disk; changing them would leave existing
     * values unreadable through these methods.
     */
    private interface USER_PREF {
        String userLogin = "user_login_pref";
    }

    private interface DATABESE_PREF {
        String oldKey = "oldKey";
        String chipherVersion = "chipherversion";
        String chipherMigration = "chiphermigration";
    }

}
