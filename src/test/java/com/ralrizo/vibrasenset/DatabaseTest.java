/*
 * Checks how the local database is keyed and migrated. Before login, the handler's static PASSWORD
 * must equal the key derived from the native key alone, and the encryption flag must read "false".
 * A doctor row written under that key must still read back after re-keying to the login key. A
 * plain legacy database file must be exported into the encrypted file and then deleted. Both tests
 * go through the DatabaseHandler singleton, so the key it holds is state they share.
 */
package com.ralrizo.vibrasenset;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.ralrizo.vibrasenset.database.DatabaseHandler;
import com.ralrizo.vibrasenset.model.DoctorModel;
import com.ralrizo.vibrasenset.utils.CryptUtil;
import com.ralrizo.vibrasenset.utils.GlobalVar;
import com.ralrizo.vibrasenset.utils.PreferenceUtils;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class DatabaseTest extends AppTestCase {

    /**
     * The id "d1" is the key that getDoctor looks rows up by. The mobile and device numbers are
     * the same strings the first test concatenates into the login key.
     */
    private static DoctorModel doctor() {
        DoctorModel doctor = new DoctorModel();
        doctor.setId("d1");
        doctor.setName("Dr Rao");
        doctor.setEmail("rao@clinic.in");
        doctor.setMobileNumber("9876543210");
        doctor.setDeviceNumber("VIBR01");
        return doctor;
    }

    @Test
    public void doctorIsReadBackUnderTheStartKeyAndAfterTheLoginReKey() {
        // This key is derived from the native key alone, with no user data. Asserting it equals
        // PASSWORD pins the key the handler starts under.
        String logoutKey = CryptUtil.getKEY(GlobalVar.keyFromJNI());
        assertEquals(logoutKey, DatabaseHandler.PASSWORD);
        assertEquals("false", PreferenceUtils.getINSTANCE().getDatabaseEncryptedFlag());

        DatabaseHandler db = DatabaseHandler.getInstance(RuntimeEnvironment.getApplication());
        db.addDoctor(doctor());
        assertEquals("Dr Rao", db.getDoctor("d1").getName());

        // The order is mobile number, then device number, then native key. Any other order gives a
        // different key, and the check that follows would fail.
        String loginKey = CryptUtil.getKEY("9876543210" + "VIBR01" + GlobalVar.keyFromJNI());
        // The new key goes first, then the key it replaces.
        db.encryptDBWithLoginUser(loginKey, logoutKey);
        assertEquals(loginKey, DatabaseHandler.PASSWORD);
        // Reading the row back after the re-key shows that the data written under the old key
        // survived.
        assertEquals("rao@clinic.in", db.getDoctor("d1").getEmail());
    }

    @Test
    public void legacyPlainDatabaseIsExportedIntoTheEncryptedFile() {
        Context context = RuntimeEnvironment.getApplication();
        // Deleting the encrypted file first means encrypt must build it from the legacy file
        // rather than find one already there.
        context.getDatabasePath(DatabaseHandler.DATABASE_NAME_ENCRYPTED).delete();
        // This opens a file with the platform's plain SQLite at the unencrypted name, the same
        // kind of file the export reads from.
        android.database.sqlite.SQLiteDatabase legacy = android.database.sqlite.SQLiteDatabase.openOrCreateDatabase(context.getDatabasePath(DatabaseHandler.DATABASE_NAME), null);
        legacy.execSQL(DatabaseHandler.CREATE_REGISTER_DOCTOR_TABLE);
        legacy.execSQL(DatabaseHandler.CREATE_REGISTER_PAITENT_TABLE);
        legacy.execSQL(DatabaseHandler.CREATE_POSITION_TABLE);
        // Only the server id and name are set, and the row is later fetched by "d7".
        legacy.execSQL("INSERT INTO doctor (doctor_server_id, doctor_name) VALUES (?, ?)", new Object[]{"d7", "Dr Old"});
        // The schema version is written into the legacy file before closing it, which releases the
        // file for encrypt to open.
        legacy.setVersion(2);
        legacy.close();

        // The export uses the current handler key, which is the logout key here.
        DatabaseHandler.encrypt(context, DatabaseHandler.PASSWORD);

        // After the export, the plain file no longer exists.
        assertEquals(false, context.getDatabasePath(DatabaseHandler.DATABASE_NAME).exists());
        assertEquals("Dr Old", DatabaseHandler.getInstance(context).getDoctor("d7").getName());
    }
}
