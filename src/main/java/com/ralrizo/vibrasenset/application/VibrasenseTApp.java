/*
 * Runs when the app process starts: keeps a static reference to itself, loads SQLCipher's native
 * libraries, gets the two preference helpers and settles which key opens the encrypted database. A
 * stored flag drives checkDatabaseEncryption: on "first_time" the database is encrypted and
 * re-keyed, and the flag becomes "false" or "true" by whether a doctor server ID is stored;
 * afterwards the flag picks the key, a cipher migration runs when the stored cipher version
 * differs from DatabaseHandler.CURRENT_CIPHER_VERSION or the migration flag is "false", and the
 * key is put in DatabaseHandler.PASSWORD.
 */
package com.ralrizo.vibrasenset.application;

import android.app.Application;

import com.ralrizo.vibrasenset.database.DatabaseHandler;
import com.ralrizo.vibrasenset.utils.CryptUtil;
import com.ralrizo.vibrasenset.utils.GlobalVar;
import com.ralrizo.vibrasenset.utils.PreferenceDoctorUtils;
import com.ralrizo.vibrasenset.utils.PreferenceUtils;

import java.io.File;

import net.sqlcipher.database.SQLiteDatabase;

public class VibrasenseTApp extends Application {

    private final String TAG = VibrasenseTApp.class.getSimpleName();
    /**
     * Set in onCreate; getInstance returns null until then.
     */
    private static VibrasenseTApp instance;
    private PreferenceUtils preferenceUtils;
    private PreferenceDoctorUtils preferenceDoctorUtils;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        // SQLCipher needs its native libraries loaded before a database is opened, so this
        // precedes checkDatabaseEncryption.
        SQLiteDatabase.loadLibs(this);
        preferenceUtils = PreferenceUtils.getINSTANCE();
        // Built from preferenceUtils' preferences, so the line above must run first.
        preferenceDoctorUtils = PreferenceDoctorUtils.getINSTANCE(preferenceUtils.getPreferences());

        checkDatabaseEncryption();
    }

    private void checkDatabaseEncryption() {
        // "first_time" and "false" are tested case-insensitively; any other value, "true"
        // included, takes the last branch and the login key.
        String dbEncryption = preferenceUtils.getDatabaseEncryptedFlag();

        if (dbEncryption.equalsIgnoreCase("first_time")) {
            // An empty server ID selects the key built from keyFromJNI alone and records "false",
            // which later starts read as meaning that key.
            if (preferenceDoctorUtils.getServerID().equalsIgnoreCase("")) {
                String passwordForLogoutUser = CryptUtil.getKEY(GlobalVar.keyFromJNI());
                DatabaseHandler.encrypt(VibrasenseTApp.this, passwordForLogoutUser);
                DatabaseHandler.getInstance(VibrasenseTApp.this).encryptDBWithLoginUser(passwordForLogoutUser, passwordForLogoutUser);
                preferenceUtils.setDatabaseEncryptedFlag("false");
            } else {
                // The login key comes from contact number, device number and native key
                // concatenated in that order; the later-start branch repeats this exactly and must
                // keep doing so to derive the same key.
                String passwordForLoginUser = CryptUtil.getKEY(preferenceDoctorUtils.getContactNumber() + preferenceDoctorUtils.getDeviceNumber() + GlobalVar.keyFromJNI());
                String passwordForLogoutUser = CryptUtil.getKEY(GlobalVar.keyFromJNI());
                DatabaseHandler.encrypt(VibrasenseTApp.this, passwordForLogoutUser);
                DatabaseHandler.getInstance(VibrasenseTApp.this).encryptDBWithLoginUser(passwordForLoginUser, passwordForLogoutUser);
                preferenceUtils.setDatabaseEncryptedFlag("true");
            }
        } else {
            if (dbEncryption.equalsIgnoreCase("false")) {
                String passwordForLogoutUser = CryptUtil.getKEY(GlobalVar.keyFromJNI());
                String cipherVersion = preferenceUtils.getCipherVersion();
                String cipherMigration = preferenceUtils.getCipherMigration();

                if (cipherVersion.equalsIgnoreCase(DatabaseHandler.CURRENT_CIPHER_VERSION)) {
                    // With the version current, migration runs only while this flag is "false";
                    // setting it to "true" skips it on later starts.
                    if (cipherMigration.equalsIgnoreCase("false")) {
                        File databaseFile = getDatabasePath("vibrasense_t_encrypted.db");

                        DatabaseHandler.cipherMigration(databaseFile, passwordForLogoutUser, passwordForLogoutUser);
                        preferenceUtils.setCipherMigration("true");

                        DatabaseHandler.PASSWORD = passwordForLogoutUser;
                    }else{
                        DatabaseHandler.PASSWORD = passwordForLogoutUser;
                    }
                } else {
                    // On a version mismatch the flag is cleared first and set to "true" only after
                    // cipherMigration returns.
                    preferenceUtils.setCipherMigration("false");
                    File databaseFile = getDatabasePath("vibrasense_t_encrypted.db");

                    DatabaseHandler.cipherMigration(databaseFile, passwordForLogoutUser, passwordForLogoutUser);
                    preferenceUtils.setCipherMigration("true");
                    DatabaseHandler.PASSWORD = passwordForLogoutUser;
                }
            } else {
                String passwordForLoginUser = CryptUtil.getKEY(preferenceDoctorUtils.getContactNumber() + preferenceDoctorUtils.getDeviceNumber() + GlobalVar.keyFromJNI());
                String cipherVersion = preferenceUtils.getCipherVersion();
                String cipherMigration = preferenceUtils.getCipherMigration();

                if (cipherVersion.equalsIgnoreCase(DatabaseHandler.CURRENT_CIPHER_VERSION)) {
                    if (cipherMigration.equalsIgnoreCase("false")) {
                        File databaseFile = getDatabasePath("vibrasense_t_encrypted.db");

                        DatabaseHandler.cipherMigration(databaseFile, passwordForLoginUser, passwordForLoginUser);
                        preferenceUtils.setCipherMigration("true");
                        DatabaseHandler.PASSWORD = passwordForLoginUser;
                    }else{
                        DatabaseHandler.PASSWORD = passwordForLoginUser;
                    }
                } else {
                    preferenceUtils.setCipherMigration("false");
                    File databaseFile = getDatabasePath("vibrasense_t_encrypted.db");

                    DatabaseHandler.cipherMigration(databaseFile, passwordForLoginUser, passwordForLoginUser);
                    preferenceUtils.setCipherMigration("true");
                    DatabaseHandler.PASSWORD = passwordForLoginUser;
                }
            }
        }
    }

    public static VibrasenseTApp getInstance() {
        return instance;
    }
}
