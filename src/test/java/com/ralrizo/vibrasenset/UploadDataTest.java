/*
 * Drives the upload screen. The helpers write a doctor's unsynced patients and test rows straight
 * into DatabaseHandler in the shapes the capture screens use; the tests then open the upload
 * screen from the dashboard, read the unsync count and each section's status, and tap Upload. The
 * first test waits for the count to reach zero and then opens history and logout; the second
 * removes the network and expects a message with nothing sent.
 */
package com.ralrizo.vibrasenset;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.widget.TextView;

import com.ralrizo.vibrasenset.database.DatabaseHandler;
import com.ralrizo.vibrasenset.model.DoctorModel;
import com.ralrizo.vibrasenset.model.PatientModel;
import com.ralrizo.vibrasenset.model.PositionDBModel;
import com.ralrizo.vibrasenset.ui.dashboard.DoctorDashboardActivity;
import com.ralrizo.vibrasenset.ui.history_dashboard.HistoryDashboardActivity;
import com.ralrizo.vibrasenset.ui.login.LoginActivity;
import com.ralrizo.vibrasenset.ui.upload_data.UploadDataActivity;
import com.ralrizo.vibrasenset.utils.PreferenceDoctorUtils;
import com.ralrizo.vibrasenset.utils.PreferenceUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

public class UploadDataTest extends AppTestCase {

    static DatabaseHandler db() {
        return DatabaseHandler.getInstance(RuntimeEnvironment.getApplication());
    }

    static String serverId() {
        return PreferenceDoctorUtils.getINSTANCE(PreferenceUtils.getINSTANCE().getPreferences()).getServerID();
    }

    /** A patient saved as the new-patient screen saves it offline (addPatient stores "0"). */
    static void storePatient(String patientId, String name, String serverPatientId) {
        PatientModel patient = new PatientModel();
        // storeSession passes null here and the first test's second patient passes "5"; both stay
        // unsynced through upload status "0".
        patient.setId(serverPatientId);
        patient.setDoe("2024-01-10");
        patient.setDoctorId(serverId());
        patient.setName(name);
        patient.setGender("Female");
        patient.setWeight("61");
        patient.setPatientId(patientId);
        patient.setCity("Pune");
        patient.setDateOfBirth("1970-01-01");
        patient.setUploadStatus("0");
        patient.setDiabetesType("Type 2");
        patient.setDiabetesYear("8");
        db().addPatient(patient);
    }

    /** A test row as TestCreationActivity (side "Left", positions 5-9 "0") or TestFootCreationActivity stores it. */
    static void storeTest(String patientId, String date, String testType, String side, String avg, String... p) {
        PositionDBModel position = new PositionDBModel();
        position.setPatientId(patientId);
        position.setDoctorServerId(serverId());
        position.setPosition1(p[0]);
        position.setPosition2(p[1]);
        position.setPosition3(p[2]);
        position.setPosition4(p[3]);
        // Four values leave positions 5 and 6 at "0", six values fill them as the foot screen
        // does, and positions 7 to 9 are always "0".
        position.setPosition5(p.length > 4 ? p[4] : "0");
        position.setPosition6(p.length > 4 ? p[5] : "0");
        position.setPosition7("0");
        position.setPosition8("0");
        position.setPosition9("0");
        position.setBodySide(side);
        position.setAvg(avg);
        position.setTestDate(date);
        position.setUploadStatus("0");
        position.setTestType(testType);
        db().addPosition(position);
    }

    /** A session: a new patient, the vibration test on leg and hand, and the six-point foot test. */
    static void storeSession(String patientId, String name, String date) {
        storePatient(patientId, name, null);
        storeTest(patientId, date, "vibration", "Left", "15.5", "21.0", "19.0", "12.0", "10.0");
        storeTest(patientId, date, "vibration_foot", "Left", "16.0", "14.0", "15.0", "16.0", "17.0", "18.0", "16.0");
        // The right-foot row has every position at 0.0 and average NaN, and it is stored and
        // counted like any other test.
        storeTest(patientId, date, "vibration_foot", "Right", "NaN", "0.0", "0.0", "0.0", "0.0", "0.0", "0.0");
    }

