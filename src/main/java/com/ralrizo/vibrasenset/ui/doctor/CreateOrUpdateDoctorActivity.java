/*
 * Lets a doctor profile be created or edited and links it to a Bluetooth device picked from a
 * scan. The doctor id in the launching intent selects the mode. With an id, the view model loads
 * the record, the screen switches to the edit layout, and saving updates that record. Without one,
 * a new record is built and the terms box must be ticked. Tapping the device field runs a chain of
 * checks (Bluetooth on, location permission, GPS on, then the scan and connect permissions on
 * Android 12 and later) before a bottom dialog lists devices, and connecting to one writes its
 * name into the device field. LiveData from the view model drives the loading dialog, the messages
 * and closing the screen after a successful save.
 */
package com.ralrizo.vibrasenset.ui.doctor;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ralrizo.vibrasenset.R;
import com.ralrizo.vibrasenset.application.VibrasenseTApp;
import com.ralrizo.vibrasenset.base.BaseActivity;
import com.ralrizo.vibrasenset.model.DoctorModel;
import com.ralrizo.vibrasenset.utils.GlobalVar;
import com.ralrizo.vibrasenset.utils.PreferenceDoctorUtils;
import com.ralrizo.vibrasenset.utils.PreferenceUtils;
import com.clj.fastble.BleManager;
import com.clj.fastble.callback.BleGattCallback;
import com.clj.fastble.callback.BleScanCallback;
import com.clj.fastble.data.BleDevice;
import com.clj.fastble.exception.BleException;
import com.google.android.material.progressindicator.CircularProgressIndicator;

import java.util.ArrayList;
import java.util.List;

/**
 * The activity is also the list adapter's click listener, so tapping a scanned row calls
 * onBleDeviceClickClick and starts a connection.
 */
public class CreateOrUpdateDoctorActivity extends BaseActivity implements ScanBleAdapter.ScanBleAdapterListener {

    private static final String TAG = CreateOrUpdateDoctorActivity.class.getSimpleName();

    /**
     * Request codes mark which step of the permission and settings chain a result belongs to. Each
     * case in onRequestPermissionsResult and onActivityResult resumes the chain at the next step.
     */
    private static final int REQUEST_CODE_OPEN_GPS = 1;
    private static final int REQUEST_CODE_PERMISSION_LOCATION = 2;
    private static final int REQUEST_CODE_PERMISSION_BLUETOOTH = 3;
    private static final int REQUEST_CODE_PERMISSION_BLUETOOTH_CONNECT = 4;

    /**
     * Extra key. A null or empty value under it means create mode; any other value is taken as the
     * id of an existing doctor to edit.
     */
    public static final String DOCTOR_ID_KEY = "doctor_id";
    /**
     * Copied from the intent in setUpViewModelAndObserver. checkData tests it again to choose
     * between updating the loaded record and building a new one.
     */
    private String serverId;

    private PreferenceUtils utils = PreferenceUtils.getINSTANCE();
    /**
     * Protocol choices and the recent-test flags are read and written through this helper, which
     * wraps the preferences object exposed by utils.
     */
    private PreferenceDoctorUtils doctorUtils = PreferenceDoctorUtils.getINSTANCE(utils.getPreferences());

    private CreateOrUpdateDoctorViewModel viewModel;
    /**
     * Set either by the loaded-user observer or by checkData when it builds a new record, so
     * onOkClicked can resend the same record after an error dialog.
     */
    private DoctorModel doctorModel;

    private AppCompatImageButton ivBack;
    private AppCompatButton btnSave;
    private ConstraintLayout conParent;
    private ConstraintLayout conTerms;
    private ConstraintLayout conTestType;
    private AppCompatEditText etName;
    private AppCompatEditText etClinicName;
    private AppCompatEditText etClinicAddress;
    private AppCompatEditText etContactNo;
    private AppCompatTextView etDeviceNumber;
    private AppCompatEditText etEmail;
    private AppCompatTextView tvTitle;
    private AppCompatTextView tvTermsLabel;
    private AppCompatCheckBox cbTerms;

    //test type protocol selection
    private AppCompatCheckBox cbFourPoints;
    private AppCompatCheckBox cbSixPointWithHand;

