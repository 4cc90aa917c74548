/*
 * Tests a doctor's account from the screens. Sign-up picks the instrument over Bluetooth, submits,
 * and logs in with the new email and device number. The form refuses an empty name, a malformed
 * email, unchecked terms and an email the server already has. The profile screen loads, edits and
 * saves to both the server and the local database. While offline, an edit is kept locally with
 * upload status "0". The Bluetooth side is played by Instrument objects created before the screens
 * that scan for them.
 */
package com.ralrizo.vibrasenset;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ralrizo.vibrasenset.database.DatabaseHandler;
import com.ralrizo.vibrasenset.model.DoctorModel;
import com.ralrizo.vibrasenset.ui.dashboard.DoctorDashboardActivity;
import com.ralrizo.vibrasenset.ui.doctor.CreateOrUpdateDoctorActivity;
import com.ralrizo.vibrasenset.ui.login.LoginActivity;
import com.ralrizo.vibrasenset.utils.PreferenceDoctorUtils;
import com.ralrizo.vibrasenset.utils.PreferenceUtils;

import com.ralrizo.vibrasenset.model.GetDoctorRespones;
import com.ralrizo.vibrasenset.repository.DoctorRepository;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.concurrent.atomic.AtomicReference;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class DoctorTest extends AppTestCase {

    /**
     * The sign-up form is reached from the login screen's register link, so each call starts from
     * a new login screen.
     */
    private static CreateOrUpdateDoctorActivity signUpForm() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.conRegister).performClick();
        return openNext(login);
    }

    private static void type(CreateOrUpdateDoctorActivity form, int id, String text) {
        ((TextView) form.findViewById(id)).setText(text);
    }

    /**
     * Fills every text field the form checks except the device id. The terms box is also left
     * unchecked.
     */
    private static void fill(CreateOrUpdateDoctorActivity form, String name, String email) {
        type(form, R.id.etName, name);
        type(form, R.id.etHospitalName, "Kale Diabetes Centre");
        type(form, R.id.etHospitalAddress, "4 FC Road, Pune");
        type(form, R.id.etMobile, "9822001122");
        type(form, R.id.etEmail, email);
    }

    /**
     * This is the logged-in doctor's server id, the key for both the local row and the server
     * lookup.
     */
    private static String serverId() {
        return PreferenceDoctorUtils.getINSTANCE(PreferenceUtils.getINSTANCE().getPreferences()).getServerID();
    }

    @Test
    public void newDoctorSignsUpWithThePickedInstrumentAndLogsInWithIt() {
        // Both instruments are advertised to the scanner. The list is then expected to hold a
        // single row, for VIBR0091, so the headset must not appear.
        Instrument instrument = new Instrument("VIBR0091", "00:11:22:33:44:91");
        new Instrument("Headset", "00:11:22:33:44:92");
        CreateOrUpdateDoctorActivity form = signUpForm();
        fill(form, "Dr Nikhil Kale", "nikhil@clinic.in");

        form.findViewById(R.id.etDeviceId).performClick();
        Dialog picker = ShadowDialog.getLatestDialog();
        // The dialog's btnLogin starts the scan, whose results fill rvScanDevice.
        picker.findViewById(R.id.btnLogin).performClick();
        RecyclerView devices = picker.findViewById(R.id.rvScanDevice);
        waitUntil(() -> devices.getChildCount() == 1);
        // A row's title is the device name and its MAC address, separated by a newline.
        assertEquals("VIBR0091\n00:11:22:33:44:91", ((TextView) devices.getChildAt(0).findViewById(R.id.tvTitleLabel)).getText().toString());
        devices.getChildAt(0).findViewById(R.id.cvContainer).performClick();
        // acceptConnection waits until the app has opened a GATT connection, then completes it
        // with the instrument's service.
        instrument.acceptConnection();
        waitUntil(() -> !picker.isShowing());
        // Once connected, the picker closes and the device name is copied into the device id
        // field.
        assertEquals("VIBR0091", ((TextView) form.findViewById(R.id.etDeviceId)).getText().toString());

        form.findViewById(R.id.cbTerms).performClick();
        form.findViewById(R.id.btnSave).performClick();
        waitUntil(form::isFinishing);
        // Letting a second of main-looper time pass runs any delayed work before the dialogs are
        // counted.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        int dialogs = ShadowDialog.getShownDialogs().size();
        instrument.disconnect();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The count is unchanged after the disconnect, which shows the finished form no longer
        // reacts to the lost connection.
        assertEquals("the closed sign-up screen opens no device picker", dialogs, ShadowDialog.getShownDialogs().size());

        DoctorDashboardActivity dashboard = logIn("nikhil@clinic.in", "VIBR0091");
        assertEquals("Dr Nikhil Kale", ((TextView) dashboard.findViewById(R.id.tvDoctorName)).getText().toString());
    }

    @Test
    public void signUpRefusesAnIncompleteFormAndAnEmailTheServerHas() {
        // The server already holds this email before the form is submitted.
        registerDoctor("taken@clinic.in", "VIBR0093");
        CreateOrUpdateDoctorActivity form = signUpForm();
        // With every field empty, the first field checked, and so the first message, is the name.
        form.findViewById(R.id.btnSave).performClick();
        assertEquals("Please enter name", LoginTest.snackbarText(form));

        form = signUpForm();
        // An email without a dot after the @ is refused as invalid.
        fill(form, "Dr Nikhil Kale", "nikhil@clinic");
        form.findViewById(R.id.btnSave).performClick();
        assertEquals("Please enter a valid email", LoginTest.snackbarText(form));

        form = signUpForm();
        fill(form, "Dr Nikhil Kale", "taken@clinic.in");
        // The device id is typed directly here, with no picker.
        type(form, R.id.etDeviceId, "VIBR0093");
        form.findViewById(R.id.btnSave).performClick();
        // The terms box is checked only after all the fields pass.
        assertEquals("Please check terms and conditions", LoginTest.snackbarText(form));

        form.findViewById(R.id.cbTerms).performClick();
        form.findViewById(R.id.btnSave).performClick();
        // The server's refusal is shown in a dialog, and the form stays open.
        assertEquals("This email is already registered.", dialogMessage());
        assertEquals(false, form.isFinishing());
    }

    @Test
    public void profileIsLoadedEditedAndSavedToTheServerAndLocally() {
        DoctorDashboardActivity dashboard = loggedInDoctor();
        // Dashboard option 1 opens the logged-in doctor's profile.
        DashboardTest.tapOption(dashboard, 1);
        CreateOrUpdateDoctorActivity profile = openNext(dashboard);
        // The fields fill in only after the profile has loaded, so the test waits for the stored
        // name.
        waitUntil(() -> "Dr Asha Rao".contentEquals(((TextView) profile.findViewById(R.id.etName)).getText()));
        // The email is shown but cannot be edited.
        assertEquals(false, profile.findViewById(R.id.etEmail).isEnabled());

        type(profile, R.id.etName, "Dr Asha R. Rao");
        type(profile, R.id.etHospitalName, "Rao Eye and Diabetes Clinic");
        // This checkbox selects the six-point-with-hand VPT protocol that is saved in preferences.
        profile.findViewById(R.id.cbSixPointWithHand).performClick();
        profile.findViewById(R.id.btnSave).performClick();
        waitUntil(profile::isFinishing);

        PreferenceDoctorUtils preferences = PreferenceDoctorUtils.getINSTANCE(PreferenceUtils.getINSTANCE().getPreferences());
        assertEquals("six_points_with_hand", preferences.getDoctorVPTProtocol());
        assertEquals("Dr Asha R. Rao", preferences.getDoctorName());
        DoctorModel local = DatabaseHandler.getInstance(RuntimeEnvironment.getApplication()).getDoctor(serverId());
        assertEquals("Rao Eye and Diabetes Clinic", local.getClinicName());
        // Upload status "1" marks a row that has reached the server. The offline test expects "0".
        assertEquals("1", local.getUploadStatus());

        AtomicReference<GetDoctorRespones> onServer = new AtomicReference<>();
        // onFailure does nothing, so the reference stays null and the wait below relies on a
        // response arriving.
        DoctorRepository.getRepository().getDoctor(serverId(), new Callback<GetDoctorRespones>() {
            @Override
            public void onResponse(Call<GetDoctorRespones> call, Response<GetDoctorRespones> response) {
                onServer.set(response.body());
            }

            @Override
            public void onFailure(Call<GetDoctorRespones> call, Throwable t) {
            }
        });
        waitUntil(() -> onServer.get() != null);
        assertEquals("Dr Asha R. Rao", onServer.get().getData().getName());
    }

    @Test
    public void offlineProfileChangeIsKeptLocallyAsUnsynced() {
        DoctorDashboardActivity dashboard = loggedInDoctor();
        // A null active network makes the app see no connection, so the save cannot reach the
        // server.
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        DashboardTest.tapOption(dashboard, 1);
        CreateOrUpdateDoctorActivity profile = openNext(dashboard);

        type(profile, R.id.etHospitalAddress, "7 Law College Road, Pune");
        profile.findViewById(R.id.btnSave).performClick();
        waitUntil(profile::isFinishing);

        // The edit is still written locally even though no upload happened.
        DoctorModel local = DatabaseHandler.getInstance(RuntimeEnvironment.getApplication()).getDoctor(serverId());
        assertEquals("7 Law College Road, Pune", local.getClinicAddress());
        assertEquals("0", local.getUploadStatus());
    }
}
