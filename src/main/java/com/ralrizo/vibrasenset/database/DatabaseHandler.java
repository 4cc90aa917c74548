/*
 * Stores doctors, patients and per-test position readings in one SQLCipher-encrypted SQLite file
 * with three tables: doctor, patient and position. Each position row holds nine position values, a
 * body side, an average and an upload status. Callers get one shared helper from getInstance. The
 * static encrypt either exports the legacy DATABASE_NAME file into the encrypted file or rekeys
 * the encrypted file, and encryptDBWithLoginUser rekeys the file and stores the new key in the
 * static PASSWORD. Each data method opens the database with PASSWORD, runs its statements, maps
 * any cursor columns onto model setters and closes the database before returning. Doctor, patient
 * and position rows carry an upload status that the unsynced lookups and counts compare with
 * GlobalVar.UNSYNC_VALUE and that the update-status methods overwrite.
 */
package com.ralrizo.vibrasenset.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.ralrizo.vibrasenset.model.DoctorModel;
import com.ralrizo.vibrasenset.model.PatientModel;
import com.ralrizo.vibrasenset.model.PositionDBModel;
import com.ralrizo.vibrasenset.utils.GlobalVar;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteDatabaseHook;
import net.sqlcipher.database.SQLiteOpenHelper;

/**
 * Extends SQLCipher's SQLiteOpenHelper, so every open takes a passphrase, and the helper calls
 * onCreate or onUpgrade when the opened file is new or older than DATABASE_VERSION. The private
 * constructor and getInstance keep one instance per process. All data methods read their key from
 * the static PASSWORD at call time, so PASSWORD has to equal the file's current key before any of
 * them runs.
 */
public class DatabaseHandler extends SQLiteOpenHelper {

    // If you change the database schema, you must increment the database version.
    private static final int DATABASE_VERSION = 2;


    /**
     * Log tag that addPosition passes to GlobalVar.printLog for its model, update-count and
     * insert-row messages.
     */
    private static final String TAG = DatabaseHandler.class.getSimpleName();
    // Database Name
    public static  final String DATABASE_NAME = "vibrasense_t.db";
    // key
    public static String PASSWORD = "";
    // Cipher version
    public static String CURRENT_CIPHER_VERSION = "4.5.0";

    /**
     * The file the helper really opens: the constructor passes this name and getDatabaseName
     * returns it. DATABASE_NAME names only the legacy file that encrypt exports from and then
     * deletes.
     */
    public static final String DATABASE_NAME_ENCRYPTED = "vibrasense_t_encrypted.db";

    // Table Names
    private static final String TABLE_REGISTER_DOCTOR = "doctor";
    private static final String TABLE_REGISTER_PATIENT = "patient";
    /**
     * Table names are concatenated into the CREATE and ALTER strings and passed as the table
     * argument of query, update and insert; only column values go through bound "?" arguments.
     */
    private static final String TABLE_POSITION = "position";


    // Column names
    public static final String KEY_ID = "id";
    /**
     * Shared by all three tables. In doctor and patient it is declared INTEGER PRIMARY KEY, so
     * SQLite assigns it on insert and the read methods hand it to setLocalId. In position it is a
     * plain INTEGER column with no key role.
     */
    public static final String KEY_DOCTOR_SERVER_ID = "doctor_server_id";
    /**
     * The doctor columns from here down are written in full by addDoctor and updateDoctor and read
     * in full by getDoctor and getUnSyncDoctor, so a new column has to be added to the CREATE
     * string and to all of those methods.
     */
    public static final String KEY_DOCTOR_ORG_ID = "doctor_org_id";
    public static final String KEY_DOCTOR_ORG_NAME = "doctor_org_name";
    public static final String KEY_DOCTOR_HOSPITAL_NAME = "doctor_hospital_name";
    public static final String KEY_DOCTOR_HOSPITAL_ADDRESS = "doctor_hospital_address";
    public static final String KEY_DOCTOR_DEVICE_NUMBER = "doctor_device_number";
    public static final String KEY_DOCTOR_NAME = "doctor_name";
    public static final String KEY_DOCTOR_NUMBER = "doctor_number";
    public static final String KEY_DOCTOR_MAIL_ID = "doctor_email";
    public static final String KEY_DOCTOR_PLATFORM = "doctor_platform";
    public static final String KEY_DOCTOR_ROLE = "doctor_role";
    public static final String KEY_DOCTOR_DEVICE_TYPE = "doctor_device_type";
    public static final String KEY_DOCTOR_PROFESSION = "doctor_profession";
    public static final String KEY_DOCTOR_SUB_START_DATE = "doctor_sub_start_date";
    public static final String KEY_DOCTOR_SUB_END_DATE = "doctor_sub_end_date";
    public static final String KEY_DOCTOR_CREDIT = "doctor_credit";
    public static final String KEY_DOCTOR_LOGO_PATH = "doctor_logo_path";
    public static final String KEY_DOCTOR_UPLOAD_STATUS = "doctor_upload_status";

    //patient table
    public static final String KEY_PATIENT_DOCTOR_SERVER_ID = "patient_doctor_server_id";
    /**
     * Written from PatientModel.getId and read into setId, so it is a separate identifier from
     * patient_id below, which feeds setPatientId.
     */
    public static final String KEY_PATIENT_SERVER_ID = "patient_server_id";
    public static final String KEY_PATIENT_NAME = "patient_name";
    public static final String KEY_PATIENT_DOE = "patient_doe";
    public static final String KEY_PATIENT_GENDER = "patient_gender";
    public static final String KEY_PATIENT_WEIGHT = "patient_weight";
    /**
     * Paired with patient_doctor_server_id, this is the lookup key for isPatientExits, both
     * getPatient overloads, getPatientName, updatePatient and updatePatientUploadStatus. The
     * schema declares no uniqueness on the pair, so the read methods take the first row the query
     * returns.
     */
    public static final String KEY_PATIENT_ID = "patient_id";
    public static final String KEY_PATIENT_CITY = "patient_city";
    public static final String KEY_PATIENT_DOB = "patient_dob";
    public static final String KEY_PATIENT_ULCER_HISTORY = "patient_ulcer_history";
    public static final String KEY_PATIENT_UNDER_MEDICATION = "patient_under_medication";
    public static final String KEY_PATIENT_MEDICATION_MESSAGE = "patient_medication_message";
    /**
     * addPatient always writes GlobalVar.UNSYNC_VALUE here and ignores the model's value, while
     * updatePatient writes whatever the model holds.
     */
    public static final String KEY_PATIENT_UPLOAD_STATUS = "patient_upload_status";
    public static final String KEY_PATIENT_DIABETES_TYPE = "patient_diabetes_type";
    public static final String KEY_PATIENT_DIABETES_YEAR = "patient_diabetes_year";


    //position table
    public static final String KEY_POSITION_PATIENT_ID = "position_patient_id";
    /**
     * The position columns are filled from PositionDBModel getters by addPosition and read back by
     * the getPosition, getPositions and unsynced lookups, which repeat the same column-to-setter
     * mapping.
     */
    public static final String KEY_POSITION_DOCTOR_SERVER_ID = "position_doctor_server_id";
    public static final String KEY_POSITION_1 = "position_1";
    public static final String KEY_POSITION_2 = "position_2";
    public static final String KEY_POSITION_3 = "position_3";
    public static final String KEY_POSITION_4 = "position_4";
    /**
     * Columns 5 to 9 and the body side also have ADD COLUMN statements below that bring a
     * version-1 file up to the current layout, so a version-1 file had only position_1 to
     * position_4.
     */
    public static final String KEY_POSITION_5 = "position_5";
    public static final String KEY_POSITION_6 = "position_6";
    public static final String KEY_POSITION_7 = "position_7";
    public static final String KEY_POSITION_8 = "position_8";
    public static final String KEY_POSITION_9 = "position_9";
    /**
     * Part of the five-column key in addPosition and the five-argument getPosition, so one date,
     * patient, doctor and test type can hold a separate row for each side.
     */
    public static final String KEY_POSITION_BODY_SIDE = "position_body_side";
    /**
     * Stored as TEXT and matched with "=" on the exact string, so a caller has to pass the date in
     * the same textual form that addPosition stored.
     */
    public static final String KEY_POSITION_TEST_DATE = "position_test_date";
    public static final String KEY_POSITION_TEST_TYPE = "position_test_type";
    /**
     * Compared with GlobalVar.UNSYNC_VALUE by the unsynced lookups and counts, and overwritten by
     * both updatePositionUploadStatus overloads.
     */
    public static final String KEY_POSITION_UPLOAD_STATUS = "position_upload_status";
    /**
     * Stored as text like every other position value. Nothing in this class computes it;
     * addPosition writes whatever getAvg returns.
     */
    public static final String KEY_POSITION_AVG = "position_avg";

    //Doctor Table
    public static final String CREATE_REGISTER_DOCTOR_TABLE = "CREATE TABLE " +
            TABLE_REGISTER_DOCTOR + "(id INTEGER PRIMARY KEY,"
            + "doctor_server_id TEXT,"
            + "doctor_org_id TEXT,"
            + "doctor_org_name TEXT,"
            + "doctor_hospital_name TEXT,"
            + "doctor_hospital_address TEXT,"
            + "doctor_device_number TEXT,"
            + "doctor_name TEXT,"
            + "doctor_number TEXT,"
            + "doctor_email TEXT,"
            + "doctor_platform TEXT,"
            + "doctor_role TEXT,"
            + "doctor_device_type TEXT,"
            + "doctor_profession TEXT,"
            + "doctor_sub_start_date TEXT,"
            + "doctor_sub_end_date TEXT,"
            + "doctor_credit TEXT,"
            + "doctor_logo_path TEXT,"
            + "doctor_upload_status TEXT" + " )";


    //Patient Table
    public static final String CREATE_REGISTER_PAITENT_TABLE = "CREATE TABLE " +
            TABLE_REGISTER_PATIENT + "(id INTEGER PRIMARY KEY,"
            + "patient_doctor_server_id TEXT,"
            + "patient_server_id TEXT,"
            + "patient_name TEXT,"
            + "patient_doe TEXT,"
            + "patient_gender TEXT,"
            + "patient_weight TEXT,"
            + "patient_id TEXT,"
            + "patient_city TEXT,"
            + "patient_dob TEXT,"
            + "patient_ulcer_history TEXT,"
            + "patient_under_medication TEXT,"
            + "patient_medication_message TEXT,"
            + "patient_upload_status TEXT,"

            + "patient_diabetes_type TEXT,"
            + "patient_diabetes_year TEXT" + " )";


    //Position Table
    public static final String CREATE_POSITION_TABLE = "CREATE TABLE "
            + TABLE_POSITION + "(id INTEGER ,"
            + "position_patient_id TEXT,"
            + "position_doctor_server_id TEXT,"
            + "position_1 TEXT,"
            + "position_2 TEXT,"
            + "position_3 TEXT,"