    /**
     * These dialog fields are reassigned each time scanDeviceDialog builds a new picker, so the
     * scan and connect callbacks always update the newest dialog's views.
     */
    private Dialog dialogDevice;
    private RecyclerView rvScanDeviceDialog;
    private AppCompatButton btnSearchDialog;
    private AppCompatTextView tvTitleDialog;
    private AppCompatImageButton ibCloseDialog;
    private CircularProgressIndicator cpiLoaderDialog;

    /**
     * Backing list handed to the adapter. A fresh list is made for every dialog, so results never
     * carry over between pickers.
     */
    private ArrayList<BleDevice> bleDeviceList;
    private ScanBleAdapter scanBleAdapter;

    /**
     * Builds the launch intent. Pass null or an empty id to open the create form.
     */
    public static Intent getIntent(Context context, String doctor_id) {
        Intent intent = new Intent(context, CreateOrUpdateDoctorActivity.class);
        intent.putExtra(DOCTOR_ID_KEY, doctor_id);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // viewModel is dereferenced here, so setUpViewModelAndObserver must already have run
        // inside super.onCreate. The load is requested only in edit mode, and its result arrives
        // through the user observer.
        if (viewModel.getServerId() != null && !viewModel.getServerId().isEmpty()) {
            viewModel.getUser();
        }
    }

    @Override
    protected int getLayoutResourceId() {
        return R.layout.activity_create_or_update_doctor;
    }

    @Override
    protected void getRef() {

        ivBack = findViewById(R.id.ivBack);
        btnSave = findViewById(R.id.btnSave);
        conParent = findViewById(R.id.conParent);
        conTerms = findViewById(R.id.conTerms);
        conTestType = findViewById(R.id.conTestType);
        etName = findViewById(R.id.etName);
        etClinicName = findViewById(R.id.etHospitalName);
        etClinicAddress = findViewById(R.id.etHospitalAddress);
        etContactNo = findViewById(R.id.etMobile);
        etDeviceNumber = findViewById(R.id.etDeviceId);
        etEmail = findViewById(R.id.etEmail);
        tvTitle = findViewById(R.id.tvTitleLabel);
        tvTermsLabel = findViewById(R.id.tvTermsLabel);
        cbTerms = findViewById(R.id.cbTerms);

        //Protocol checkboxes
        cbFourPoints = findViewById(R.id.cbFourPoints);
        cbSixPointWithHand = findViewById(R.id.cbSixPointWithHand);

        // The protocol choice is hidden in create mode and is shown only by setEditUiMode.
        conTestType.setVisibility(View.GONE);

        // Configures the shared BLE manager with one reconnect attempt after 5000 ms, a 20000 ms
        // connect timeout and a 5000 ms timeout for operations. This runs each time getRef is
        // called, so reopening the screen reapplies the same settings.
        BleManager.getInstance().init(VibrasenseTApp.getInstance());
        BleManager.getInstance()
                .enableLog(true)
                .setReConnectCount(1, 5000)
                .setConnectOverTime(20000)
                .setOperateTimeout(5000);

    }

    @Override
    protected void setUpViewModelAndObserver() {
        // getExtras must be non-null here. getIntent(Context, String) always adds the extra, even
        // when the id is null.
        serverId = getIntent().getExtras().getString(DOCTOR_ID_KEY);
        CreateOrUpdateDoctorViewModelFactory factory = new CreateOrUpdateDoctorViewModelFactory(serverId);
        viewModel = new ViewModelProvider(this, factory).get(CreateOrUpdateDoctorViewModel.class);

        // true shows a loading dialog tagged "loading"; false dismisses whatever base dialog is
        // open.
        viewModel.getLdLoader().observe(this, isShow -> {
            if (isShow) {
                showBaseDialog(getString(R.string.txt_loading), "", R.drawable.ic_loading_data, "loading");
            } else {
                dismissBaseDialog();
            }
        });

        viewModel.getLdSuccessMessage().observe(this, message -> showToastMessage(message));

        // Errors offer a retry button, and onOkClicked then resubmits.
        viewModel.getLdErrorMessage().observe(this, message -> showBaseDialog(message, getString(R.string.txt_retry), R.drawable.ic_error, "error"));

        viewModel.getLdWarningMessage().observe(this, message -> showBaseDialog(message, getString(R.string.txt_ok), R.drawable.ic_error, "warning"));

        // A successful save clears all recent-test flags and closes the screen. The emitted doctor
        // value is not used.
        viewModel.getLdSuccess().observe(this, doctor -> {
            resetRecentTestSelection();
            moveToNextScreen();
        });

        viewModel.getLdEditMode().observe(this, isEditMode -> {
            if (isEditMode) {
                setEditUiMode();
            }
        });

        // Keeps the loaded record so that an edit save updates it in place instead of building a
        // new one.
        viewModel.getLdUser().observe(this, user -> {
            doctorModel = user;
            updateUI(user);
        });
    }

