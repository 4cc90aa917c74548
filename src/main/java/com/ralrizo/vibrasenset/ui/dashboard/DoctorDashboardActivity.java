/*
 * Shows the signed-in doctor's home screen: the doctor's name from the local database and eight
 * options in a two-column grid, each opening another screen when tapped. Taps come back from the
 * adapter as a model, and the model's title is matched against the same string resources used to
 * build the list. The history option and the button both first call checkUnSyncData to see whether
 * the local database still holds doctor, patient or position data not yet uploaded. If any is
 * pending they refuse with a warning dialog. The button signs the doctor out: it re-keys the local
 * database, clears the stored login and doctor, and returns to the login screen.
 */
package com.ralrizo.vibrasenset.ui.dashboard;

import android.content.Context;
import android.content.Intent;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ralrizo.vibrasenset.R;
import com.ralrizo.vibrasenset.application.VibrasenseTApp;
import com.ralrizo.vibrasenset.base.BaseActivity;
import com.ralrizo.vibrasenset.database.DatabaseHandler;
import com.ralrizo.vibrasenset.model.DashboardModel;
import com.ralrizo.vibrasenset.model.DoctorModel;
import com.ralrizo.vibrasenset.ui.about_us.AboutUsActivity;
import com.ralrizo.vibrasenset.ui.contact_us.ContactUsActivity;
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

import java.util.ArrayList;

