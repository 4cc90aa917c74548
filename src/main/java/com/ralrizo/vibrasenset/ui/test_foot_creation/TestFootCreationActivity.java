/*
 * Runs one foot vibration test per leg. It connects a BLE device, collects a 40-byte result from
 * its notifications, turns that result into six position values and an average, draws a
 * heat-coloured foot image and saves the result locally. Connection goes through a chain of
 * checks: Bluetooth on, fine location, GPS, and on Android 12 and later the scan and connect
 * permissions. The chain ends in a bottom dialog that scans and connects through BleManager, and
 * the connected device is also kept in GlobalVar. Notification bytes fill byteArray on the main
 * thread until DataCount reaches 40. processBytes40 then decodes them with addTextVPT50,
 * checkTestDataType and calculatePositionVPT50, which share X, index, the digit scratch fields and
 * p1Value to p6Value. After a reading, Next opens a new instance for the right leg, Report saves
 * and either continues the multi-test flow or uploads and opens the report, and Reset clears the
 * decoding state for another reading.
 */
package com.ralrizo.vibrasenset.ui.test_foot_creation;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ralrizo.vibrasenset.R;
import com.ralrizo.vibrasenset.application.VibrasenseTApp;
import com.ralrizo.vibrasenset.base.BaseActivity;
import com.ralrizo.vibrasenset.database.DatabaseHandler;
import com.ralrizo.vibrasenset.model.PositionDBModel;
import com.ralrizo.vibrasenset.model.TestReportScreenCreationModel;
import com.ralrizo.vibrasenset.model.TestSelectionModel;
import com.ralrizo.vibrasenset.model.TestTypeModel;
import com.ralrizo.vibrasenset.ui.doctor.ScanBleAdapter;
import com.ralrizo.vibrasenset.ui.test_creation.TestCreationActivity;
import com.ralrizo.vibrasenset.ui.test_report.TestReportActivity;
import com.ralrizo.vibrasenset.utils.DateUtils;
import com.ralrizo.vibrasenset.utils.GlobalVar;
import com.ralrizo.vibrasenset.utils.InternetConnectionUtils;
import com.clj.fastble.BleManager;
import com.clj.fastble.callback.BleGattCallback;
import com.clj.fastble.callback.BleMtuChangedCallback;
import com.clj.fastble.callback.BleNotifyCallback;
import com.clj.fastble.callback.BleScanCallback;
import com.clj.fastble.data.BleDevice;
import com.clj.fastble.exception.BleException;
import com.google.android.material.progressindicator.CircularProgressIndicator;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

/**
 * Receives taps on listed devices from ScanBleAdapter through onBleDeviceClickClick, which is the
 * only path from the scan dialog into connect.
 */
public class TestFootCreationActivity extends BaseActivity implements ScanBleAdapter.ScanBleAdapterListener {

    /**
     * Extra keys written by getIntent and read back in getRef, so a key changed in one place must
     * change in the other.
     */
    public static final String PATIENT_ID_KEY       = "patient_id";
    public static final String DOCTOR_SERVER_ID_KEY = "doctor_server_id";
    public static final String TEST_TYPE_KEY        = "test_type";
    public static final String TEST_SELECTIO_ID_KEY = "test_selection";
    public static final String LEG_TYPE_KEY         = "leg_type";
    public static final String IS_NEXT_LEG_KEY      = "is_next_leg";
    public static final String IS_SKIP_LEXT_LEG_KEY = "is_skip_left_leg";
    private static final String TAG = TestFootCreationActivity.class.getSimpleName();
    /**
     * Request codes let onActivityResult and onRequestPermissionsResult resume the connection
     * chain at the step after the one that asked.
     */
    private static final int REQUEST_CODE_OPEN_GPS = 1;
    private static final int REQUEST_CODE_PERMISSION_LOCATION = 2;
    private static final int REQUEST_CODE_PERMISSION_BLUETOOTH = 3;
    private static final int REQUEST_CODE_PERMISSION_BLUETOOTH_CONNECT = 4;
    /**
     * Static, so every instance shares them and each getRef call overwrites them. They hold the
     * strings passed to getIntent and are compared case-insensitively with "Left", "Right" and
     * "true".
     */
    public static String legType, isNextLeg;
    /// Views of activity
    private ConstraintLayout conParent;
    /**
     * svContainer holds the waiting view and svContainerReportPreview the result view;
     * processBytes40 and resetData swap which one is visible.
     */
    private ScrollView svContainer, svContainerReportPreview;
    private AppCompatTextView tvSendDataInstructionMessageLabel, tvTitleLabel, tvRawTestData;
    private AppCompatTextView tvPositionP1,tvPositionP2,tvPositionP3,tvPositionP4,tvPositionP5,tvPositionP6,tvAvgVPT ;
    private AppCompatButton btnNext,btnReset,btnReport,btnDeviceStatus, btnSkip;
    /**
     * Size of the gradient bitmap captured after layout. Both stay 0 until the layout listener in
     * getRef has run, and getNewColor samples within them.
     */
    private int colorMapWidth;
    private int colorMapHeight;
    /// Model
    private TestSelectionModel testSelectionModel;
    /// Others
    private String patientId;
    private String doctorServerId;
    private String testType;
    private DatabaseHandler databaseHandler;
    private String date;
    /**
     * Holds the string "true" or "false"; skipTest reads it on the right leg to decide whether
     * skipping is still allowed.
     */
    private String isSkipleftLeg;
    /// Progress loading
    private CircularProgressIndicator cpiLoaderDialog;
    /**
     * linLoading shows the leg image while waiting; linPlainFoot and linColorFoot are the two
     * result views that linSwitch toggles between.
     */
    private LinearLayout linLoading, linPlainFoot,linSwitch;
    private ConstraintLayout linColorFoot;
    private AppCompatTextView tvColorFoot, tvPlainFoot;
    private ImageView  ivLegImage;
    private ImageView legImageLoading;
    private ImageView ivFColorFoot;
    private ImageView ivColorMap;
    /**
     * Snapshot of ivColorMap's gradient that getNewColor reads colours from; it stays null until
     * the first layout pass.
     */
    private Bitmap bitmap;
    /// BLE
    private BleDevice connectedBleDevice;
    /**
     * Dialog views are rebound by every scanDeviceDialog call, and the scan callbacks write to
     * whichever set is current.
     */
    private RecyclerView rvScanDeviceDialog;
    private AppCompatTextView tvTitleDialog;
    private AppCompatImageButton ibCloseDialog;
    private AppCompatButton btnSearchDialog;
    private Dialog dialogDevice;
    private ScanBleAdapter scanBleAdapter;
    private ArrayList<BleDevice> bleDeviceList;
    private AppCompatImageButton ivBack;
    /**
     * Service and characteristic the device sends test bytes on; getService resolves charaNotify
     * from this pair.
     */
    public static final UUID serviceUUID = UUID.fromString("d973f2e0-b19e-11e2-9e96-0800200c9a66");
    public static final UUID notifyUUID = UUID.fromString("d973f2e1-b19e-11e2-9e96-0800200c9a66");
    /**
     * Set by getService and used by initBLEDevice and notifyBLE. Both read its UUID, so it must be
     * resolved before either runs.
     */
    private BluetoothGattCharacteristic charaNotify;
    /// Data count and indexes
    int DataCount =0, X = 0, index = 0, div = 0;
    /**
     * Scratch digits shared by addTextVPT50 and checkTestDataType; every call overwrites them.
     */
    int indexOne = 0, indexTwo = 0, indexThree = 0, indexFour = 0;
    /**
     * Each received byte is stored as its signed decimal text, e.g. byte 49 as "49" and byte -1 as
     * "-1", and the decoders parse that text back.
     */
    String[] byteArray = new String[40];
    private String displayValue = "";  //// Final Displayed Value after calculation
    /// Positions values
    private double p1Value = 0.0;
    private double p2Value = 0.0;
    private double p3Value = 0.0;
    private double p4Value = 0.0;
    private double p5Value = 0.0;
    private double p6Value = 0.0;
    /// View Model
    private TestFootCreationViewModel viewModel;


