/*
 * Drives the patient screens end to end under Robolectric: a logged-in doctor's dashboard leads to
 * patient login and the new-patient form, and saves land in the local DatabaseHandler and, while
 * the shadowed network is connected, on the server reached through PatientRepository. Small
 * helpers type into fields, tap dashboard tiles and choose values in the number-picker and
 * option-list dialogs. Each test then checks the next started activity, the stored PatientModel
 * and the server's copy, using waitUntil wherever saving or loading finishes asynchronously.
 * Connectivity is shadow state on the shared ConnectivityManager, so the offline test switches it
 * back on before its online half.
 */
package com.ralrizo.vibrasenset;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ralrizo.vibrasenset.database.DatabaseHandler;
import com.ralrizo.vibrasenset.model.PatientModel;
import com.ralrizo.vibrasenset.model.RegisterPatientRespones;
import com.ralrizo.vibrasenset.repository.PatientRepository;
import com.ralrizo.vibrasenset.ui.dashboard.DoctorDashboardActivity;
import com.ralrizo.vibrasenset.ui.patient.CreateOrUpdatePatientActivity;
import com.ralrizo.vibrasenset.ui.patient_dashboard.PatientDashboardActivity;
import com.ralrizo.vibrasenset.ui.patient_login.PatientLoginActivity;
import com.ralrizo.vibrasenset.ui.test_selection.TestSelectionActivity;
import com.ralrizo.vibrasenset.utils.PreferenceDoctorUtils;
import com.ralrizo.vibrasenset.utils.PreferencePatientUtils;
import com.ralrizo.vibrasenset.utils.PreferenceUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.Calendar;
import java.util.concurrent.atomic.AtomicReference;
import java.util.regex.Pattern;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Patient login and logout, a new patient (online and offline) and the patient profile, through
 * the real screens, the local database and the backend stand-in.
 */
public class PatientTest extends AppTestCase {

    /**
     * Calendar year read once when the class loads; expected ages are derived from it, so picking
     * birth year 1980 expects the age field to read String.valueOf(YEAR - 1980), and a birth year
     * of 1975 expects YEAR - 1975.
     */
    private static final int YEAR = Calendar.getInstance().get(Calendar.YEAR);

    /**
     * Works for any TextView subclass, EditText included; an id naming another view type throws
     * ClassCastException.
     */
    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    /**
     * Patients are stored and looked up under this id, so the tests read it only after
     * loggedInDoctor() has run.
     */
    private static String doctorId() {
        return PreferenceDoctorUtils.getINSTANCE(PreferenceUtils.getINSTANCE().getPreferences()).getServerID();
    }

    /**
     * Obtained through getInstance on the Robolectric application, as the activities obtain it, so
     * rows written here can be found by the screens and rows they save can be read back here.
     */
    private static DatabaseHandler database() {
        return DatabaseHandler.getInstance(RuntimeEnvironment.getApplication());
    }

