/*
 * Checks the doctor dashboard after a real sign-up and login: each tile opens its screen, logout
 * clears the login state and resets the database key, and an unsynced patient holds back both
 * logout and history. Tiles are tapped by adapter position, so the expected screens must follow
 * the dashboard's option order.
 */
package com.ralrizo.vibrasenset;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.recyclerview.widget.RecyclerView;

import com.ralrizo.vibrasenset.database.DatabaseHandler;
import com.ralrizo.vibrasenset.model.PatientModel;
import com.ralrizo.vibrasenset.ui.about_us.AboutUsActivity;
import com.ralrizo.vibrasenset.ui.contact_us.ContactUsActivity;
import com.ralrizo.vibrasenset.ui.dashboard.DoctorDashboardActivity;
import com.ralrizo.vibrasenset.ui.doctor.CreateOrUpdateDoctorActivity;
import com.ralrizo.vibrasenset.ui.doctorlogo.DoctorLogoActivity;
import com.ralrizo.vibrasenset.ui.faq.FaqActivity;
import com.ralrizo.vibrasenset.ui.history_dashboard.HistoryDashboardActivity;
import com.ralrizo.vibrasenset.ui.login.LoginActivity;
import com.ralrizo.vibrasenset.ui.patient_login.PatientLoginActivity;
import com.ralrizo.vibrasenset.ui.upload_data.UploadDataActivity;
import com.ralrizo.vibrasenset.utils.CryptUtil;
import com.ralrizo.vibrasenset.utils.GlobalVar;
import com.ralrizo.vibrasenset.utils.PreferenceDoctorUtils;
import com.ralrizo.vibrasenset.utils.PreferenceUtils;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class DashboardTest extends AppTestCase {

    /** Taps the dashboard tile at this position. */
    static void tapOption(DoctorDashboardActivity dashboard, int position) {
        RecyclerView options = dashboard.findViewById(R.id.rvDashboardOption);
        options.scrollToPosition(position);
        // Idling lets the scroll's layout pass run before the holder is looked up, since a tile
        // that is not laid out has no holder and the lookup returns null.
        shadowOf(Looper.getMainLooper()).idle();
        options.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.cvContainer).performClick();
    }

    @Test
    public void eachOptionOpensItsScreen() {
        DoctorDashboardActivity dashboard = loggedInDoctor();
        Class<?>[] screens = {PatientLoginActivity.class, CreateOrUpdateDoctorActivity.class, HistoryDashboardActivity.class,
                UploadDataActivity.class, DoctorLogoActivity.class, FaqActivity.class, ContactUsActivity.class, AboutUsActivity.class};
        for (int i = 0; i < screens.length; i++) {
            tapOption(dashboard, i);
            // getNextStartedActivity removes the intent it returns, so each pass sees only what
            // its own tap started, and the screen is never opened, which keeps the dashboard in
            // front.
            assertEquals(screens[i].getName(), shadowOf(dashboard).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void logoutReKeysTheDatabaseAndReturnsToLogin() {
        DoctorDashboardActivity dashboard = loggedInDoctor();

        // Here btnSave is the control that logs out, as the login screen and cleared login flag it
        // leads to show.
        dashboard.findViewById(R.id.btnSave).performClick();

        assertEquals(LoginActivity.class.getName(), shadowOf(dashboard).getNextStartedActivity().getComponent().getClassName());
        // The database password must now equal the key CryptUtil derives from the native key.
        assertEquals(CryptUtil.getKEY(GlobalVar.keyFromJNI()), DatabaseHandler.PASSWORD);
        assertEquals("false", PreferenceUtils.getINSTANCE().getUserLogin());
        assertEquals("", PreferenceDoctorUtils.getINSTANCE(PreferenceUtils.getINSTANCE().getPreferences()).getServerID());
    }

    @Test
    public void logoutAndHistoryWaitWhileAPatientIsUnsynced() {
        DoctorDashboardActivity dashboard = loggedInDoctor();
        PatientModel patient = new PatientModel();
        patient.setPatientId("P1");
        // Giving the patient the logged-in doctor's server id makes it one of this doctor's
        // records.
        patient.setDoctorId(PreferenceDoctorUtils.getINSTANCE(PreferenceUtils.getINSTANCE().getPreferences()).getServerID());
        DatabaseHandler.getInstance(RuntimeEnvironment.getApplication()).addPatient(patient);

        dashboard.findViewById(R.id.btnSave).performClick();
        assertEquals("Please upload data first", dialogMessage());
        // Position 2 is the history tile; while the warning shows it must start nothing, and the
        // login flag staying true shows logout did not go through.
        tapOption(dashboard, 2);
        assertNull(shadowOf(dashboard).getNextStartedActivity());
        assertEquals("true", PreferenceUtils.getINSTANCE().getUserLogin());
    }
}