            + "position_4 TEXT,"
            + "position_5 TEXT,"
            + "position_6 TEXT,"
            + "position_7 TEXT,"
            + "position_8 TEXT,"
            + "position_9 TEXT,"
            + "position_body_side TEXT,"

            + "position_test_date TEXT,"
            + "position_test_type TEXT,"
            + "position_upload_status TEXT,"
            + "position_avg TEXT )";

    /**
     * Set on the first getInstance call and never reset, so later calls return the same helper
     * whatever Context they pass.
     */
    private static DatabaseHandler instance = null;
    /**
     * On a version-1 file, ADD COLUMN with a DEFAULT gives every existing row that value. Because
     * the column has TEXT affinity, old rows read back "0" from getString for positions 5 to 9.
     */
    private static final String POSITION_5_ALTER_QUERY ="ALTER TABLE "
            + TABLE_POSITION + " ADD COLUMN "  + KEY_POSITION_5 + " TEXT DEFAULT 0;";

    private static final String POSITION_6_ALTER_QUERY  ="ALTER TABLE "
            + TABLE_POSITION + " ADD COLUMN "  + KEY_POSITION_6 + " TEXT DEFAULT 0;";

    private static final String POSITION_7_ALTER_QUERY  ="ALTER TABLE "
            + TABLE_POSITION + " ADD COLUMN "  + KEY_POSITION_7 + " TEXT DEFAULT 0;";

    private static final String POSITION_8_ALTER_QUERY  ="ALTER TABLE "
            + TABLE_POSITION + " ADD COLUMN "  + KEY_POSITION_8 + " TEXT DEFAULT 0;";

    private static final String POSITION_9_ALTER_QUERY  ="ALTER TABLE "
            + TABLE_POSITION + " ADD COLUMN "  + KEY_POSITION_9 + " TEXT DEFAULT 0;";

    /**
     * Existing version-1 rows become 'Left', so addPosition and the five-argument getPosition
     * match them only when the side passed is exactly 'Left'.
     */
    private static final String POSITION_BODY_SIDE_ALTER_QUERY  ="ALTER TABLE "
            + TABLE_POSITION + " ADD COLUMN "  + KEY_POSITION_BODY_SIDE + " TEXT DEFAULT 'Left' ;";

    /**
     * Private, so getInstance is the only way to get a helper. The name and DATABASE_VERSION
     * passed here decide which file opens and whether onCreate or onUpgrade runs. The null factory
     * means the library's default cursors.
     */
    private DatabaseHandler(Context context) {
        super(context, DATABASE_NAME_ENCRYPTED, null, DATABASE_VERSION);
    }

    /**
     * synchronized so two threads making the first call cannot both see null and build two helpers
     * that open the same file.
     */
    public static synchronized DatabaseHandler getInstance(
            Context context) {
        // Null only until the first call. The Context passed on later calls is ignored.
        if (instance == null) {
            instance = new DatabaseHandler(context);
        }

        return instance;
    }

    // Creating Tables
    @Override
    public void onCreate(SQLiteDatabase db) {
        // The helper calls this only for a file whose stored version is 0. It builds all three
        // tables at the current layout, so the ALTER statements never run on a fresh file. No
        // foreign keys link the tables, so their order here does not matter.
        db.execSQL(CREATE_REGISTER_DOCTOR_TABLE);
        db.execSQL(CREATE_REGISTER_PAITENT_TABLE);
        db.execSQL(CREATE_POSITION_TABLE);
    }

