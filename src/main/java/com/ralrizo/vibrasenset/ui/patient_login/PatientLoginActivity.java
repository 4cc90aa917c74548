/*
 * Patient login form: the patient enters an ID and a birth year or age, and PatientLoginViewModel
 * checks them against the local database. Year and age are two linked fields edited through a
 * number-picker dialog at the bottom of the screen. Confirming a value in one field recomputes the
 * other from the current year and rebuilds txtDOB as year-01-01. The login button sends the ID and
 * txtDOB to the view model, whose LiveData drive a loading dialog, an error dialog and, on
 * success, the patient dashboard. Pressing OK on the error dialog tries again with the same
 * values.
 */
package com.ralrizo.vibrasenset.ui.patient_login;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;
import android.widget.NumberPicker;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.lifecycle.ViewModelProviders;

import com.ralrizo.vibrasenset.R;
import com.ralrizo.vibrasenset.base.BaseActivity;
import com.ralrizo.vibrasenset.ui.dashboard.DoctorDashboardActivity;
import com.ralrizo.vibrasenset.ui.patient.CreateOrUpdatePatientActivity;
import com.ralrizo.vibrasenset.ui.patient_dashboard.PatientDashboardActivity;
import com.ralrizo.vibrasenset.utils.GlobalVar;
import com.ralrizo.vibrasenset.utils.PreferenceDoctorUtils;
import com.ralrizo.vibrasenset.utils.PreferenceUtils;
import com.google.android.material.progressindicator.CircularProgressIndicator;

import java.util.Calendar;

public class PatientLoginActivity extends BaseActivity {


    private AppCompatButton btnLogin;
    private AppCompatEditText tvUserId;
    /**
     * Birth date sent to the view model, always in the form year-01-01, because only a birth year
     * is collected.
     */
    private String txtDOB;
    private AppCompatTextView tvAge, tvYear;
    private AppCompatImageButton ivBack;
    private ConstraintLayout conParent, conRegister;

    private PatientLoginViewModel viewModel;
    private CircularProgressIndicator indicatorLoader;
    private PreferenceDoctorUtils preferenceDoctorUtils;
    private String userId;
    private String TAG = PatientLoginActivity.class.getSimpleName();

    public static Intent getIntent(Context context) {
        Intent intent = new Intent(context, PatientLoginActivity.class);
        // With CLEAR_TOP, starting this screen while an instance of it already exists in the task
        // removes the activities above that instance, for example when a patient logs out from the
        // dashboard.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected int getLayoutResourceId() {
        return R.layout.activity_patient_login;
    }

    @Override
    protected void addListener() {

        // Relies on getRef having found the views and on setUpViewModelAndObserver having created
        // viewModel before the listeners are attached.
        ivBack.setOnClickListener(v -> moveToDoctorDashboard());

        // LOGIN BUTTON ON CLICK EVENT HANDLER
        btnLogin.setOnClickListener(view -> {
            userId = tvUserId.getText().toString().trim();
            // The ID is trimmed first, so input made only of spaces counts as empty and never
            // reaches the database.
            if (userId.isEmpty()) {
                showSnackbarMessage(conParent, getString(R.string.txt_please_enter_patient_id));
            } else {
                viewModel.authenticateUser(userId,txtDOB);
            }
        });

        // FOR CREATE NEW PATIENT
        conRegister.setOnClickListener(v -> startActivity(CreateOrUpdatePatientActivity.getIntent(this,null,preferenceDoctorUtils.getServerID())));

        // Popup to select Age and bring Age Value to EditText
        tvYear.setOnClickListener(view -> showAgePicker(true,"Select Year",tvYear,tvAge));
        // Each field opens the picker with itself as the input and the other field as the output,
        // so editing either one keeps both in step.
        tvAge.setOnClickListener(view -> showAgePicker(false,"Select Age",tvAge,tvYear));
    }

    private void moveToDoctorDashboard() {
        startActivity(DoctorDashboardActivity.getIntent(this));
    }

    @Override
    protected void getRef() {
        conParent = findViewById(R.id.con_parent);
        conRegister = findViewById(R.id.conRegister);
        tvUserId = findViewById(R.id.etUserId);
        tvAge = findViewById(R.id.etAge);
        tvYear = findViewById(R.id.etBirthDate);
        btnLogin = findViewById(R.id.btnLogin);
        ivBack = findViewById(R.id.ivBack);
        indicatorLoader = findViewById(R.id.cpiLoader);

        int currentYear = Calendar.getInstance().get(Calendar.YEAR);
        // The starting birth year is AGE_30 years before the current year, so the age field first
        // shows AGE_30.
        int initYear = currentYear-GlobalVar.AGE_YEAR.AGE_30;

        txtDOB=initYear + "-01-01";
        tvYear.setText(""+initYear);
        tvAge.setText(""+ (currentYear-initYear));

        preferenceDoctorUtils = PreferenceDoctorUtils.getINSTANCE(PreferenceUtils.getINSTANCE().getPreferences());
    }