public class DoctorDashboardActivity extends BaseActivity
        implements DoctorDashboardAdapter.DoctorDashboardAdapterListener {
    private static final String TAG = DoctorDashboardActivity.class.getSimpleName();
    private ConstraintLayout conParent;
    private AppCompatButton btnSave;
    private AppCompatTextView tvDoctorName;
    private RecyclerView rvDashboardOption;
    private PreferenceUtils preferenceUtils;
    private DatabaseHandler databaseHandler;
    private PreferenceDoctorUtils preferenceDoctorUtils;
    private DoctorDashboardAdapter adapter;
    private ArrayList<DashboardModel> list;

    /**
     * Builds the intent that opens this screen; FLAG_ACTIVITY_CLEAR_TOP with NEW_TASK removes any
     * screens stacked above an earlier instance of this screen in its task.
     */
    public static Intent getIntent(Context context) {
        Intent intent = new Intent(context, DoctorDashboardActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        return intent;
    }

    @Override
    protected int getLayoutResourceId() {
        return R.layout.activity_doctor_dashboard;
    }

    /**
     * Besides finding views, loads the doctor row keyed by the saved server ID and builds the
     * option list. That row must exist, because its name is read without a check.
     */
    @Override
    protected void getRef() {
        conParent = findViewById(R.id.con_parent);
        btnSave = findViewById(R.id.btnSave);
        tvDoctorName = findViewById(R.id.tvDoctorName);
        rvDashboardOption = findViewById(R.id.rvDashboardOption);
        preferenceUtils = PreferenceUtils.getINSTANCE();
        preferenceDoctorUtils = PreferenceDoctorUtils.getINSTANCE(preferenceUtils.getPreferences());
        databaseHandler = DatabaseHandler.getInstance(VibrasenseTApp.getInstance());
        DoctorModel doctorDBModel = databaseHandler.getDoctor(preferenceDoctorUtils.getServerID());
        tvDoctorName.setText(doctorDBModel.getName());

        // These titles are also the keys onDashboardOptionClick matches on, so the order here only
        // decides grid placement. Both sides read the same resources, so renaming a title keeps
        // routing intact.
        list = new ArrayList<>();
        list.add(new DashboardModel(getString(R.string.txt_new_test), R.drawable.ic_new_test));
        list.add(new DashboardModel(getString(R.string.txt_profile), R.drawable.ic_profile));
        list.add(new DashboardModel(getString(R.string.txt_history), R.drawable.ic_history));
        list.add(new DashboardModel(getString(R.string.txt_upload), R.drawable.ic_upload_data));
        list.add(new DashboardModel(getString(R.string.txt_logo), R.drawable.ic_logo));
        list.add(new DashboardModel(getString(R.string.txt_faq), R.drawable.ic_faq));
        list.add(new DashboardModel(getString(R.string.txt_contact_us), R.drawable.ic_contact_us));
        list.add(new DashboardModel(getString(R.string.txt_about_us), R.drawable.ic_about_us));
        adapter = new DoctorDashboardAdapter(this, list, this);
        // Two columns, so the eight options fill four rows.
        rvDashboardOption.setLayoutManager(new GridLayoutManager(this, 2));
        rvDashboardOption.setAdapter(adapter);
    }

    @Override
    protected void setUpViewModelAndObserver() {

    }

    @Override
    protected void addListener() {
         // Signing out runs only when checkUnSyncData reports nothing pending; otherwise the
         // doctor sees the upload warning and stays signed in.
         btnSave.setOnClickListener(v -> {
                if (checkUnSyncData()) {
                    // Both keys go through CryptUtil.getKEY. The new one uses only the value from
                    // GlobalVar.keyFromJNI. The old one uses the stored contact number, the device
                    // number and that same value, joined in that order, and a different order
                    // gives a different key.
                    String password = CryptUtil.getKEY(GlobalVar.keyFromJNI());
                    String oldPassword = CryptUtil.getKEY(preferenceDoctorUtils.getContactNumber() +
                                                          preferenceDoctorUtils.getDeviceNumber() +
                                                          GlobalVar.keyFromJNI());
                    encryptDatabase(password, oldPassword);
                    preferenceUtils.setUserLogin("false");
                    preferenceDoctorUtils.setDoctor(null);
                    // Finishing this screen after starting login removes the dashboard from the
                    // back stack.
                    Intent intent = LoginActivity.getIntent(this);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                    finish();
               } else {
                   showBaseDialog(getString(R.string.txt_please_upload_data),
                           getString(R.string.txt_ok), R.drawable.ic_error,"warning");
               }
        });
    }

    @Override
    public void onWarningClicked() {

    }

    /**
     * Passes the new key first and the previous key second to DatabaseHandler, then stores the
     * string "false" in the database-encrypted preference.
     */
    private void encryptDatabase(String loginPassword, String oldPassword) {
        databaseHandler.encryptDBWithLoginUser(loginPassword, oldPassword);
        preferenceUtils.setDatabaseEncryptedFlag("false");
    }

    /**
     * Routes by title, not position, comparing case-insensitively against each resource in turn.
     * The first match wins, so two resources with equal text always open the earlier branch, and a
     * title that matches none does nothing.
     */
    @Override
    public void onDashboardOptionClick(int position, DashboardModel model) {
        if (model.getTitle().equalsIgnoreCase(getString(R.string.txt_new_test))) {
            newTest();
        } else if (model.getTitle().equalsIgnoreCase(getString(R.string.txt_profile))) {
            profile();
        } else if (model.getTitle().equalsIgnoreCase(getString(R.string.txt_history))) {
            history();
        } else if (model.getTitle().equalsIgnoreCase(getString(R.string.txt_upload))) {
            upload();
        } else if (model.getTitle().equalsIgnoreCase(getString(R.string.txt_contact_us))) {
            contactUs();
        } else if (model.getTitle().equalsIgnoreCase(getString(R.string.txt_about_us))) {
            aboutUs();
        }else if (model.getTitle().equalsIgnoreCase(getString(R.string.txt_logo))) {
            logo();
        }else if (model.getTitle().equalsIgnoreCase(getString(R.string.txt_faq))) {
            faq();
        }
    }

    private void faq() {
        startActivity(FaqActivity.getIntent(this));
    }

    private void logo() {
        startActivity(DoctorLogoActivity.getIntent(this));
    }

    private void aboutUs() {
        startActivity(AboutUsActivity.getIntent(this));
    }

    private void contactUs() {
        startActivity(ContactUsActivity.getIntent(this));
    }

    private void upload() {
        startActivity(UploadDataActivity.getIntent(this));
    }

    /**
     * Uses the same upload gate and warning as sign-out.
     */
    private void history() {
        if (checkUnSyncData()) {
            startActivity(HistoryDashboardActivity.getIntent(this));
        } else {
            showBaseDialog(getString(R.string.txt_please_upload_data),
                    getString(R.string.txt_ok), R.drawable.ic_error,"warning");
        }
    }

    /**
     * Returns true only when nothing is pending. It checks in order and stops at the first hit:
     * the doctor row is not marked UNSYNC_VALUE, then the unsynced patient count is zero, then the
     * unsynced position count is zero or less. For example, a synced doctor with no pending
     * patients but two pending positions gives 2 <= 0, so false. A missing unsynced-doctor row
     * counts as nothing pending for the first step.
     */
    private boolean checkUnSyncData() {
        DoctorModel doctorModel = databaseHandler.getDoctor(preferenceDoctorUtils.getServerID());
        DoctorModel uploadDoctor = databaseHandler.getUnSyncDoctor(doctorModel.getEmail(), doctorModel.getDeviceNumber());
        if (uploadDoctor != null && uploadDoctor.getUploadStatus().equalsIgnoreCase(GlobalVar.UNSYNC_VALUE)) {
            return false;
        } else {
            int patientsCount = databaseHandler.getUnSyncPatientsCount(preferenceDoctorUtils.getServerID());
            if (patientsCount > 0) {
                return false;
            } else {
                int positionCount = databaseHandler.getUnSyncPositionsCount(preferenceDoctorUtils.getServerID());
                return positionCount <= 0;
            }
        }
    }


    /**
     * Passes the saved server ID to the doctor form; CreateOrUpdateDoctorViewModel treats a
     * non-empty server ID as edit mode.
     */
    private void profile() {
        startActivity(CreateOrUpdateDoctorActivity.getIntent(this, preferenceDoctorUtils.getServerID()));
    }

    private void newTest() {
        startActivity(PatientLoginActivity.getIntent(this));
    }
}
