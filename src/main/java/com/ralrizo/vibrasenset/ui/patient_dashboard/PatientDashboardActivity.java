/*
 * Home screen for a logged-in patient: it shows the patient's name and a two-column grid of
 * options, and opens the matching screen when one is tapped. getRef loads the patient using the
 * stored patient id and the doctor's server ID, builds the option list and hands it to
 * DoctorDashboardAdapter, whose callback arrives in onDashboardOptionClick. Both option screens
 * receive the same patient id and server ID pair. The logout button clears the stored patient id
 * and returns to the login screen.
 */
package com.ralrizo.vibrasenset.ui.patient_dashboard;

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
import com.ralrizo.vibrasenset.model.PatientModel;
import com.ralrizo.vibrasenset.ui.dashboard.DoctorDashboardAdapter;
import com.ralrizo.vibrasenset.ui.patient.CreateOrUpdatePatientActivity;
import com.ralrizo.vibrasenset.ui.patient_login.PatientLoginActivity;
import com.ralrizo.vibrasenset.ui.test_selection.TestSelectionActivity;
import com.ralrizo.vibrasenset.utils.PreferenceDoctorUtils;
import com.ralrizo.vibrasenset.utils.PreferencePatientUtils;
import com.ralrizo.vibrasenset.utils.PreferenceUtils;

import java.util.ArrayList;

public class PatientDashboardActivity extends BaseActivity implements DoctorDashboardAdapter.DoctorDashboardAdapterListener {

    private ConstraintLayout conParent;
    private PreferenceUtils preferenceUtils;
    private PreferencePatientUtils preferencePatientUtils;
    private PreferenceDoctorUtils preferenceDoctorUtils;
    private AppCompatTextView tvDoctorName;
    private AppCompatButton btnSave;
    private RecyclerView rvDashboardOption;
    private DoctorDashboardAdapter adapter;
    private ArrayList<DashboardModel> list;
    private DatabaseHandler databaseHandler;
    private PatientModel patientModel;
    private static final String TAG = PatientDashboardActivity.class.getSimpleName();

    public static Intent getIntent(Context context) {
        return new Intent(context, PatientDashboardActivity.class);
    }

    @Override
    protected int getLayoutResourceId() {
        return R.layout.activity_patient_dashboard;
    }

    @Override
    protected void getRef() {
        conParent = findViewById(R.id.con_parent);
        btnSave = findViewById(R.id.btnSave);
        tvDoctorName = findViewById(R.id.tvDoctorName);
        rvDashboardOption = findViewById(R.id.rvDashboardOption);

        preferenceUtils = PreferenceUtils.getINSTANCE();
        preferenceDoctorUtils = PreferenceDoctorUtils.getINSTANCE(preferenceUtils.getPreferences());
        preferencePatientUtils = PreferencePatientUtils.getINSTANCE(preferenceUtils.getPreferences());
        // Both preference helpers are built on the same preferences object from PreferenceUtils,
        // so the patient id and server ID come from one store.
        databaseHandler = DatabaseHandler.getInstance(VibrasenseTApp.getInstance());

        // GET PATIENT DATA FROM DATABASE
        patientModel = databaseHandler.getPatient(preferencePatientUtils.getPatientId(), preferenceDoctorUtils.getServerID());
        // The stored patient id, which PatientLoginViewModel writes on a successful login, must
        // match a patient under the current doctor's server ID, because the result is used here
        // without a check.
        tvDoctorName.setText(patientModel.getName());

        // SETUP ADAPTER OF DASHBOARD OPTION LIST
        list = new ArrayList<>();
        list.add(new DashboardModel(getString(R.string.txt_new_test), R.drawable.ic_new_test));
        list.add(new DashboardModel(getString(R.string.txt_profile), R.drawable.ic_profile));
        adapter = new DoctorDashboardAdapter(this, list, this);
        // Two columns, so the two options sit side by side in one row.
        rvDashboardOption.setLayoutManager(new GridLayoutManager(this, 2));
        rvDashboardOption.setAdapter(adapter);
    }

    @Override
    protected void setUpViewModelAndObserver() {
    }


    @Override
    protected void addListener() {
        // ================================================
        // PATIENT LOGGED OUT FROM LOGIN PREFERENCE
        // ================================================
        btnSave.setOnClickListener(v -> {
            // Clearing the id before leaving means the preferences no longer hold a logged-in
            // patient when the login screen opens.
            preferencePatientUtils.setPatientId(null);
            Intent intent = PatientLoginActivity.getIntent(this);
            startActivity(intent);
            // finish closes this dashboard, so pressing Back from the login screen does not return
            // to the logged-out patient's view.
            finish();
        });
    }

    @Override
    public void onWarningClicked() {

    }

    @Override
    public void onDashboardOptionClick(int position, DashboardModel model) {
        list.add(new DashboardModel(getString(R.string.txt_new_test), R.drawable.ic_new_test));
        list.add(new DashboardModel(getString(R.string.txt_profile), R.drawable.ic_profile));
        list.add(new DashboardModel(getString(R.string.txt_history), R.drawable.ic_history));

        // Options are identified by comparing their title with the string resources, ignoring
        // case, so each option title must be distinct and must equal its resource text.
        if (model.getTitle().equalsIgnoreCase(getString(R.string.txt_new_test))) {
            newTest();
        } else if (model.getTitle().equalsIgnoreCase(getString(R.string.txt_profile))) {
            profile();
        } else if (model.getTitle().equalsIgnoreCase(getString(R.string.txt_history))) {
            history();
        }
    }

    private void history() {
    }

    private void profile() {
        // Passes the stored patient id, so the patient form opens on this patient; the login
        // screen passes null instead to create a new one.
        startActivity(CreateOrUpdatePatientActivity.getIntent(this, preferencePatientUtils.getPatientId(),preferenceDoctorUtils.getServerID()));
    }

    private void newTest() {
        // Test selection receives the same patient id and doctor server ID that were used to load
        // this dashboard.
        startActivity(TestSelectionActivity.getIntent(this, preferencePatientUtils.getPatientId(),preferenceDoctorUtils.getServerID()));
    }
}