    /**
     * Stores the text "false", not a boolean, for each of seven protocol flags, so any reader must
     * compare strings.
     */
    private void resetRecentTestSelection() {

        doctorUtils.setFourPointVPTLegProtocol("false");
        doctorUtils.setFourPointVPTHandProtocol("false");
        doctorUtils.setSixPointVPTLegProtocol("false");
        doctorUtils.setFourPointWPTLegProtocol("false");
        doctorUtils.setFourPointWPTHandProtocol("false");
        doctorUtils.setFourPointCPTLegProtocol("false");
        doctorUtils.setFourPointCPTHandProtocol("false");
    }

    /**
     * Fills the form from the loaded record. The device field shows the BLE device name stored
     * earlier.
     */
    private void updateUI(DoctorModel user) {
        etName.setText(user.getName());
        etEmail.setText(user.getEmail());
        etClinicName.setText(user.getClinicName());
        etClinicAddress.setText(user.getClinicAddress());
        etContactNo.setText(user.getMobileNumber());
        etDeviceNumber.setText(user.getDeviceNumber());
    }

    /**
     * Locks the device, email and contact fields and greys them with disabled backgrounds. It
     * hides the terms box because checkData never checks it when editing. Both protocol boxes are
     * cleared before the stored protocol is reapplied, so at most one ends up ticked.
     */
    private void setEditUiMode() {
        tvTitle.setText(getString(R.string.txt_profile));
        btnSave.setText(getString(R.string.txt_save));
        etDeviceNumber.setEnabled(false);
        etEmail.setEnabled(false);
        etContactNo.setEnabled(false);
        conTestType.setVisibility(View.VISIBLE);
        conTerms.setVisibility(View.GONE);

        clearVPTProtocol();

        String vptProtocol = doctorUtils.getDoctorVPTProtocol();
        setVPTProtocol(vptProtocol);

        etContactNo.setBackground(ContextCompat.getDrawable(this, R.drawable.ic_device_number_background_disable));
        etContactNo.setTextColor(ContextCompat.getColor(this, R.color.colorE4F6F8));
        etDeviceNumber.setBackground(ContextCompat.getDrawable(this, R.drawable.ic_device_number_background_disable));
        etDeviceNumber.setTextColor(ContextCompat.getColor(this, R.color.colorE4F6F8));
        etEmail.setBackground(ContextCompat.getDrawable(this, R.drawable.ic_email_background_disablle));
        etEmail.setTextColor(ContextCompat.getColor(this, R.color.colorE4F6F8));
    }

    /**
     * Ticks the box that matches the value, ignoring case, and saves the value back. For example,
     * "SIX_POINTS_WITH_HAND" ticks the second box, while any other non-null value ticks neither
     * but is still saved. Callers clear both boxes first, so the pair acts like a radio group.
     */
    private void setVPTProtocol(String vptProtocol) {
        if (vptProtocol.equalsIgnoreCase("four_points")) {
            cbFourPoints.setChecked(true);
        } else if (vptProtocol.equalsIgnoreCase("six_points_with_hand")) {
            cbSixPointWithHand.setChecked(true);
        }
        doctorUtils.setDoctorVPTProtocol(vptProtocol);
    }

    private void clearVPTProtocol() {
        cbFourPoints.setChecked(false);
        cbSixPointWithHand.setChecked(false);
    }