    // Upgrading database
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Switches on the version the file had before opening. Case 1 has no break, so any case
        // placed after it would also run for version-1 files, which allows a chain of steps from
        // an old version. Example: a file at version 1 opened with DATABASE_VERSION 2 runs the six
        // ALTERs, after which the helper records version 2. For any other old version the method
        // does nothing.
        switch (oldVersion) {
            case 1:
                    // Each ADD COLUMN fails if the column already exists. Only the stored version
                    // keeps these from running on a file that CREATE_POSITION_TABLE already built
                    // with these columns.
                    db.execSQL(POSITION_5_ALTER_QUERY);
                    db.execSQL(POSITION_6_ALTER_QUERY);
                    db.execSQL(POSITION_7_ALTER_QUERY);
                    db.execSQL(POSITION_8_ALTER_QUERY);
                    db.execSQL(POSITION_9_ALTER_QUERY);
                    // Adds the body side last. Its 'Left' default lets old single-side rows take
                    // part in the five-column side matching used by addPosition.
                    db.execSQL(POSITION_BODY_SIDE_ALTER_QUERY);

        }
    }

    /**
     * Overrides the helper's name with the encrypted file name, the same value the constructor
     * passed, so anything asking the helper for its file name gets the encrypted file.
     */
    @Override
    public String getDatabaseName() {
        return DATABASE_NAME_ENCRYPTED;
    }

    // Doubles single quotes so a value can sit inside a quoted SQL literal
    private static String escapeQuotes(String value) {
        // Example: O'Neil becomes O''Neil, which stays one literal inside '...'. encrypt and the
        // key-changing methods need this because rawExecSQL takes no bind arguments, so paths and
        // passphrases are spliced into the SQL text.
        return value == null ? null : value.replace("'", "''");
    }


    /**
     * Brings the files on disk to one database keyed with PASSPHRASE. If only the legacy file
     * exists, it exports that file into a new encrypted file and deletes it. If the legacy file is
     * absent, it rekeys the encrypted file, which openOrCreateDatabase creates when it is missing.
     * If both exist, nothing happens. PASSWORD is not changed here.
     */
    public static void encrypt(Context ctxt, String PASSPHRASE)
    {
        // Before doing any cursor on the database, we have to load it.
        SQLiteDatabase.loadLibs(ctxt);

        // getDatabasePath resolves both names inside the app's database directory, so the legacy
        // and encrypted files sit side by side.
        File newDbFile=ctxt.getDatabasePath(DATABASE_NAME_ENCRYPTED);
        // Only its existence and contents matter: it is the source of the export and is removed
        // afterwards.
        File oldDbFile=ctxt.getDatabasePath(DATABASE_NAME);//this is the old databases path
        // Now we deal with unprotected database
        if (!newDbFile.exists()&&oldDbFile.exists())
        {
            // Opened with the legacy key argument. Nothing is read from it directly; it serves as
            // the main database that the export copies from.
            SQLiteDatabase unprotected_db = SQLiteDatabase.openOrCreateDatabase(oldDbFile,"",null);
            // ATTACH with KEY creates the new file under the alias encrypted and keys it with the
            // passphrase. Both values pass through escapeQuotes because they sit inside
            // single-quoted literals, where an unescaped quote would end the literal early.
            unprotected_db.rawExecSQL(String.format("ATTACH DATABASE '%s' AS encrypted KEY '%s';", escapeQuotes(newDbFile.getAbsolutePath()), escapeQuotes(PASSPHRASE)));
            // sqlcipher_export copies the schema and rows of the main database into the database
            // attached as 'encrypted', so the encrypted file receives all three tables and their
            // rows.
            unprotected_db.rawExecSQL("SELECT sqlcipher_export('encrypted')");
            // Detaching before close releases the attached file so that it can be opened on its
            // own with PASSPHRASE below.
            unprotected_db.rawExecSQL("DETACH DATABASE encrypted;");
            // The stored version is read from the source before it closes. Without copying it
            // across, the helper would see version 0 and call onCreate, whose CREATE TABLE would
            // fail on the exported tables; a lower number would rerun the ALTERs.
            int version = unprotected_db.getVersion();
            unprotected_db.close();
            SQLiteDatabase encryptedDb=SQLiteDatabase.openOrCreateDatabase(newDbFile, PASSPHRASE, null);
            // Writes the copied version into the encrypted file so the helper's version check
            // matches what the source file had.
            encryptedDb.setVersion(version);
            encryptedDb.close();
            // Deleted only after the encrypted copy has been written and closed. Once it is gone,
            // later calls to encrypt take the else-if branch.
            oldDbFile.delete();//deleting the old database
        }
        else if (!oldDbFile.exists())
        {
            // No legacy database left: rekey the encrypted one
            cipherMigration(newDbFile ,"",PASSPHRASE);
        }
    }


    //This is to do the rekeying magic.
    public static void cipherMigration(File DBFile, String oldKey, String newKey) {
        SQLiteDatabaseHook hook = new SQLiteDatabaseHook() {
            @Override
            public void preKey(SQLiteDatabase database) {

            }

            @Override
            public void postKey(SQLiteDatabase database) {
                // cipher_migrate upgrades a file written in an older SQLCipher format to the
                // library's current format in place. Running it in postKey means it happens right
                // after keying, before the key and rekey statements.
                database.rawExecSQL("PRAGMA cipher_migrate");
            }
        };

        // Starts as null so the finally block can tell whether the open succeeded before it closes
        // anything.
        SQLiteDatabase database = null;
        try {

            // Opens with oldKey and the hook, so the migration runs as part of this open.
            database = SQLiteDatabase.openOrCreateDatabase(DBFile, oldKey, null, hook);
            database.rawExecSQL("PRAGMA key = '" + escapeQuotes(oldKey) + "';");
            database.rawExecSQL("PRAGMA rekey = '" + escapeQuotes(newKey) + "';");
        } catch (Exception e) {
            // Failures are printed and not rethrown, so the caller cannot tell from the return
            // whether the file was migrated or rekeyed.
            e.printStackTrace();
        } finally {
            // The null check covers an open that threw before the assignment, where there is
            // nothing to close.
            if (database != null) {
                database.close();
            }
        }
    }


    /**
     * Changes the file's key from handSetPass to loginPass and, when that works, makes loginPass
     * the PASSWORD used by every data method. handSetPass has to be the file's current key. The
     * open is outside the try, so an open failure reaches the caller instead of being swallowed.
     */
    public void encryptDBWithLoginUser(String loginPass, String handSetPass)
    {
        // Opened with handSetPass rather than PASSWORD, because at this point the file still
        // carries the old key.
        SQLiteDatabase db	= getWritableDatabase(handSetPass);
        try {
            // Applies the same key the file was just opened with, so the rekey that follows starts
            // from a keyed connection.
            db.rawExecSQL("PRAGMA key = '" + escapeQuotes(handSetPass) + "';");
            db.rawExecSQL("PRAGMA rekey = '" + escapeQuotes(loginPass) + "';");
            // Assigned only after the rekey returns. If the rekey throws, control jumps to catch
            // and PASSWORD keeps its old value.
            PASSWORD =loginPass;
        } catch (Exception e) {
            e.printStackTrace();
        }
        finally
        {
            // Closed so that the next data method reopens the file through getWritableDatabase
            // with the new PASSWORD.
            db.close();
        }
    }


    /*****************************************************Doctor Table Start**********************************************/

    public boolean isDoctorExits(String doctorEmail){
        // As in every data method below, the open happens outside the try, so an open failure
        // propagates to the caller, while errors from the query are swallowed and show up here as
        // false.
        String _pass 							= 	PASSWORD;
        boolean isDoctorExit					=	false;
        SQLiteDatabase db 		    			= 	this.getWritableDatabase(_pass);
        Cursor cursor								= 	null;
        try {
            // Fetches only the email column and binds the email as an argument. The "=" match is
            // exact, so addresses differing only in letter case count as different doctors.
            cursor     = db.query(TABLE_REGISTER_DOCTOR, new String[] {
                    KEY_DOCTOR_MAIL_ID}, KEY_DOCTOR_MAIL_ID + " = ?", new String[] {
                    doctorEmail }, null, null, null);
            // Any count above zero counts as existing, so duplicate rows for one email also give
            // true.
            if (cursor != null && cursor.getCount() > 0) {
                isDoctorExit = true;
            }
        } catch (Exception e) {

        } finally {
            if (cursor != null) {
                cursor.close();
            }
            db.close();
        }
        return isDoctorExit;
    }


    /**
     * Both email and device number have to match. No order is given, so when several rows match,
     * moveToFirst takes whichever the query returns first. The method returns null when nothing
     * matches. Because doctor is assigned before the setters run, an exception inside the mapping
     * returns the partly filled model.
     */
    public DoctorModel getDoctor(String email,String deviceNumber) {

        String _pass 				= 	PASSWORD;

        SQLiteDatabase db 					= 	this.getWritableDatabase(_pass);
        DoctorModel doctor					= 	null;
        Cursor cursor 						= 	null;
        try {
            cursor 					= db.query(TABLE_REGISTER_DOCTOR, null,"doctor_email=? AND doctor_device_number=?",
                    new String[] {email, deviceNumber }, null, null, null);
            if (cursor != null && (cursor.getCount() > 0)) {
                cursor.moveToFirst();
                doctor = new DoctorModel();
                // KEY_ID is the local row id SQLite assigned. The server id goes separately into
                // setId, and getDoctor(String) looks doctors up by that server id.
                doctor.setLocalId(cursor.getString(cursor
                        .getColumnIndexOrThrow(KEY_ID)));
                doctor.setId(cursor.getString(cursor
                        .getColumnIndexOrThrow(KEY_DOCTOR_SERVER_ID)));
                doctor.setOrgId(cursor.getString(cursor
                        .getColumnIndexOrThrow(KEY_DOCTOR_ORG_ID)));
                doctor.setOrgName(cursor.getString(cursor
                        .getColumnIndexOrThrow(KEY_DOCTOR_ORG_NAME)));
                // Column names and setter names differ here: the hospital columns feed the clinic
                // fields, and doctor_profession further down feeds setQualification.
                doctor.setClinicName(cursor.getString(cursor
                        .getColumnIndexOrThrow(KEY_DOCTOR_HOSPITAL_NAME)));
                doctor.setClinicAddress(cursor.getString(cursor
                        .getColumnIndexOrThrow(KEY_DOCTOR_HOSPITAL_ADDRESS)));
                doctor.setDeviceNumber(cursor.getString(cursor
                        .getColumnIndexOrThrow(KEY_DOCTOR_DEVICE_NUMBER)));
                doctor.setName(cursor.getString(cursor
                        .getColumnIndexOrThrow(KEY_DOCTOR_NAME)));
                doctor.setMobileNumber(cursor.getString(cursor
                        .getColumnIndexOrThrow(KEY_DOCTOR_NUMBER)));
                doctor.setEmail(cursor.getString(cursor
                        .getColumnIndexOrThrow(KEY_DOCTOR_MAIL_ID)));
                doctor.setPlatform(cursor.getString(cursor
                        .getColumnIndexOrThrow(KEY_DOCTOR_PLATFORM)));
                doctor.setUserRole(cursor.getString(cursor
                        .getColumnIndexOrThrow(KEY_DOCTOR_ROLE)));
                doctor.setDeviceType(cursor.getString(cursor
                        .getColumnIndexOrThrow(KEY_DOCTOR_DEVICE_TYPE)));
                doctor.setQualification(cursor.getString(cursor
                        .getColumnIndexOrThrow(KEY_DOCTOR_PROFESSION)));
                doctor.setSubStartDate(cursor.getString(cursor
                        .getColumnIndexOrThrow(KEY_DOCTOR_SUB_START_DATE)));
                doctor.setSubEndDate(cursor.getString(cursor
                        .getColumnIndexOrThrow(KEY_DOCTOR_SUB_END_DATE)));
                // Credits are stored and returned as text. No number conversion happens here, so
                // callers parse them if they need arithmetic.
                doctor.setCredits(cursor.getString(cursor
                        .getColumnIndexOrThrow(KEY_DOCTOR_CREDIT)));
                doctor.setLogoPath(cursor.getString(cursor
                        .getColumnIndexOrThrow(KEY_DOCTOR_LOGO_PATH)));
                doctor.setUploadStatus(cursor.getString(cursor
                        .getColumnIndexOrThrow(KEY_DOCTOR_UPLOAD_STATUS)));
            }
        } catch (Exception e) {

        } finally {
            if (cursor != null) {
                cursor.close();
            }
            db.close();
        }
        return doctor;
    }

    /**
     * Same mapping as getDoctor, but it adds the upload-status filter. It returns null for a
     * doctor who exists but whose status is not GlobalVar.UNSYNC_VALUE, and also when nothing
     * matches. The three doctor readers repeat this mapping, so a column change has to go into all
     * three.
     */
    public DoctorModel getUnSyncDoctor(String email,String deviceNumber) {

        String _pass 				= 	PASSWORD;

        SQLiteDatabase db 					= 	this.getWritableDatabase(_pass);
        DoctorModel doctor					= 	null;
        Cursor cursor 						= 	null;
        try {
            // Three bound arguments in the same order as the placeholders: email, device number,
            // then the unsynced marker.
            cursor 					= db.query(TABLE_REGISTER_DOCTOR, null,"doctor_email=? AND doctor_device_number=? AND doctor_upload_status = ?",
                    new String[] {email, deviceNumber,GlobalVar.UNSYNC_VALUE }, null, null, null);
            if (cursor != null && (cursor.getCount() > 0)) {
                cursor.moveToFirst();
                doctor = new DoctorModel();
                doctor.setLocalId(cursor.getString(cursor
                        .getColumnIndexOrThrow(KEY_ID)));
                doctor.setId(cursor.getString(cursor
                        .getColumnIndexOrThrow(KEY_DOCTOR_SERVER_ID)));
                doctor.setOrgId(cursor.getString(cursor
                        .getColumnIndexOrThrow(KEY_DOCTOR_ORG_ID)));
                doctor.setOrgName(cursor.getString(cursor
                        .getColumnIndexOrThrow(KEY_DOCTOR_ORG_NAME)));
                doctor.setClinicName(cursor.getString(cursor
                        .getColumnIndexOrThrow(KEY_DOCTOR_HOSPITAL_NAME)));
                doctor.setClinicAddress(cursor.getString(cursor
                        .getColumnIndexOrThrow(KEY_DOCTOR_HOSPITAL_ADDRESS)));
                doctor.setDeviceNumber(cursor.getString(cursor
                        .getColumnIndexOrThrow(KEY_DOCTOR_DEVICE_NUMBER)));
                doctor.setName(cursor.getString(cursor
                        .getColumnIndexOrThrow(KEY_DOCTOR_NAME)));
                doctor.setMobileNumber(cursor.getString(cursor
                        .getColumnIndexOrThrow(KEY_DOCTOR_NUMBER)));
                doctor.setEmail(cursor.getString(cursor
                        .getColumnIndexOrThrow(KEY_DOCTOR_MAIL_ID)));
                doctor.setPlatform(cursor.getString(cursor
                        .getColumnIndexOrThrow(KEY_DOCTOR_PLATFORM)));
                doctor.setUserRole(cursor.getString(cursor
                        .getColumnIndexOrThrow(KEY_DOCTOR_ROLE)));
                doctor.setDeviceType(cursor.getString(cursor
                        .getColumnIndexOrThrow(KEY_DOCTOR_DEVICE_TYPE)));
                doctor.setQualification(cursor.getString(cursor
                        .getColumnIndexOrThrow(KEY_DOCTOR_PROFESSION)));
                doctor.setSubStartDate(cursor.getString(cursor
                        .getColumnIndexOrThrow(KEY_DOCTOR_SUB_START_DATE)));
                doctor.setSubEndDate(cursor.getString(cursor
                        .getColumnIndexOrThrow(KEY_DOCTOR_SUB_END_DATE)));
                doctor.setCredits(cursor.getString(cursor
                        .getColumnIndexOrThrow(KEY_DOCTOR_CREDIT)));
                doctor.setLogoPath(cursor.getString(cursor
                        .getColumnIndexOrThrow(KEY_DOCTOR_LOGO_PATH)));
                doctor.setUploadStatus(cursor.getString(cursor
                        .getColumnIndexOrThrow(KEY_DOCTOR_UPLOAD_STATUS)));
            }
        } catch (Exception e) {

        } finally {
            if (cursor != null) {
                cursor.close();
            }
            db.close();
        }
        return doctor;
    }

    /**
     * Overload chosen by argument count. It matches doctor_server_id, the value addDoctor writes
     * from getId and this method reads into setId. The same mapping, null-on-no-match and
     * first-row rules apply as in the two-argument overload.
     */
    public DoctorModel getDoctor(String doctorId) {

        String _pass 				= 	PASSWORD;

        SQLiteDatabase db 					= 	this.getWritableDatabase(_pass);
        DoctorModel doctor					= 	null;
        Cursor cursor 						= 	null;
        try {
            // Only the server id is matched, so a doctor stored with a null server id cannot be
            // found here, because "= ?" never matches NULL in SQLite.
            cursor 					= db.query(TABLE_REGISTER_DOCTOR, null,"doctor_server_id = ?",
                    new String[] {doctorId }, null, null, null);
            if (cursor != null && (cursor.getCount() > 0)) {
                cursor.moveToFirst();
                doctor = new DoctorModel();
                doctor.setLocalId(cursor.getString(cursor
                        .getColumnIndexOrThrow(KEY_ID)));
                doctor.setId(cursor.getString(cursor
                        .getColumnIndexOrThrow(KEY_DOCTOR_SERVER_ID)));
                doctor.setOrgId(cursor.getString(cursor
                        .getColumnIndexOrThrow(KEY_DOCTOR_ORG_ID)));
                doctor.setOrgName(cursor.getString(cursor
                        .getColumnIndexOrThrow(KEY_DOCTOR_ORG_NAME)));
                doctor.setClinicName(cursor.getString(cursor
                        .getColumnIndexOrThrow(KEY_DOCTOR_HOSPITAL_NAME)));
                doctor.setClinicAddress(cursor.getString(cursor
                        .getColumnIndexOrThrow(KEY_DOCTOR_HOSPITAL_ADDRESS)));
                doctor.setDeviceNumber(cursor.getString(cursor
                        .getColumnIndexOrThrow(KEY_DOCTOR_DEVICE_NUMBER)));
                doctor.setName(cursor.getString(cursor
                        .getColumnIndexOrThrow(KEY_DOCTOR_NAME)));
                doctor.setMobileNumber(cursor.getString(cursor
                        .getColumnIndexOrThrow(KEY_DOCTOR_NUMBER)));
                doctor.setEmail(cursor.getString(cursor
                        .getColumnIndexOrThrow(KEY_DOCTOR_MAIL_ID)));
                doctor.setPlatform(cursor.getString(cursor
                        .getColumnIndexOrThrow(KEY_DOCTOR_PLATFORM)));
                doctor.setUserRole(cursor.getString(cursor
                        .getColumnIndexOrThrow(KEY_DOCTOR_ROLE)));
                doctor.setDeviceType(cursor.getString(cursor
                        .getColumnIndexOrThrow(KEY_DOCTOR_DEVICE_TYPE)));
                doctor.setQualification(cursor.getString(cursor
                        .getColumnIndexOrThrow(KEY_DOCTOR_PROFESSION)));
                doctor.setSubStartDate(cursor.getString(cursor
                        .getColumnIndexOrThrow(KEY_DOCTOR_SUB_START_DATE)));
                doctor.setSubEndDate(cursor.getString(cursor
                        .getColumnIndexOrThrow(KEY_DOCTOR_SUB_END_DATE)));
                doctor.setCredits(cursor.getString(cursor
                        .getColumnIndexOrThrow(KEY_DOCTOR_CREDIT)));
                doctor.setLogoPath(cursor.getString(cursor
                        .getColumnIndexOrThrow(KEY_DOCTOR_LOGO_PATH)));
                doctor.setUploadStatus(cursor.getString(cursor
                        .getColumnIndexOrThrow(KEY_DOCTOR_UPLOAD_STATUS)));
            }
        } catch (Exception e) {

        } finally {
            if (cursor != null) {
                cursor.close();
            }
            db.close();
        }
        return doctor;
    }

    // Updates the doctor row matching the doctor's email
    public boolean updateDoctor(DoctorModel doctor) {

        // The WHERE clause uses the model's current email, which is also the value written to the
        // email column, so this method cannot change a doctor's email. Every row with that email
        // gets every column below.
        String _pass 					= 	PASSWORD;
        SQLiteDatabase db 				= 	this.getWritableDatabase(_pass);
        try {
            ContentValues values 		= 	new ContentValues();
            // Every column is written, including the server id, so a getter that returns null
            // writes NULL over the stored value.
            values.put(KEY_DOCTOR_SERVER_ID, doctor.getId());
            values.put(KEY_DOCTOR_ORG_ID, doctor.getOrgId());
            values.put(KEY_DOCTOR_ORG_NAME, doctor.getOrgName());
            values.put(KEY_DOCTOR_HOSPITAL_NAME, doctor.getClinicName());
            values.put(KEY_DOCTOR_HOSPITAL_ADDRESS, doctor.getClinicAddress());
            values.put(KEY_DOCTOR_DEVICE_NUMBER, doctor.getDeviceNumber());
            values.put(KEY_DOCTOR_NAME, doctor.getName());
            values.put(KEY_DOCTOR_NUMBER, doctor.getMobileNumber());
            values.put(KEY_DOCTOR_MAIL_ID, doctor.getEmail());
            values.put(KEY_DOCTOR_PLATFORM, doctor.getPlatform());
            values.put(KEY_DOCTOR_ROLE, doctor.getUserRole());
            values.put(KEY_DOCTOR_DEVICE_TYPE, doctor.getDeviceType());
            values.put(KEY_DOCTOR_PROFESSION, doctor.getQualification());
            values.put(KEY_DOCTOR_SUB_START_DATE, doctor.getSubStartDate());
            values.put(KEY_DOCTOR_SUB_END_DATE, doctor.getSubEndDate());
            values.put(KEY_DOCTOR_CREDIT, doctor.getCredits());
            values.put(KEY_DOCTOR_LOGO_PATH, doctor.getLogoPath());
            values.put(KEY_DOCTOR_UPLOAD_STATUS, doctor.getUploadStatus());

            // updating row
            db.update(TABLE_REGISTER_DOCTOR, values, "doctor_email = ?"
                    ,new String[] { doctor.getEmail()} );

        } catch (Exception e) {

        } finally {
            db.close();
        }
        // Always true: the update's row count is discarded, and exceptions are swallowed before
        // this line.
        return true;
    }

    /**
     * Matches on the server id and changes only the status column. Like updateDoctor it returns
     * true whether zero, one or several rows changed.
     */
    public boolean updateDoctorUploadStatus(String doctorId,String uploadStatus) {
        String _pass = PASSWORD;
        SQLiteDatabase db = this.getWritableDatabase(_pass);
        try {
            ContentValues values = new ContentValues();
            values.put(KEY_DOCTOR_UPLOAD_STATUS, uploadStatus);
            db.update(TABLE_REGISTER_DOCTOR, values, "doctor_server_id = ?", new String[]{doctorId});
        } catch (Exception e) {

        } finally {
            db.close();
        }
        return true;
    }

    // Adding new DoctorModel entry in Register table with DoctorModel Model as an argument
    public void addDoctor(DoctorModel doctor) {

        // No existence check and no unique constraint on email, so two calls for the same doctor
        // leave two rows. The email-based getDoctor then returns whichever row the query yields
        // first.
        String _pass = PASSWORD;
        SQLiteDatabase db = this.getWritableDatabase(_pass);
        try {
            ContentValues values = new ContentValues();
            values.put(KEY_DOCTOR_SERVER_ID, doctor.getId());
            values.put(KEY_DOCTOR_ORG_ID, doctor.getOrgId());
            values.put(KEY_DOCTOR_ORG_NAME, doctor.getOrgName());
            values.put(KEY_DOCTOR_HOSPITAL_NAME, doctor.getClinicName());
            values.put(KEY_DOCTOR_HOSPITAL_ADDRESS, doctor.getClinicAddress());
            values.put(KEY_DOCTOR_DEVICE_NUMBER, doctor.getDeviceNumber());
            values.put(KEY_DOCTOR_NAME, doctor.getName());
            values.put(KEY_DOCTOR_NUMBER, doctor.getMobileNumber());
            values.put(KEY_DOCTOR_MAIL_ID, doctor.getEmail());
            values.put(KEY_DOCTOR_PLATFORM, doctor.getPlatform());
            values.put(KEY_DOCTOR_ROLE, doctor.getUserRole());
            values.put(KEY_DOCTOR_DEVICE_TYPE, doctor.getDeviceType());
            values.put(KEY_DOCTOR_PROFESSION, doctor.getQualification());
            values.put(KEY_DOCTOR_SUB_START_DATE, doctor.getSubStartDate());
            values.put(KEY_DOCTOR_SUB_END_DATE, doctor.getSubEndDate());
            values.put(KEY_DOCTOR_CREDIT, doctor.getCredits());
            values.put(KEY_DOCTOR_LOGO_PATH, doctor.getLogoPath());
            // Unlike addPatient, the doctor's upload status comes from the model as it is.
            values.put(KEY_DOCTOR_UPLOAD_STATUS, doctor.getUploadStatus());
            // The new row id or failure value that insert returns is discarded, and the
            // SQLite-assigned id is not written back to the model.
            db.insert(TABLE_REGISTER_DOCTOR, null, values);
        } catch (Exception e) {

        } finally {
            db.close();
        }
    }