    /** Opens the upload screen, taps Upload and waits until nothing is left unsynced. */
    static void uploadAll(Activity from) {
        UploadDataActivity upload = Robolectric.buildActivity(UploadDataActivity.class, UploadDataActivity.getIntent(from)).setup().get();
        upload.findViewById(R.id.btnUpload).performClick();
        // The upload runs asynchronously, so completion is seen only through the visible count
        // text.
        waitUntil(() -> visibleTexts(upload.findViewById(R.id.conParent)).contains("Unsync Data : 0"));
    }

    @Test
    public void uploadSyncsDoctorPatientsAndTestsThenHistoryAndLogoutOpen() {
        DoctorDashboardActivity dashboard = loggedInDoctor();
        // Marks the logged-in doctor unsynced so the doctor counts too: 1 doctor + 2 patients + 3
        // test rows = 6.
        db().updateDoctorUploadStatus(serverId(), "0");
        storeSession("P-" + serverId(), "Meera Iyer", "2024-03-05");
        storePatient("Q-" + serverId(), "Ravi Kumar", "5");

        // Dashboard option 3 opens the upload screen; option 2, tapped later, opens history.
        DashboardTest.tapOption(dashboard, 3);
        UploadDataActivity upload = openNext(dashboard);
        waitUntil(() -> visibleTexts(upload.findViewById(R.id.conParent)).contains("Unsync Data : 6"));
        // Each section reads UNSYNC, in red, before the upload.
        assertEquals(Arrays.asList("Upload Data", "Unsync Data : 6", "Doctor Data", "UNSYNC", "Patients Data", "UNSYNC",
                "Tests Data", "UNSYNC", "Upload"), visibleTexts(upload.findViewById(R.id.conParent)));
        assertEquals(RuntimeEnvironment.getApplication().getColor(R.color.red), ((TextView) upload.findViewById(R.id.tvStatus)).getCurrentTextColor());

        // One tap sends doctor, patients and tests; afterwards each status reads SYNC in green.
        upload.findViewById(R.id.btnUpload).performClick();
        waitUntil(() -> visibleTexts(upload.findViewById(R.id.conParent)).contains("Unsync Data : 0"));
        assertEquals(Arrays.asList("Doctor Data", "SYNC", "Patients Data", "SYNC", "Tests Data", "SYNC"),
                visibleTexts(upload.findViewById(R.id.rvUnsyncData)));
        assertEquals(RuntimeEnvironment.getApplication().getColor(R.color.green), ((TextView) upload.findViewById(R.id.tvStatus)).getCurrentTextColor());
        DoctorModel doctor = db().getDoctor(serverId());
        // The database agrees: no unsynced doctor, patient or test row is left.
        assertNull(db().getUnSyncDoctor(doctor.getEmail(), doctor.getDeviceNumber()));
        assertEquals(0, db().getUnSyncPatientsCount(serverId()) + db().getUnSyncPositionsCount(serverId()));

        DashboardTest.tapOption(dashboard, 2);
        assertEquals(HistoryDashboardActivity.class.getName(), shadowOf(dashboard).getNextStartedActivity().getComponent().getClassName());
        // btnSave on the dashboard is what logs out, opening the login screen.
        dashboard.findViewById(R.id.btnSave).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(dashboard).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void withoutAConnectionUploadShowsItsMessageAndSendsNothing() {
        DoctorDashboardActivity dashboard = loggedInDoctor();
        storePatient("P-" + serverId(), "Meera Iyer", null);
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network info makes the device look offline.
        shadowOf(connectivity).setActiveNetworkInfo(null);

        UploadDataActivity upload = Robolectric.buildActivity(UploadDataActivity.class, UploadDataActivity.getIntent(dashboard)).setup().get();
        upload.findViewById(R.id.btnUpload).performClick();

        assertEquals("No internet access", LoginTest.snackbarText(upload));
        // The patient is still counted as unsynced, so nothing was sent.
        assertEquals(1, db().getUnSyncPatientsCount(serverId()));
    }
}