    /**
     * Builds the launch intent. leg is "Left" or "Right", while isNextLeg and isSkipleftLeg are
     * the strings "true" or "false" rather than booleans, because the screen compares them with
     * equalsIgnoreCase. testSelectionModel goes in as an object extra and is cast back in getRef.
     */
    public static Intent getIntent(Context context, String patientId, String doctorServerId, String testType, TestSelectionModel testSelectionModel, String leg, String isNextLeg, String isSkipleftLeg) {
        Intent intent = new Intent(context, TestFootCreationActivity.class);
        intent.putExtra(PATIENT_ID_KEY, patientId);
        intent.putExtra(DOCTOR_SERVER_ID_KEY, doctorServerId);
        intent.putExtra(TEST_TYPE_KEY, testType);
        intent.putExtra(TEST_SELECTIO_ID_KEY, testSelectionModel);
        intent.putExtra(LEG_TYPE_KEY, leg);
        intent.putExtra(IS_NEXT_LEG_KEY, isNextLeg);
        intent.putExtra(IS_SKIP_LEXT_LEG_KEY, isSkipleftLeg);
        return intent;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Skips the permission and scan chain when GlobalVar still holds a device that BleManager
        // reports as connected, and subscribes to it at once. Otherwise checkPermissions starts
        // the chain, which ends in the scan dialog. Relies on btnDeviceStatus already being bound
        // here.
        super.onCreate(savedInstanceState);
        /// Check global connected device
        connectedBleDevice = GlobalVar.getConnectedBleDevice();

        if (connectedBleDevice != null && BleManager.getInstance().isConnected(connectedBleDevice)) {
            updateDeviceStatus(true);
            initBLEDevice();
        } else
            checkPermissions();
    }

    /**
     * Green background means connected and red means not. connect, notifyBLE, showConnectedDevice
     * and onCreate all report through this method.
     */
    private void updateDeviceStatus(boolean isConnected) {
        if (isConnected)
            btnDeviceStatus.setBackground(ContextCompat.getDrawable(this, R.drawable.rounded_corner_green));
        else
            btnDeviceStatus.setBackground(ContextCompat.getDrawable(this, R.drawable.rounded_corner_red));
    }

    @Override
    protected int getLayoutResourceId() {
        return R.layout.activity_test_foot_creation;
    }