/***********************************************Doctor Table End**************************************/

/**************************************************Patient Table Start************************************/

    public PatientModel getPatient(String patientId, String patientDob, String doctorId) {
        String _pass = PASSWORD;
        SQLiteDatabase db = this.getWritableDatabase(_pass);
        Cursor cursor = null;
        PatientModel patient = null;
        patientDob.substring(0, 4);
        try {
            // All three values have to match as stored text, including the date of birth. The
            // caller's date string therefore has to use the same form that addPatient stored.
            cursor = db.query(TABLE_REGISTER_PATIENT, null,
                    "patient_id = ? AND patient_dob = ? AND patient_doctor_server_id = ?", new String[]{patientId, patientDob, doctorId},
                    null, null, null);
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                patient = new PatientModel();
                // The local row id goes to setLocalId. patient_server_id goes to setId, and
                // patient_id further down goes to setPatientId, so the model carries three
                // separate identifiers.
                patient.setLocalId(cursor
                        .getString(cursor.getColumnIndexOrThrow(KEY_ID)));
                patient.setId(cursor
                        .getString(cursor
                                .getColumnIndexOrThrow(KEY_PATIENT_SERVER_ID)));
                patient.setDoctorId(cursor
                        .getString(cursor
                                .getColumnIndexOrThrow(KEY_PATIENT_DOCTOR_SERVER_ID)));
                patient.setName(cursor.getString(cursor
                        .getColumnIndexOrThrow(KEY_PATIENT_NAME)));
                patient.setDoe(cursor.getString(cursor
                        .getColumnIndexOrThrow(KEY_PATIENT_DOE)));
                patient.setGender(cursor.getString(cursor
                        .getColumnIndexOrThrow(KEY_PATIENT_GENDER)));
                patient.setWeight(cursor.getString(cursor
                        .getColumnIndexOrThrow(KEY_PATIENT_WEIGHT)));
                patient.setPatientId(cursor.getString(cursor
                        .getColumnIndexOrThrow(KEY_PATIENT_ID)));
                patient.setCity(cursor.getString(cursor
                        .getColumnIndexOrThrow(KEY_PATIENT_CITY)));
                patient.setDateOfBirth(cursor.getString(cursor
                        .getColumnIndexOrThrow(KEY_PATIENT_DOB)));
                patient.setUlcerHistory(cursor.getString(cursor
                        .getColumnIndexOrThrow(KEY_PATIENT_ULCER_HISTORY)));
                patient.setUnderMedication(cursor.getString(cursor
                        .getColumnIndexOrThrow(KEY_PATIENT_UNDER_MEDICATION)));
                patient.setMedicationMessage(cursor.getString(cursor
                        .getColumnIndexOrThrow(KEY_PATIENT_MEDICATION_MESSAGE)));
                patient.setUploadStatus(cursor.getString(cursor
                        .getColumnIndexOrThrow(KEY_PATIENT_UPLOAD_STATUS)));

                patient.setDiabetesType(cursor.getString(cursor
                        .getColumnIndexOrThrow(KEY_PATIENT_DIABETES_TYPE)));
                patient.setDiabetesYear(cursor.getString(cursor
                        .getColumnIndexOrThrow(KEY_PATIENT_DIABETES_YEAR)));
            }
        } catch (Exception e) {

        } finally {
            if (cursor != null) {
                cursor.close();
            }
            db.close();
        }
        return patient;
    }

    /**
     * Selects all columns but uses only the row count. True for one or more rows with this patient
     * id and doctor server id.
     */
    public boolean isPatientExits(String patientId, String doctorId) {
        boolean isExits = false;
        String _pass = PASSWORD;
        SQLiteDatabase db = this.getWritableDatabase(_pass);
        Cursor cursor = null;
        try {
            cursor = db.query(TABLE_REGISTER_PATIENT, null,
                    "patient_id = ? AND patient_doctor_server_id = ?", new String[]{
                            patientId, doctorId}, null, null, null);

            if (cursor != null && (cursor.getCount() > 0)) {
                isExits = true;
            }
        } catch (Exception e) {

        } finally {
            if (cursor != null) {
                cursor.close();
            }
            db.close();
        }
        return isExits;
    }

    /**
     * Same mapping as the three-argument overload without the date-of-birth match. It returns null
     * when no row matches and takes the first row when several do.
     */
    public PatientModel getPatient(String patientId, String doctorId) {
        String _pass 		    		  = 	PASSWORD;
        SQLiteDatabase db 			      = 		this.getWritableDatabase(_pass);
        Cursor cursor 					  = 		null;
        PatientModel patient 			  =		    null;
        try {
            cursor 			     = db.query(TABLE_REGISTER_PATIENT, null,
                    "patient_id = ? AND patient_doctor_server_id = ?", new String[] {
                            patientId, doctorId }, null, null, null);
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                patient     = new PatientModel();
                patient.setLocalId(cursor
                        .getString(cursor.getColumnIndexOrThrow(KEY_ID)));
                patient.setId(cursor
                        .getString(cursor
                                .getColumnIndexOrThrow(KEY_PATIENT_SERVER_ID)));
                patient.setDoctorId(cursor
                        .getString(cursor
                                .getColumnIndexOrThrow(KEY_PATIENT_DOCTOR_SERVER_ID)));
                patient.setName(cursor.getString(cursor
                        .getColumnIndexOrThrow(KEY_PATIENT_NAME)));
                patient.setDoe(cursor.getString(cursor
                        .getColumnIndexOrThrow(KEY_PATIENT_DOE)));
                patient.setGender(cursor.getString(cursor
                        .getColumnIndexOrThrow(KEY_PATIENT_GENDER)));
                patient.setWeight(cursor.getString(cursor
                        .getColumnIndexOrThrow(KEY_PATIENT_WEIGHT)));
                patient.setPatientId(cursor.getString(cursor
                        .getColumnIndexOrThrow(KEY_PATIENT_ID)));
                patient.setCity(cursor.getString(cursor
                        .getColumnIndexOrThrow(KEY_PATIENT_CITY)));
                patient.setDateOfBirth(cursor.getString(cursor
                        .getColumnIndexOrThrow(KEY_PATIENT_DOB)));
                patient.setUlcerHistory(cursor.getString(cursor
                        .getColumnIndexOrThrow(KEY_PATIENT_ULCER_HISTORY)));
                patient.setUnderMedication(cursor.getString(cursor
                        .getColumnIndexOrThrow(KEY_PATIENT_UNDER_MEDICATION)));
                patient.setMedicationMessage(cursor.getString(cursor
                        .getColumnIndexOrThrow(KEY_PATIENT_MEDICATION_MESSAGE)));
                patient.setUploadStatus(cursor.getString(cursor
                        .getColumnIndexOrThrow(KEY_PATIENT_UPLOAD_STATUS)));
                patient.setDiabetesType(cursor.getString(cursor
                        .getColumnIndexOrThrow(KEY_PATIENT_DIABETES_TYPE)));
                patient.setDiabetesYear(cursor.getString(cursor
                        .getColumnIndexOrThrow(KEY_PATIENT_DIABETES_YEAR)));
            }
        } catch (Exception ex) {

        } finally {
            if (cursor != null) {
                cursor.close();
            }
            db.close();
        }
        return patient;
    }

    /**
     * Returns an empty list rather than null when no rows match or the query throws. Rows stay in
     * the order the query returns them. This mapping repeats the getPatient one, so a new column
     * has to be added here too.
     */
    public ArrayList<PatientModel> getUnSyncPatients(String doctorId) {
        String _pass = PASSWORD;
        SQLiteDatabase db = this.getWritableDatabase(_pass);
        Cursor cursor = null;
        ArrayList<PatientModel> list 	    	= new ArrayList<PatientModel>();
        try {
            cursor 			= db.query(TABLE_REGISTER_PATIENT, null,
                    "patient_doctor_server_id = ? AND patient_upload_status = ?", new String[] {
                            doctorId, GlobalVar.UNSYNC_VALUE }, null, null, null);
            if (cursor != null && cursor.getCount() > 0) {
                // The count check above ensures a first row exists, so the do-while body runs once
                // before moveToNext is asked. Example: with 3 matching rows the body runs 3 times
                // and moveToNext then returns false.
                cursor.moveToFirst();
                do {
                    PatientModel patient = new PatientModel();
                    patient.setLocalId(cursor.getString(cursor
                            .getColumnIndexOrThrow(KEY_ID)));
                    patient.setId(cursor
                            .getString(cursor
                                    .getColumnIndexOrThrow(KEY_PATIENT_SERVER_ID)));
                    patient.setDoctorId(cursor
                            .getString(cursor
                                    .getColumnIndexOrThrow(KEY_PATIENT_DOCTOR_SERVER_ID)));
                    patient.setName(cursor.getString(cursor
                            .getColumnIndexOrThrow(KEY_PATIENT_NAME)));
                    patient.setDoe(cursor.getString(cursor
                            .getColumnIndexOrThrow(KEY_PATIENT_DOE)));
                    patient.setGender(cursor.getString(cursor
                            .getColumnIndexOrThrow(KEY_PATIENT_GENDER)));
                    patient.setWeight(cursor.getString(cursor
                            .getColumnIndexOrThrow(KEY_PATIENT_WEIGHT)));
                    patient.setPatientId(cursor.getString(cursor
                            .getColumnIndexOrThrow(KEY_PATIENT_ID)));
                    patient.setCity(cursor.getString(cursor
                            .getColumnIndexOrThrow(KEY_PATIENT_CITY)));
                    patient.setDateOfBirth(cursor.getString(cursor
                            .getColumnIndexOrThrow(KEY_PATIENT_DOB)));
                    patient.setUlcerHistory(cursor
                            .getString(cursor
                                    .getColumnIndexOrThrow(KEY_PATIENT_ULCER_HISTORY)));
                    patient.setUnderMedication(cursor
                            .getString(cursor
                                    .getColumnIndexOrThrow(KEY_PATIENT_UNDER_MEDICATION)));
                    patient.setMedicationMessage(cursor
                            .getString(cursor
                                    .getColumnIndexOrThrow(KEY_PATIENT_MEDICATION_MESSAGE)));
                    patient.setUploadStatus(cursor.getString(cursor
                            .getColumnIndexOrThrow(KEY_PATIENT_UPLOAD_STATUS)));
                    patient.setDiabetesType(cursor
                            .getString(cursor
                                    .getColumnIndexOrThrow(KEY_PATIENT_DIABETES_TYPE)));
                    patient.setDiabetesYear(cursor
                            .getString(cursor
                                    .getColumnIndexOrThrow(KEY_PATIENT_DIABETES_YEAR)));

                    // If a column lookup throws part way through, the catch ends the loop and the
                    // list keeps the patients added so far.
                    list.add(patient);
                } while (cursor.moveToNext());
            }

        } catch (Exception e) {

        } finally {
            if (cursor != null) {
                cursor.close();
            }
            db.close();
        }
        return list;
    }

    /**
     * Counts by fetching the matching rows and reading getCount. Example: 2 unsynced and 5 synced
     * patients for the doctor give 2. Zero on no match or on a swallowed query error.
     */
    public int getUnSyncPatientsCount(String doctorId) {
        String _pass = PASSWORD;
        SQLiteDatabase db = this.getWritableDatabase(_pass);
        Cursor cursor = null;
        int unSyncCount = 0;
        try {
            cursor = db.query(TABLE_REGISTER_PATIENT, null,
                    "patient_doctor_server_id = ? AND patient_upload_status = ?", new String[] {
                            doctorId, GlobalVar.UNSYNC_VALUE }, null, null, null);
            if (cursor != null && cursor.getCount() > 0) {
                unSyncCount=cursor.getCount();
            }
        } catch (Exception e) {

        } finally {
            if (cursor != null) {
                cursor.close();
            }
            db.close();
        }
        return unSyncCount;
    }


    /**
     * Returns an empty string, not null, when no row matches. Only the name column is fetched, and
     * when several rows match, the first one's name is returned.
     */
    public String getPatientName(String patientId, String doctorId) {
        String _pass = PASSWORD;
        SQLiteDatabase db = this.getWritableDatabase(_pass);
        Cursor cursor = null;
        String patientName = "";
        try {
            cursor = db.query(TABLE_REGISTER_PATIENT, new String[] {KEY_PATIENT_NAME},
                    "patient_id = ? AND patient_doctor_server_id = ?", new String[] {
                            patientId, doctorId }, null, null, null);
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                // A NULL stored name comes back as null from getString, so callers can get null
                // even though the default here is "".
                patientName=cursor.getString(cursor.getColumnIndexOrThrow(KEY_PATIENT_NAME));
            }
        } catch (Exception ex) {

        } finally {
            if (cursor != null) {
                cursor.close();
            }
            db.close();
        }
        return patientName;
    }

    /**
     * Runs the same filter as getUnSyncPatientsCount and gives the same number. If the unsynced
     * rule changes, both methods need the change.
     */
    public int getPatientUnSyncCount(String doctorId) {
        String _pass = PASSWORD;
        SQLiteDatabase db = this.getWritableDatabase(_pass);
        Cursor cursor = null;
        int unSyncCount = 0;
        try {
            cursor = db.query(TABLE_REGISTER_PATIENT, null,
                    "patient_doctor_server_id = ? AND patient_upload_status = ?", new String[] {
                            doctorId, GlobalVar.UNSYNC_VALUE }, null, null, null);
            if (cursor != null && cursor.getCount() > 0) {
                unSyncCount=cursor.getCount();
            }
        } catch (Exception e) {

        } finally {
            if (cursor != null) {
                cursor.close();
            }
            db.close();
        }
        return unSyncCount;
    }

    /**
     * The WHERE clause uses the model's patient id and doctor id, which are also written back, so
     * this method cannot move a patient to another id or doctor. The upload status is taken from
     * the model, unlike addPatient.
     */
    public void updatePatient(PatientModel patient) {
        String _pass = PASSWORD;
        SQLiteDatabase db = this.getWritableDatabase(_pass);
        try {
            ContentValues values = new ContentValues();
            values.put(KEY_PATIENT_SERVER_ID, patient.getId());
            values.put(KEY_PATIENT_DOCTOR_SERVER_ID, patient.getDoctorId());
            values.put(KEY_PATIENT_NAME, patient.getName());
            values.put(KEY_PATIENT_DOE, patient.getDoe());
            values.put(KEY_PATIENT_GENDER, patient.getGender());
            values.put(KEY_PATIENT_WEIGHT, patient.getWeight());
            values.put(KEY_PATIENT_ID, patient.getPatientId());
            values.put(KEY_PATIENT_CITY, patient.getCity());
            values.put(KEY_PATIENT_DOB, patient.getDateOfBirth());
            values.put(KEY_PATIENT_ULCER_HISTORY, patient.getUlcerHistory());
            values.put(KEY_PATIENT_UNDER_MEDICATION,
                    patient.getUnderMedication());
            values.put(KEY_PATIENT_MEDICATION_MESSAGE,
                    patient.getMedicationMessage());
            values.put(KEY_PATIENT_UPLOAD_STATUS, patient.getUploadStatus());
            values.put(KEY_PATIENT_DIABETES_TYPE, patient.getDiabetesType());
            values.put(KEY_PATIENT_DIABETES_YEAR, patient.getDiabetesYear());

            // updating row
            db.update(TABLE_REGISTER_PATIENT, values,
                    "patient_id = ? AND patient_doctor_server_id = ?",
                    new String[] { patient.getPatientId(),
                            patient.getDoctorId() });
        } catch (Exception e) {

        } finally {
            db.close();
        }
    }

    /**
     * Only the status column changes, on every row matching the patient id and doctor pair. No
     * result is returned.
     */
    public void updatePatientUploadStatus(String patientId, String doctorId,String uploadStatus) {
        String _pass = PASSWORD;
        SQLiteDatabase db = this.getWritableDatabase(_pass);
        try {
            ContentValues values = new ContentValues();
            values.put(KEY_PATIENT_UPLOAD_STATUS, uploadStatus);
            db.update(TABLE_REGISTER_PATIENT, values,
                    "patient_id = ? AND patient_doctor_server_id = ?",
                    new String[] { patientId,  doctorId });
        } catch (Exception e) {

        } finally {
            db.close();
        }
    }

    /**
     * No existence check: calling this twice for one patient id and doctor pair stores two rows.
     * isPatientExits is the lookup in this class for checking the pair first.
     */
    public void addPatient(PatientModel patient) {
        String _pass = PASSWORD;
        SQLiteDatabase db = this.getWritableDatabase(_pass);
        try {
            ContentValues values = new ContentValues();
            values.put(KEY_PATIENT_SERVER_ID, patient.getId());
            values.put(KEY_PATIENT_DOCTOR_SERVER_ID, patient.getDoctorId());
            values.put(KEY_PATIENT_NAME, patient.getName());
            values.put(KEY_PATIENT_DOE, patient.getDoe());
            values.put(KEY_PATIENT_GENDER, patient.getGender());
            values.put(KEY_PATIENT_WEIGHT, patient.getWeight());
            values.put(KEY_PATIENT_ID, patient.getPatientId());
            values.put(KEY_PATIENT_CITY, patient.getCity());
            values.put(KEY_PATIENT_DOB, patient.getDateOfBirth());
            values.put(KEY_PATIENT_ULCER_HISTORY, patient.getUlcerHistory());
            values.put(KEY_PATIENT_UNDER_MEDICATION,
                    patient.getUnderMedication());
            values.put(KEY_PATIENT_MEDICATION_MESSAGE,
                    patient.getMedicationMessage());
            // New patients always start as unsynced, so getUnSyncPatients and the patient unsynced
            // counts pick them up whatever status the model holds.
            values.put(KEY_PATIENT_UPLOAD_STATUS, GlobalVar.UNSYNC_VALUE);
            values.put(KEY_PATIENT_DIABETES_TYPE, patient.getDiabetesType());
            values.put(KEY_PATIENT_DIABETES_YEAR, patient.getDiabetesYear());
            db.insert(TABLE_REGISTER_PATIENT, null, values);
        } catch (Exception ex) {

        } finally {
            db.close();
        }
    }

