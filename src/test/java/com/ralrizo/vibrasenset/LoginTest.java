/*
 * Tests login from the login screen. A registered doctor reaches the dashboard, the login flag is
 * set, and the database is re-keyed from mobile number, device number and native key. Empty fields
 * are refused in a fixed order. An unknown email gets the server's own message and starts no
 * screen. When the server is down, the retry button sends the request again once the server is
 * back. snackbarText is shared with the other tests.
 */
package com.ralrizo.vibrasenset;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.widget.EditText;
import android.widget.TextView;

import com.ralrizo.vibrasenset.database.DatabaseHandler;
import com.ralrizo.vibrasenset.ui.dashboard.DoctorDashboardActivity;
import com.ralrizo.vibrasenset.ui.login.LoginActivity;
import com.ralrizo.vibrasenset.utils.CryptUtil;
import com.ralrizo.vibrasenset.utils.GlobalVar;
import com.ralrizo.vibrasenset.utils.PreferenceDoctorUtils;
import com.ralrizo.vibrasenset.utils.PreferenceUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import backend.BackendServer;

public class LoginTest extends AppTestCase {

    /**
     * A one-element array lets the lambda store the view it finds while the wait repeats until a
     * snackbar text view exists in the window.
     */
    static String snackbarText(Activity activity) {
        TextView[] found = new TextView[1];
        waitUntil(() -> (found[0] = activity.getWindow().getDecorView().findViewById(com.google.android.material.R.id.snackbar_text)) != null);
        return found[0].getText().toString();
    }

    private static LoginActivity fillLogin(String email, String deviceNumber) {
        // Every call builds a new login screen and presses login once.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.etUserId)).setText(email);
        ((EditText) login.findViewById(R.id.etDeviceId)).setText(deviceNumber);
        login.findViewById(R.id.btnLogin).performClick();
        return login;
    }

    @Test
    public void signedUpDoctorLogsInToTheDashboardUnderTheirOwnKey() {
        registerDoctor("asha@clinic.in", "VIBR0042");

        DoctorDashboardActivity dashboard = logIn("asha@clinic.in", "VIBR0042");

        assertEquals("Dr Asha Rao", ((TextView) dashboard.findViewById(R.id.tvDoctorName)).getText().toString());
        assertEquals("true", PreferenceUtils.getINSTANCE().getUserLogin());
        // The mobile number here must be the one the registered doctor has, or the expected key
        // differs from PASSWORD.
        assertEquals(CryptUtil.getKEY("9876543210" + "VIBR0042" + GlobalVar.keyFromJNI()), DatabaseHandler.PASSWORD);
        String serverId = PreferenceDoctorUtils.getINSTANCE(PreferenceUtils.getINSTANCE().getPreferences()).getServerID();
        // The doctor's row can be read under the new key, keyed by the server id saved at login.
        assertEquals("asha@clinic.in", DatabaseHandler.getInstance(RuntimeEnvironment.getApplication()).getDoctor(serverId).getEmail());
    }

    @Test
    public void loginAsksForTheEmailThenTheDeviceNumber() {
        // With both fields empty, the email is checked first.
        LoginActivity login = fillLogin("", "");
        assertEquals("Please enter email ID", snackbarText(login));

        // A device number of a single space is refused as empty.
        login = fillLogin("asha@clinic.in", " ");
        assertEquals("Please enter device number", snackbarText(login));
    }

    @Test
    public void unknownDoctorIsRefusedWithTheServersMessage() {
        LoginActivity login = fillLogin("nobody@clinic.in", "VIBR0000");

        assertEquals("No doctor is registered with this email.", dialogMessage());
        // After the refusal, no next activity has been started.
        assertEquals(null, org.robolectric.Shadows.shadowOf(login).peekNextStartedActivity());
    }

    @Test
    public void unreachableServerOffersRetryWhichSendsAgain() {
        // The port is kept so that the restarted server listens at the same address the app calls.
        int port = java.net.URI.create(server.baseUrl()).getPort();
        server.stop();
        // Setting the server to null marks it as stopped for the finally block.
        server = null;
        try {
            LoginActivity login = fillLogin("meera@clinic.in", "VIBR0077");
            assertEquals("Something went wrong, Please try again later.", dialogMessage());

            server = BackendServer.start(port);
            registerDoctor("meera@clinic.in", "VIBR0077");
            // The dialog's OK button resends the login, which now reaches the restarted server
            // with the doctor registered.
            ShadowDialog.getLatestDialog().findViewById(R.id.btnOk).performClick();
            waitUntil(() -> org.robolectric.Shadows.shadowOf(login).peekNextStartedActivity() != null);
            assertEquals(DoctorDashboardActivity.class.getName(), org.robolectric.Shadows.shadowOf(login).peekNextStartedActivity().getComponent().getClassName());
        } finally {
            // The server is restarted here only if it is still down, so it is running for whatever
            // runs after this test.
            if (server == null) server = BackendServer.start(port);
        }
    }
}