    /**
     * method to get Id by reference
     */
    @Override
    protected void getRef() {
        /// Get data from Bundle
        isSkipleftLeg = getIntent().getExtras().getString(IS_SKIP_LEXT_LEG_KEY);
        // These reads assume the intent carries extras, which getIntent always adds.
        patientId = getIntent().getExtras().getString(PATIENT_ID_KEY);
        doctorServerId = getIntent().getExtras().getString(DOCTOR_SERVER_ID_KEY);
        testType = getIntent().getExtras().getString(TEST_TYPE_KEY);
        // The cast must match the object type getIntent put under this key, or the cast fails.
        testSelectionModel = (TestSelectionModel) getIntent().getExtras().get(TEST_SELECTIO_ID_KEY);
        // legType must not be null, because it is later compared with equalsIgnoreCase in several
        // places.
        legType = getIntent().getExtras().getString(LEG_TYPE_KEY);
        isNextLeg = getIntent().getExtras().getString(IS_NEXT_LEG_KEY);
        /// Initial all views
        ivBack = findViewById(R.id.ivBack);
        btnNext = findViewById(R.id.btnNext);
        btnReset = findViewById(R.id.btnReset);
        btnReport = findViewById(R.id.btnReport);
        btnSkip = findViewById(R.id.btnSkip);
        tvTitleLabel = findViewById(R.id.tvTitleLabel);
        tvSendDataInstructionMessageLabel = findViewById(R.id.tvSendDataLabel);
        conParent = findViewById(R.id.conParent);
        svContainer = findViewById(R.id.svContainer);
        svContainerReportPreview = findViewById(R.id.svContainerReportPreview);
        btnDeviceStatus = findViewById(R.id.btnDeviceStatus);
        tvRawTestData = findViewById(R.id.tvRawTestData);
        // Result buttons stay hidden until processBytes40 accepts a full reading, and resetData
        // hides them again.
        btnNext.setVisibility(View.INVISIBLE);
        btnReset.setVisibility(View.INVISIBLE);
        btnReport.setVisibility(View.INVISIBLE);
        svContainer.setVisibility(View.VISIBLE);
        svContainerReportPreview.setVisibility(View.INVISIBLE);
        ivLegImage = findViewById(R.id.legImage);
        tvPositionP1 = findViewById(R.id.ps1); tvPositionP2 = findViewById(R.id.ps2);
        tvPositionP3 = findViewById(R.id.ps3); tvPositionP4 = findViewById(R.id.ps4);
        tvPositionP5 = findViewById(R.id.ps5); tvPositionP6 = findViewById(R.id.ps6);
        tvAvgVPT = findViewById(R.id.avgVPT);
        ivFColorFoot = findViewById(R.id.iv_foot);
        ivColorMap = findViewById(R.id.iv_colormap);
        linLoading = findViewById(R.id.linLoading);
        linPlainFoot = findViewById(R.id.linPlainFoot);
        linColorFoot = findViewById(R.id.linColorFoot);
        linSwitch = findViewById(R.id.linSwitch);
        tvColorFoot = findViewById(R.id.tvColorFoot);
        tvPlainFoot = findViewById(R.id.tvPlainFoot);
        legImageLoading = findViewById(R.id.legImageLoading);

        // The gradient runs bottom to top through the five listed colours. getNewColor samples its
        // middle column, so larger values map to colours nearer the last stop.
        GradientDrawable gd = new GradientDrawable(
                GradientDrawable.Orientation.BOTTOM_TOP,
                new int[]{0xFF0000FF, 0xFF00FF00, 0xFFFFFF00, 0xFFFFFF00, 0xFFFF0000});
        gd.setGradientType(GradientDrawable.LINEAR_GRADIENT);
        ivColorMap.setBackground(gd);


        /// Initialize color and leg image
        if (legType.equalsIgnoreCase("Left")){
            legImageLoading.setImageResource(R.drawable.ic_left_leg_raw);
            ivLegImage.setImageResource(R.drawable.ic_left_leg_raw);
        }else{
            legImageLoading.setImageResource(R.drawable.ic_right_leg_raw);
            ivLegImage.setImageResource(R.drawable.ic_right_leg_raw);
        }


        // The gradient has no size until layout, so its pixels are copied once the first layout
        // pass has completed.
        ViewTreeObserver viewTreeObserver = ivColorMap.getViewTreeObserver();
        viewTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Removing the listener first makes the copy happen once, not on every later
                // layout.
                ivColorMap.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                ivColorMap.setDrawingCacheEnabled(true);
                ivColorMap.buildDrawingCache();
                bitmap = Bitmap.createBitmap(ivColorMap.getDrawingCache());
                colorMapWidth = bitmap.getWidth();
                colorMapHeight = bitmap.getHeight();
            }
        });

        // Taken once per screen, so the saved record and the report model carry the same date.
        date = DateUtils.getTodaysDateInYYYYMMDD();
        databaseHandler = DatabaseHandler.getInstance(VibrasenseTApp.getInstance());
    }

    /**
     * method to setup viewmodel with observer
     */
    @Override
    protected void setUpViewModelAndObserver() {
        GlobalVar.printLog(TAG, "isSkipleftLeg = " + isSkipleftLeg);
        GlobalVar.printLog(TAG, "patientId = " + patientId);
        GlobalVar.printLog(TAG, "doctorServerId = " + doctorServerId);
        GlobalVar.printLog(TAG, "testType = " + testType);
        GlobalVar.printLog(TAG, "testSelectionModel = " + testSelectionModel);

        /// Initialize view model
        viewModel = ViewModelProviders.of(this).get(TestFootCreationViewModel.class);
        /// Observe loader
        viewModel.getLdLoader().observe(this, flag -> {
            // The loader flag shows or hides the base dialog with the "loading" tag, and it covers
            // the upload started by uploadTest.
            if (flag)
                showBaseDialog(getString(R.string.txt_loading), "", R.drawable.ic_loading_data, "loading");
            else
                dismissBaseDialog();
        });
        /// Observe success message
        viewModel.getLdSuccessMessage().observe(this, message -> {

        });
        /// Observe warning message
        viewModel.getLdWarningMessage().observe(this, message -> showBaseDialog(message, getString(R.string.txt_ok), R.drawable.ic_error, "warning"));
        /// Observe error message
        viewModel.getLdErrorMessage().observe(this, message -> {
            showBaseDialog(message, getString(R.string.txt_retry), R.drawable.ic_error, "error");
        });
        // A successful upload hands back a report model that opens TestReportActivity. The offline
        // paths call moveToTestReportActivity directly instead.
        viewModel.getLdSuccess().observe(this, model -> moveToTestReportActivity(model));
    }

    /**
     * method to add listener to views
     */
    @Override
    protected void addListener() {
        ivBack.setOnClickListener(v -> onBackPressed());
        // Tapping the status button restarts the whole chain and opens a new scan dialog, even
        // when a device is already connected.
        btnDeviceStatus.setOnClickListener(v -> checkPermissions());

        // The two labels act as a switch: one shows the coloured foot and the other the plain one,
        // and each restyles both labels so the active one is filled.
        tvColorFoot.setOnClickListener(v -> {
            linPlainFoot.setVisibility(View.INVISIBLE);
            linColorFoot.setVisibility(View.VISIBLE);
            tvColorFoot.setBackground(ContextCompat.getDrawable(this, R.drawable.rounded_without_corner));
            tvColorFoot.setTextColor(ContextCompat.getColor(this, R.color.white));
            tvPlainFoot.setBackgroundDrawable(ContextCompat.getDrawable(this, R.drawable.rounded_without_corner_border_white));
            tvPlainFoot.setTextColor(ContextCompat.getColor(this,R.color.color01ABC6));
        });

        tvPlainFoot.setOnClickListener(v -> {
            linPlainFoot.setVisibility(View.VISIBLE);
            linColorFoot.setVisibility(View.INVISIBLE);
            tvPlainFoot.setBackground(ContextCompat.getDrawable(this, R.drawable.rounded_without_corner));
            tvPlainFoot.setTextColor(ContextCompat.getColor(this, R.color.white));
            tvColorFoot.setBackgroundDrawable(ContextCompat.getDrawable(this, R.drawable.rounded_without_corner_border_white));
            tvColorFoot.setTextColor(ContextCompat.getColor(this,R.color.color01ABC6));
        });




        btnNext.setOnClickListener(v -> {
            // The sum is 0 both before any reading and when every position came out as 0; in
            // either case nothing is saved.
            if ((p1Value + p2Value + p3Value + p4Value + p5Value + p6Value) == 0) {
                showSnackbarMessage(conParent, getString(R.string.txt_please_perform_test));
            }
            else{
                saveTestToDatabase();
                // Next always opens the right leg. isNextLeg "false" makes that screen hide its
                // Next button, and isSkipleftLeg "false" because this leg was tested. No finish
                // call is made, so this screen stays below the new one.
                startActivity(getIntent(TestFootCreationActivity.this, patientId, doctorServerId, testType, testSelectionModel, "Right", "false", "false"));

            }
        });

        // Reset only clears the decoding state and views; the subscription from notifyBLE stays
        // active for the next reading.
        btnReset.setOnClickListener(v -> resetData());

        // Skipping saves nothing for this leg.
        btnSkip.setOnClickListener(v -> skipTest());

        btnReport.setOnClickListener(v -> {
            if ((p1Value + p2Value + p3Value + p4Value + p5Value + p6Value) == 0) {
                showSnackbarMessage(conParent, getString(R.string.txt_please_perform_test));
            } else {
                // Saves before navigating, so the record exists whichever path moveToNextScreen
                // takes.
                saveTestToDatabase();
                moveToNextScreen();
            }
        });
    }

    /// Handle Next Screen
    private void moveToNextScreen() {
        // A non-empty testType means the screen was reached inside a multi-test flow, which goes
        // on to the next pending test. An empty or null one means a single foot test, which goes
        // straight to the report.
        if (testType != null && !testType.isEmpty()) {
            /// Test created through process
            moveToTestCreationActivity();
        } else {
            /// Direct Test without flow
            List<TestTypeModel> list = new ArrayList<>();
            // Uses the same type string saveTestToDatabase stores. When online, uploadTest runs
            // and the ldSuccess observer opens the report; when offline, the report opens at once
            // with the same model.
            list.add(new TestTypeModel("vibration_foot"));
            /// Test objects for server upload and navigation
            TestReportScreenCreationModel screenCreationModel = new TestReportScreenCreationModel(patientId, doctorServerId, false, list, date);
            /// Check internet connection
            if (InternetConnectionUtils.checkConnection())
                viewModel.uploadTest(screenCreationModel);
            else
                moveToTestReportActivity(screenCreationModel);
        }
    }

    /// Skip Test functionality
    private void skipTest() {
        // There are three cases. On the right leg after the left was skipped, skipping is refused,
        // so at least one leg gets a reading. On the right leg after the left was tested, it moves
        // on without saving the right leg. On the left leg it opens the right leg with
        // isSkipleftLeg "true". isSkipleftLeg must not be null on the right leg.
        if (legType.equalsIgnoreCase("Right") && isSkipleftLeg.equalsIgnoreCase("true")) {
            showSnackbarMessage(conParent, getString(R.string.txt_please_perform_test));
        } else if (legType.equalsIgnoreCase("Right") && isSkipleftLeg.equalsIgnoreCase("false")) {
            moveToNextScreen();
        } else {
            // Example: skip on Left, then skip again on the new Right screen, and the snackbar
            // appears instead of navigation.
            startActivity(getIntent(TestFootCreationActivity.this, patientId, doctorServerId, testType, testSelectionModel, "Right", "false", "true"));
        }
    }

    /// Move to Test Creation
    private void moveToTestCreationActivity() {
        // The vibration test counts as done unless a hand vibration test is still selected.
        boolean isVibrationTestDone = true;
        if (testSelectionModel.isVibrationHand()) {
            isVibrationTestDone = false;
        }
        TestSelectionModel selectionModel;
        // The rebuilt selection copies every flag from testSelectionModel except two: its second
        // argument is passed as false, and the vibration-done flag comes from above.
        selectionModel = new TestSelectionModel(testSelectionModel.isVibrationHand(), false, testSelectionModel.isHotHand(), testSelectionModel.isHotLeg(), testSelectionModel.isColdHand(), testSelectionModel.isColdLeg(), isVibrationTestDone, testSelectionModel.isHotTestDone(), testSelectionModel.isColdTestDone());

        //// Collect remaining selected test types
        List<TestTypeModel> list = new ArrayList<>();
        // Candidates are collected in a fixed order (vibration, hot, cold), and the loop below
        // picks the first one not yet done.
        if (testSelectionModel.isVibrationHand()) {
            list.add(new TestTypeModel("vibration"));
        }

        // A hot or cold test is queued once, whether it was selected for the hand, the leg or
        // both.
        if (testSelectionModel.isHotHand() || testSelectionModel.isHotLeg()) {
            list.add(new TestTypeModel("hot"));
        }
        if (testSelectionModel.isColdHand() || testSelectionModel.isColdLeg()) {
            list.add(new TestTypeModel("cold"));
        }
        String test_type = "";
        // Example: hand vibration not selected, hot leg selected and not done, cold hand selected
        // gives a list of [hot, cold], and test_type becomes "hot".
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).getName().equalsIgnoreCase("vibration")) {
                if (!selectionModel.isVibrationTestDone()) {
                    test_type = "vibration";
                    break;
                }
            } else if (list.get(i).getName().equalsIgnoreCase("hot")) {
                if (!selectionModel.isHotTestDone()) {
                    test_type = "hot";
                    break;
                }
            } else if (list.get(i).getName().equalsIgnoreCase("cold")) {
                if (!selectionModel.isColdTestDone()) {
                    test_type = "cold";
                    break;
                }
            }
        }
        // With nothing left to run, the flow ends like a single foot test: it uploads when online
        // and otherwise opens the report directly.
        if(test_type.isEmpty())
        {
            List<TestTypeModel> list_foot = new ArrayList<>();
            list_foot.add(new TestTypeModel("vibration_foot"));
            /// Test objects for server upload and navigation
            TestReportScreenCreationModel screenCreationModel = new TestReportScreenCreationModel(patientId, doctorServerId, false, list_foot, date);
            /// Check internet connection
            if (InternetConnectionUtils.checkConnection())
                viewModel.uploadTest(screenCreationModel);
            else
                moveToTestReportActivity(screenCreationModel);
        }
        else
            startActivity(TestCreationActivity.getIntent(TestFootCreationActivity.this, patientId, doctorServerId, test_type, selectionModel, "true"));
    }

    /// Move to Test Report Activity
    private void moveToTestReportActivity(TestReportScreenCreationModel screenCreationModel) {
        startActivity(TestReportActivity.getIntent(TestFootCreationActivity.this, screenCreationModel));
    }

    /// Save test data into local database
    private void saveTestToDatabase() {
        // Each call adds one record. Positions are stored as the text of their doubles, e.g. 20
        // becomes "20.0", while the average is the two-decimal text from tvAvgVPT.
        PositionDBModel positionDBModel = new PositionDBModel();
        positionDBModel.setPatientId(patientId);
        positionDBModel.setDoctorServerId(doctorServerId);
        positionDBModel.setPosition1("" + p1Value);
        positionDBModel.setPosition2("" + p2Value);
        positionDBModel.setPosition3("" + p3Value);
        positionDBModel.setPosition4("" + p4Value);
        positionDBModel.setPosition5("" + p5Value);
        positionDBModel.setPosition6("" + p6Value);
        // This screen measures six positions, so slots 7 to 9 are filled with "0".
        positionDBModel.setPosition7("0");
        positionDBModel.setPosition8("0");
        positionDBModel.setPosition9("0");
        // Records of the two legs are told apart by this side, "Left" or "Right".
        positionDBModel.setBodySide(legType);
        positionDBModel.setAvg("" + tvAvgVPT.getText().toString().trim());
        positionDBModel.setTestDate("" + date);
        positionDBModel.setUploadStatus(GlobalVar.UNSYNC_VALUE);
        positionDBModel.setTestType("vibration_foot");

        databaseHandler.addPosition(positionDBModel);
    }

    /// Reset all values to default
    private void resetData() {
        // Returns decoding to its empty state. DataCount 0 lets onCharacteristicChanged accept
        // bytes again, X 0 makes the next first group become the scaling base, and index 0 sends
        // the groups after it to position 1 onward.
        tvRawTestData.setText("");
        /// Data count and indexes
        DataCount = 0; X = 0; index = 0; div = 0;
        indexOne = 0; indexTwo = 0; indexThree = 0; indexFour = 0;
        // A fresh array, so no entry from an earlier reading survives into the next one.
        byteArray = new String[40];
        displayValue = "";  //// Final Displayed Value after calculation
        /// Positions values
        tvPositionP1.setText(""); tvPositionP2.setText(""); tvPositionP3.setText(""); tvPositionP4.setText(""); tvPositionP5.setText(""); tvPositionP6.setText(""); tvAvgVPT.setText("");
        // Zeroing the values makes Next and Report refuse again until a new reading is accepted.
        p1Value = 0.0; p2Value = 0.0; p3Value = 0.0; p4Value = 0.0; p5Value = 0.0; p6Value = 0.0;
        /// Show/hide views
        svContainer.setVisibility(View.VISIBLE);
        svContainerReportPreview.setVisibility(View.INVISIBLE);
        // The loading leg image returns, and both result views and the switch are hidden until
        // createFootColorImage shows them.
        linLoading.setVisibility(View.VISIBLE);
        linPlainFoot.setVisibility(View.INVISIBLE);
        linColorFoot.setVisibility(View.INVISIBLE);
        linSwitch.setVisibility(View.INVISIBLE);
        btnNext.setVisibility(View.INVISIBLE);
        btnReset.setVisibility(View.INVISIBLE);
        btnReport.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onWarningClicked() {
        /// No need to define
    }


    ////***** BLE methods -- *****////
    /* ============ Start Device Connect Logic ============ */
    /**
     * method to check permission is granted or denied
     */
    private void checkPermissions() {
        // check device bluetooth is enable or not
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        // First link of the connection chain. With Bluetooth off, the chain stops after a toast,
        // and the user has to switch it on and tap the status button again.
        if (!bluetoothAdapter.isEnabled()) {
            showToastMessage(getString(R.string.txt_please_open_bluetooth_first));
            return;
        }
        // Only fine location is checked here; scan and connect permissions come later in
        // checkBluetoothPermissions.
        String[] permissions = new String[]{Manifest.permission.ACCESS_FINE_LOCATION};
        List<String> permissionDeniedList = new ArrayList<>();
        for (String permission : permissions) {
            int permissionCheck = ContextCompat.checkSelfPermission(this, permission);
            if (permissionCheck == PackageManager.PERMISSION_GRANTED) {
                // A granted permission continues the chain at once. A denied one is requested, and
                // the answer resumes in onRequestPermissionsResult.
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
     * method to open location from setting screen
     *
     * @param permission set the permission
     */
    private void onPermissionGranted(String permission) {
        // Continues only when GPS is on. Cancel on the prompt closes this screen, and Settings
        // comes back through onActivityResult with REQUEST_CODE_OPEN_GPS.
        switch (permission) {
            case Manifest.permission.ACCESS_FINE_LOCATION:
                if (!checkGPSIsOpen()) {
                    new AlertDialog.Builder(this)
                            .setTitle(R.string.txt_notify_title)
                            .setMessage(R.string.txt_gps_notify_msg)
                            .setNegativeButton(R.string.txt_cancel, (dialog, which) -> finish())
                            .setPositiveButton(R.string.txt_setting, (dialog, which) -> {
                                Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                                startActivityForResult(intent, REQUEST_CODE_OPEN_GPS);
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
     * method to check GPS is open or not
     *
     * @return true if GPS is open else false
     */
    private boolean checkGPSIsOpen() {
        LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        // A missing location service is treated as GPS off.
        if (locationManager == null)
            return false;
        return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // On return from the settings screen GPS is checked again; if it is still off, the chain
        // stops without a message.
        if (requestCode == REQUEST_CODE_OPEN_GPS) {
            if (checkGPSIsOpen()) {
                checkBluetoothPermissions();
            }
        }
    }

    /**
     * method to scan nearby bluetooth device
     */
    private void startScan() {
        // The scan callbacks write to the dialog views, so scanDeviceDialog must have created them
        // first. The button label is set to stop when the scan starts and back to scan when it
        // finishes, and checkScannig reads that label.
        BleManager.getInstance().scan(new BleScanCallback() {
            @SuppressLint("NotifyDataSetChanged")
            @Override
            public void onScanStarted(boolean success) {
                // Clearing at the start keeps devices from an earlier scan out of the new list.
                scanBleAdapter.clear();
                tvTitleDialog.setText(getString(R.string.txt_scanning));
                btnSearchDialog.setVisibility(View.INVISIBLE);
                cpiLoaderDialog.setVisibility(View.VISIBLE);
                btnSearchDialog.setText(getString(R.string.txt_stop));
            }

            @Override
            public void onLeScan(BleDevice bleDevice) {
                super.onLeScan(bleDevice);
            }

            @SuppressLint("NotifyDataSetChanged")
            @Override
            public void onScanning(BleDevice bleDevice) {
                // Unnamed devices are ignored. Named ones are listed only when the name equals one
                // of two fixed names or contains a fixed substring.
                if (bleDevice.getName()!=null)
                {
                    GlobalVar.printLog(TAG, "onScanning = "+bleDevice.getName());
                    if(bleDevice.getName().equals("AYATIDEVICES") || bleDevice.getName().equals("VYATIDEVICES") || bleDevice.getName().contains("VIBR")) //device names accepted as test devices
                        scanBleAdapter.addData(bleDevice);
                }
            }

            @SuppressLint("NotifyDataSetChanged")
            @Override
            public void onScanFinished(List<BleDevice> scanResultList) {
                // Restores the dialog title, button and spinner for another scan.
                tvTitleDialog.setText(getString(R.string.txt_device));
                btnSearchDialog.setVisibility(View.VISIBLE);
                cpiLoaderDialog.setVisibility(View.INVISIBLE);
                btnSearchDialog.setText(getString(R.string.txt_scan));
            }
        });
    }

    /**
     * method to check bluetooth permission
     */
    private void checkBluetoothPermissions() {
        // Below Android 12 no runtime Bluetooth permission is requested, and the dialog opens
        // directly. From Android 12 on, BLUETOOTH_SCAN and then BLUETOOTH_CONNECT must be granted,
        // in that order.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
            scanDeviceDialog();
        } else {
            String[] permissions = new String[]{Manifest.permission.BLUETOOTH_SCAN};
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
                // The answer resumes in onRequestPermissionsResult, which goes on to the connect
                // check.
                ActivityCompat.requestPermissions(this, deniedPermissions, REQUEST_CODE_PERMISSION_BLUETOOTH);
            }
        }
    }

    /**
     * method to check bluetooth connect permission
     */
    private void checkBluetoothConnectPermissions() {
        String[] permissions = new String[]{Manifest.permission.BLUETOOTH_CONNECT};
        List<String> permissionDeniedList = new ArrayList<>();
        for (String permission : permissions) {
            int permissionCheck = ContextCompat.checkSelfPermission(this, permission);
            if (permissionCheck == PackageManager.PERMISSION_GRANTED) {
                // Both permissions granted, so the scan dialog opens.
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
     * method to connect with selected device
     */
    private void connect(BleDevice bleDevice) {
        // Callbacks only update the status button, the dialog title and messages; the success
        // callback hands the device to setConnectedDevice.
        BleManager.getInstance().connect(bleDevice, new BleGattCallback() {

            @Override
            public void onStartConnect() {
                // Status turns red while a connection attempt is running.
                tvTitleDialog.setText(getString(R.string.txt_connecting));
                updateDeviceStatus(false);
            }

            @Override
            public void onConnectFail(BleDevice bleDevice, BleException exception) {
                tvTitleDialog.setText(getString(R.string.txt_device));
                showSnackbarMessage(conParent, getString(R.string.txt_device_connect_fail));
                updateDeviceStatus(false);
            }

            @SuppressLint("NotifyDataSetChanged")
            @Override
            public void onConnectSuccess(BleDevice bleDevice, BluetoothGatt gatt, int status) {
                showSnackbarMessage(conParent, getString(R.string.txt_device_connect));
                updateDeviceStatus(true);
                setConnectedDevice(bleDevice);
            }

            @SuppressLint("NotifyDataSetChanged")
            @Override
            public void onDisConnected(boolean isActiveDisConnected, BleDevice device, BluetoothGatt gatt, int status) {
                // Both kinds of disconnect turn the status red. The old dialog is dismissed and
                // its reference dropped, then a new scan dialog opens so the user can reconnect.
                if (isActiveDisConnected) {
                    showToastMessage(getString(R.string.txt_active_device_disconnect));
                    updateDeviceStatus(false);
                } else {
                    showToastMessage(getString(R.string.txt_device_disconnect));
                    updateDeviceStatus(false);
                }
                if (dialogDevice != null) {
                    if (dialogDevice.isShowing()) {
                        dialogDevice.dismiss();
                    }
                    dialogDevice = null;
                }
                scanDeviceDialog();
            }
        });
    }

    /**
     * method to set connected device
     */
    private void setConnectedDevice(BleDevice bleDevice) {
        // Also stored in GlobalVar so onCreate of a new instance can skip scanning. dialogDevice
        // must exist here, since it is dismissed without a null check.
        GlobalVar.setConnectedBleDevice(bleDevice);
        connectedBleDevice = bleDevice;
        dialogDevice.dismiss();
        // Subscribes right away, which also clears any partial reading.
        initBLEDevice();
    }

    /**
     * method to handle result after request permission
     */
    @Override
    public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Each request code resumes the chain at the step after the one that asked: location goes
        // to the GPS check, scan to the connect check and connect to the scan dialog. Denied
        // results stop the chain with no message.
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
     * method to show connected device
     */
    private void showConnectedDevice() {
        // Lists devices BleManager already has connected and turns the status green if there are
        // any. Only a null list starts a scan.
        List<BleDevice> deviceList = BleManager.getInstance().getAllConnectedDevice();
        scanBleAdapter.clear();
        if (deviceList != null) {
            for (BleDevice bleDevice : deviceList) {
                scanBleAdapter.addData(bleDevice);
                updateDeviceStatus(true);
            }
        } else {
            checkScannig();
        }
    }

    /* ============ End Device Connect Logic ============ */

    /* ============ Start Scan Device Logic ============ */

    /**
     * method to open dialog for device connect logic
     */
    private void scanDeviceDialog() {
        // Builds a new dialog, list and adapter on every call, replacing the fields the scan
        // callbacks write to.
        dialogDevice = new Dialog(this, R.style.full_screen_dialog);
        dialogDevice.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Back presses and outside touches do not close the dialog; only the close button or a
        // successful connection does.
        dialogDevice.setCancelable(false);
        dialogDevice.setCanceledOnTouchOutside(false);
        dialogDevice.setContentView(R.layout.bottom_view_device_connect);
        Window window = dialogDevice.getWindow();
        if (window == null) {
            throw new AssertionError();
        }

        WindowManager.LayoutParams wlp = window.getAttributes();
        // Anchors the dialog to the bottom of the screen at full width, over a transparent
        // background.
        wlp.gravity = Gravity.BOTTOM;
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        window.setAttributes(wlp);

        /// Initial views of dialog
        tvTitleDialog = dialogDevice.findViewById(R.id.tvTitleLabel);
        ibCloseDialog = dialogDevice.findViewById(R.id.ivClose);
        btnSearchDialog = dialogDevice.findViewById(R.id.btnLogin);
        cpiLoaderDialog = dialogDevice.findViewById(R.id.cpiLoader);
        rvScanDeviceDialog = dialogDevice.findViewById(R.id.rvScanDevice);
        /// Initial BLE Adapter
        bleDeviceList = new ArrayList<>();
        // This screen is passed as the listener, so a tap on a row reaches onBleDeviceClickClick.
        scanBleAdapter = new ScanBleAdapter(this, bleDeviceList, this);
        rvScanDeviceDialog.setLayoutManager(new LinearLayoutManager(this));
        rvScanDeviceDialog.setAdapter(scanBleAdapter);
        /// Add click
        ibCloseDialog.setOnClickListener(v -> dialogDevice.dismiss());
        // The same button starts or cancels a scan, depending on its current label.
        btnSearchDialog.setOnClickListener(v -> checkScannig());

        if (dialogDevice != null) {
            dialogDevice.show();
        }

        // Runs after show, so the dialog is already visible when a scan may start.
        showConnectedDevice();
    }

    /**
     * method scan device logic
     */
    private void checkScannig() {
        // Labels other than scan or stop do nothing.
        if (btnSearchDialog.getText().equals(getString(R.string.txt_scan))) {
            startScan();
        } else if (btnSearchDialog.getText().equals(getString(R.string.txt_stop))) {
            BleManager.getInstance().cancelScan();
        }
    }

    /**
     * method to handle click on device
     */
    @Override
    public void onBleDeviceClickClick(int position, BleDevice bleDevice) {
        // Connecting replaces nothing in the list; the dialog closes only if the connection
        // succeeds.
        connect(bleDevice);
    }

    /* ============ End Scan Device Logic ============ */


    /* ============ Start BLE Logic ============ */
    public void initBLEDevice() {
        // Starts a new reading on the connected device. It clears state, resolves charaNotify,
        // drops any notify callback already registered for that characteristic, then subscribes
        // 200 ms later on the main thread.
        resetData();
        getService();
        BleManager.getInstance().removeNotifyCallback(connectedBleDevice, charaNotify.getUuid().toString());
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                notifyBLE();
            }
        }, 200);
    }

    public void getService() {
        // If BleManager returns no GATT, charaNotify keeps whatever value it had before.
        BluetoothGatt gatt = BleManager.getInstance().getBluetoothGatt(connectedBleDevice);
        if (gatt != null) {
            for (BluetoothGattCharacteristic characteristic : gatt.getService(serviceUUID).getCharacteristics()) {

            }
            // The characteristic is looked up by notifyUUID inside the service found by
            // serviceUUID.
            charaNotify = gatt.getService(serviceUUID).getCharacteristic(notifyUUID);
        }
    }

    private void setMTU() {
        BleManager.getInstance().setMtu(connectedBleDevice, 220, new BleMtuChangedCallback() {
            @Override
            public void onSetMTUFailure(BleException exception) {
                GlobalVar.printLog(TAG, "onSetMTUFailure = " + exception.getDescription());
                showBaseDialog("MTU Failure", getString(R.string.txt_ok), R.drawable.ic_error, "warning");
            }

            @Override
            public void onMtuChanged(int mtu) {
                GlobalVar.printLog(TAG, "onMtuChanged = " + mtu);
                notifyBLE();
            }
        });
    }

    private void notifyBLE() {
        GlobalVar.printLog(TAG, "notifyBLE");
        // Subscribes by the service and characteristic UUIDs taken from charaNotify.
        BleManager.getInstance().notify(connectedBleDevice, charaNotify.getService().getUuid().toString(), charaNotify.getUuid().toString(), new BleNotifyCallback() {
            @Override
            public void onNotifySuccess() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        GlobalVar.printLog(TAG, "onNotifySuccess");
                    }
                });

            }


            @Override
            public void onNotifyFailure(BleException exception) {
                // A failed subscription turns the status red and reopens the scan dialog so
                // another device can be picked.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        GlobalVar.printLog(TAG, "onNotifyFailure");
                        showToastMessage(getString(R.string.txt_please_connect_ralrizo_device));
                        updateDeviceStatus(false);
                        scanDeviceDialog();
                    }
                });
            }

            @Override
            public void onCharacteristicChanged(byte[] data) {
                GlobalVar.printLog(TAG, "1 onCharacteristicChanged");
                // Bytes arrive on a library callback and are handled on the UI thread, the same
                // thread resetData runs on, so DataCount and byteArray change only there.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Once 40 bytes are held, further notifications are refused with a dialog
                        // until Reset or initBLEDevice clears DataCount.
                        if (DataCount != 40) {
                            GlobalVar.printLog(TAG, "2 onCharacteristicChanged");
                            // The payload is the data this notification carried.
                            byte[] value = data;
                            // A payload that would run past the 40 slots is thrown away together
                            // with everything collected so far. Example: with 20 bytes held, a
                            // 20-byte payload fills the buffer to 40 and is processed, but a
                            // 21-byte payload resets.
                            if (value == null || value.length > byteArray.length - DataCount) {
                                resetData();
                                showBaseDialog("Invalid Test Data.", getString(R.string.txt_ok), R.drawable.ic_error, "warning");
                                return;
                            }
                            for (int i = 0; i < value.length; i++) {
                                byteArray[DataCount + i] = String.valueOf(value[i]);
                            }
                            DataCount += value.length;
                            GlobalVar.printLog(TAG, "DataCount DataCount = " + DataCount);
                            // Processing starts only when the buffer is exactly full, so a reading
                            // may arrive in any number of payloads.
                            if (DataCount == 40) {
                                processBytes40();
                            }
                        } else {
                            showBaseDialog("Please Reset Data", getString(R.string.txt_ok), R.drawable.ic_error, "warning");
                        }
                    }
                });
            }
        });
    }

    private void processBytes40() {
        GlobalVar.printLog(TAG, "processBytes40()");
        String val = "";
        for (String a : byteArray) {
            val = val + "," + a;
        }
        GlobalVar.printLog(TAG, "val = " + val);

        /// Bytes 0 to 27: the first group gives X, the next six give positions 1 to 6
        addTextVPT50(byteArray[0], byteArray[1], byteArray[2], byteArray[3]);
        // These calls must stay in this order. The first one after a reset sets X, and each later
        // call fills the next position through index, so reordering moves values to other
        // positions.
        addTextVPT50(byteArray[4], byteArray[5], byteArray[6], byteArray[7]);
        addTextVPT50(byteArray[8], byteArray[9], byteArray[10], byteArray[11]);
        addTextVPT50(byteArray[12], byteArray[13], byteArray[14], byteArray[15]);
        addTextVPT50(byteArray[16], byteArray[17], byteArray[18], byteArray[19]);
        addTextVPT50(byteArray[20], byteArray[21], byteArray[22], byteArray[23]);
        addTextVPT50(byteArray[24], byteArray[25], byteArray[26], byteArray[27]);



        GlobalVar.printLog(TAG, "x = " + X);


        /// Checking Test Data Type from the last four bytes
        int size = byteArray.length;
        // The last four bytes go through the same digit decoding and scaling as a position, and
        // the reading is accepted only when the result is 1. Example: with X 25 (divisor 17),
        // digits 1017 give (1017 - 1000) / 17 = 1; integer division accepts anything from 1017 to
        // 1033.
        String testDataType = checkTestDataType(byteArray[size - 4], byteArray[size - 3], byteArray[size - 2], byteArray[size - 1]);
        GlobalVar.printLog(TAG, "testType = " + testType);
        GlobalVar.printLog(TAG, "testDataType = " + testDataType);
        // A rejected reading is cleared completely, including the positions already shown.
        if (!(testDataType.trim().equalsIgnoreCase("1"))) {
            resetData();
            showBaseDialog("Invalid Test Data.", getString(R.string.txt_ok), R.drawable.ic_error, "warning");
            return;
        }
        // The image uses the doubles, while the text views keep the whole-number strings.
        createFootColorImage(legType, p1Value, p2Value, p3Value, p4Value, p5Value, p6Value);
        svContainer.setVisibility(View.INVISIBLE);
        svContainerReportPreview.setVisibility(View.VISIBLE);
        btnReset.setVisibility(View.VISIBLE);
        btnNext.setVisibility(View.VISIBLE);
        btnReport.setVisibility(View.VISIBLE);
        // The label names the other leg.
        if (legType.equalsIgnoreCase("Left")) {
            btnNext.setText(getString(R.string.txt_right_leg));
        } else {
            btnNext.setText(getString(R.string.txt_left_leg));
        }
        // Visibility is set again after the line above, so isNextLeg "false" hides Next entirely.
        if (isNextLeg.equalsIgnoreCase("true")) {
            btnNext.setVisibility(View.VISIBLE);
        } else {
            btnNext.setVisibility(View.GONE);
        }
        // In a multi-test flow the report button continues to the next test, and it opens the
        // report otherwise.
        if (testType != null && !testType.isEmpty()) {
            btnReport.setText(getString(R.string.txt_go_to_next_test));
        } else {
            btnReport.setText(getString(R.string.txt_report));
        }


    }

    private void addDataToTextview(String val) {
        String raw = tvRawTestData.getText().toString().trim();
        raw = raw + val;
        tvRawTestData.setText("" + raw);
    }

    private void addDataToTextviewNewLine() {
        String raw = tvRawTestData.getText().toString().trim();
        raw = raw + "--\n" + DateUtils.getTodaysDateInYYYYMMDDHHMMSS() + "\n -- ";
        tvRawTestData.setText("" + raw);
    }

    /**
     * Uses the same digit assembly as addTextVPT50 but returns the scaled value instead of filling
     * a position. It also overwrites indexOne to indexFour.
     */
    private String checkTestDataType(String value1, String value2, String value3, String value4) {
        String testDataType = "";
        try {
            // Subtracting 48 turns each byte value into a digit, e.g. "55" becomes 7. The checks
            // below keep a byte of exactly 0 as 0 instead of -48.
            indexOne = Integer.parseInt(value1) - 48;
            indexTwo = Integer.parseInt(value2) - 48;
            indexThree = Integer.parseInt(value3) - 48;
            indexFour = Integer.parseInt(value4) - 48;

            if (value1.equalsIgnoreCase("0"))
                indexOne = 0;
            if (value2.equalsIgnoreCase("0"))
                indexTwo = 0;
            if (value3.equalsIgnoreCase("0"))
                indexThree = 0;
            if (value4.equalsIgnoreCase("0"))
                indexFour = 0;

            // Trailing zero bytes are dropped, counted back from the fourth byte, so
            // "49","50","0","0" gives "12". A zero byte before a non-zero one stays in as digit 0,
            // e.g. "49","0","51","0" gives "103".
            if (value4.equalsIgnoreCase("0") && value3.equalsIgnoreCase("0") && value2.equalsIgnoreCase("0"))
                testDataType = String.valueOf(indexOne);
            else if (value4.equalsIgnoreCase("0") && value3.equalsIgnoreCase("0")) {
                testDataType = String.valueOf(indexOne) + String.valueOf(indexTwo);
            } else if (value4.equalsIgnoreCase("0")) {
                testDataType = String.valueOf(indexOne) + String.valueOf(indexTwo) + String.valueOf(indexThree);
            } else {
                testDataType = String.valueOf(indexOne) + String.valueOf(indexTwo) + String.valueOf(indexThree) + String.valueOf(indexFour);
            }
        } catch (NumberFormatException e) {

        }
        return calculatePositionVPT50(testDataType);
    }

    /**
     * Decodes one four-byte group into displayValue the same way checkTestDataType does, then
     * either sets X or fills the next position and recomputes the average.
     */
    private void addTextVPT50(String value1, String value2, String value3, String value4) {
        try {
            indexOne = Integer.parseInt(value1) - 48;
            indexTwo = Integer.parseInt(value2) - 48;
            indexThree = Integer.parseInt(value3) - 48;
            indexFour = Integer.parseInt(value4) - 48;

            if (value1.equalsIgnoreCase("0"))
                indexOne = 0;
            if (value2.equalsIgnoreCase("0"))
                indexTwo = 0;
            if (value3.equalsIgnoreCase("0"))
                indexThree = 0;
            if (value4.equalsIgnoreCase("0"))
                indexFour = 0;

            if (value4.equalsIgnoreCase("0") && value3.equalsIgnoreCase("0") && value2.equalsIgnoreCase("0"))
                displayValue = String.valueOf(indexOne);
            else if (value4.equalsIgnoreCase("0") && value3.equalsIgnoreCase("0")) {
                displayValue = String.valueOf(indexOne) + String.valueOf(indexTwo);
            } else if (value4.equalsIgnoreCase("0")) {
                displayValue = String.valueOf(indexOne) + String.valueOf(indexTwo) + String.valueOf(indexThree);
            } else {
                displayValue = String.valueOf(indexOne) + String.valueOf(indexTwo) + String.valueOf(indexThree) + String.valueOf(indexFour);
            }
        } catch (NumberFormatException e) {

        }
        // The first group after a reset becomes X and fills no position. If that group decodes to
        // 0, X stays 0 and the next group is taken as X instead.
        if (X == 0) {
            X = Integer.parseInt(displayValue);
        } else {
            // index selects which of the six positions this group fills; from index 6 on no
            // position changes, but the average is still recomputed.
            if (index == 0) {
                String p1Str = calculatePositionVPT50(displayValue);
                p1Value = Double.parseDouble(p1Str);
                tvPositionP1.setText(p1Str);
            } else if (index == 1) {
                String p2Str = calculatePositionVPT50(displayValue);
                p2Value = Double.parseDouble(p2Str);
                tvPositionP2.setText(p2Str);
            } else if (index == 2) {
                String p3Str = calculatePositionVPT50(displayValue);
                p3Value = Double.parseDouble(p3Str);
                tvPositionP3.setText(p3Str);
            } else if (index == 3) {
                String p4Str = calculatePositionVPT50(displayValue);
                p4Value = Double.parseDouble(p4Str);
                tvPositionP4.setText(p4Str);
            } else if (index == 4) {
                String p5Str = calculatePositionVPT50(displayValue);
                p5Value = Double.parseDouble(p5Str);
                tvPositionP5.setText(p5Str);
            } else if (index == 5) {
                String p6Str = calculatePositionVPT50(displayValue);
                p6Value = Double.parseDouble(p6Str);
                tvPositionP6.setText(p6Str);

            }
            index++;
            // The average is rebuilt from all six text views for every group, so it is complete
            // after the last one. Empty views throw NumberFormatException and are skipped, and a 0
            // adds nothing and is not counted in div. Example: positions 20, 30, 0, 10, 40 and 0
            // give 100 / 4 = 25.00.
            Float avg = 0.0f;
            div = 0;
            try {
                avg += Float.parseFloat(tvPositionP1.getText().toString());
                // Positions are whole-number strings, so Integer.parseInt accepts them, and a
                // negative position still counts in div.
                if ((Integer.parseInt(tvPositionP1.getText().toString()) != 0))
                    div++;
            } catch (NumberFormatException e) {

            }
            try {
                avg += Float.parseFloat(tvPositionP2.getText().toString());
                if ((Integer.parseInt(tvPositionP2.getText().toString()) != 0))
                    div++;
            } catch (NumberFormatException e) {

            }
            try {
                avg += Float.parseFloat(tvPositionP3.getText().toString());
                if ((Integer.parseInt(tvPositionP3.getText().toString()) != 0))
                    div++;
            } catch (NumberFormatException e) {

            }
            try {
                avg += Float.parseFloat(tvPositionP4.getText().toString());
                if ((Integer.parseInt(tvPositionP4.getText().toString()) != 0))
                    div++;
            } catch (NumberFormatException e) {

            }
            try {
                avg += Float.parseFloat(tvPositionP5.getText().toString());
                if ((Integer.parseInt(tvPositionP5.getText().toString()) != 0))
                    div++;
            } catch (NumberFormatException e) {

            }
            try {
                avg += Float.parseFloat(tvPositionP6.getText().toString());
                if ((Integer.parseInt(tvPositionP6.getText().toString()) != 0))
                    div++;
            } catch (NumberFormatException e) {

            }
            // If every position is 0, div is 0 and the float division yields NaN, which is shown
            // as text. The text is saved and uploaded, so it keeps a decimal point in any language.
            tvAvgVPT.setText(String.format(Locale.US, "%.2f", (avg / div)));
        }
    }

    /**
     * Scales a decoded value by X: divisor = X / 10 + 10 + X % 10, and result = (value - 1000) /
     * divisor with integer division. Example: X 25 gives a divisor of 2 + 10 + 5 = 17, so "1340"
     * becomes 340 / 17 = 20. Values more than one divisor below 1000 give negative results.
     */
    private String calculatePositionVPT50(String value) {
        int divisor = (X / 10) + 10 + X % 10;
        // A zero divisor yields "0" instead of an ArithmeticException.
        if (divisor == 0) {
            return "0";
        }
        int result = (Integer.parseInt(value) - 1000) / divisor;
        return String.valueOf(result);
    }

    /**
     * Builds the heat image for the current reading on the main thread 100 ms later, then replaces
     * the loading view with the coloured foot and shows the switch.
     */
    private void createFootColorImage(String legType, double p1, double p2, double p3, double p4, double p5, double p6) {
        // Pixels whose red channel is at full strength mark the area that gets coloured.
        Bitmap foot = BitmapFactory.decodeResource(getResources(), R.drawable.temp_foot1);
        // A blank bitmap of the same size and config, written pixel by pixel below.
        Bitmap newImage = Bitmap.createBitmap(foot.getWidth(), foot.getHeight(), foot.getConfig());
        final int height = foot.getHeight();
        final int width = foot.getWidth();
        // Constants of the falloff weight = (1 / ((c * d)^p + 1))^q, used for each fixed point.
        final double c = 0.01;
        final int p = 2, q = 1;
        // One-element arrays, because the anonymous Runnable can only capture effectively final
        // locals but must update these values for each pixel.
        final float[] red = {0};
        final Color[] color = {null};

        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                for (int x = 0; x < width; x++) {
                    for (int y = 0; y < height; y++) {
                        // Both branches produce a Color for the pixel; only the call differs by
                        // API level.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
                            color[0] = foot.getColor(x, y);
                        else
                            color[0] = Color.valueOf(foot.getPixel(x, y));
                        red[0] = color[0].red();
                        // Only pixels with a red channel of exactly 1.0 are coloured; the others
                        // take the branch below.
                        if (red[0] == 1.0) {
                            final double d1, d2, d3, d4, d5, d6, d7, c1, c2, c3, c4, c5, c6, c7, R;
                            // Distances from the pixel to seven fixed points in the decoded
                            // bitmap's own pixel coordinates, so the points move with any change
                            // to its size.
                            d1 = Math.sqrt(Math.pow((x - 345), 2) + Math.pow((y - 70), 2)); //1
                            d2 = Math.sqrt(Math.pow((x - 245), 2) + Math.pow((y - 200), 2)); //2
                            d3 = Math.sqrt(Math.pow((x - 175), 2) + Math.pow((y - 165), 2)); //3
                            d4 = Math.sqrt(Math.pow((x - 94), 2) + Math.pow((y - 180), 2)); //4
                            d5 = Math.sqrt(Math.pow((x - 101), 2) + Math.pow((y - 320), 2)); //5
                            d6 = Math.sqrt(Math.pow((x - 151), 2) + Math.pow((y - 450), 2)); //6
                            d7 = Math.sqrt(Math.pow((x - 135), 2) + Math.pow((y - 430), 2)); //7

                            // With c 0.01, p 2 and q 1, the weight is 1 / ((0.01 * d)^2 + 1): 1 at
                            // the point, 0.5 at 100 px and 0.2 at 200 px.
                            c1 = Math.pow((1 / (Math.pow(((c * d1)), p) + 1)), q);
                            c2 = Math.pow((1 / (Math.pow(((c * d2)), p) + 1)), q);
                            c3 = Math.pow((1 / (Math.pow(((c * d3)), p) + 1)), q);
                            c4 = Math.pow((1 / (Math.pow(((c * d4)), p) + 1)), q);
                            c5 = Math.pow((1 / (Math.pow(((c * d5)), p) + 1)), q);
                            c6 = Math.pow((1 / (Math.pow(((c * d6)), p) + 1)), q);
                            c7 = Math.pow((1 / (Math.pow(((c * d7)), p) + 1)), q);
                            // R is the strongest weighted position that reaches this pixel. The
                            // seventh point reuses p6, so position 6 spreads from two points.
                            // Example: p1 of 20 at 100 px from point 1 gives 10.
                            R = Math.max(Math.max(Math.max(Math.max(Math.max(Math.max(p1 * c1, p2 * c2), p3 * c3), p4 * c4), p5 * c5), p6 * c6), p6 * c7); //max
                            // Values at or below 0.3 are drawn as 0.3, so the whole foot area gets
                            // a colour even where every position is 0.
                            if (R > 0.3) {
                                newImage.setPixel(x, y, getNewColor(R));
                            } else {
                                newImage.setPixel(x, y, getNewColor(0.3));
                            }
                        } else {
                            if ((x == 345 && y == 70) || (x == 245 && y == 200) || (x == 175 && y == 165) || (x == 94 && y == 180) || (x == 101 && y == 320) || (x == 151 && y == 450) || (x == 135 && y == 430)) {
                                newImage.setPixel(x, y, Color.red(Math.round(255 * red[0])));
                            } else {
                                // Every other pixel is written as 0, which is fully transparent in
                                // ARGB.
                                newImage.setPixel(x, y, 0);
                            }
                        }
                    }
                }
                Matrix matrix = new Matrix();
                // A horizontal mirror. "Left" uses the bitmap as built, and any other leg gets the
                // mirrored copy.
                matrix.preScale(-1.0f, 1.0f);

                if (legType.equalsIgnoreCase("Left")) {
                    ivFColorFoot.setImageBitmap(newImage);
                } else {
                    ivFColorFoot.setImageBitmap(Bitmap.createBitmap(newImage, 0, 0, newImage.getWidth(), newImage.getHeight(), matrix, true));
                }
                // The coloured view is shown first, and the switch lets the user change to the
                // plain one.
                linLoading.setVisibility(View.INVISIBLE);
                linPlainFoot.setVisibility(View.INVISIBLE);
                linColorFoot.setVisibility(View.VISIBLE);
                linSwitch.setVisibility(View.VISIBLE);
            }
        },100);

    }

    /**
     * Maps a value to a colour in the captured gradient. rVal = r / 0.25 is read as a percentage
     * of the gradient's height and clamped, then the row is flipped so bigger values sample higher
     * rows. Example: with a height of 400, r 20 gives rVal 80 and row 320, flipped to 80; r 0.3
     * gives rVal 1.2 and row 4, flipped to 396; any r from 25 up samples row 1. Needs bitmap from
     * the layout listener in getRef.
     */
    private int getNewColor(double r) {
        double rVal = r / 0.25;
        // Samples the middle column, since the gradient changes only from bottom to top.
        int x = colorMapWidth / 2;
        // rVal percent of the gradient's height, at least one row, so the flipped row stays in
        // range.
        int y = Math.max(1, (int) (colorMapHeight * rVal / 100));
        // Clamping keeps the flipped row at 1 or more.
        if (y >= colorMapHeight) {
            y = colorMapHeight - 1;
        }
        // Row 0 is the top of the bitmap, so subtracting from the height puts larger values nearer
        // the top end of the gradient.
        y = colorMapHeight - y;
        Color color;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            color = Color.valueOf(bitmap.getPixel(x, y));
        } else {
            color = Color.valueOf(bitmap.getPixel(x, y));
        }
        // Returns the sampled colour as an ARGB int, ready for setPixel.
        return color.toArgb();
    }

}