    /** Taps the tile at this position of a dashboard grid. */
    private static void tapOption(Activity dashboard, int position) {
        // Position 0 is the tile that leads to patient login on the doctor's dashboard and to test
        // selection on the patient's; position 1 on the patient's dashboard opens the profile
        // form.
        RecyclerView options = dashboard.findViewById(R.id.rvDashboardOption);
        // Lets the adapter bind and lay out its holders first; without it
        // findViewHolderForAdapterPosition can return null and the click throws
        // NullPointerException.
        shadowOf(Looper.getMainLooper()).idle();
        options.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.cvContainer).performClick();
    }

    /** Opens the number picker of the field, sets the value and taps OK. */
    private static void pickNumber(Activity screen, int id, int value) {
        // The click on the field opens the picker dialog, which is why the latest dialog is taken
        // right after it.
        screen.findViewById(id).performClick();
        Dialog picker = ShadowDialog.getLatestDialog();
        ((NumberPicker) picker.findViewById(R.id.npAge)).setValue(value);
        // NumberPicker.setValue does not notify the picker's change listener, so the chosen value
        // reaches the field only through the OK handler.
        picker.findViewById(R.id.btn_ok).performClick();
    }

    /** Opens the option list of the field and taps the row at this position. */
    private static void pickOption(Activity screen, int id, int position) {
        // The option list is a RecyclerView inside the dialog, so the looper is idled before
        // reading its rows; row positions map to values as the tests show, e.g. gender 1 is
        // "Female", diabetes type 2 is "Type 2" and 0 is "None".
        screen.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView options = ShadowDialog.getLatestDialog().findViewById(R.id.rvOptions);
        options.findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    private static void setOnline(boolean online) {
        ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // ShadowNetworkInfo.newInstance takes state, type, subtype, isAvailable and isConnected:
        // offline still reports a Wi-Fi network as available but not connected.
        shadowOf(manager).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                online ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, online));
    }

    /** A doctor's dashboard → New Test → Patient Login → New patient: the empty form. */
    private static CreateOrUpdatePatientActivity newPatientForm() {
        // Each step opens the next screen from the started intent of the previous one, so the
        // order here is the navigation order.
        DoctorDashboardActivity doctor = loggedInDoctor();
        tapOption(doctor, 0);
        PatientLoginActivity login = openNext(doctor);
        // The register control on the login screen opens the empty form for a new patient.
        login.findViewById(R.id.conRegister).performClick();
        return openNext(login);
    }

    /**
     * Writes a patient row straight into the database, with no upload status, server id or city,
     * so any city a screen later shows must have come from the server.
     */
    private static PatientModel localPatient(String patientId, String doctorId, String name, String dateOfBirth) {
        PatientModel patient = new PatientModel();
        patient.setPatientId(patientId);
        patient.setDoctorId(doctorId);
        patient.setName(name);
        patient.setGender("Female");
        patient.setDateOfBirth(dateOfBirth);
        patient.setDiabetesType("Type 1");
        database().addPatient(patient);
        return patient;
    }

    /** The reply of the backend stand-in to a patient call made through the app's repository. */
    private static RegisterPatientRespones atServer(java.util.function.Consumer<Callback<RegisterPatientRespones>> request) {
        // The callback may run off the test thread, so the reply is handed over through an
        // AtomicReference and read only after waitUntil sees it set.
        AtomicReference<Response<RegisterPatientRespones>> reply = new AtomicReference<>();
        request.accept(new Callback<RegisterPatientRespones>() {
            @Override
            public void onResponse(Call<RegisterPatientRespones> call, Response<RegisterPatientRespones> response) {
                reply.set(response);
            }

            @Override
            public void onFailure(Call<RegisterPatientRespones> call, Throwable t) {
                // A network or conversion failure fails the test instead of leaving waitUntil to
                // wait for a reply that never comes.
                throw new AssertionError(t);
            }
        });
        waitUntil(() -> reply.get() != null);
        // Returns only the body; for a non-successful HTTP reply Retrofit leaves the body null.
        return reply.get().body();
    }

    private static RegisterPatientRespones serverProfile(String patientId) {
        // The server's copy of the patient with this code, read without going through any screen.
        return atServer(callback -> PatientRepository.getRepository().getPatient(patientId, callback));
    }

    @Test
    public void newPatientIsSavedWithTheAppsCodeSentAndOpensItsDashboard() {
        // The form shows its generated code before anything is typed, so it can be read first and
        // used as the key afterwards.
        CreateOrUpdatePatientActivity form = newPatientForm();
        String device = PreferenceDoctorUtils.getINSTANCE(PreferenceUtils.getINSTANCE().getPreferences()).getDeviceNumber();
        String code = text(form, R.id.tvPatientId);
        // Pattern.quote makes the device number match literally; the code must be that number
        // followed by exactly 13 digits, and the message on failure is the code itself.
        assertTrue(code, code.matches(Pattern.quote(device) + "\\d{13}"));

        type(form, R.id.etName, "Ravi Kumar");
        pickOption(form, R.id.etGender, 1);
        pickOption(form, R.id.etDiabetesType, 2);
        // Picking only the year makes the form store January 1st, which is why the server copy
        // below reads 1980-01-01.
        pickNumber(form, R.id.etBirthDate, 1980);
        assertEquals(String.valueOf(YEAR - 1980), text(form, R.id.etAge));
        type(form, R.id.etDiabetesYear, "6");
        type(form, R.id.etWeight, "72");
        type(form, R.id.etCity, "Pune");
        form.findViewById(R.id.btnSave).performClick();

        // Saving uploads before moving on, so the test waits for the dashboard intent rather than
        // expecting it at once.
        waitUntil(() -> shadowOf(form).peekNextStartedActivity() != null);
        PatientDashboardActivity dashboard = openNext(form);
        assertEquals("Ravi Kumar", text(dashboard, R.id.tvDoctorName));
        PatientModel local = database().getPatient(code, doctorId());
        // Upload status "1" marks a row that reached the server, and the local row then keeps the
        // server's id, which must equal the id the server reports.
        assertEquals("1", local.getUploadStatus());
        assertNotNull(local.getId());
        PatientModel sent = serverProfile(code).getData();
        assertEquals(local.getId(), sent.getId());
        assertEquals(doctorId(), sent.getDoctorId());
        assertEquals("Ravi Kumar|Female|1980-01-01|Type 2|6|72|Pune", sent.getName() + "|" + sent.getGender() + "|"
                + sent.getDateOfBirth() + "|" + sent.getDiabetesType() + "|" + sent.getDiabetesYear() + "|" + sent.getWeight() + "|" + sent.getCity());
    }

    @Test
    public void formOpenedWithAnEmptyPatientIdSavesANewPatient() {
        loggedInDoctor();
        // Built directly from getIntent with an empty patient id, which the form must treat like
        // no id: it generates a code and saves a new patient rather than loading one.
        CreateOrUpdatePatientActivity form = Robolectric.buildActivity(CreateOrUpdatePatientActivity.class,
                CreateOrUpdatePatientActivity.getIntent(RuntimeEnvironment.getApplication(), "", doctorId())).setup().get();
        String code = text(form, R.id.tvPatientId);
        type(form, R.id.etName, "Sunil Joshi");
        pickOption(form, R.id.etDiabetesType, 0);
        form.findViewById(R.id.btnSave).performClick();

        waitUntil(() -> shadowOf(form).peekNextStartedActivity() != null);
        assertEquals("Sunil Joshi", database().getPatient(code, doctorId()).getName());
    }

    @Test
    public void patientLogsInByIdAndBirthYearAndLogsOut() {
        DoctorDashboardActivity doctor = loggedInDoctor();
        // nanoTime gives each run a fresh patient id, so rows left by earlier tests in the same
        // database cannot match.
        String id = "P" + System.nanoTime();
        localPatient(id, doctorId(), "Meena Shah", "1975-01-01");
        tapOption(doctor, 0);
        PatientLoginActivity login = openNext(doctor);

        type(login, R.id.etUserId, id);
        // Login looks for the id together with the birth year, and the age field is filled from
        // the picked year.
        pickNumber(login, R.id.etBirthDate, 1975);
        assertEquals(String.valueOf(YEAR - 1975), text(login, R.id.etAge));
        login.findViewById(R.id.btnLogin).performClick();
        waitUntil(() -> shadowOf(login).peekNextStartedActivity() != null);
        PatientDashboardActivity dashboard = openNext(login);
        assertEquals("Meena Shah", text(dashboard, R.id.tvDoctorName));
        // Once the dashboard opens, the latest dialog (the loader shown during login) must already
        // be dismissed.
        assertFalse("the login screen is left behind a loader", ShadowDialog.getLatestDialog().isShowing());

        tapOption(dashboard, 0);
        Intent newTest = shadowOf(dashboard).getNextStartedActivity();
        assertEquals(TestSelectionActivity.class.getName(), newTest.getComponent().getClassName());
        // The new-test intent carries the patient id and the doctor's server id under the keys
        // TestSelectionActivity defines.
        assertEquals(id, newTest.getStringExtra(TestSelectionActivity.PATIENT_ID_KEY));
        assertEquals(doctorId(), newTest.getStringExtra(TestSelectionActivity.DOCTOR_SERVER_ID_KEY));

        // On the patient dashboard the btnSave control logs the patient out: it starts login,
        // finishes the dashboard and clears the stored patient id to an empty string.
        dashboard.findViewById(R.id.btnSave).performClick();
        assertEquals(PatientLoginActivity.class.getName(), shadowOf(dashboard).getNextStartedActivity().getComponent().getClassName());
        assertTrue(dashboard.isFinishing());
        assertEquals("", PreferencePatientUtils.getINSTANCE(PreferenceUtils.getINSTANCE().getPreferences()).getPatientId());
    }

    @Test
    public void patientLoginAsksForTheIdAndFindsNoPatientUnderAnotherYearOrDoctor() {
        loggedInDoctor();
        String id = "P" + System.nanoTime();
        localPatient(id, doctorId(), "Meena Shah", "1975-01-01");
        // A second patient whose id is this one plus "X" belongs to another doctor, so a search
        // under the logged-in doctor must never find it.
        localPatient(id + "X", "another-doctor", "Other Doctor's Patient", (YEAR - 30) + "-01-01");
        PatientLoginActivity login = Robolectric.buildActivity(PatientLoginActivity.class, PatientLoginActivity.getIntent(RuntimeEnvironment.getApplication())).setup().get();

        // With no id typed, login stops at a snackbar and starts nothing.
        login.findViewById(R.id.btnLogin).performClick();
        assertEquals("Please enter patient ID", LoginTest.snackbarText(login));

        // First the right id with no birth year chosen, then the other doctor's id: both must end
        // in the not-found dialog, and closing it must leave login without a started activity.
        for (String unknown : new String[]{id, id + "X"}) {
            type(login, R.id.etUserId, unknown);
            login.findViewById(R.id.btnLogin).performClick();
            assertEquals("Patient Not Found.", dialogMessage());
            ShadowDialog.getLatestDialog().findViewById(R.id.btnOk).performClick();
            assertNull(shadowOf(login).peekNextStartedActivity());
        }

        type(login, R.id.etUserId, id);
        // Picking the age instead of the year also works: the birth field is filled back from it,
        // e.g. age YEAR - 1975 shows "1975".
        pickNumber(login, R.id.etAge, YEAR - 1975);
        assertEquals("1975", text(login, R.id.etBirthDate));
        login.findViewById(R.id.btnLogin).performClick();
        waitUntil(() -> shadowOf(login).peekNextStartedActivity() != null);
        assertEquals(PatientDashboardActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void profileLoadsTheServerCopyAndSavesEditsThroughUpdate() {
        loggedInDoctor();
        String id = "P" + System.nanoTime();
        // The patient's name and birth date are kept locally; the city is set only on the object
        // sent below, so the city field proves the form loaded the server copy.
        PatientModel patient = localPatient(id, doctorId(), "Asha Patil", "1990-01-01");
        patient.setCity("Pune");
        atServer(callback -> PatientRepository.getRepository().registerPatient(patient, callback));
        // The patient dashboard reads the logged-in patient from preferences, so the id is stored
        // before the activity is built.
        PreferencePatientUtils.getINSTANCE(PreferenceUtils.getINSTANCE().getPreferences()).setPatientId(id);
        PatientDashboardActivity dashboard = Robolectric.buildActivity(PatientDashboardActivity.class).setup().get();

        tapOption(dashboard, 1);
        CreateOrUpdatePatientActivity form = openNext(dashboard);
        // The profile fills its fields after the server replies, hence the wait for the city
        // before any other field is read.
        waitUntil(() -> text(form, R.id.etCity).equals("Pune"));
        // In profile mode the title reads Profile, the button reads Save and the code is the
        // existing id, not a generated one.
        assertEquals("Profile|Save|Asha Patil|" + id + "|1990|" + (YEAR - 1990), text(form, R.id.tvTitleLabel) + "|" + text(form, R.id.btnSave)
                + "|" + text(form, R.id.etName) + "|" + text(form, R.id.tvPatientId) + "|" + text(form, R.id.etBirthDate) + "|" + text(form, R.id.etAge));

        type(form, R.id.etName, "Asha R. Patil");
        pickOption(form, R.id.etDiabetesType, 0);
        form.findViewById(R.id.btnSave).performClick();

        // Saving an existing profile finishes the form instead of opening another screen.
        waitUntil(form::isFinishing);
        PatientModel saved = serverProfile(id).getData();
        // The server copy must carry the edited name, the new diabetes type and the city that was
        // only ever on the server.
        assertEquals("Asha R. Patil|None|Pune", saved.getName() + "|" + saved.getDiabetesType() + "|" + saved.getCity());
        PatientModel local = database().getPatient(id, doctorId());
        assertEquals("Asha R. Patil|1", local.getName() + "|" + local.getUploadStatus());
    }

    @Test
    public void patientSavedOfflineIsKeptUnsyncedAndItsProfileFallsBackToTheLocalCopy() {
        CreateOrUpdatePatientActivity form = newPatientForm();
        String code = text(form, R.id.tvPatientId);
        // Going offline after the form has opened, so the code is generated as usual and only the
        // save runs without a network.
        setOnline(false);
        type(form, R.id.etName, "Kiran Desai");
        pickOption(form, R.id.etDiabetesType, 0);
        form.findViewById(R.id.btnSave).performClick();

        waitUntil(() -> shadowOf(form).peekNextStartedActivity() != null);
        PatientDashboardActivity dashboard = openNext(form);
        assertEquals("Kiran Desai", text(dashboard, R.id.tvDoctorName));
        PatientModel local = database().getPatient(code, doctorId());
        assertEquals("0", local.getUploadStatus());
        // A row saved offline has upload status "0" and no server id, and the server reports
        // status false for its code.
        assertNull(local.getId());
        assertFalse(serverProfile(code).isStatus());

        setOnline(true);
        tapOption(dashboard, 1);
        CreateOrUpdatePatientActivity profile = openNext(dashboard);
        // With the network back, the profile still shows the saved name although the server has no
        // such patient, so it came from the local row.
        waitUntil(() -> text(profile, R.id.etName).equals("Kiran Desai"));
        type(profile, R.id.etCity, "Nashik");
        profile.findViewById(R.id.btnSave).performClick();

        waitUntil(profile::isFinishing);
        // Saving from the profile sends the patient to the server and marks the local row
        // uploaded, after which the server holds the new city.
        assertEquals("Nashik", serverProfile(code).getData().getCity());
        assertEquals("1", database().getPatient(code, doctorId()).getUploadStatus());
    }
}