    @Override
    protected void setUpViewModelAndObserver() {
        viewModel = ViewModelProviders.of(this).get(PatientLoginViewModel.class);

        // Loader Observer
        viewModel.getLdLoader().observe(this, flag -> {
            if (flag) {
                showBaseDialog(getString(R.string.txt_loading), "", R.drawable.ic_loading_data, "loading");
            } else {
                dismissBaseDialog();
            }
        });

        // Success Message Observer
        viewModel.getLdSuccessMessage().observe(this, message -> {
            showToastMessage(message);
        });

        // Error Message Observer
        viewModel.getLdErrorMessage().observe(this, message -> {
            showBaseDialog(message, getString(R.string.txt_ok), R.drawable.ic_profile, "warning");
        });

        // Login Success Observer
        viewModel.getLdSuccess().observe(this, model -> {
            moveToNextScreen();
        });
    }

    private void moveToNextScreen() {
        startActivity(PatientDashboardActivity.getIntent(this));
    }

    @Override
    public void onDismissBaseDialog() {
        GlobalVar.printLog(TAG,"dismissBaseDialog");
    }

    @Override
    public void onOkClicked() {
        GlobalVar.printLog(TAG,"onOkClicked");
        // The OK button of the error dialog runs authentication again with the last entered ID and
        // the current txtDOB.
        viewModel.authenticateUser(userId,txtDOB);
    }

    @Override
    public void onWarningClicked() {

    }

    /**
     * Shared picker for both fields: isYear selects birth-year mode, edInput is the field being
     * edited, and edOutput is the linked field recomputed when OK is pressed.
     */
    private void showAgePicker(boolean isYear,String title,TextView edInput,TextView edOutput) {

        final Dialog dialog = new Dialog(this,R.style.full_screen_dialog);
        int minValue = GlobalVar.AGE_YEAR.AGE_30,maxValue=GlobalVar.AGE_YEAR.AGE_150;
        int defaultValue = GlobalVar.AGE_YEAR.AGE_30;
        int year = Calendar.getInstance().get(Calendar.YEAR);
        if(isYear){
            minValue = year-GlobalVar.AGE_YEAR.AGE_150;
            maxValue = year-GlobalVar.AGE_YEAR.AGE_30;
            // The default is taken while maxValue is still year-AGE_30, before the range is
            // widened below, so an empty year field opens on a birth year AGE_30 years back.
            if(edInput.getText().toString().trim().isEmpty()) {
                defaultValue = maxValue;
            }
            else {
                // parseInt throws NumberFormatException if the field holds anything other than an
                // integer.
                defaultValue = Integer.parseInt(edInput.getText().toString().trim());
            }
            // The picker itself allows birth years from year-AGE_150 up to year-AGE_1; the earlier
            // maxValue only served to set the default.
            maxValue = year-GlobalVar.AGE_YEAR.AGE_1;
        }
        else {
            minValue = GlobalVar.AGE_YEAR.AGE_30;
            maxValue = GlobalVar.AGE_YEAR.AGE_150;
            if(edInput.getText().toString().trim().isEmpty()) {
                defaultValue = minValue;
            }else {
                defaultValue = Integer.parseInt(edInput.getText().toString().trim());
            }
            // In age mode the picker likewise spans AGE_1 to AGE_150, while an empty field
            // defaults to AGE_30.
            minValue = GlobalVar.AGE_YEAR.AGE_1;
        }

        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_age_picker);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);

        Window window = dialog.getWindow();
        if (window == null) {
            // The dialog's window is needed to place it at the bottom; if there is none, an
            // AssertionError stops the call.
            throw new AssertionError();
        }
        WindowManager.LayoutParams wlp = window.getAttributes();
        wlp.gravity = Gravity.BOTTOM;
        // The transparent background lets the layout's own shape show, and full width with bottom
        // gravity turns the dialog into a panel along the bottom edge.
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        window.setAttributes(wlp);

        AppCompatButton okBtn = dialog.findViewById(R.id.btn_ok);
        AppCompatButton cancelBtn = dialog.findViewById(R.id.btn_cancel);
        TextView tvTitle = dialog.findViewById(R.id.tvTitleLabel);
        tvTitle.setText(title);
        NumberPicker np = dialog.findViewById(R.id.npAge);
        np.setMinValue(minValue);
        np.setMaxValue(maxValue);
        np.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        // With wrapping off, setValue clamps a default outside the range to the nearest bound
        // instead of wrapping it round.
        np.setWrapSelectorWheel(false);
        np.setValue(defaultValue);

        np.setOnValueChangedListener((numberPicker, oldVal, newVal) -> {

        });
        okBtn.setOnClickListener(view -> {
            String value =String.valueOf(np.getValue());
            edInput.setText(value);
            // In year mode the current year minus the picked birth year gives the age. Age mode
            // uses the same subtraction to turn an age into a birth year, so picking age 40 in
            // year Y sets tvYear to Y-40.
            if(isYear) {
                edOutput.setText((year - Integer.parseInt(value)) + "");
            }
            else {
                edOutput.setText((year - Integer.parseInt(value)) + "");
            }
            // txtDOB is rebuilt from tvYear after either branch, because tvYear is the input in
            // year mode and the output in age mode.
            txtDOB=tvYear.getText().toString().trim() +"-01-01";
            dialog.dismiss();
        });

        cancelBtn.setOnClickListener(view -> dialog.dismiss());
        dialog.show();
    }

}