    @Override
    protected void addListener() {
        ivBack.setOnClickListener(v -> onBackPressed());
        // The device number field is read-only text. A tap starts the permission chain that ends
        // in the device picker.
        etDeviceNumber.setOnClickListener(v -> checkPermissions());
        // Opens the policy page in whatever app handles web links.
        tvTermsLabel.setOnClickListener(v -> {
            Intent intent = new Intent(Intent.ACTION_VIEW).setData(Uri.parse("https://privacy.example/privacy-policy/"));
            startActivity(intent);
        });
        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkData();
            }
        });

        // The click toggles the box first, then both boxes are cleared and the chosen one is
        // ticked again. Tapping an already ticked box therefore leaves it ticked.
        cbFourPoints.setOnClickListener(v -> {
            clearVPTProtocol();
            setVPTProtocol("four_points");
        });

        cbSixPointWithHand.setOnClickListener(v -> {
            clearVPTProtocol();
            setVPTProtocol("six_points_with_hand");
        });
    }

    private void moveToNextScreen() {
        finish();
    }

    /**
     * Checks the fields in a fixed order and shows only the first problem as a snackbar. Nothing
     * is sent until every check passes. For example, name "Ann" with an empty clinic name shows
     * the hospital-name message and stops. Qualification is always sent as the fixed text
     * "qualification".
     */
    private void checkData() {
        String name = etName.getText().toString().trim();
        String clinicName = etClinicName.getText().toString().trim();
        String email = etEmail.getText().toString().trim();
        String clinicAddress = etClinicAddress.getText().toString().trim();
        String qualification = "qualification";
        String contactNo = etContactNo.getText().toString().trim();
        String deviceNumber = etDeviceNumber.getText().toString().trim();

        if (name.isEmpty()) {
            showSnackbarMessage(conParent, getString(R.string.txt_please_enter_name));
        } else if (clinicName.isEmpty()) {
            showSnackbarMessage(conParent, getString(R.string.txt_please_enter_hospital_name));
        } else if (email.isEmpty()) {
            showSnackbarMessage(conParent, getString(R.string.txt_please_enter_valid_email));
        } else if (!GlobalVar.EMAIL_ADDRESS_PATTERN.matcher(email).matches()) {
            showSnackbarMessage(conParent, getString(R.string.txt_please_enter_valid_email));
        } else if (clinicAddress.isEmpty()) {
            showSnackbarMessage(conParent, getString(R.string.txt_please_enter_hospital_address));
        } else if (contactNo.isEmpty()) {
            showSnackbarMessage(conParent, getString(R.string.txt_please_enter_mobile_number));
        } else if (deviceNumber.isEmpty()) {
            showSnackbarMessage(conParent, getString(R.string.txt_please_select_device));
        } else if (serverId != null && !serverId.isEmpty()) {
            doctorModel.setName(name);
            doctorModel.setClinicName(clinicName);
            doctorModel.setClinicAddress(clinicAddress);
            doctorModel.setMobileNumber(contactNo);
            doctorModel.setEmail(email);
            doctorModel.setQualification(qualification);
            doctorModel.setDeviceNumber(deviceNumber);
            doctorModel.setUploadStatus(GlobalVar.UNSYNC_VALUE);
            viewModel.checkUser(doctorModel);
        } else if (!cbTerms.isChecked()) {
            showSnackbarMessage(conParent, getString(R.string.txt_please_check_terms_and_condition));
        } else {
            // New records get a null id and use the email as both organization id and organization
            // name. The upload status marks the record as not yet synced.
            doctorModel = new DoctorModel();
            doctorModel.setId(null);
            doctorModel.setOrgId(email);
            doctorModel.setOrgName(email);
            doctorModel.setPlatform("android");
            doctorModel.setUserRole("doctor");
            doctorModel.setDeviceType("vibrasense_t");
            doctorModel.setName(name);
            doctorModel.setClinicName(clinicName);
            doctorModel.setClinicAddress(clinicAddress);
            doctorModel.setMobileNumber(contactNo);
            doctorModel.setEmail(email);
            doctorModel.setQualification(qualification);
            doctorModel.setDeviceNumber(deviceNumber);
            doctorModel.setUploadStatus(GlobalVar.UNSYNC_VALUE);
            viewModel.checkUser(doctorModel);
        }
    }

    @Override
    public void onWarningClicked() {
    }

    /**
     * Called from the base dialog button. It resends the last built or loaded record if there is
     * one, otherwise it validates the form again.
     */
    @Override
    public void onOkClicked() {
        if (doctorModel != null) {
            viewModel.checkUser(doctorModel);
        } else {
            checkData();
        }
    }

    /**
     * First step of the device chain. Bluetooth must already be on; if it is off, only a toast
     * appears and nothing is requested. If location permission is already granted the chain moves
     * straight on; if not, it is requested and the result handler continues the chain.
     */
    private void checkPermissions() {
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (!bluetoothAdapter.isEnabled()) {
            showToastMessage(getString(R.string.txt_please_open_bluetooth_first));
            return;
        }
        String[] permissions = {Manifest.permission.ACCESS_FINE_LOCATION};
        List<String> permissionDeniedList = new ArrayList<>();
        for (String permission : permissions) {
            int permissionCheck = ContextCompat.checkSelfPermission(this, permission);
            if (permissionCheck == PackageManager.PERMISSION_GRANTED) {
                onPermissionGranted(permission);
            } else {
                permissionDeniedList.add(permission);
            }
        }
        if (!permissionDeniedList.isEmpty()) {
            String[] deniedPermissions = permissionDeniedList.toArray(new String[permissionDeniedList.size()]);
            ActivityCompat.requestPermissions(this, deniedPermissions, REQUEST_CODE_PERMISSION_LOCATION);
        }
    }

    /**
     * With GPS off, a dialog offers settings or cancel. Cancel closes the whole screen, and the
     * dialog cannot be dismissed any other way. With GPS on, the chain moves to the Bluetooth
     * permissions.
     */
    private void onPermissionGranted(String permission) {
        switch (permission) {
            case Manifest.permission.ACCESS_FINE_LOCATION:
                if (!checkGPSIsOpen()) {
                    new AlertDialog.Builder(this)
                            .setTitle(R.string.txt_notify_title)
                            .setMessage(R.string.txt_gps_notify_msg)
                            .setNegativeButton(R.string.txt_cancel,
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            finish();
                                        }
                                    })
                            .setPositiveButton(R.string.txt_setting,
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                                            startActivityForResult(intent, REQUEST_CODE_OPEN_GPS);
                                        }
                                    })
                            .setCancelable(false)
                            .show();
                } else {
                    checkBluetoothPermissions();
                }
                break;
        }
    }

    /**
     * A missing location service counts as GPS off.
     */
    private boolean checkGPSIsOpen() {
        LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        if (locationManager == null) {
            return false;
        }
        return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQUEST_CODE_OPEN_GPS:
                // Returning from settings re-checks GPS. If it is still off, nothing more happens
                // until the device field is tapped again.
                if (checkGPSIsOpen()) {
                    checkBluetoothPermissions();
                }
                break;
        }
    }

    /**
     * Starts a BLE scan whose callbacks drive the dialog. The button text doubles as scan state:
     * it is set to the stop text while scanning and back to the scan text when done, and
     * checkScannig reads it to decide whether to start or cancel.
     */
    private void startScan() {
        BleManager.getInstance().scan(new BleScanCallback() {

            @Override
            public void onScanStarted(boolean success) {
                scanBleAdapter.clear();
                tvTitleDialog.setText(getString(R.string.txt_scanning));
                // The button is hidden during the scan, so it cannot be tapped to stop a scan
                // while one runs.
                btnSearchDialog.setVisibility(View.INVISIBLE);
                cpiLoaderDialog.setVisibility(View.VISIBLE);
                btnSearchDialog.setText(getString(R.string.txt_stop));
            }

            @Override
            public void onLeScan(BleDevice bleDevice) {
                super.onLeScan(bleDevice);
            }

            @Override
            public void onScanning(BleDevice bleDevice) {

                // Devices with no name are skipped. The rest are kept only when the name equals
                // one of two fixed names or contains the fixed substring, and each kept device is
                // passed to the adapter as soon as it is found.
                if (bleDevice.getName() != null) {
                    GlobalVar.printLog(TAG, "onScanning = " + bleDevice.getName());
                    if (bleDevice.getName().equals("AYATIDEVICES") || bleDevice.getName().equals("VYATIDEVICES") || bleDevice.getName().contains("VIBR")) {
                        scanBleAdapter.addData(bleDevice);
                    }
                }

            }

            @Override
            public void onScanFinished(List<BleDevice> scanResultList) {
                tvTitleDialog.setText(getString(R.string.txt_device));
                btnSearchDialog.setVisibility(View.VISIBLE);
                cpiLoaderDialog.setVisibility(View.INVISIBLE);
                btnSearchDialog.setText(getString(R.string.txt_scan));
            }
        });
    }

    /**
     * Before Android 12 no runtime Bluetooth permission is needed, so the picker opens at once.
     * From Android 12 on, the scan permission is checked first, then the connect permission.
     */
    private void checkBluetoothPermissions() {

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
            scanDeviceDialog();
        } else {
            String[] permissions = {Manifest.permission.BLUETOOTH_SCAN};
            List<String> permissionDeniedList = new ArrayList<>();
            for (String permission : permissions) {
                int permissionCheck = ContextCompat.checkSelfPermission(this, permission);
                if (permissionCheck == PackageManager.PERMISSION_GRANTED) {
                    checkBluetoothConnectPermissions();
                } else {
                    permissionDeniedList.add(permission);
                }
            }
            if (!permissionDeniedList.isEmpty()) {
                String[] deniedPermissions = permissionDeniedList.toArray(new String[permissionDeniedList.size()]);
                ActivityCompat.requestPermissions(this, deniedPermissions, REQUEST_CODE_PERMISSION_BLUETOOTH);
            }
        }
    }

    private void checkBluetoothConnectPermissions() {

        String[] permissions = {Manifest.permission.BLUETOOTH_CONNECT};
        List<String> permissionDeniedList = new ArrayList<>();
        for (String permission : permissions) {
            int permissionCheck = ContextCompat.checkSelfPermission(this, permission);
            if (permissionCheck == PackageManager.PERMISSION_GRANTED) {
                scanDeviceDialog();
            } else {
                permissionDeniedList.add(permission);
            }
        }
        if (!permissionDeniedList.isEmpty()) {
            String[] deniedPermissions = permissionDeniedList.toArray(new String[permissionDeniedList.size()]);
            ActivityCompat.requestPermissions(this, deniedPermissions, REQUEST_CODE_PERMISSION_BLUETOOTH_CONNECT);
        }
    }

    /**
     * Connection results update the dialog title and show a snackbar, and a successful connection
     * fills the device field.
     */
    private void connect(final BleDevice bleDevice) {
        BleManager.getInstance().connect(bleDevice, new BleGattCallback() {
            @Override
            public void onStartConnect() {
                tvTitleDialog.setText(getString(R.string.txt_connecting));
            }

            @Override
            public void onConnectFail(BleDevice bleDevice, BleException exception) {
                tvTitleDialog.setText(getString(R.string.txt_device));
                showSnackbarMessage(conParent, getString(R.string.txt_device_connect_fail));
            }

            @Override
            public void onConnectSuccess(BleDevice bleDevice, BluetoothGatt gatt, int status) {
                showSnackbarMessage(conParent, getString(R.string.txt_device_connect));
                setConnectedDevice(bleDevice);
            }

            @Override
            public void onDisConnected(boolean isActiveDisConnected, BleDevice bleDevice, BluetoothGatt gatt, int status) {

                if (isActiveDisConnected) {
                    showToastMessage(getString(R.string.txt_active_device_disconnect));
                } else {
                    showToastMessage(getString(R.string.txt_device_disconnect));
                }
                if (dialogDevice != null) {
                    if (dialogDevice.isShowing()) {
                        dialogDevice.dismiss();
                    }
                    dialogDevice = null;
                }
                // After any disconnect, whether the app or the device ended it, the old dialog is
                // dropped and, while this screen is still open, a new picker opens so a device can
                // be chosen again.
                if (!isFinishing()) {
                    scanDeviceDialog();
                }
            }
        });
    }

    /**
     * The device name, not its address, becomes the doctor's device number.
     */
    private void setConnectedDevice(BleDevice bleDevice) {
        etDeviceNumber.setText(bleDevice.getName());
        dialogDevice.dismiss();
    }

    /**
     * Each request code resumes the chain at the next step for every granted entry, while denied
     * entries end the chain silently. For example, a location grant calls onPermissionGranted,
     * which checks GPS before moving on.
     */
    @Override
    public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case REQUEST_CODE_PERMISSION_LOCATION:
                if (grantResults.length > 0) {
                    for (int i = 0; i < grantResults.length; i++) {
                        if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                            onPermissionGranted(permissions[i]);
                        }
                    }
                }
                break;
            case REQUEST_CODE_PERMISSION_BLUETOOTH:
                if (grantResults.length > 0) {
                    for (int i = 0; i < grantResults.length; i++) {
                        if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                            checkBluetoothConnectPermissions();
                        }
                    }
                }
                break;
            case REQUEST_CODE_PERMISSION_BLUETOOTH_CONNECT:
                if (grantResults.length > 0) {
                    for (int i = 0; i < grantResults.length; i++) {
                        if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                            scanDeviceDialog();
                        }
                    }
                }
                break;
        }
    }

    /**
     * Lists devices already connected through the library. A null list calls checkScannig instead,
     * while an empty non-null list leaves the dialog empty until the scan button is used.
     */
    private void showConnectedDevice() {

        List<BleDevice> deviceList = BleManager.getInstance().getAllConnectedDevice();
        scanBleAdapter.clear();
        if (deviceList != null) {
            for (BleDevice dev : deviceList) {
                scanBleAdapter.addData(dev);
            }
        } else {
            checkScannig();
        }
    }

    /**
     * Builds a new non-cancelable bottom dialog each time, full width, as tall as its content and
     * with a transparent window background. Only the close button or a connection result dismisses
     * it. The views and adapter are rebound to the new dialog before it is shown.
     */
    private void scanDeviceDialog() {
        dialogDevice = new Dialog(CreateOrUpdateDoctorActivity.this, R.style.full_screen_dialog);
        dialogDevice.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogDevice.setCancelable(false);
        dialogDevice.setCanceledOnTouchOutside(false);
        dialogDevice.setContentView(R.layout.bottom_view_device_connect);
        Window window = dialogDevice.getWindow();

        if (window == null) {
            throw new AssertionError();
        }

        final WindowManager.LayoutParams wlp = window.getAttributes();
        wlp.gravity = Gravity.BOTTOM;

        window.setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        window.setAttributes(wlp);

        tvTitleDialog = dialogDevice.findViewById(R.id.tvTitleLabel);
        ibCloseDialog = dialogDevice.findViewById(R.id.ivClose);
        btnSearchDialog = dialogDevice.findViewById(R.id.btnLogin);
        cpiLoaderDialog = dialogDevice.findViewById(R.id.cpiLoader);
        rvScanDeviceDialog = dialogDevice.findViewById(R.id.rvScanDevice);

        bleDeviceList = new ArrayList<>();
        scanBleAdapter = new ScanBleAdapter(this, bleDeviceList, this);
        rvScanDeviceDialog.setLayoutManager(new LinearLayoutManager(this));
        rvScanDeviceDialog.setAdapter(scanBleAdapter);

        ibCloseDialog.setOnClickListener(v -> dialogDevice.dismiss());
        btnSearchDialog.setOnClickListener(v -> checkScannig());

        dialogDevice.show();

        showConnectedDevice();
    }

    /**
     * Compares the current button text with the scan and stop strings. Text that matches neither
     * does nothing.
     */
    private void checkScannig() {
        if (btnSearchDialog.getText().equals(getString(R.string.txt_scan))) {
            startScan();
        } else if (btnSearchDialog.getText().equals(getString(R.string.txt_stop))) {
            BleManager.getInstance().cancelScan();
        }
    }

    /**
     * A row tap connects to the chosen device. The dialog stays open until the connection succeeds
     * or drops, and a failed attempt leaves it open.
     */
    @Override
    public void onBleDeviceClickClick(int position, BleDevice bleDevice) {
        connect(bleDevice);
    }
}