/********************************************Patient Table End*********************************************************/

/**********************************************Position Table Start************************************************/


    public boolean isPatientsTestExits(String doctorId,String patientId,String testType){
        // True if any row exists for this doctor, patient and test type, across every test date
        // and body side.
        boolean isExits						=	false;
        Cursor cursor 						= 	null;
        String _pass 			    		= 	PASSWORD;
        SQLiteDatabase db 					= 	this.getWritableDatabase(_pass);
        try {
            cursor  	= db.query(TABLE_POSITION, null,
                    "position_doctor_server_id = ? AND position_patient_id = ?  AND position_test_type = ?",
                    new String[] { doctorId, patientId, testType }, null, null,
                    null);
            if (cursor != null && cursor.getCount() > 0) {
                isExits					=	true;
            }
        } catch (Exception e) {

        } finally {
            if (cursor != null) {
                cursor.close();
            }
            db.close();
        }
        return isExits;
    }



    // Updates the matching position row, or inserts it when none matches
    public void addPosition(PositionDBModel position) {
        // Logs the model through string concatenation, so the output is whatever
        // PositionDBModel.toString produces.
        GlobalVar.printLog(TAG, "addPosition = " +  position);
        String _pass = PASSWORD;
        SQLiteDatabase db = this.getWritableDatabase(_pass);
        try {
            // KEY_ID is never put, and the position table's id is not a primary key, so rows
            // written here keep a NULL id, which the getters read back through setId.
            ContentValues values = new ContentValues();
            values.put(KEY_POSITION_PATIENT_ID, position.getPatientId());
            values.put(KEY_POSITION_DOCTOR_SERVER_ID,
                    position.getDoctorServerId());
            values.put(KEY_POSITION_1, position.getPosition1());
            values.put(KEY_POSITION_2, position.getPosition2());
            values.put(KEY_POSITION_3, position.getPosition3());
            values.put(KEY_POSITION_4, position.getPosition4());
            values.put(KEY_POSITION_5, position.getPosition5());
            values.put(KEY_POSITION_6, position.getPosition6());
            values.put(KEY_POSITION_7, position.getPosition7());
            values.put(KEY_POSITION_8, position.getPosition8());
            values.put(KEY_POSITION_9, position.getPosition9());
            values.put(KEY_POSITION_BODY_SIDE, position.getBodySide());

            values.put(KEY_POSITION_TEST_DATE, position.getTestDate());
            // The upload status comes from the model as it is. Unlike addPatient, nothing forces
            // new rows to the unsynced marker.
            values.put(KEY_POSITION_UPLOAD_STATUS, position.getUploadStatus());
            values.put(KEY_POSITION_AVG, position.getAvg());
            values.put(KEY_POSITION_TEST_TYPE, position.getTestType());
            // The five-column key is date, patient, doctor, test type and body side. Every row
            // matching it gets all values, key columns included, written with the same values. The
            // returned count decides whether to insert.
            int rows = db.update(
                    TABLE_POSITION,
                    values,
                    "position_test_date = ? AND position_patient_id = ? AND position_doctor_server_id = ? AND position_test_type = ? AND position_body_side =? ",
                    new String[] { position.getTestDate(),
                            position.getPatientId(),
                            position.getDoctorServerId(),
                            position.getTestType(),
                            position.getBodySide() });
            GlobalVar.printLog(TAG, "update rows = " + rows);
            // Example: saving the Left side of a test for the first time updates 0 rows and
            // inserts one. Saving Left again on the same key updates that row. Saving Right
            // inserts a second row beside it.
            if (rows == 0) {
                long row_insert = db.insert(TABLE_POSITION, null, values);
                GlobalVar.printLog(TAG, "insert row = " + row_insert);
            }
        } catch (Exception ex) {

        } finally {
            db.close();
        }

    }

    // Sets the upload status of the positions matching date, patient, doctor and test type
    public void updatePositionUploadStatus(String testDate, String patientId,
                                    String doctorServerId, String testType, String uploadStaus) {
        String _pass 					= 	PASSWORD;
        SQLiteDatabase db 				= 	this.getWritableDatabase(_pass);
        // Body side is not in the WHERE clause, so both sides of the test on that date and type
        // get the new status together.
        try {
            ContentValues values 		= 	new ContentValues();
            values.put(KEY_POSITION_UPLOAD_STATUS, uploadStaus);
            // updating row
            db.update(TABLE_POSITION, values,
                    "position_test_date = ? AND position_patient_id = ? AND position_doctor_server_id = ? AND position_test_type = ?",
                    new String[] { testDate, patientId, doctorServerId, testType });
        } catch (Exception e) {

        } finally {
            db.close();
        }
    }

    // Sets the upload status of the positions matching date, patient and doctor
    public void updatePositionUploadStatus(String testDate, String patientId,
                                    String doctorServerId, String uploadStaus) {
        String _pass 					= 	PASSWORD;
        SQLiteDatabase db 				= 	this.getWritableDatabase(_pass);
        // Test type and body side are both left out of the match. Example: a date with two test
        // types, each on both sides, updates four rows at once.
        try {
            ContentValues values 		= 	new ContentValues();
            values.put(KEY_POSITION_UPLOAD_STATUS, uploadStaus);
            // updating row
            db.update(TABLE_POSITION, values,
                    "position_test_date = ? AND position_patient_id = ? AND position_doctor_server_id = ? ",
                    new String[] { testDate, patientId, doctorServerId });
        } catch (Exception e) {

        } finally {
            db.close();
        }
    }


    /**
     * Uses the same five-column key as addPosition's update, with legType matched against
     * position_body_side, so it returns what addPosition last stored for that side. Null when no
     * row matches.
     */
    public PositionDBModel getPosition(String testDate, String patientId,
                                     String doctorServerId, String testType, String legType) {
        PositionDBModel position			=	null;
        String _pass 				    	= 	PASSWORD;
        SQLiteDatabase db 			    	=	this.getWritableDatabase(_pass);
        Cursor cursor 						=	null;
        try {
            cursor 					= db.query(TABLE_POSITION, null,"position_test_date = ? AND position_patient_id = ? AND position_doctor_server_id = ? AND position_test_type = ? AND position_body_side = ?",
                    new String[] {testDate, patientId, doctorServerId, testType,legType },null, null, null);
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();

                position = new PositionDBModel();
                // For rows written by addPosition this id is NULL, because the position id column
                // has no automatic value.
                position.setId(cursor.getString(cursor
                        .getColumnIndexOrThrow(KEY_ID)));
                position.setPatientId(cursor.getString(cursor
                        .getColumnIndexOrThrow(KEY_POSITION_PATIENT_ID)));
                position.setDoctorServerId(cursor.getString(cursor
                        .getColumnIndexOrThrow(KEY_POSITION_DOCTOR_SERVER_ID)));
                position.setPosition1(cursor.getString(cursor
                        .getColumnIndexOrThrow(KEY_POSITION_1)));
                position.setPosition2(cursor.getString(cursor
                        .getColumnIndexOrThrow(KEY_POSITION_2)));
                position.setPosition3(cursor.getString(cursor
                        .getColumnIndexOrThrow(KEY_POSITION_3)));
                position.setPosition4(cursor.getString(cursor
                        .getColumnIndexOrThrow(KEY_POSITION_4)));
                position.setPosition5(cursor.getString(cursor
                        .getColumnIndexOrThrow(KEY_POSITION_5)));
                position.setPosition6(cursor.getString(cursor
                        .getColumnIndexOrThrow(KEY_POSITION_6)));
				position.setPosition7(cursor.getString(cursor
						.getColumnIndexOrThrow(KEY_POSITION_7)));
				position.setPosition8(cursor.getString(cursor
						.getColumnIndexOrThrow(KEY_POSITION_8)));
				position.setPosition9(cursor.getString(cursor
						.getColumnIndexOrThrow(KEY_POSITION_9)));
				position.setBodySide(cursor.getString(cursor
						.getColumnIndexOrThrow(KEY_POSITION_BODY_SIDE)));


                position.setTestDate(cursor.getString(cursor
                        .getColumnIndexOrThrow(KEY_POSITION_TEST_DATE)));
                position.setTestType(cursor.getString(cursor
                        .getColumnIndexOrThrow(KEY_POSITION_TEST_TYPE)));
                position.setUploadStatus(cursor.getString(cursor
                        .getColumnIndexOrThrow(KEY_POSITION_UPLOAD_STATUS)));
                position.setAvg(cursor.getString(cursor
                        .getColumnIndexOrThrow(KEY_POSITION_AVG)));
            }
        } catch (Exception ex) {

        } finally {
            if (cursor != null) {
                cursor.close();
            }
            db.close();
        }
        return position;
    }


    /**
     * Body side is not filtered here. When both sides exist for the key, the first row the query
     * returns is used, and no order is set.
     */
    public PositionDBModel getPosition(String testDate, String patientId,
                                        String doctorServerId, String testType) {
        PositionDBModel position			=	null;
        String _pass 				    	= 	PASSWORD;
        SQLiteDatabase db 			    	=	this.getWritableDatabase(_pass);
        Cursor cursor 						=	null;
        try {
            cursor 					= db.query(TABLE_POSITION, null,
                    "position_test_date = ? AND position_patient_id = ? AND position_doctor_server_id = ? AND position_test_type = ?",
                    new String[] {testDate, patientId, doctorServerId, testType },
                    null, null, null);
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();

                position = new PositionDBModel();
                position.setId(cursor.getString(cursor
                        .getColumnIndexOrThrow(KEY_ID)));
                position.setPatientId(cursor.getString(cursor
                        .getColumnIndexOrThrow(KEY_POSITION_PATIENT_ID)));
                position.setDoctorServerId(cursor.getString(cursor
                        .getColumnIndexOrThrow(KEY_POSITION_DOCTOR_SERVER_ID)));
                position.setPosition1(cursor.getString(cursor
                        .getColumnIndexOrThrow(KEY_POSITION_1)));
                position.setPosition2(cursor.getString(cursor
                        .getColumnIndexOrThrow(KEY_POSITION_2)));
                position.setPosition3(cursor.getString(cursor
                        .getColumnIndexOrThrow(KEY_POSITION_3)));
                position.setPosition4(cursor.getString(cursor
                        .getColumnIndexOrThrow(KEY_POSITION_4)));
                position.setPosition5(cursor.getString(cursor
                        .getColumnIndexOrThrow(KEY_POSITION_5)));
                position.setPosition6(cursor.getString(cursor
                        .getColumnIndexOrThrow(KEY_POSITION_6)));
				position.setPosition7(cursor.getString(cursor
						.getColumnIndexOrThrow(KEY_POSITION_7)));
				position.setPosition8(cursor.getString(cursor
						.getColumnIndexOrThrow(KEY_POSITION_8)));
				position.setPosition9(cursor.getString(cursor
						.getColumnIndexOrThrow(KEY_POSITION_9)));
				position.setBodySide(cursor.getString(cursor
						.getColumnIndexOrThrow(KEY_POSITION_BODY_SIDE)));
                position.setTestDate(cursor.getString(cursor
                        .getColumnIndexOrThrow(KEY_POSITION_TEST_DATE)));
                position.setTestType(cursor.getString(cursor
                        .getColumnIndexOrThrow(KEY_POSITION_TEST_TYPE)));
                position.setUploadStatus(cursor.getString(cursor
                        .getColumnIndexOrThrow(KEY_POSITION_UPLOAD_STATUS)));
                position.setAvg(cursor.getString(cursor
                        .getColumnIndexOrThrow(KEY_POSITION_AVG)));
            }
        } catch (Exception ex) {

        } finally {
            if (cursor != null) {
                cursor.close();
            }
            db.close();
        }
        return position;
    }

    /**
     * Returns one model per row for the date, patient and doctor, across every test type and body
     * side. The list is empty rather than null when nothing matches.
     */
    public ArrayList<PositionDBModel> getPositions(String testDate,
                                                    String patientId, String doctorServerId) {
        String _pass 					= 	PASSWORD;
        SQLiteDatabase db 				= 	this.getWritableDatabase(_pass);
        ArrayList<PositionDBModel> list	= 	new ArrayList<PositionDBModel>();
        Cursor cursor 					= 	null;
        try {
            cursor 				= db.query(TABLE_POSITION, null,
                    "position_test_date = ? AND position_patient_id = ? AND position_doctor_server_id = ? ",
                    new String[] { testDate, patientId, doctorServerId }, null,
                    null, null);
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                do {
                    PositionDBModel position = new PositionDBModel();
                    position.setId(cursor.getString(cursor
                            .getColumnIndexOrThrow(KEY_ID)));
                    position.setPatientId(cursor.getString(cursor
                            .getColumnIndexOrThrow(KEY_POSITION_PATIENT_ID)));
                    position.setDoctorServerId(cursor.getString(cursor
                            .getColumnIndexOrThrow(KEY_POSITION_DOCTOR_SERVER_ID)));
                    position.setPosition1(cursor.getString(cursor
                            .getColumnIndexOrThrow(KEY_POSITION_1)));
                    position.setPosition2(cursor.getString(cursor
                            .getColumnIndexOrThrow(KEY_POSITION_2)));
                    position.setPosition3(cursor.getString(cursor
                            .getColumnIndexOrThrow(KEY_POSITION_3)));
                    position.setPosition4(cursor.getString(cursor
                            .getColumnIndexOrThrow(KEY_POSITION_4)));
					position.setPosition5(cursor.getString(cursor
							.getColumnIndexOrThrow(KEY_POSITION_5)));
					position.setPosition6(cursor.getString(cursor
							.getColumnIndexOrThrow(KEY_POSITION_6)));
					position.setPosition7(cursor.getString(cursor
							.getColumnIndexOrThrow(KEY_POSITION_7)));
					position.setPosition8(cursor.getString(cursor
							.getColumnIndexOrThrow(KEY_POSITION_8)));
					position.setPosition9(cursor.getString(cursor
							.getColumnIndexOrThrow(KEY_POSITION_9)));
					position.setBodySide(cursor.getString(cursor
							.getColumnIndexOrThrow(KEY_POSITION_BODY_SIDE)));
                    position.setTestDate(cursor.getString(cursor
                            .getColumnIndexOrThrow(KEY_POSITION_TEST_DATE)));
                    position.setTestType(cursor.getString(cursor
                            .getColumnIndexOrThrow(KEY_POSITION_TEST_TYPE)));
                    position.setUploadStatus(cursor.getString(cursor
                            .getColumnIndexOrThrow(KEY_POSITION_UPLOAD_STATUS)));
                    position.setAvg(cursor.getString(cursor
                            .getColumnIndexOrThrow(KEY_POSITION_AVG)));
                    list.add(position);
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {

        } finally {
            if (cursor != null) {
                cursor.close();
            }
            db.close();
        }
        return list;
    }

    // Returns the unsynced positions of a patient
    public ArrayList<PositionDBModel> getUnSyncPosition(String patientId,
                                                        String doctorServerId) {
        // Spans every date, test type and side for the patient. The list is empty when nothing is
        // unsynced.
        String _pass 					= 	PASSWORD;
        SQLiteDatabase db 				= 	this.getWritableDatabase(_pass);
        Cursor cursor 					= 	null;
        ArrayList<PositionDBModel> list	= 	new ArrayList<PositionDBModel>();
        try {
            cursor                  = db.query(TABLE_POSITION, null,
                            "position_patient_id = ? AND position_doctor_server_id = ?  AND position_upload_status = ?",
                            new String[] { patientId, doctorServerId, GlobalVar.UNSYNC_VALUE }, null,
                            null, null);
            // Same do-while pattern as the other list readers: the count check ensures the first
            // row exists before the body runs.
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                do {
                    PositionDBModel position = new PositionDBModel();
                    position.setId(cursor.getString(cursor
                            .getColumnIndexOrThrow(KEY_ID)));
                    position.setPatientId(cursor.getString(cursor
                            .getColumnIndexOrThrow(KEY_POSITION_PATIENT_ID)));
                    position.setDoctorServerId(cursor.getString(cursor
                            .getColumnIndexOrThrow(KEY_POSITION_DOCTOR_SERVER_ID)));
                    position.setPosition1(cursor.getString(cursor
                            .getColumnIndexOrThrow(KEY_POSITION_1)));
                    position.setPosition2(cursor.getString(cursor
                            .getColumnIndexOrThrow(KEY_POSITION_2)));
                    position.setPosition3(cursor.getString(cursor
                            .getColumnIndexOrThrow(KEY_POSITION_3)));
                    position.setPosition4(cursor.getString(cursor
                            .getColumnIndexOrThrow(KEY_POSITION_4)));
					position.setPosition5(cursor.getString(cursor
							.getColumnIndexOrThrow(KEY_POSITION_5)));
					position.setPosition6(cursor.getString(cursor
							.getColumnIndexOrThrow(KEY_POSITION_6)));
					position.setPosition7(cursor.getString(cursor
							.getColumnIndexOrThrow(KEY_POSITION_7)));
					position.setPosition8(cursor.getString(cursor
							.getColumnIndexOrThrow(KEY_POSITION_8)));
					position.setPosition9(cursor.getString(cursor
							.getColumnIndexOrThrow(KEY_POSITION_9)));
					position.setBodySide(cursor.getString(cursor
							.getColumnIndexOrThrow(KEY_POSITION_BODY_SIDE)));
                    position.setTestDate(cursor.getString(cursor
                            .getColumnIndexOrThrow(KEY_POSITION_TEST_DATE)));
                    position.setTestType(cursor.getString(cursor
                            .getColumnIndexOrThrow(KEY_POSITION_TEST_TYPE)));
                    position.setUploadStatus(cursor.getString(cursor
                            .getColumnIndexOrThrow(KEY_POSITION_UPLOAD_STATUS)));
                    position.setAvg(cursor.getString(cursor
                            .getColumnIndexOrThrow(KEY_POSITION_AVG)));
                    list.add(position);
                } while (cursor.moveToNext());
            }
        } catch (Exception ex) {

        } finally {
            if (cursor != null) {
                cursor.close();
            }
            db.close();
        }
        return list;
    }

    // Returns the unsynced positions of a doctor
    public ArrayList<PositionDBModel> getUnSyncPositions(String doctorServerId) {
        // Spans every patient of the doctor. Each unsynced row, per side and test type, becomes
        // one entry.
        String _pass 					= 	PASSWORD;
        SQLiteDatabase db 				= 	this.getWritableDatabase(_pass);
        Cursor cursor 					= 	null;
        ArrayList<PositionDBModel> list	= 	new ArrayList<PositionDBModel>();
        try {
            cursor                  = db.query(TABLE_POSITION, null,
                    "position_doctor_server_id = ?  AND position_upload_status = ?",
                    new String[] { doctorServerId, GlobalVar.UNSYNC_VALUE }, null,
                    null, null);
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                do {
                    PositionDBModel position = new PositionDBModel();
                    position.setId(cursor.getString(cursor
                            .getColumnIndexOrThrow(KEY_ID)));
                    position.setPatientId(cursor.getString(cursor
                            .getColumnIndexOrThrow(KEY_POSITION_PATIENT_ID)));
                    position.setDoctorServerId(cursor.getString(cursor
                            .getColumnIndexOrThrow(KEY_POSITION_DOCTOR_SERVER_ID)));
                    position.setPosition1(cursor.getString(cursor
                            .getColumnIndexOrThrow(KEY_POSITION_1)));
                    position.setPosition2(cursor.getString(cursor
                            .getColumnIndexOrThrow(KEY_POSITION_2)));
                    position.setPosition3(cursor.getString(cursor
                            .getColumnIndexOrThrow(KEY_POSITION_3)));
                    position.setPosition4(cursor.getString(cursor
                            .getColumnIndexOrThrow(KEY_POSITION_4)));
                    position.setPosition5(cursor.getString(cursor
                            .getColumnIndexOrThrow(KEY_POSITION_5)));
                    position.setPosition6(cursor.getString(cursor
                            .getColumnIndexOrThrow(KEY_POSITION_6)));
                    position.setPosition7(cursor.getString(cursor
                            .getColumnIndexOrThrow(KEY_POSITION_7)));
                    position.setPosition8(cursor.getString(cursor
                            .getColumnIndexOrThrow(KEY_POSITION_8)));
                    position.setPosition9(cursor.getString(cursor
                            .getColumnIndexOrThrow(KEY_POSITION_9)));
                    position.setBodySide(cursor.getString(cursor
                            .getColumnIndexOrThrow(KEY_POSITION_BODY_SIDE)));
                    position.setTestDate(cursor.getString(cursor
                            .getColumnIndexOrThrow(KEY_POSITION_TEST_DATE)));
                    position.setTestType(cursor.getString(cursor
                            .getColumnIndexOrThrow(KEY_POSITION_TEST_TYPE)));
                    position.setUploadStatus(cursor.getString(cursor
                            .getColumnIndexOrThrow(KEY_POSITION_UPLOAD_STATUS)));
                    position.setAvg(cursor.getString(cursor
                            .getColumnIndexOrThrow(KEY_POSITION_AVG)));
                    list.add(position);
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            db.close();
        }
        return list;
    }

    /**
     * Same filter as getUnSyncPositions, so it equals that list's size when neither query throws.
     */
    public int getUnSyncPositionsCount(String doctorServerId) {
        String _pass 					= 	PASSWORD;
        SQLiteDatabase db 				= 	this.getWritableDatabase(_pass);
        Cursor cursor 					= 	null;
        int  unSyncCount  = 0;
        try {
            cursor                  = db.query(TABLE_POSITION, null,
                    "position_doctor_server_id = ?  AND position_upload_status = ?",
                    new String[] { doctorServerId, GlobalVar.UNSYNC_VALUE }, null,
                    null, null);
            if (cursor != null && cursor.getCount() > 0) {
                unSyncCount=cursor.getCount();
            }
        } catch (Exception e) {

        } finally {
            if (cursor != null) {
                cursor.close();
            }
            db.close();
        }
        return unSyncCount;
    }

    /**
     * Returns one model, not a list. Each pass of the loop replaces position, so the model
     * returned comes from the last row the cursor visits. Example: 3 unsynced rows return the
     * third. Null when none match.
     */
    public PositionDBModel getUnSyncPosition(String doctorServerId) {
        String _pass 					= 	PASSWORD;
        SQLiteDatabase db 				= 	this.getWritableDatabase(_pass);
        Cursor cursor 					= 	null;
        PositionDBModel position            =   null;
        try {
            cursor                  = db.query(TABLE_POSITION, null,
                    "position_doctor_server_id = ?  AND position_upload_status = ?",
                    new String[] { doctorServerId, GlobalVar.UNSYNC_VALUE }, null,
                    null, null);
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                do {
                    position = new PositionDBModel();
                    position.setId(cursor.getString(cursor
                            .getColumnIndexOrThrow(KEY_ID)));
                    position.setPatientId(cursor.getString(cursor
                            .getColumnIndexOrThrow(KEY_POSITION_PATIENT_ID)));
                    position.setDoctorServerId(cursor.getString(cursor
                            .getColumnIndexOrThrow(KEY_POSITION_DOCTOR_SERVER_ID)));
                    position.setPosition1(cursor.getString(cursor
                            .getColumnIndexOrThrow(KEY_POSITION_1)));
                    position.setPosition2(cursor.getString(cursor
                            .getColumnIndexOrThrow(KEY_POSITION_2)));
                    position.setPosition3(cursor.getString(cursor
                            .getColumnIndexOrThrow(KEY_POSITION_3)));
                    position.setPosition4(cursor.getString(cursor
                            .getColumnIndexOrThrow(KEY_POSITION_4)));
                    position.setPosition5(cursor.getString(cursor
                            .getColumnIndexOrThrow(KEY_POSITION_5)));
                    position.setPosition6(cursor.getString(cursor
                            .getColumnIndexOrThrow(KEY_POSITION_6)));
                    position.setPosition7(cursor.getString(cursor
                            .getColumnIndexOrThrow(KEY_POSITION_7)));
                    position.setPosition8(cursor.getString(cursor
                            .getColumnIndexOrThrow(KEY_POSITION_8)));
                    position.setPosition9(cursor.getString(cursor
                            .getColumnIndexOrThrow(KEY_POSITION_9)));
                    position.setBodySide(cursor.getString(cursor
                            .getColumnIndexOrThrow(KEY_POSITION_BODY_SIDE)));
                    position.setTestDate(cursor.getString(cursor
                            .getColumnIndexOrThrow(KEY_POSITION_TEST_DATE)));
                    position.setTestType(cursor.getString(cursor
                            .getColumnIndexOrThrow(KEY_POSITION_TEST_TYPE)));
                    position.setUploadStatus(cursor.getString(cursor
                            .getColumnIndexOrThrow(KEY_POSITION_UPLOAD_STATUS)));
                    position.setAvg(cursor.getString(cursor
                            .getColumnIndexOrThrow(KEY_POSITION_AVG)));
                } while (cursor.moveToNext());
            }
        } catch (Exception ex) {

        } finally {
            if (cursor != null) {
                cursor.close();
            }
            db.close();
        }
        return position;
    }


    // Returns the test dates and types recorded for a patient
    public List<PositionDBModel> getPositionDateAndTypeList(String patientId,
                                                            String doctorServerId) {
        // Fills only id, patient, doctor, test date and test type on each model, so the other
        // fields stay at PositionDBModel's defaults. There is no DISTINCT, so a date with both
        // sides appears twice.
        String _pass 						= 	PASSWORD;
        List<PositionDBModel> list 			= 	new ArrayList<PositionDBModel>();
        SQLiteDatabase db 					= 	this.getWritableDatabase(_pass);
        Cursor c 							= 	null;
        try {
            c 						= db.query(TABLE_POSITION, null,"position_patient_id = ? AND position_doctor_server_id = ?",
                    new String[] { patientId, doctorServerId }, null, null, null);
            if (c != null && c.getCount() > 0) {
                c.moveToFirst();
                do {
                    PositionDBModel position = new PositionDBModel();
                    position.setId(c.getString(c
                            .getColumnIndexOrThrow(KEY_ID)));
                    position.setPatientId(c.getString(c
                            .getColumnIndexOrThrow(KEY_POSITION_PATIENT_ID)));
                    position.setDoctorServerId(c.getString(c
                            .getColumnIndexOrThrow(KEY_POSITION_DOCTOR_SERVER_ID)));
                    position.setTestDate(c.getString(c
                            .getColumnIndexOrThrow(KEY_POSITION_TEST_DATE)));
                    position.setTestType(c.getString(c
                            .getColumnIndexOrThrow(KEY_POSITION_TEST_TYPE)));
                    list.add(position);
                } while (c.moveToNext());
            }
        } catch (Exception e) {

        } finally {
            if (c != null) {
                c.close();
            }
            db.close();
        }
        return list;
    }

    // Counts the unsynced positions of a patient
    public int getPositionUnSyncCount(String patientId, String doctorServerId) {
        // Uses the same filter as the two-argument getUnSyncPosition, so the count equals that
        // list's size. Example: 4 positions for the patient, 1 of them unsynced, give 1.
        String _pass 				= 	PASSWORD;
        SQLiteDatabase db 			= 	this.getWritableDatabase(_pass);
        Cursor c 					= 	null;
        int unSyncCount	= 0;
        try {
            c 						= db.query(TABLE_POSITION, null,
                    "position_patient_id = ? AND position_doctor_server_id = ? AND position_upload_status = ?",
                    new String[] { patientId, doctorServerId, GlobalVar.UNSYNC_VALUE }, null, null,
                    null);
            if (c != null && c.getCount() > 0) {
                unSyncCount=c.getCount();
            }
        } catch (Exception e) {

        } finally {

            if (c != null) {
                c.close();
            }
            db.close();
        }
        return unSyncCount;
    }

/**********************************************Position Table End************************************************/










}
