/*
 * Login screen for a doctor: it reads a user ID and a device number, checks that both are filled
 * in and that a connection exists, then passes them to LoginViewModel and reacts to the LiveData
 * it exposes. The loader flag shows or dismisses a loading dialog, warning and error messages open
 * base dialogs, and a success result stores a login flag and opens the doctor dashboard. The last
 * values entered are kept in fields so that onOkClicked can resend them.
 */
package com.ralrizo.vibrasenset.ui.login;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.lifecycle.ViewModelProviders;

import com.ralrizo.vibrasenset.R;
import com.ralrizo.vibrasenset.base.BaseActivity;
import com.ralrizo.vibrasenset.ui.dashboard.DoctorDashboardActivity;
import com.ralrizo.vibrasenset.ui.doctor.CreateOrUpdateDoctorActivity;
import com.ralrizo.vibrasenset.utils.GlobalVar;
import com.ralrizo.vibrasenset.utils.InternetConnectionUtils;
import com.ralrizo.vibrasenset.utils.PreferenceUtils;
import com.google.android.material.progressindicator.CircularProgressIndicator;

public class LoginActivity extends BaseActivity {

    private String TAG =  LoginActivity.class.getSimpleName();
    private ConstraintLayout      conParent, conRegister;
    private AppCompatEditText     etDeviceId, etUserId;
    private AppCompatButton       btnLogin;
    private AppCompatTextView     tvSignupTwo;
    private LoginViewModel       viewModel;
    private CircularProgressIndicator indicatorLoader;
    private PreferenceUtils preferenceUtils = PreferenceUtils.getINSTANCE();


    /**
     * Values captured on the last login tap; onOkClicked reuses them so a retry sends the same
     * credentials without reading the input fields again.
     */
    private String userId, deviceId;




    public static Intent getIntent(Context context){
        return new Intent(context, LoginActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected int getLayoutResourceId() {
        return R.layout.activity_doctor_login;
    }

    @Override
    protected void addListener() {
        // Validation runs in a fixed order: the user ID is checked first, and the device number
        // only once the user ID is present, so with both blank only the email prompt appears.
        // Input is trimmed, so entries of only whitespace count as empty.
        btnLogin.setOnClickListener(view -> {
            userId = etUserId.getText().toString().trim();
            deviceId = etDeviceId.getText().toString().trim();
            if (userId.isEmpty()){
                showSnackbarMessage(conParent, getString(R.string.txt_please_enter_email_id));
            } else if (deviceId.isEmpty()){
                showSnackbarMessage(conParent, getString(R.string.txt_please_enter_device_number));
            } else {
                // The request reaches the view model only when a connection is reported; otherwise
                // only a snackbar is shown.
                if (InternetConnectionUtils.checkConnection()){
                    viewModel.authenticateUser(deviceId, userId);
                } else {
                    showSnackbarMessage(conParent, getString(R.string.txt_no_internet_access));
                }
            }
        });

        // The register area opens the doctor screen with no doctor passed in.
        conRegister.setOnClickListener(view ->
                startActivity(CreateOrUpdateDoctorActivity.getIntent(this, null))
                );
    }

    @Override
    protected void getRef() {
        // Binds the view fields; addListener and the observers dereference them, so these lookups
        // must have run before either is used.
        conParent = findViewById(R.id.con_parent);
        conRegister = findViewById(R.id.conRegister);
        etDeviceId = findViewById(R.id.etDeviceId);
        etUserId = findViewById(R.id.etUserId);
        btnLogin = findViewById(R.id.btnLogin);
        tvSignupTwo = findViewById(R.id.tvSignupTwo);
        indicatorLoader = findViewById(R.id.cpiLoader);

    }

    @Override
    protected void setUpViewModelAndObserver() {
        // ViewModelProviders scopes the view model to this activity, so it survives configuration
        // changes and the same LiveData instances keep being observed.
        viewModel = ViewModelProviders.of(this).get(LoginViewModel.class);

        viewModel.getLdLoader().observe(this, flag -> {
            // True shows the loading dialog; false dismisses the base dialog that is currently
            // shown.
            if (flag){
                showBaseDialog(getString(R.string.txt_loading), "", R.drawable.ic_loading_data, "loading");
            } else {
                dismissBaseDialog();
            }
        });

        viewModel.getLdSuccessMessage().observe(this, message -> {
            GlobalVar.printLog(TAG, "message = " + message);
            showToastMessage(message);
        });

        // Warnings and errors share the base dialog but get different button text, icon use and
        // tag, warning with an OK button and error with a retry button.
        viewModel.getLdWarningMessage().observe(this,
                message -> showBaseDialog(message, getString(R.string.txt_ok), R.drawable.ic_error, "warning"));

        viewModel.getLdErrorMessage().observe(this,
                message -> showBaseDialog(message, getString(R.string.txt_retry), R.drawable.ic_error, "error"));

        viewModel.getLdSuccess().observe(this, model -> {
            // The login flag is stored as the string "true" before navigating, so it is already
            // saved when the dashboard starts.
            PreferenceUtils.getINSTANCE().setLogin("true");
            moveToNextScreen();
        });
    }

    private void moveToNextScreen(){
        startActivity(DoctorDashboardActivity.getIntent(this));
    }


    @Override
    public void onOkClicked() {

        // Resends the credentials saved from the last tap, under the same connectivity check as
        // the login button.
        if (InternetConnectionUtils.checkConnection()){
            viewModel.authenticateUser(deviceId, userId);
        } else {
            showSnackbarMessage(conParent, getString(R.string.txt_no_internet_access));
        }
    }

    @Override
    public void onDismissBaseDialog() {
        GlobalVar.printLog(TAG, "dismissBaseDialog");
    }

    @Override
    public void onWarningClicked() {

    }
}
