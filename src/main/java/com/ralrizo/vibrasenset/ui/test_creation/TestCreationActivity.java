/*
 * Runs one sensation test (vibration, hot or cold) for a patient: it links to a Bluetooth LE
 * device, collects a 40-byte notification buffer and turns it into a calibration value and four
 * position readings. onCreate either reuses the device kept in GlobalVar or walks the permission,
 * GPS and scan chain that ends in connect and initBLEDevice. Notifications fill byteArray,
 * processBytes40 decodes it through addTextVPT50 and checkTestDataType, and updateTestUI colours
 * the results using the colour-map bitmaps captured in setupUIForTest. The Next button stores the
 * readings, then reopens this screen for the next pending test type or moves on to the report.
 */
package com.ralrizo.vibrasenset.ui.test_creation;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;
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
import com.ralrizo.vibrasenset.ui.test_report.TestReportActivity;
import com.ralrizo.vibrasenset.utils.DateUtils;
import com.ralrizo.vibrasenset.utils.GlobalVar;
import com.ralrizo.vibrasenset.utils.InternetConnectionUtils;
import com.ralrizo.vibrasenset.utils.PercentageCalculatorUtils;
import com.ralrizo.vibrasenset.utils.ValueFormatterColdPerceptionLeft;
import com.ralrizo.vibrasenset.utils.ValueFormatterColdPerceptionRight;
import com.ralrizo.vibrasenset.utils.ValueFormatterVibrationPerceptionLeft;
import com.ralrizo.vibrasenset.utils.ValueFormatterVibrationPerceptionRight;
import com.ralrizo.vibrasenset.utils.ValueFormatterWarmPerceptionLeft;
import com.ralrizo.vibrasenset.utils.ValueFormatterWarmPerceptionRight;
import com.clj.fastble.BleManager;
import com.clj.fastble.callback.BleGattCallback;
import com.clj.fastble.callback.BleMtuChangedCallback;
import com.clj.fastble.callback.BleNotifyCallback;
import com.clj.fastble.callback.BleScanCallback;
import com.clj.fastble.data.BleDevice;
import com.clj.fastble.exception.BleException;
import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.formatter.ValueFormatter;
import com.google.android.material.progressindicator.CircularProgressIndicator;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

/**
 * Implements the adapter's click listener, so tapping a scanned device in the dialog's list
 * reaches onBleDeviceClickClick and from there connect.
 */
public class TestCreationActivity extends BaseActivity implements ScanBleAdapter.ScanBleAdapterListener {

    /**
     * Extra keys written by getIntent and read back in setUpViewModelAndObserver. The selection
     * model travels under TEST_SELECTIO_ID_KEY, and the foot flag travels as a string that is
     * later compared with "true" ignoring case.
     */
    public static final String PATIENT_ID_KEY = "patient_id";
    public static final String DOCTOR_SERVER_ID_KEY = "doctor_server_id";
    public static final String TEST_TYPE_KEY = "test_type";
    public static final String TEST_SELECTIO_ID_KEY = "test_selection";
    public static final String IS_TEST_FOOT_ADDED_KEY = "is_test_foot_added";
    private static final String TAG = TestCreationActivity.class.getSimpleName();
    /**
     * Its live data drives the loading, warning, error and success handling wired in
     * setUpViewModelAndObserver; uploadTest is called on it from the Next button when a connection
     * is available.
     */
    private TestCreationViewModel viewModel;

    private AppCompatImageButton ivBack;
    private AppCompatButton btnNext;
    private AppCompatButton btnReset;
    private AppCompatTextView tvTitleLabel;
    private AppCompatTextView tvSendDataInstructionMessageLabel;
    private ConstraintLayout conParent;
    private AppCompatImageView ivP1;
    private AppCompatImageView ivP2;
    private AppCompatImageView ivP3;
    private AppCompatImageView ivP4;
    private LinearLayout linLegP1;
    private LinearLayout linLegP2;
    private LinearLayout linHandP3;
    private LinearLayout linHandP4;
    private ScrollView svContainer;
    private ScrollView svContainerReportPreview;
    private AppCompatTextView tvP1Result;
    private AppCompatTextView tvP2Result;
    private AppCompatTextView tvP3Result;
    private AppCompatTextView tvP4Result;
    private BarChart barChartLeg;
    private BarChart barChartHand;

    /**
     * Each chart method replaces the data set and its entry list with new objects instead of
     * updating the old ones, so each call to a chart method draws only the current readings.
     */
    private BarDataSet barDataSetLeg;
    private ArrayList barEntriesLeg;
    private BarDataSet barDataSetHand;
    private ArrayList barEntriesHand;
    private AppCompatTextView tvLegColorMapTop;
    private AppCompatTextView tvLegColorMapMiddle;
    private AppCompatTextView tvLegColorMapBottom;
    private AppCompatTextView tvHandColorMapTop;
    private AppCompatTextView tvHandColorMapMiddle;
    private AppCompatTextView tvHandColorMapBottom;

    /**
     * Decoder state shared by the notification callback and the digit helpers. DataCount is how
     * many of the 40 buffer slots are filled, X is the calibration value taken from the first
     * four-byte group, index selects which of P1 to P4 the next group fills, div counts non-zero
     * positions for the average, and indexOne to indexFour hold the digits of the group being
     * decoded. resetData sets all of them back to 0.
     */
    int DataCount = 0;
    int X = 0;
    int index = 0;
    int div = 0;
    int indexOne = 0;
    int indexTwo = 0;
    int indexThree = 0;
    int indexFour = 0;
    /**
     * Scaled readings for positions P1 to P4; P1 and P2 feed the leg chart and P3 and P4 the hand
     * chart. A value of 0 means the position gave no reading, which keeps its result row and bar
     * hidden and leaves it out of the average.
     */
    private double p1Value;
    private double p2Value;
    private double p3Value;
    private double p4Value;
    /**
     * Mean of the non-zero positions, recomputed by addTextVPT50 after each position group and
     * written to the database row by saveTestToDatabase.
     */
    private float avgValue;

    /**
     * Receive buffer: each slot holds one notification byte as its decimal text, filled in arrival
     * order until all 40 are set. processBytes40 reads slots 0 to 19 for the calibration and four
     * position groups and slots 36 to 39 for the test-type group.
     */
    String[] byteArray = new String[40];

    private AppCompatImageView ivLegLeft;
    private AppCompatImageView ivLegRight;
    private AppCompatImageView ivHandLeft;
    private AppCompatImageView ivHandRight;
    private AppCompatImageView ivLegColorMap;
    private AppCompatImageView ivHandColorMap;

    private LinearLayoutCompat conLegContainer;
    private LinearLayoutCompat conHandContainer;

    /**
     * Set in setupUIForTest from the selection for the current test type. They decide which limbs
     * get a colour from the captured bitmaps, which positions are saved with their readings and
     * which sum the Next button checks.
     */
    private boolean isLegForTest;
    private boolean isHandForTest;

    private String patientId;
    private String doctorServerId;
    private String testType;
    private TestSelectionModel testSelectionModel;
    private AppCompatButton btnDeviceStatus;

    private String date;
    private DatabaseHandler databaseHandler;

    /**
     * Digits of the last decoded group as text; addTextVPT50 writes it and it keeps its value
     * between calls until resetData clears it.
     */
    private String displayValue = "";

    /**
     * Request codes that let onActivityResult and onRequestPermissionsResult tell which step of
     * the permission chain is returning, so the chain resumes at the right place.
     */
    private static final int REQUEST_CODE_OPEN_GPS = 1;
    private static final int REQUEST_CODE_PERMISSION_LOCATION = 2;
    private static final int REQUEST_CODE_PERMISSION_BLUETOOTH = 3;
    private static final int REQUEST_CODE_PERMISSION_BLUETOOTH_CONNECT = 4;

    /**
     * Scan dialog views; scanDeviceDialog rebuilds the dialog and rebinds all of these every time
     * it runs, so they always refer to the most recently built dialog.
     */
    private Dialog dialogDevice;
    private AppCompatTextView tvTitleDialog;
    private AppCompatImageButton ibCloseDialog;
    private AppCompatButton btnSearchDialog;
    private CircularProgressIndicator cpiLoaderDialog;
    private RecyclerView rvScanDeviceDialog;
    /**
     * Backing list handed to the adapter; a new empty list is created with every new dialog, so
     * devices found in an earlier dialog are not carried over.
     */
    private ArrayList<BleDevice> bleDeviceList;
    private ScanBleAdapter scanBleAdapter;

    /**
     * Service and characteristic the readings are subscribed on; getService looks up the
     * characteristic under this service on the connected device's GATT.
     */
    public static final UUID serviceUUID = UUID.fromString("d973f2e0-b19e-11e2-9e96-0800200c9a66");
    public static final UUID notifyUUID = UUID.fromString("d973f2e1-b19e-11e2-9e96-0800200c9a66");

    /**
     * Device the notifications come from: copied from GlobalVar in onCreate or set by
     * setConnectedDevice after a scan. charaNotify is resolved from its GATT by getService and
     * read by both initBLEDevice and notifyBLE.
     */
    private BleDevice connectedBleDevice;
    private BluetoothGattCharacteristic charaNotify;
    /**
     * X-axis labels for the bars placed at x = 1 and x = 2, the first pair for the leg chart and
     * the second for the hand chart.
     */
    private String[] listLandR = {"P1", "P2"};
    private String[] listLandRHand = {"P3", "P4"};
    /**
     * Drawing-cache copies of the colour-map images, captured once after layout. updateTestUI
     * reads their size and pixels to colour readings outside the normal range.
     */
    private Bitmap bitmapLegColorMap;
    private Bitmap bitmapHandColorMap;
    private String isTestFootAdded;

    /**
     * Builds the launch intent with all five extras setUpViewModelAndObserver reads; the Next
     * button also uses it to chain into the next test type with an updated selection model.
     */
    public static Intent getIntent(Context context,
                                   String patientID,
                                   String doctorServerID,
                                   String testType,
                                   TestSelectionModel testSelectionModel,
                                   String isTestFootAdded) {
        Intent intent = new Intent(context, TestCreationActivity.class);
        intent.putExtra(PATIENT_ID_KEY, patientID);
        intent.putExtra(DOCTOR_SERVER_ID_KEY, doctorServerID);
        intent.putExtra(TEST_TYPE_KEY, testType);
        intent.putExtra(TEST_SELECTIO_ID_KEY, testSelectionModel);
        intent.putExtra(IS_TEST_FOOT_ADDED_KEY, isTestFootAdded);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // setupUIForTest reads testType, testSelectionModel and the view fields at once, so they
        // have to be set by the time super.onCreate returns.
        super.onCreate(savedInstanceState);
        connectedBleDevice = GlobalVar.getConnectedBleDevice();
        setupUIForTest();

        // A device kept in GlobalVar by an earlier screen is reused only while the manager still
        // reports it connected; then the status turns green and the subscription starts without
        // any scan. Otherwise the permission chain runs and ends in the scan dialog.
        if (connectedBleDevice != null && BleManager.getInstance().isConnected(connectedBleDevice)) {
            updateDeviceStatus(true);
            initBLEDevice();
        } else {
            checkPermissions();
        }
    }

    /**
     * Shows link state only on the status button's background: green when connected, red
     * otherwise. The button itself reruns checkPermissions when tapped.
     */
    private void updateDeviceStatus(boolean isConnected) {
        if (isConnected) {
            btnDeviceStatus.setBackground(ContextCompat.getDrawable(this, R.drawable.rounded_corner_green));
        } else {
            btnDeviceStatus.setBackground(ContextCompat.getDrawable(this, R.drawable.rounded_corner_red));
        }
    }

    /**
     * Prepares the screen for the current test type before any data arrives. All four result rows
     * and both limb containers start hidden; then only the limbs selected for this test type are
     * highlighted, shown and given their colour map. A testType matching none of the three names
     * leaves everything hidden and both isLegForTest and isHandForTest false.
     */
    private void setupUIForTest() {
        tvP1Result.setVisibility(View.INVISIBLE);
        tvP2Result.setVisibility(View.INVISIBLE);
        tvP3Result.setVisibility(View.INVISIBLE);
        tvP4Result.setVisibility(View.INVISIBLE);
        conLegContainer.setVisibility(View.GONE);
        conHandContainer.setVisibility(View.GONE);
        if (testType.equalsIgnoreCase("vibration")) {
            tvTitleLabel.setText(getString(R.string.txt_vpt_capital));
            tvSendDataInstructionMessageLabel.setText(getString(R.string.txt_send_machine_data_message_vpt));
            ivP1.setBackground(getDrawable(R.drawable.ic_vpt_p1_highlight));
            ivP2.setBackground(getDrawable(R.drawable.ic_vpt_p2_highlight));
            ivP3.setBackground(getDrawable(R.drawable.ic_vpt_p3_highlight));
            ivP4.setBackground(getDrawable(R.drawable.ic_vpt_p4_highlight));
            // The leg part runs only when the selection includes vibration for legs; setting
            // isLegForTest here is what later lets updateTestUI read bitmapLegColorMap.
            if (testSelectionModel.isVibrationLeg()) {
                linLegP1.setBackgroundColor(ContextCompat.getColor(this, R.color.purple_500));
                linLegP2.setBackgroundColor(ContextCompat.getColor(this, R.color.purple_500));
                isLegForTest = true;
                conLegContainer.setVisibility(View.VISIBLE);
                tvP1Result.setVisibility(View.VISIBLE);
                tvP2Result.setVisibility(View.VISIBLE);

                // Map labels run from 0 at the bottom to 25 at the top, the same 0 to 25 span that
                // updateTestUI passes to calculatePercentage for vibration readings.
                tvLegColorMapTop.setText(" 25");
                tvLegColorMapMiddle.setText(" 12");
                tvLegColorMapBottom.setText(" 0");
                ivLegColorMap.setBackground(getDrawable(R.drawable.vpt_leg_color_map));

                // The colour map has no size until it is laid out, so its bitmap is copied on the
                // first global layout pass. The listener removes itself first, so the copy is made
                // once. updateTestUI reads this bitmap only when isLegForTest is true, which is
                // exactly when this listener is registered.
                ViewTreeObserver viewTreeObserver = ivLegColorMap.getViewTreeObserver();
                viewTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        ivLegColorMap.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        ivLegColorMap.setDrawingCacheEnabled(true);
                        ivLegColorMap.buildDrawingCache();
                        bitmapLegColorMap = Bitmap.createBitmap(ivLegColorMap.getDrawingCache());
                    }
                });
            }
            // Hand part, independent of the leg part: both limbs can be selected for the same test
            // type, and each gets its own colour map and bitmap.
            if (testSelectionModel.isVibrationHand()) {
                linHandP3.setBackgroundColor(ContextCompat.getColor(this, R.color.purple_500));
                linHandP4.setBackgroundColor(ContextCompat.getColor(this, R.color.purple_500));
                isHandForTest = true;
                conHandContainer.setVisibility(View.VISIBLE);
                tvP3Result.setVisibility(View.VISIBLE);
                tvP4Result.setVisibility(View.VISIBLE);

                // Same 0 to 25 scale as the leg map; bitmapHandColorMap is captured the same way
                // and read only when isHandForTest is set.
                tvHandColorMapTop.setText(" 25");
                tvHandColorMapMiddle.setText(" 12");
                tvHandColorMapBottom.setText(" 0");
                ivHandColorMap.setBackground(getDrawable(R.drawable.vpt_hand_color_map));

                ViewTreeObserver viewTreeObserver = ivHandColorMap.getViewTreeObserver();
                viewTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        ivHandColorMap.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        ivHandColorMap.setDrawingCacheEnabled(true);
                        ivHandColorMap.buildDrawingCache();
                        bitmapHandColorMap = Bitmap.createBitmap(ivHandColorMap.getDrawingCache());
                    }
                });
            }
        } else if (testType.equalsIgnoreCase("hot")) {
            // Hot and cold tests share the same set of position icons; only the title, instruction
            // text and colour maps differ between them.
            tvTitleLabel.setText(getString(R.string.txt_hpt_capital));
            tvSendDataInstructionMessageLabel.setText(getString(R.string.txt_send_machine_data_message_wpt));
            ivP1.setBackground(getDrawable(R.drawable.ic_wpt_and_cpt_p1_highlight));
            ivP2.setBackground(getDrawable(R.drawable.ic_wpt_and_cpt_p2_highlight));
            ivP3.setBackground(getDrawable(R.drawable.ic_wpt_and_cpt_p3_highlight));
            ivP4.setBackground(getDrawable(R.drawable.ic_wpt_and_cpt_p4_highlight));
            if (testSelectionModel.isHotLeg()) {
                linLegP1.setBackgroundColor(ContextCompat.getColor(this, R.color.purple_500));
                linLegP2.setBackgroundColor(ContextCompat.getColor(this, R.color.purple_500));
                isLegForTest = true;
                conLegContainer.setVisibility(View.VISIBLE);
                tvP1Result.setVisibility(View.VISIBLE);
                tvP2Result.setVisibility(View.VISIBLE);

                // Warm map runs from 32 at the bottom to 50 at the top, matching the 32 to 50 span
                // used for hot readings in updateTestUI and on the warm chart axes.
                tvLegColorMapTop.setText(" 50");
                tvLegColorMapMiddle.setText(" 41");
                tvLegColorMapBottom.setText(" 32");
                ivLegColorMap.setBackground(getDrawable(R.drawable.wpt_leg_color_map));

                ViewTreeObserver viewTreeObserver = ivLegColorMap.getViewTreeObserver();
                viewTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        ivLegColorMap.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        ivLegColorMap.setDrawingCacheEnabled(true);
                        ivLegColorMap.buildDrawingCache();
                        bitmapLegColorMap = Bitmap.createBitmap(ivLegColorMap.getDrawingCache());
                    }
                });
            }
            if (testSelectionModel.isHotHand()) {
                linHandP3.setBackgroundColor(ContextCompat.getColor(this, R.color.purple_500));
                linHandP4.setBackgroundColor(ContextCompat.getColor(this, R.color.purple_500));
                isHandForTest = true;
                conHandContainer.setVisibility(View.VISIBLE);
                tvP3Result.setVisibility(View.VISIBLE);
                tvP4Result.setVisibility(View.VISIBLE);

                tvHandColorMapTop.setText(" 50");
                tvHandColorMapMiddle.setText(" 41");
                tvHandColorMapBottom.setText(" 32");
                ivHandColorMap.setBackground(getDrawable(R.drawable.wpt_hand_color_map));

                ViewTreeObserver viewTreeObserver = ivHandColorMap.getViewTreeObserver();
                viewTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        ivHandColorMap.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        ivHandColorMap.setDrawingCacheEnabled(true);
                        ivHandColorMap.buildDrawingCache();
                        bitmapHandColorMap = Bitmap.createBitmap(ivHandColorMap.getDrawingCache());
                    }
                });
            }
        } else if (testType.equalsIgnoreCase("cold")) {
            tvTitleLabel.setText(getString(R.string.txt_cpt_capital));
            tvSendDataInstructionMessageLabel.setText(getString(R.string.txt_send_machine_data_message_cpt));
            ivP1.setBackground(getDrawable(R.drawable.ic_wpt_and_cpt_p1_highlight));
            ivP2.setBackground(getDrawable(R.drawable.ic_wpt_and_cpt_p2_highlight));
            ivP3.setBackground(getDrawable(R.drawable.ic_wpt_and_cpt_p3_highlight));
            ivP4.setBackground(getDrawable(R.drawable.ic_wpt_and_cpt_p4_highlight));
            if (testSelectionModel.isColdLeg()) {
                linLegP1.setBackgroundColor(ContextCompat.getColor(this, R.color.purple_500));
                linLegP2.setBackgroundColor(ContextCompat.getColor(this, R.color.purple_500));
                isLegForTest = true;
                conLegContainer.setVisibility(View.VISIBLE);
                tvP1Result.setVisibility(View.VISIBLE);
                tvP2Result.setVisibility(View.VISIBLE);

                // The cold map is reversed, 32 at the bottom and 10 at the top, matching
                // calculatePercentage(value, 32, 10) in updateTestUI, so lower readings sit higher
                // on the map.
                tvLegColorMapTop.setText(" 10");
                tvLegColorMapMiddle.setText(" 21");
                tvLegColorMapBottom.setText(" 32");
                ivLegColorMap.setBackground(getDrawable(R.drawable.cpt_leg_color_map));

                ViewTreeObserver viewTreeObserver = ivLegColorMap.getViewTreeObserver();
                viewTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        ivLegColorMap.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        ivLegColorMap.setDrawingCacheEnabled(true);
                        ivLegColorMap.buildDrawingCache();
                        bitmapLegColorMap = Bitmap.createBitmap(ivLegColorMap.getDrawingCache());
                    }
                });
            }
            if (testSelectionModel.isColdHand()) {
                linHandP3.setBackgroundColor(ContextCompat.getColor(this, R.color.purple_500));
                linHandP4.setBackgroundColor(ContextCompat.getColor(this, R.color.purple_500));
                isHandForTest = true;
                conHandContainer.setVisibility(View.VISIBLE);
                tvP3Result.setVisibility(View.VISIBLE);
                tvP4Result.setVisibility(View.VISIBLE);

                tvHandColorMapTop.setText(" 10");
                tvHandColorMapMiddle.setText(" 21");
                tvHandColorMapBottom.setText(" 32");
                ivHandColorMap.setBackground(getDrawable(R.drawable.cpt_hand_color_map));

                ViewTreeObserver viewTreeObserver = ivHandColorMap.getViewTreeObserver();
                viewTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        ivHandColorMap.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        ivHandColorMap.setDrawingCacheEnabled(true);
                        ivHandColorMap.buildDrawingCache();
                        bitmapHandColorMap = Bitmap.createBitmap(ivHandColorMap.getDrawingCache());
                    }
                });
            }
        }
    }

    @Override
    protected int getLayoutResourceId() {
        return R.layout.activity_test_creation;
    }

    /**
     * Binds every view the screen uses and sets the starting state; setupUIForTest, the listeners
     * and the dialogs all read these fields afterwards.
     */
    @Override
    protected void getRef() {

        ivBack = findViewById(R.id.ivBack);
        btnNext = findViewById(R.id.btnNext);
        btnReset = findViewById(R.id.btnReset);
        tvTitleLabel = findViewById(R.id.tvTitleLabel);
        tvSendDataInstructionMessageLabel = findViewById(R.id.tvSendDataLabel);
        conParent = findViewById(R.id.conParent);
        linLegP1 = findViewById(R.id.linLegP1);
        linLegP2 = findViewById(R.id.linLegP2);
        linHandP3 = findViewById(R.id.linHandP3);
        linHandP4 = findViewById(R.id.linHandP4);
        ivP1 = findViewById(R.id.ivP1);
        ivP2 = findViewById(R.id.ivP2);
        ivP3 = findViewById(R.id.ivP3);
        ivP4 = findViewById(R.id.ivP4);
        svContainer = findViewById(R.id.svContainer);
        svContainerReportPreview = findViewById(R.id.svContainerReportPreview);
        tvP1Result = findViewById(R.id.tvP1Result);
        tvP2Result = findViewById(R.id.tvP2Result);
        tvP3Result = findViewById(R.id.tvP3Result);
        tvP4Result = findViewById(R.id.tvP4Result);
        barChartLeg = findViewById(R.id.chartLeg);
        barChartHand = findViewById(R.id.chartHand);

        tvLegColorMapTop = findViewById(R.id.tvLegColorMapTop);
        tvLegColorMapMiddle = findViewById(R.id.tvLegColorMapMiddle);
        tvLegColorMapBottom = findViewById(R.id.tvLegColorMapBottom);

        tvHandColorMapTop = findViewById(R.id.tvHandColorMapTop);
        tvHandColorMapMiddle = findViewById(R.id.tvHandColorMapMiddle);
        tvHandColorMapBottom = findViewById(R.id.tvHandColorMapBottom);

        ivLegLeft = findViewById(R.id.ivLegLeft);
        ivLegRight = findViewById(R.id.ivLegRight);
        ivHandLeft = findViewById(R.id.ivHandLeft);
        ivHandRight = findViewById(R.id.ivHandRight);
        ivLegColorMap = findViewById(R.id.ivLegColorMap);
        ivHandColorMap = findViewById(R.id.ivHandColorMap);
        btnDeviceStatus = findViewById(R.id.btnDeviceStatus);
        conLegContainer = findViewById(R.id.conLegContainer);
        conHandContainer = findViewById(R.id.conHandContainer);
        // Until a valid buffer is decoded the Next and Reset buttons stay hidden and the
        // instruction scroll view is shown instead of the result preview; updateTestUI swaps both.
        btnNext.setVisibility(View.INVISIBLE);
        btnReset.setVisibility(View.INVISIBLE);
        svContainer.setVisibility(View.VISIBLE);
        svContainerReportPreview.setVisibility(View.INVISIBLE);
        // Today's date string from DateUtils, taken once when the screen is built; the same string
        // goes into the database row and into the report model.
        date = DateUtils.getTodaysDateInYYYYMMDD();
        // The handler is obtained with the application instance rather than this activity, so it
        // does not hold on to the screen.
        databaseHandler = DatabaseHandler.getInstance(VibrasenseTApp.getInstance());
    }

    /**
     * Reads the launch extras into fields and wires the view model's live data. The extras are
     * read through getExtras(), so the activity has to be started with the intent from getIntent,
     * which writes all five keys.
     */
    @Override
    protected void setUpViewModelAndObserver() {
        isTestFootAdded = getIntent().getExtras().getString(IS_TEST_FOOT_ADDED_KEY);
        patientId = getIntent().getExtras().getString(PATIENT_ID_KEY);
        doctorServerId = getIntent().getExtras().getString(DOCTOR_SERVER_ID_KEY);
        testType = getIntent().getExtras().getString(TEST_TYPE_KEY);
        // The selection model holds which limbs each test type covers and which types are already
        // done; it is read back under the same key getIntent used and cast.
        testSelectionModel = (TestSelectionModel) getIntent().getExtras().get(TEST_SELECTIO_ID_KEY);
        GlobalVar.printLog(TAG, "patientId = " + patientId);
        GlobalVar.printLog(TAG, "doctorServerId = " + doctorServerId);
        GlobalVar.printLog(TAG, "testType = " + testType);
        GlobalVar.printLog(TAG, "testSelectionModel = " + testSelectionModel);

        viewModel = ViewModelProviders.of(this).get(TestCreationViewModel.class);
        // While true the shared base dialog is shown in loading style; false dismisses it.
        viewModel.getLdLoader().observe(this, aBoolean -> {
            if (aBoolean) {
                showBaseDialog(getString(R.string.txt_loading), "", R.drawable.ic_loading_data, "loading");
            } else {
                dismissBaseDialog();
            }
        });
        viewModel.getLdSuccessMessage().observe(this, s -> {

        });
        // Warnings show with an OK button and errors with a retry label; both use the shared base
        // dialog.
        viewModel.getLdWarningMessage().observe(this, message -> {
            showBaseDialog(message, getString(R.string.txt_ok), R.drawable.ic_error, "warning");
        });
        viewModel.getLdErrorMessage().observe(this, message -> {
            showBaseDialog(message, getString(R.string.txt_retry), R.drawable.ic_error, "error");
        });
        // A successful upload delivers the report model, and the screen then moves to the report
        // in the same way as the offline path of Next.
        viewModel.getLdSuccess().observe(this, testReportScreenCreationModel -> {
            moveToTestReportActivity(testReportScreenCreationModel);
        });
    }

    @Override
    protected void addListener() {
        ivBack.setOnClickListener(v -> {
            onBackPressed();
        });

        // Tapping the status button restarts the permission chain, which ends by opening the scan
        // dialog, so it doubles as the reconnect control.
        btnDeviceStatus.setOnClickListener(v -> {
            checkPermissions();
        });

        // Moves on only when the tested positions hold a reading. The sum covers P1 to P4 when
        // both limbs are tested, P1 and P2 for legs only, and P3 and P4 in every other case. After
        // resetData all four are 0, so Next shows the snackbar until a new buffer has been
        // decoded.
        btnNext.setOnClickListener(v -> {
            double count = 0.0;
            if (isHandForTest && isLegForTest) {
                count = p1Value + p2Value + p3Value + p4Value;
            } else if (isLegForTest) {
                count = p1Value + p2Value;
            } else {
                count = p3Value + p4Value;
            }
            if (count != 0.0) {
                // Readings are written first; then a copy of the selection marks the current test
                // type done. The original testSelectionModel keeps its earlier flags and is used
                // below to build the list.
                saveTestToDatabase();
                boolean isVibrationTestDone = testSelectionModel.isVibrationTestDone();
                boolean isHotTestDone = testSelectionModel.isHotTestDone();
                boolean isColdTestDone = testSelectionModel.isColdTestDone();
                if (testType.equalsIgnoreCase("vibration")) {
                    isVibrationTestDone = true;
                } else if (testType.equalsIgnoreCase("hot")) {
                    isHotTestDone = true;
                } else if (testType.equalsIgnoreCase("cold")) {
                    isColdTestDone = true;
                }

                // A new selection object carries the same limb choices with the updated done
                // flags; this is what the next TestCreationActivity receives.
                TestSelectionModel selectionModel = new TestSelectionModel(testSelectionModel.isVibrationHand(),
                        testSelectionModel.isVibrationLeg(),
                        testSelectionModel.isHotHand(),
                        testSelectionModel.isHotLeg(),
                        testSelectionModel.isColdHand(),
                        testSelectionModel.isColdLeg(),
                        isVibrationTestDone,
                        isHotTestDone,
                        isColdTestDone);

                // Builds the ordered list of test types for this visit: vibration, hot, cold, and
                // vibration_foot last when a foot test was added. With a foot test, vibration is
                // listed only if hand vibration was selected; without one, either vibration limb
                // is enough.
                List<TestTypeModel> list = new ArrayList<>();
                if(isTestFootAdded.equalsIgnoreCase("true")) {
                    if(testSelectionModel.isVibrationHand()) {
                        list.add(new TestTypeModel("vibration"));
                    }
                } else {
                    if (testSelectionModel.isVibrationHand() || testSelectionModel.isVibrationLeg()) {
                        list.add(new TestTypeModel("vibration"));
                    }
                }
                if (testSelectionModel.isHotHand() || testSelectionModel.isHotLeg()) {
                    list.add(new TestTypeModel("hot"));
                }
                if (testSelectionModel.isColdHand() || testSelectionModel.isColdLeg()) {
                    list.add(new TestTypeModel("cold"));
                }

                if(isTestFootAdded.equalsIgnoreCase("true")) {
                    list.add(new TestTypeModel("vibration_foot"));
                }

                // Picks the first listed type whose done flag is still false. vibration_foot has
                // no branch here, so it is never chosen as the next screen and only reaches the
                // report model. Example: vibration leg and cold hand selected, no foot test,
                // vibration just finished gives the list vibration, cold; vibration is done, so
                // test_type becomes cold.
                String test_type = "";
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


                // An empty test_type means every listed type is done. The report model then
                // receives the whole list, including vibration_foot if present. With a connection
                // it goes through uploadTest and reaches the report via the ldSuccess observer;
                // without one the report opens directly.
                if (test_type.isEmpty()) {
                    TestReportScreenCreationModel screenCreationModel = new TestReportScreenCreationModel(
                            patientId,
                            doctorServerId,
                            false,
                            list,
                            date);
                    if (InternetConnectionUtils.checkConnection()) {
                        viewModel.uploadTest(screenCreationModel);
                    } else {
                        moveToTestReportActivity(screenCreationModel);
                    }
                } else {
                    // Otherwise this screen is started again for the next type with the updated
                    // selection; the current instance is not finished and stays below it.
                    startActivity(getIntent(
                            TestCreationActivity.this,
                            patientId,
                            doctorServerId,
                            test_type,
                            selectionModel,
                            isTestFootAdded));
                }
            } else {
                showSnackbarMessage(conParent, getString(R.string.txt_please_perform_test));
            }
        });

        // Clears the readings and the buffer so a new run can be received on the same subscription
        // without reconnecting.
        btnReset.setOnClickListener(v -> {
            resetData();
        });
    }

    /**
     * Shared by the offline path of Next and the upload success observer, so both open the report
     * with the same model.
     */
    private void moveToTestReportActivity(TestReportScreenCreationModel screenCreationModel) {
        startActivity(TestReportActivity.getIntent(this, screenCreationModel));
    }


    /**
     * Stores one row per completed test. Positions of a limb not selected for this test type are
     * saved as "0", positions 5 to 9 are always "0", the side is always Left and the row is marked
     * unsynced. Example: leg-only vibration with P1 20.0 and P2 18.0 saves "20.0", "18.0", "0",
     * "0" with avg "19.0".
     */
    private void saveTestToDatabase() {

        PositionDBModel positionDBModel = new PositionDBModel();

        positionDBModel.setPatientId(patientId);
        positionDBModel.setDoctorServerId(doctorServerId);

        if (isLegForTest) {
            positionDBModel.setPosition1("" + p1Value);
            positionDBModel.setPosition2("" + p2Value);
        } else {
            positionDBModel.setPosition1("" + 0);
            positionDBModel.setPosition2("" + 0);
        }

        if (isHandForTest) {
            positionDBModel.setPosition3("" + p3Value);
            positionDBModel.setPosition4("" + p4Value);
        } else {
            positionDBModel.setPosition3("" + 0);
            positionDBModel.setPosition4("" + 0);
        }

        positionDBModel.setPosition5("" + 0);
        positionDBModel.setPosition6("" + 0);
        positionDBModel.setPosition7("" + 0);
        positionDBModel.setPosition8("" + 0);
        positionDBModel.setPosition9("" + 0);

        positionDBModel.setBodySide("Left");
        positionDBModel.setAvg("" + avgValue);
        positionDBModel.setTestDate("" + date);
        positionDBModel.setUploadStatus(GlobalVar.UNSYNC_VALUE);
        // The type is written as its lower-case name whatever the case of testType; a testType
        // matching none of the three leaves the row's test type unset.
        if (testType.equalsIgnoreCase("vibration")) {
            positionDBModel.setTestType("vibration");
        } else if (testType.equalsIgnoreCase("hot")) {
            positionDBModel.setTestType("hot");
        } else if (testType.equalsIgnoreCase("cold")) {
            positionDBModel.setTestType("cold");
        }
        databaseHandler.addPosition(positionDBModel);
    }

    /**
     * Clears readings, decoder state and the receive buffer, so the next notification starts a
     * fresh 40-byte buffer. Only the two scroll views return to the waiting state; Next and Reset
     * keep their visibility, and the result texts keep their old values until updateTestUI runs
     * again. initBLEDevice also calls it before subscribing.
     */
    private void resetData() {
        p1Value = 0.0;
        p2Value = 0.0;
        p3Value = 0.0;
        p4Value = 0.0;
        avgValue = 0;

        DataCount = 0;
        X = 0;
        index = 0;
        div = 0;
        indexOne = 0;
        indexTwo = 0;
        indexThree = 0;
        indexFour = 0;

        byteArray = new String[40];
        displayValue = "";
        svContainer.setVisibility(View.VISIBLE);
        svContainerReportPreview.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onWarningClicked() {

    }

    /**
     * First step of the chain that ends in the scan dialog. With Bluetooth off it only shows a
     * toast and stops. A fine location permission that is already granted goes straight to
     * onPermissionGranted; otherwise it is requested, and onRequestPermissionsResult resumes the
     * chain on a grant. A denial ends the chain with no message.
     */
    private void checkPermissions() {
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

        // The user has to turn Bluetooth on and tap the status button to run the chain again.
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
     * Handles only fine location. With GPS off it shows a dialog that cannot be cancelled: its
     * cancel button closes this screen and its settings button opens location settings for a
     * result that onActivityResult checks. With GPS on it continues to the Bluetooth permissions.
     */
    @SuppressLint("MissingPermission")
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
                                            // The result arrives in onActivityResult under
                                            // REQUEST_CODE_OPEN_GPS, which rechecks GPS before
                                            // continuing.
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
     * Reports whether the GPS provider is enabled; a missing location service counts as off.
     */
    private boolean checkGPSIsOpen() {
        LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        if (locationManager == null)
            return false;
        return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    /**
     * After returning from location settings the chain continues only if GPS is now on. If it is
     * still off nothing further happens, and the status button can be used to try again.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQUEST_CODE_OPEN_GPS:
                if (checkGPSIsOpen()) {
                    checkBluetoothPermissions();
                }
                break;

            default:
                break;
        }
    }

    /**
     * Scans through the manager and fills the dialog list with matching devices as they are found.
     * onScanStarted clears the list and switches the button text to the stop string;
     * onScanFinished restores the scan string. checkScannig relies on these texts to decide
     * between starting and cancelling a scan.
     */
    private void startScan() {
        BleManager.getInstance().scan(new BleScanCallback() {
            @Override
            public void onScanStarted(boolean success) {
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

            @Override
            public void onScanning(BleDevice bleDevice) {
                // Devices without a name are skipped; a named device is listed only if it equals
                // one of the two listed names or contains the listed substring.
                if (bleDevice.getName() != null) {
                    GlobalVar.printLog(TAG, "onScanning = " + bleDevice.getName());
                    if (bleDevice.getName().equals("AYATIDEVICES")
                            || bleDevice.getName().equals("VYATIDEVICES")
                            || bleDevice.getName().contains("VIBR")) {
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
     * Below Android 12 (API level S) scanning needs no runtime Bluetooth permission, so the dialog
     * opens at once. From S onward BLUETOOTH_SCAN is checked first, then BLUETOOTH_CONNECT in
     * checkBluetoothConnectPermissions; each missing one is requested and the chain resumes from
     * onRequestPermissionsResult.
     */
    private void checkBluetoothPermissions() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
            scanDeviceDialog();
            return;
        }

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

    /**
     * Last permission step: with BLUETOOTH_CONNECT granted the scan dialog opens; otherwise it is
     * requested under its own code.
     */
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
     * Connects to the device chosen in the dialog and mirrors progress in the dialog title and the
     * status button. Success hands over to setConnectedDevice, which subscribes for readings. A
     * failure leaves the dialog open so another device can be picked.
     */
    private void connect(final BleDevice bleDevice) {
        BleManager.getInstance().connect(bleDevice, new BleGattCallback() {
            @Override
            public void onStartConnect() {
                tvTitleDialog.setText(getString(R.string.txt_connecting));
                updateDeviceStatus(false);
            }

            @Override
            public void onConnectFail(BleDevice bleDevice, BleException exception) {
                tvTitleDialog.setText(getString(R.string.txt_device));
                showSnackbarMessage(conParent, getString(R.string.txt_device_connect_fail));
                updateDeviceStatus(false);
            }

            @Override
            public void onConnectSuccess(BleDevice bleDevice, BluetoothGatt gatt, int status) {
                showSnackbarMessage(conParent, getString(R.string.txt_device_connect));
                updateDeviceStatus(true);
                setConnectedDevice(bleDevice);
            }

            // Either kind of disconnect turns the status red; the flag only changes the toast
            // text. The current dialog is then closed and dropped, and a fresh scan dialog opens
            // so the user can reconnect.
            @Override
            public void onDisConnected(boolean isActiveDisConnected,
                                       BleDevice bleDevice,
                                       BluetoothGatt gatt, int status) {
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
     * Stores the device in GlobalVar so later instances of this screen can reuse it in onCreate
     * without scanning, then closes the dialog and subscribes. dialogDevice is set at this point
     * because connect is reached only from a tap in that dialog's list.
     */
    private void setConnectedDevice(BleDevice bleDevice) {
        GlobalVar.setConnectedBleDevice(bleDevice);
        connectedBleDevice = bleDevice;
        dialogDevice.dismiss();
        initBLEDevice();
    }

    /**
     * Resumes the permission chain after the step that was granted: location goes on to
     * onPermissionGranted, scan to the connect check, connect to the scan dialog. Denied results
     * are ignored, so a denial leaves the chain stopped until the status button is tapped.
     */
    @Override
    public final void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case REQUEST_CODE_PERMISSION_LOCATION:
                if (grantResults.length > 0)
                    for (int i = 0; i < grantResults.length; i++) {
                        if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                            onPermissionGranted(permissions[i]);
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

            default:
                break;
        }
    }

    /**
     * Lists devices the manager already holds a connection to and turns the status green for each.
     * Only a null list falls through to checkScannig; an empty list leaves the dialog empty and
     * the status unchanged.
     */
    private void showConnectedDevice() {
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

    /**
     * Builds a new bottom-anchored, full-width device dialog each time it is called, with a fresh
     * list and adapter that send taps to onBleDeviceClickClick. It cannot be closed by back or by
     * an outside touch, only by its close button or by a successful connection. After showing, it
     * fills the list with devices that are already connected.
     */
    private void scanDeviceDialog() {
        dialogDevice = new Dialog(this, R.style.full_screen_dialog);
        dialogDevice.requestWindowFeature(Window.FEATURE_NO_TITLE);

        dialogDevice.setCancelable(false);
        dialogDevice.setCanceledOnTouchOutside(false);
        dialogDevice.setContentView(R.layout.bottom_view_device_connect);

        Window window = dialogDevice.getWindow();
        // The layout settings below need the window, so a null window stops here with an
        // AssertionError rather than failing later.
        if (window == null) {
            throw new AssertionError();
        }
        WindowManager.LayoutParams wlp = window.getAttributes();
        wlp.gravity = Gravity.BOTTOM;
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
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

        ibCloseDialog.setOnClickListener(v -> {
            dialogDevice.dismiss();
        });

        btnSearchDialog.setOnClickListener(v -> {
            checkScannig();
        });

        if (dialogDevice != null) {
            dialogDevice.show();
        }

        showConnectedDevice();
    }

    /**
     * Toggles scanning by comparing the button text with the scan and stop strings set in
     * startScan's callbacks; any other text does nothing.
     */
    private void checkScannig() {
        if (btnSearchDialog.getText().equals(getString(R.string.txt_scan))) {
            startScan();
        } else if (btnSearchDialog.getText().equals(getString(R.string.txt_stop))) {
            BleManager.getInstance().cancelScan();
        }
    }

    /**
     * Called by ScanBleAdapter when a listed device is tapped.
     */
    @Override
    public void onBleDeviceClickClick(int position, BleDevice bleDevice) {
        connect(bleDevice);
    }

    /**
     * Prepares to receive a fresh test: clears the buffer and readings, resolves the notify
     * characteristic, removes any callback already registered for it on this device, and
     * subscribes 200 ms later on the main looper. getService has to run first because both the
     * removal and notifyBLE read charaNotify.
     */
    public void initBLEDevice() {
        resetData();
        getService();

        // The device can be shared with an earlier instance of this screen through GlobalVar, so
        // an existing callback for this characteristic is removed before the new subscription is
        // made.
        BleManager.getInstance().removeNotifyCallback(
                connectedBleDevice,
                charaNotify.getUuid().toString());

        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                notifyBLE();
            }
        }, 200);
    }

    /**
     * Resolves charaNotify from the device's GATT under serviceUUID; when the manager has no GATT
     * for the device, the field keeps its previous value.
     */
    public void getService() {
        BluetoothGatt gatt = BleManager.getInstance().getBluetoothGatt(connectedBleDevice);
        if (gatt != null) {
            for (BluetoothGattCharacteristic characteristic : gatt.getService(serviceUUID).getCharacteristics()) {
            }
            charaNotify = gatt.getService(serviceUUID).getCharacteristic(notifyUUID);
        }
    }

    private void setMTU() {
        BleManager.getInstance().setMtu(connectedBleDevice, 43, new BleMtuChangedCallback() {
            @Override
            public void onSetMTUFailure(BleException exception) {
                GlobalVar.printLog(TAG, "onSetMTUFailure = " + exception.getDescription());
                showBaseDialog("MTU Failure", getString(R.string.txt_ok), R.drawable.ic_error, "warning");
            }

            @Override
            public void onMtuChanged(int mtu) {
                GlobalVar.printLog(TAG, "onMtuChanged = " + mtu);
            }
        });
    }

    /**
     * Subscribes to the characteristic and assembles the 40-byte buffer from however many
     * notifications it takes. Each callback hops to the UI thread with runOnUiThread, so the
     * buffer, counters and views are touched only on the main thread. A failed subscription
     * prompts the user, turns the status red and opens the scan dialog.
     */
    private void notifyBLE() {
        GlobalVar.printLog(TAG, "notifyBLE");
        BleManager.getInstance().notify(
                connectedBleDevice,
                charaNotify.getService().getUuid().toString(),
                charaNotify.getUuid().toString(),
                new BleNotifyCallback() {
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
                    public void onNotifyFailure(final BleException exception) {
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

                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // A full buffer stays full until resetData runs, so any packet
                                // after the 40th byte only shows the reset prompt.
                                if (DataCount != 40) {
                                    GlobalVar.printLog(TAG, "2 onCharacteristicChanged");

                                    // The payload is the data this notification carried.
                                    byte[] value = data;
                                    // A packet that does not fit in the remaining slots discards
                                    // the whole run. Example: with 30 bytes stored, a 12-byte
                                    // packet exceeds the 10 free slots, so everything is cleared
                                    // and a warning is shown.
                                    if (value == null || value.length > byteArray.length - DataCount) {
                                        resetData();
                                        showBaseDialog("Invalid Test Data.", getString(R.string.txt_ok), R.drawable.ic_error, "warning");
                                        return;
                                    }

                                    // Bytes are stored as their signed decimal text, since Java
                                    // bytes are signed; the decoder later parses each slot back
                                    // into an integer.
                                    for (int i = 0; i < value.length; i++) {
                                        byteArray[DataCount + i] = String.valueOf(value[i]);
                                    }

                                    DataCount = DataCount + value.length;

                                    GlobalVar.printLog(TAG, "DataCount DataCount = " + DataCount);

                                    // Decoding starts only when the count lands exactly on 40; the
                                    // size check above keeps it from ever passing 40.
                                    if (DataCount == 40) {
                                        processBytes40();
                                    }
                                } else {
                                    showBaseDialog(
                                            "Please Reset Data",
                                            getString(R.string.txt_ok),
                                            R.drawable.ic_error,
                                            "warning");
                                }
                            }
                        });
                    }
                });
    }

    /**
     * Decodes a full buffer into the calibration value, the four readings and the test-type code,
     * then either shows the results or rejects the whole buffer.
     */
    private void processBytes40() {
        GlobalVar.printLog(TAG, "processBytes40()");
        // The joined text is used only for the log line below.
        String val = "";
        for (String a : byteArray) {
            val = val + "," + a;
        }
        GlobalVar.printLog(TAG, "val = " + val);
        // Visits the groups at offsets 0, 4, 8, 12 and 16: the first becomes X and the next four
        // become P1 to P4 in order. This relies on X and index being 0, which resetData guarantees
        // before every buffer. Slots 20 to 35 are not read.
        for (int i = 0; i < 19; i += 4) {
            addTextVPT50(byteArray[i], byteArray[i + 1], byteArray[i + 2], byteArray[i + 3]);
        }

        GlobalVar.printLog(TAG, "x = " + X);
        GlobalVar.printLog(TAG, "p1 = " + p1Value);
        GlobalVar.printLog(TAG, "p2 = " + p2Value);
        GlobalVar.printLog(TAG, "p3 = " + p3Value);
        GlobalVar.printLog(TAG, "p4 = " + p4Value);

        int size = byteArray.length;
        // size - 4 to size - 1 are slots 36 to 39, the test-type group, which is scaled with the
        // same X as the positions.
        String testDataType = checkTestDataType(byteArray[size - 4],
                byteArray[size - 3],
                byteArray[size - 2],
                byteArray[size - 1]);

        GlobalVar.printLog(TAG, "testType = " + testType);
        GlobalVar.printLog(TAG, "testDataType = " + testDataType);

        // Each test type accepts one code: 1 for vibration, 2 for hot, 3 for cold. A mismatch
        // clears everything through resetData, so a buffer from a different test is neither shown
        // nor, since Next then sees zeros, saved.
        if (testType.equalsIgnoreCase("vibration")) {
            if (testDataType.trim().equalsIgnoreCase("1")) {
                updateTestUI();
            } else {
                resetData();
                showBaseDialog("Invalid Test Data.", getString(R.string.txt_ok), R.drawable.ic_error, "warning");
            }
        } else if (testType.equalsIgnoreCase("hot")) {
            if (testDataType.trim().equalsIgnoreCase("2")) {
                updateTestUI();
            } else {
                resetData();
                showBaseDialog("Invalid Test Data.", getString(R.string.txt_ok), R.drawable.ic_error, "warning");
            }
        } else if (testType.equalsIgnoreCase("cold")) {
            if (testDataType.trim().equalsIgnoreCase("3")) {
                updateTestUI();
            } else {
                resetData();
                showBaseDialog("Invalid Test Data.", getString(R.string.txt_ok), R.drawable.ic_error, "warning");
            }
        }
    }

    /**
     * Replaces the waiting view with the result preview and fills in text, limb images and charts
     * for the current test type. Bar colours are worked out only for limbs under test, which are
     * the only limbs with a captured colour-map bitmap. Text and images are set for all four
     * positions, but each row is shown only when its reading passes the visibility threshold.
     */
    private void updateTestUI() {
        svContainer.setVisibility(View.INVISIBLE);
        svContainerReportPreview.setVisibility(View.VISIBLE);
        btnReset.setVisibility(View.VISIBLE);
        btnNext.setVisibility(View.VISIBLE);

        if (testType.equalsIgnoreCase("vibration")) {
            // Colours for a limb not under test stay 0; its chart is still built below with those
            // values.
            int p1Color = 0;
            int p2Color = 0;
            int p3Color = 0;
            int p4Color = 0;
            // Every row and limb image is hidden first; the checks further down show only those
            // with a usable reading.
            tvP1Result.setVisibility(View.GONE);
            tvP2Result.setVisibility(View.GONE);
            tvP3Result.setVisibility(View.GONE);
            tvP4Result.setVisibility(View.GONE);
            ivLegLeft.setVisibility(View.GONE);
            ivHandLeft.setVisibility(View.GONE);
            ivLegRight.setVisibility(View.GONE);
            ivHandRight.setVisibility(View.GONE);

            if (isLegForTest) {
                // For vibration a reading at or below the leg threshold is the normal case and
                // gets the fixed green; a reading above it takes the colour at its place on the 0
                // to 25 scale the leg map is labelled with.
                if (p1Value <= GlobalVar.TEST_LEG_RANGE.VIBRATION) {
                    p1Color = ContextCompat.getColor(this, R.color.color_green_graph);
                } else {
                    p1Color = PercentageCalculatorUtils.getNewColor(
                            PercentageCalculatorUtils.calculatePercentage(
                                    p1Value, 0, 25), bitmapLegColorMap.getWidth(),
                            bitmapLegColorMap.getHeight(), bitmapLegColorMap);
                }

                if (p2Value <= GlobalVar.TEST_LEG_RANGE.VIBRATION) {
                    p2Color = ContextCompat.getColor(this, R.color.color_green_graph);
                } else {
                    p2Color = PercentageCalculatorUtils.getNewColor(
                            PercentageCalculatorUtils.calculatePercentage(
                                    p2Value, 0, 25), bitmapLegColorMap.getWidth(),
                            bitmapLegColorMap.getHeight(), bitmapLegColorMap);
                }
            }

            if (isHandForTest) {
                if (p3Value <= GlobalVar.TEST_HAND_RANGE.VIBRATION) {
                    p3Color = ContextCompat.getColor(this, R.color.color_green_graph);
                } else {
                    p3Color = PercentageCalculatorUtils.getNewColor(
                            PercentageCalculatorUtils.calculatePercentage(
                                    p3Value, 0, 25), bitmapHandColorMap.getWidth(),
                            bitmapHandColorMap.getHeight(), bitmapHandColorMap);
                }

                if (p4Value <= GlobalVar.TEST_HAND_RANGE.VIBRATION) {
                    p4Color = ContextCompat.getColor(this, R.color.color_green_graph);
                } else {
                    p4Color = PercentageCalculatorUtils.getNewColor(
                            PercentageCalculatorUtils.calculatePercentage(
                                    p4Value, 0, 25), bitmapHandColorMap.getWidth(),
                            bitmapHandColorMap.getHeight(), bitmapHandColorMap);
                }
            }

            // Texts are set for every position, tested or not; the risk wording and limb image
            // follow the same threshold as the bar colour.
            if (p1Value <= GlobalVar.TEST_LEG_RANGE.VIBRATION) {
                tvP1Result.setText("P1: Vibration level:" + p1Value + ", indicating " + getString(R.string.txt_pdf_low_risk));
                ivLegLeft.setBackground(getDrawable(R.drawable.ic_left_leg_vpt_green_new));
            } else {
                tvP1Result.setText("P1: Vibration level:" + p1Value + ", indicating " + getString(R.string.txt_pdf_high_risk));
                ivLegLeft.setBackground(getDrawable(R.drawable.ic_left_leg_vpt_red_new));
            }

            if (p2Value <= GlobalVar.TEST_LEG_RANGE.VIBRATION) {
                tvP2Result.setText("P2: Vibration level:" + p2Value + ", indicating " + getString(R.string.txt_pdf_low_risk));
                ivLegRight.setBackground(getDrawable(R.drawable.ic_right_leg_vpt_green_new));
            } else {
                tvP2Result.setText("P2: Vibration level:" + p2Value + ", indicating " + getString(R.string.txt_pdf_high_risk));
                ivLegRight.setBackground(getDrawable(R.drawable.ic_right_leg_vpt_red_new));
            }

            if (p3Value <= GlobalVar.TEST_HAND_RANGE.VIBRATION) {
                tvP3Result.setText("P3: Vibration level:" + p3Value + ", indicating " + getString(R.string.txt_pdf_low_risk));
                ivHandLeft.setBackground(getDrawable(R.drawable.ic_left_hand_vpt_green_new));
            } else {
                tvP3Result.setText("P3: Vibration level:" + p3Value + ", indicating " + getString(R.string.txt_pdf_high_risk));
                ivHandLeft.setBackground(getDrawable(R.drawable.ic_left_hand_vpt_red_new));
            }

            if (p4Value <= GlobalVar.TEST_HAND_RANGE.VIBRATION) {
                tvP4Result.setText("P4: Vibration level:" + p4Value + ", indicating " + getString(R.string.txt_pdf_low_risk));
                ivHandRight.setBackground(getDrawable(R.drawable.ic_right_hand_vpt_green_new));
            } else {
                tvP4Result.setText("P4: Vibration level:" + p4Value + ", indicating " + getString(R.string.txt_pdf_high_risk));
                ivHandRight.setBackground(getDrawable(R.drawable.ic_right_hand_vpt_red_new));
            }

            // Only readings of at least 1 are shown, which hides untested positions left at 0 and
            // matches the bars the vibration charts draw.
            if (p1Value >= 1) {
                tvP1Result.setVisibility(View.VISIBLE);
                ivLegLeft.setVisibility(View.VISIBLE);
            }
            if (p2Value >= 1) {
                tvP2Result.setVisibility(View.VISIBLE);
                ivLegRight.setVisibility(View.VISIBLE);
            }
            if (p3Value >= 1) {
                tvP3Result.setVisibility(View.VISIBLE);
                ivHandLeft.setVisibility(View.VISIBLE);
            }
            if (p4Value >= 1) {
                tvP4Result.setVisibility(View.VISIBLE);
                ivHandRight.setVisibility(View.VISIBLE);
            }

            createLegChartVibration(p1Color, p2Color);
            createHandChartVibration(p3Color, p4Color);
        } else if (testType.equalsIgnoreCase("hot")) {
            int p1Color = 0;
            int p2Color = 0;
            int p3Color = 0;
            int p4Color = 0;
            tvP1Result.setVisibility(View.GONE);
            tvP2Result.setVisibility(View.GONE);
            tvP3Result.setVisibility(View.GONE);
            tvP4Result.setVisibility(View.GONE);
            ivLegLeft.setVisibility(View.GONE);
            ivHandLeft.setVisibility(View.GONE);
            ivLegRight.setVisibility(View.GONE);
            ivHandRight.setVisibility(View.GONE);

            if (isLegForTest) {
                // For warm readings the normal case is at or below the threshold; higher readings
                // are placed on the 32 to 50 scale of the warm map.
                if (p1Value <= GlobalVar.TEST_LEG_RANGE.WARM) {
                    p1Color = ContextCompat.getColor(this, R.color.color_green_graph);
                } else {
                    p1Color = PercentageCalculatorUtils.getNewColor(
                            PercentageCalculatorUtils.calculatePercentage(
                                    p1Value, 32, 50), bitmapLegColorMap.getWidth(),
                            bitmapLegColorMap.getHeight(), bitmapLegColorMap);
                }

                if (p2Value <= GlobalVar.TEST_LEG_RANGE.WARM) {
                    p2Color = ContextCompat.getColor(this, R.color.color_green_graph);
                } else {
                    p2Color = PercentageCalculatorUtils.getNewColor(
                            PercentageCalculatorUtils.calculatePercentage(
                                    p2Value, 32, 50), bitmapLegColorMap.getWidth(),
                            bitmapLegColorMap.getHeight(), bitmapLegColorMap);
                }
            }

            if (isHandForTest) {
                if (p3Value <= GlobalVar.TEST_HAND_RANGE.WARM) {
                    p3Color = ContextCompat.getColor(this, R.color.color_green_graph);
                } else {
                    p3Color = PercentageCalculatorUtils.getNewColor(
                            PercentageCalculatorUtils.calculatePercentage(
                                    p3Value, 32, 50), bitmapHandColorMap.getWidth(),
                            bitmapHandColorMap.getHeight(), bitmapHandColorMap);
                }

                if (p4Value <= GlobalVar.TEST_HAND_RANGE.WARM) {
                    p4Color = ContextCompat.getColor(this, R.color.color_green_graph);
                } else {
                    p4Color = PercentageCalculatorUtils.getNewColor(
                            PercentageCalculatorUtils.calculatePercentage(
                                    p4Value, 32, 50), bitmapHandColorMap.getWidth(),
                            bitmapHandColorMap.getHeight(), bitmapHandColorMap);
                }
            }

            // Warm texts and images use the same at-or-below-threshold rule as the colours.
            if (p1Value <= GlobalVar.TEST_LEG_RANGE.WARM) {
                tvP1Result.setText("P1: Warm level:" + p1Value + ", indicating " + getString(R.string.txt_pdf_low_risk));
                ivLegLeft.setBackground(getDrawable(R.drawable.ic_left_leg_hpt_cpt_green_new));

            } else {
                tvP1Result.setText("P1: Warm level:" + p1Value + ", indicating " + getString(R.string.txt_pdf_high_risk));
                ivLegLeft.setBackground(getDrawable(R.drawable.ic_left_leg_hpt_cpt_red_new));
            }

            if (p2Value <= GlobalVar.TEST_LEG_RANGE.WARM) {
                tvP2Result.setText("P2: Warm level:" + p2Value + ", indicating " + getString(R.string.txt_pdf_low_risk));
                ivLegRight.setBackground(getDrawable(R.drawable.ic_right_leg_hpt_cpt_green_new));

            } else {
                tvP2Result.setText("P2: Warm level:" + p2Value + ", indicating " + getString(R.string.txt_pdf_high_risk));
                ivLegRight.setBackground(getDrawable(R.drawable.ic_right_leg_hpt_cpt_red_new));
            }

            if (p3Value <= GlobalVar.TEST_HAND_RANGE.WARM) {
                tvP3Result.setText("P3: Warm level:" + p3Value + ", indicating " + getString(R.string.txt_pdf_low_risk));
                ivHandLeft.setBackground(getDrawable(R.drawable.ic_left_hand_hpt_cpt_green_new));
            } else {
                tvP3Result.setText("P3: Warm level:" + p3Value + ", indicating " + getString(R.string.txt_pdf_high_risk));
                ivHandLeft.setBackground(getDrawable(R.drawable.ic_left_hand_hpt_cpt_red_new));
            }

            if (p4Value <= GlobalVar.TEST_HAND_RANGE.WARM) {
                tvP4Result.setText("P4: Warm level:" + p4Value + ", indicating " + getString(R.string.txt_pdf_low_risk));
                ivHandRight.setBackground(getDrawable(R.drawable.ic_right_hand_hpt_cpt_green_new));
            } else {
                tvP4Result.setText("P4: Warm level:" + p4Value + ", indicating " + getString(R.string.txt_pdf_high_risk));
                ivHandRight.setBackground(getDrawable(R.drawable.ic_right_hand_hpt_cpt_red_new));
            }

            // Same at-least-1 visibility rule as vibration, matching the cut-off the warm charts
            // use for drawing a bar.
            if (p1Value >= 1) {
                tvP1Result.setVisibility(View.VISIBLE);
                ivLegLeft.setVisibility(View.VISIBLE);
            }
            if (p2Value >= 1) {
                tvP2Result.setVisibility(View.VISIBLE);
                ivLegRight.setVisibility(View.VISIBLE);
            }
            if (p3Value >= 1) {
                tvP3Result.setVisibility(View.VISIBLE);
                ivHandLeft.setVisibility(View.VISIBLE);
            }
            if (p4Value >= 1) {
                tvP4Result.setVisibility(View.VISIBLE);
                ivHandRight.setVisibility(View.VISIBLE);
            }

            createLegChartWarm(p1Color, p2Color);
            createHandChartWarm(p3Color, p4Color);
        } else if (testType.equalsIgnoreCase("cold")) {
            int p1Color = 0;
            int p2Color = 0;
            int p3Color = 0;
            int p4Color = 0;
            tvP1Result.setVisibility(View.GONE);
            tvP2Result.setVisibility(View.GONE);
            tvP3Result.setVisibility(View.GONE);
            tvP4Result.setVisibility(View.GONE);
            ivLegLeft.setVisibility(View.GONE);
            ivHandLeft.setVisibility(View.GONE);
            ivLegRight.setVisibility(View.GONE);
            ivHandRight.setVisibility(View.GONE);

            if (isLegForTest) {
                // Cold comparisons run the other way: a reading at or above the threshold is
                // normal and green, and lower readings are placed on the map's 32 to 10 scale.
                if (p1Value >= GlobalVar.TEST_LEG_RANGE.COLD) {
                    p1Color = ContextCompat.getColor(this, R.color.color_green_graph);
                } else {
                    p1Color = PercentageCalculatorUtils.getNewColor(
                            PercentageCalculatorUtils.calculatePercentage(
                                    p1Value, 32, 10), bitmapLegColorMap.getWidth(),
                            bitmapLegColorMap.getHeight(), bitmapLegColorMap);
                }

                if (p2Value >= GlobalVar.TEST_LEG_RANGE.COLD) {
                    p2Color = ContextCompat.getColor(this, R.color.color_green_graph);
                } else {
                    p2Color = PercentageCalculatorUtils.getNewColor(
                            PercentageCalculatorUtils.calculatePercentage(
                                    p2Value, 32, 10), bitmapLegColorMap.getWidth(),
                            bitmapLegColorMap.getHeight(), bitmapLegColorMap);
                }
            }

            if (isHandForTest) {
                if (p3Value >= GlobalVar.TEST_HAND_RANGE.COLD) {
                    p3Color = ContextCompat.getColor(this, R.color.color_green_graph);
                } else {
                    p3Color = PercentageCalculatorUtils.getNewColor(
                            PercentageCalculatorUtils.calculatePercentage(
                                    p3Value, 32, 10), bitmapHandColorMap.getWidth(),
                            bitmapHandColorMap.getHeight(), bitmapHandColorMap);
                }

                if (p4Value >= GlobalVar.TEST_HAND_RANGE.COLD) {
                    p4Color = ContextCompat.getColor(this, R.color.color_green_graph);
                } else {
                    p4Color = PercentageCalculatorUtils.getNewColor(
                            PercentageCalculatorUtils.calculatePercentage(
                                    p4Value, 32, 10), bitmapHandColorMap.getWidth(),
                            bitmapHandColorMap.getHeight(), bitmapHandColorMap);
                }
            }

            // Cold texts and images use the reversed rule too: at or above the threshold is
            // reported as low risk.
            if (p1Value >= GlobalVar.TEST_LEG_RANGE.COLD) {
                tvP1Result.setText("P1: Cold level:" + p1Value + ", indicating " + getString(R.string.txt_pdf_low_risk));
                ivLegLeft.setBackground(getDrawable(R.drawable.ic_left_leg_hpt_cpt_green_new));

            } else {
                tvP1Result.setText("P1: Cold level:" + p1Value + ", indicating " + getString(R.string.txt_pdf_high_risk));
                ivLegLeft.setBackground(getDrawable(R.drawable.ic_left_leg_hpt_cpt_red_new));
            }

            if (p2Value >= GlobalVar.TEST_LEG_RANGE.COLD) {
                tvP2Result.setText("P2: Cold level:" + p2Value + ", indicating " + getString(R.string.txt_pdf_low_risk));
                ivLegRight.setBackground(getDrawable(R.drawable.ic_right_leg_hpt_cpt_green_new));

            } else {
                tvP2Result.setText("P2: Cold level:" + p2Value + ", indicating " + getString(R.string.txt_pdf_high_risk));
                ivLegRight.setBackground(getDrawable(R.drawable.ic_right_leg_hpt_cpt_red_new));
            }

            if (p3Value >= GlobalVar.TEST_HAND_RANGE.COLD) {
                tvP3Result.setText("P3: Cold level:" + p3Value + ", indicating " + getString(R.string.txt_pdf_low_risk));
                ivHandLeft.setBackground(getDrawable(R.drawable.ic_left_hand_hpt_cpt_green_new));
            } else {
                tvP3Result.setText("P3: Cold level:" + p3Value + ", indicating " + getString(R.string.txt_pdf_high_risk));
                ivHandLeft.setBackground(getDrawable(R.drawable.ic_left_hand_hpt_cpt_red_new));
            }

            if (p4Value >= GlobalVar.TEST_HAND_RANGE.COLD) {
                tvP4Result.setText("P4: Cold level:" + p4Value + ", indicating " + getString(R.string.txt_pdf_low_risk));
                ivHandRight.setBackground(getDrawable(R.drawable.ic_right_hand_hpt_cpt_green_new));
            } else {
                tvP4Result.setText("P4: Cold level:" + p4Value + ", indicating " + getString(R.string.txt_pdf_high_risk));
                ivHandRight.setBackground(getDrawable(R.drawable.ic_right_hand_hpt_cpt_red_new));
            }

            // Cold rows need a reading of at least 15, the same cut-off the cold charts use for
            // drawing a bar.
            if (p1Value >= 15) {
                tvP1Result.setVisibility(View.VISIBLE);
                ivLegLeft.setVisibility(View.VISIBLE);
            }
            if (p2Value >= 15) {
                tvP2Result.setVisibility(View.VISIBLE);
                ivLegRight.setVisibility(View.VISIBLE);
            }
            if (p3Value >= 15) {
                tvP3Result.setVisibility(View.VISIBLE);
                ivHandLeft.setVisibility(View.VISIBLE);
            }
            if (p4Value >= 15) {
                tvP4Result.setVisibility(View.VISIBLE);
                ivHandRight.setVisibility(View.VISIBLE);
            }

            createLegChartCold(p1Color, p2Color);
            createHandChartCold(p3Color, p4Color);
        }
    }

    /**
     * Assembles the last group's digits the same way addTextVPT50 does, then scales the result
     * with X, so the code compared in processBytes40 is the scaled value. Example with X = 25
     * (divisor 17): digits 1, 0, 1, 7 give "1017", and (1017 - 1000) / 17 = 1. It also overwrites
     * the shared indexOne to indexFour fields.
     */
    private String checkTestDataType(String value1,
                                     String value2,
                                     String value3,
                                     String value4) {
        String testDataType = "";
        try {
            indexOne = Integer.parseInt(value1) - 48;
            indexTwo = Integer.parseInt(value2) - 48;
            indexThree = Integer.parseInt(value3) - 48;
            indexFour = Integer.parseInt(value4) - 48;

            if (value1.equalsIgnoreCase("0")) {
                indexOne = 0;
            }
            if (value2.equalsIgnoreCase("0")) {
                indexTwo = 0;
            }
            if (value3.equalsIgnoreCase("0")) {
                indexThree = 0;
            }
            if (value4.equalsIgnoreCase("0")) {
                indexFour = 0;
            }

            // The number of trailing "0" bytes sets the digit count: three give one digit, two
            // give two, one gives three and none gives four.
            if (value4.equalsIgnoreCase("0")
                    && value3.equalsIgnoreCase("0")
                    && value2.equalsIgnoreCase("0")) {
                testDataType = String.valueOf(indexOne);
            } else if (value4.equalsIgnoreCase("0")
                    && value3.equalsIgnoreCase("0")) {
                testDataType = String.valueOf(indexOne) + String.valueOf(indexTwo);
            } else if (value4.equalsIgnoreCase("0")) {
                testDataType = String.valueOf(indexOne) + String.valueOf(indexTwo) + String.valueOf(indexThree);
            } else {
                testDataType = String.valueOf(indexOne) + String.valueOf(indexTwo) + String.valueOf(indexThree) + String.valueOf(indexFour);
            }
        } catch (NumberFormatException ex) {
            // Not a number.
        }
        return calculatePositionVPT50(testDataType);
    }


    /**
     * Decodes one four-byte group. The first group of a buffer becomes X; each later group is
     * scaled by calculatePositionVPT50 into the next of P1 to P4 as index advances, and the
     * average is recomputed after every position. Example: bytes "49", "51", "52", "48" give
     * digits 1, 3, 4, 0 and displayValue "1340"; with X = 25 that scales to (1340 - 1000) / 17 =
     * 20.
     */
    private void addTextVPT50(String value1,
                              String value2,
                              String value3,
                              String value4) {
        // Bytes are ASCII digit codes; a "0" byte marks an unused trailing digit
        try {

            // Subtracting 48 turns a digit code into its digit, so "48" is the digit 0; a byte
            // that is exactly "0" is forced back to 0 below, since it would otherwise give -48.
            indexOne = Integer.parseInt(value1) - 48;
            indexTwo = Integer.parseInt(value2) - 48;
            indexThree = Integer.parseInt(value3) - 48;
            indexFour = Integer.parseInt(value4) - 48;

            if (value1.equalsIgnoreCase("0")) {
                indexOne = 0;
            }
            if (value2.equalsIgnoreCase("0")) {
                indexTwo = 0;
            }
            if (value3.equalsIgnoreCase("0")) {
                indexThree = 0;
            }
            if (value4.equalsIgnoreCase("0")) {
                indexFour = 0;
            }

            // Example: "49", "51", "0", "0" keep two digits and give "13".
            if (value4.equalsIgnoreCase("0")
                    && value3.equalsIgnoreCase("0")
                    && value2.equalsIgnoreCase("0")) {
                displayValue = String.valueOf(indexOne);
            } else if (value4.equalsIgnoreCase("0")
                    && value3.equalsIgnoreCase("0")) {
                displayValue = String.valueOf(indexOne) + String.valueOf(indexTwo);
            } else if (value4.equalsIgnoreCase("0")) {
                displayValue = String.valueOf(indexOne) + String.valueOf(indexTwo) + String.valueOf(indexThree);
            } else {
                displayValue = String.valueOf(indexOne) + String.valueOf(indexTwo) + String.valueOf(indexThree) + String.valueOf(indexFour);
            }

        } catch (NumberFormatException e) {

        }

        // displayValue is not cleared when a byte fails to parse, so such a group reuses the
        // previous group's text. While X is still 0 the group is taken as X, so a calibration
        // group that decodes to 0 makes the next group the calibration as well.
        if (X == 0) {
            X = Integer.parseInt(displayValue);
        } else {
            if (index == 0) // for P1;
            {
                // Each position is scaled from displayValue with the current X.
                p1Value = Double.parseDouble(calculatePositionVPT50(displayValue));
            } else if (index == 1) // for P2;
            {
                p2Value = Double.parseDouble(calculatePositionVPT50(displayValue));
            } else if (index == 2) // for P3;
            {
                p3Value = Double.parseDouble(calculatePositionVPT50(displayValue));
            } else if (index == 3) // for P4;
            {
                p4Value = Double.parseDouble(calculatePositionVPT50(displayValue));
            }
            // index keeps counting past 3, but processBytes40 only passes four position groups
            // after X, so no reading is overwritten within one buffer.
            index++;

            Float avg;
            avg = 0f;
            // The average covers only non-zero positions: avg sums all four while div counts the
            // non-zero ones. Example: P1 20, P2 18, P3 and P4 0 give 38 / 2 = 19.00.
            div = 0;

            try {
                avg += Float.parseFloat("" + p1Value);
                if (p1Value != 0)
                    div++;
            } catch (NumberFormatException ex) {
                // Not a number.
            }
            try {
                avg += Float.parseFloat("" + p2Value);
                if (p2Value != 0)
                    div++;
            } catch (NumberFormatException ex) {
                // Not a number.
            }
            try {
                avg += Float.parseFloat("" + p3Value);
                if (p3Value != 0)
                    div++;
            } catch (NumberFormatException ex) {
                // Not a number.
            }
            try {
                avg += Float.parseFloat("" + p4Value);
                if (p4Value != 0)
                    div++;
            } catch (NumberFormatException ex) {
                // Not a number.
            }

            // Rounded to two decimals through a string formatted with a decimal point whatever the
            // device's language. With every position at 0, div is 0 and the division gives NaN.
            avgValue = Float.parseFloat(String.format(Locale.US, "%.2f", (float) avg / (float) div));
        }
    }

    /**
     * Subtracts 1000 and divides by (X / 10) + 10 + (X % 10) in integer arithmetic, so the result
     * is truncated toward zero. Example: X = 25 gives 2 + 10 + 5 = 17, so "1340" becomes 340 / 17
     * = 20 and "1016" becomes 16 / 17 = 0. For any X of 0 or more the divisor is at least 10; a
     * non-numeric value throws NumberFormatException to the caller.
     */
    private String calculatePositionVPT50(String value) {
        // Scales a raw reading using the calibration value X
        int result = (Integer.parseInt(value) - 1000) / ((X / 10) + 10 + (X % 10));

        return String.valueOf(result);
    }

    /* vibration start */

    private void createLegChartVibration(int leftColor, int rightColor) {

        // Draws the leg bar chart for vibration: one bar at x = 1 for P1 and one at x = 2 for P2,
        // each only when its reading is at least 1, on axes fixed from 0 to 28.
        barChartLeg.setDrawGridBackground(false);
        barChartLeg.setDrawBarShadow(false);
        barChartLeg.setDrawBorders(false);

        barEntriesLeg = new ArrayList<>();

        if (p1Value >= 1) {
            barEntriesLeg.add(new BarEntry(1, Float.parseFloat("" + p1Value)));
        }
        if (p2Value >= 1) {
            barEntriesLeg.add(new BarEntry(2, Float.parseFloat("" + p2Value)));
        }

        barDataSetLeg = new BarDataSet(barEntriesLeg, "");

        // BarDataSet assigns colours by entry index, so the array must line up with the entries
        // actually added: with P1 present its bar takes leftColor and P2's takes rightColor; with
        // P1 missing, the single P2 bar is entry 0 and gets rightColor.
        barDataSetLeg.setColors(p1Value >= 1 ? new int[]{leftColor, rightColor} : new int[]{rightColor});

        BarData data = new BarData(barDataSetLeg);
        barChartLeg.setData(data);

        barChartLeg.getDescription().setEnabled(false);
        barChartLeg.getLegend().setEnabled(false);
        YAxis leftAxis = barChartLeg.getAxisLeft();
        leftAxis.setAxisMaximum(28f);
        leftAxis.setAxisMinimum(0f);
        leftAxis.setTextSize(6f);
        // Eight forced labels over 0 to 28 put one label every 4 units: 0, 4, 8 and so on up to
        // 28.
        leftAxis.setLabelCount(8, true);

        leftAxis.setValueFormatter(new ValueFormatterVibrationPerceptionLeft());

        // Bar tops show the reading rounded to a whole number, so 19.6 shows as 20.
        data.setValueFormatter(new ValueFormatter() {
            @Override
            public String getBarLabel(BarEntry barEntry) {
                return "" + Math.round(barEntry.getY());
            }
        });

        // The right axis mirrors the left axis range and label count, with its own formatter.
        barChartLeg.getAxisRight().setAxisMaximum(28f);
        barChartLeg.getAxisRight().setAxisMinimum(0f);
        barChartLeg.getAxisRight().setLabelCount(8, true);
        barChartLeg.getAxisRight().setTextSize(6f);

        barChartLeg.getAxisRight().setValueFormatter(new ValueFormatterVibrationPerceptionRight());

        // Zoom is reset here and switched off further down, so the chart always shows its full
        // fixed range.
        barChartLeg.setScaleMinima(0f, 0f);
        barChartLeg.fitScreen();

        barChartLeg.getAxisLeft().setDrawAxisLine(false);
        barChartLeg.getAxisRight().setDrawAxisLine(false);
        XAxis xVal = barChartLeg.getXAxis();
        xVal.setTextSize(6f);
        xVal.setDrawGridLines(false);
        // Labels only the two bar positions; every other x value, including the 0 where the axis
        // starts, gets an empty label.
        xVal.setValueFormatter(new ValueFormatter() {
            @Override
            public String getAxisLabel(float value, AxisBase axis) {
                String valReturn = "";
                if (value == 0) {
                    valReturn = "";
                } else if (value == 1) {
                    valReturn = listLandR[0];
                } else if (value == 2) {
                    valReturn = listLandR[1];
                }
                return valReturn;
            }
        });
        xVal.setCenterAxisLabels(false);
        xVal.setPosition(XAxis.XAxisPosition.BOTTOM);
        xVal.setGranularity(1f);
        xVal.setGranularityEnabled(true);
        barChartLeg.setDragEnabled(false);
        data.setBarWidth(0.15f);

        // Starting x at 0 leaves an empty slot to the left of the first bar; with only P2 present
        // its bar still sits at x = 2.
        barChartLeg.getXAxis().setAxisMinimum(0f);

        barChartLeg.setScaleEnabled(false);
        barChartLeg.setPinchZoom(false);
        barChartLeg.setDoubleTapToZoomEnabled(false);

        barChartLeg.animate();
        barChartLeg.invalidate();
    }

    private void createHandChartVibration(int leftColor, int rightColor) {
        // Same layout as the leg vibration chart, fed by P3 at x = 1 and P4 at x = 2 and labelled
        // from listLandRHand.
        barChartHand.setDrawGridBackground(false);
        barChartHand.setDrawBarShadow(false);
        barChartHand.setDrawBorders(false);

        barEntriesHand = new ArrayList<>();

        if (p3Value >= 1) {
            barEntriesHand.add(new BarEntry(1, Float.parseFloat("" + p3Value)));
        }
        if (p4Value >= 1) {
            barEntriesHand.add(new BarEntry(2, Float.parseFloat("" + p4Value)));
        }

        barDataSetHand = new BarDataSet(barEntriesHand, "");
        // The colour array follows the same entry-index rule: leftColor is included only when P3
        // produced a bar.
        barDataSetHand.setColors(p3Value >= 1 ? new int[]{leftColor, rightColor} : new int[]{rightColor});

        BarData data = new BarData(barDataSetHand);
        barChartHand.setData(data);

        barChartHand.getDescription().setEnabled(false);
        barChartHand.getLegend().setEnabled(false);
        YAxis leftAxis = barChartHand.getAxisLeft();
        leftAxis.setAxisMaximum(28f);
        leftAxis.setAxisMinimum(0f);
        leftAxis.setTextSize(6f);

        leftAxis.setLabelCount(8, true);

        leftAxis.setValueFormatter(new ValueFormatterVibrationPerceptionLeft());

        data.setValueFormatter(new ValueFormatter() {
            @Override
            public String getBarLabel(BarEntry barEntry) {
                return "" + Math.round(barEntry.getY());
            }
        });

        barChartHand.getAxisRight().setAxisMaximum(28f);
        barChartHand.getAxisRight().setAxisMinimum(0f);
        barChartHand.getAxisRight().setLabelCount(8, true);
        barChartHand.getAxisRight().setTextSize(6f);

        barChartHand.getAxisRight().setValueFormatter(new ValueFormatterVibrationPerceptionRight());

        barChartHand.setScaleMinima(0f, 0f);
        barChartHand.fitScreen();

        barChartHand.getAxisLeft().setDrawAxisLine(false);
        barChartHand.getAxisRight().setDrawAxisLine(false);
        XAxis xVal = barChartHand.getXAxis();
        xVal.setTextSize(6f);
        xVal.setDrawGridLines(false);
        xVal.setValueFormatter(new ValueFormatter() {
            @Override
            public String getAxisLabel(float value, AxisBase axis) {
                String valReturn = "";
                if (value == 0) {
                    valReturn = "";
                } else if (value == 1) {
                    valReturn = listLandRHand[0];
                } else if (value == 2) {
                    valReturn = listLandRHand[1];
                }
                return valReturn;
            }
        });
        xVal.setCenterAxisLabels(false);
        xVal.setPosition(XAxis.XAxisPosition.BOTTOM);
        xVal.setGranularity(1f);
        xVal.setGranularityEnabled(true);
        barChartHand.setDragEnabled(false);
        data.setBarWidth(0.15f);

        barChartHand.getXAxis().setAxisMinimum(0f);

        barChartHand.setScaleEnabled(false);
        barChartHand.setPinchZoom(false);
        barChartHand.setDoubleTapToZoomEnabled(false);

        barChartHand.animate();
        barChartHand.invalidate();
    }

    /* vibration end */

    /* warm start */

    private void createLegChartWarm(int leftColor, int rightColor) {
        // Warm version of the leg chart: bars for P1 and P2 readings of at least 1, drawn against
        // axes fixed from 32 to 50.
        barChartLeg.setDrawGridBackground(false);
        barChartLeg.setDrawBarShadow(false);
        barChartLeg.setDrawBorders(false);

        barEntriesLeg = new ArrayList<>();

        if (p1Value >= 1) {
            barEntriesLeg.add(new BarEntry(1, Float.parseFloat("" + p1Value)));
        }
        if (p2Value >= 1) {
            barEntriesLeg.add(new BarEntry(2, Float.parseFloat("" + p2Value)));
        }

        barDataSetLeg = new BarDataSet(barEntriesLeg, "");

        // As in the vibration chart, leftColor is included only when P1 produced a bar, so colours
        // stay aligned with the entries.
        barDataSetLeg.setColors(p1Value >= 1 ? new int[]{leftColor, rightColor} : new int[]{rightColor});

        BarData data = new BarData(barDataSetLeg);
        barChartLeg.setData(data);

        barChartLeg.getDescription().setEnabled(false);
        barChartLeg.getLegend().setEnabled(false);
        barChartLeg.setScaleMinima(0f, 0f);
        barChartLeg.fitScreen();
        YAxis leftAxis = barChartLeg.getAxisLeft();
        leftAxis.setAxisMaximum(50f);
        leftAxis.setAxisMinimum(32f);
        leftAxis.setTextSize(6f);
        // Seven forced labels over 32 to 50 give a step of 3: 32, 35, 38 and so on up to 50.
        leftAxis.setLabelCount(7, true);

        leftAxis.setValueFormatter(new ValueFormatterWarmPerceptionLeft());

        data.setValueFormatter(new ValueFormatter() {
            @Override
            public String getBarLabel(BarEntry barEntry) {
                return "" + Math.round(barEntry.getY());
            }
        });

        barChartLeg.getAxisRight().setAxisMaximum(50f);
        barChartLeg.getAxisRight().setAxisMinimum(32f);
        barChartLeg.getAxisRight().setLabelCount(7, true);
        barChartLeg.getAxisRight().setTextSize(6f);

        barChartLeg.getAxisRight().setValueFormatter(new ValueFormatterWarmPerceptionRight());

        barChartLeg.getAxisLeft().setDrawAxisLine(false);
        barChartLeg.getAxisRight().setDrawAxisLine(false);
        XAxis xVal = barChartLeg.getXAxis();
        xVal.setTextSize(6f);
        xVal.setDrawGridLines(false);
        xVal.setValueFormatter(new ValueFormatter() {
            @Override
            public String getAxisLabel(float value, AxisBase axis) {
                String valReturn = "";
                if (value == 0) {
                    valReturn = "";
                } else if (value == 1) {
                    valReturn = listLandR[0];
                } else if (value == 2) {
                    valReturn = listLandR[1];
                }
                return valReturn;
            }
        });
        xVal.setCenterAxisLabels(false);
        xVal.setPosition(XAxis.XAxisPosition.BOTTOM);
        xVal.setGranularity(1f);
        xVal.setGranularityEnabled(true);
        barChartLeg.setDragEnabled(false);
        data.setBarWidth(0.15f);

        barChartLeg.getXAxis().setAxisMinimum(0f);

        barChartLeg.setScaleEnabled(false);
        barChartLeg.setPinchZoom(false);
        barChartLeg.setDoubleTapToZoomEnabled(false);

        barChartLeg.animate();
        barChartLeg.invalidate();
    }

    private void createHandChartWarm(int leftColor, int rightColor) {
        // Warm hand chart, the P3 and P4 counterpart of the warm leg chart with the same 32 to 50
        // axes and rounded bar labels.
        barChartHand.setDrawGridBackground(false);
        barChartHand.setDrawBarShadow(false);
        barChartHand.setDrawBorders(false);

        barEntriesHand = new ArrayList<>();

        if (p3Value >= 1) {
            barEntriesHand.add(new BarEntry(1, Float.parseFloat("" + p3Value)));
        }
        if (p4Value >= 1) {
            barEntriesHand.add(new BarEntry(2, Float.parseFloat("" + p4Value)));
        }

        barDataSetHand = new BarDataSet(barEntriesHand, "");

        barDataSetHand.setColors(p3Value >= 1 ? new int[]{leftColor, rightColor} : new int[]{rightColor});

        BarData data = new BarData(barDataSetHand);
        barChartHand.setData(data);

        barChartHand.getDescription().setEnabled(false);
        barChartHand.getLegend().setEnabled(false);
        barChartHand.setScaleMinima(0f, 0f);
        barChartHand.fitScreen();
        YAxis leftAxis = barChartHand.getAxisLeft();
        leftAxis.setAxisMaximum(50f);
        leftAxis.setAxisMinimum(32f);
        leftAxis.setTextSize(6f);
        leftAxis.setLabelCount(7, true);

        leftAxis.setValueFormatter(new ValueFormatterWarmPerceptionLeft());

        data.setValueFormatter(new ValueFormatter() {
            @Override
            public String getBarLabel(BarEntry barEntry) {
                return "" + Math.round(barEntry.getY());
            }
        });

        barChartHand.getAxisRight().setAxisMaximum(50f);
        barChartHand.getAxisRight().setAxisMinimum(32f);
        barChartHand.getAxisRight().setLabelCount(7, true);
        barChartHand.getAxisRight().setTextSize(6f);

        barChartHand.getAxisRight().setValueFormatter(new ValueFormatterWarmPerceptionRight());

        barChartHand.getAxisLeft().setDrawAxisLine(false);
        barChartHand.getAxisRight().setDrawAxisLine(false);
        XAxis xVal = barChartHand.getXAxis();
        xVal.setTextSize(6f);
        xVal.setDrawGridLines(false);
        xVal.setValueFormatter(new ValueFormatter() {
            @Override
            public String getAxisLabel(float value, AxisBase axis) {
                String valReturn = "";
                if (value == 0) {
                    valReturn = "";
                } else if (value == 1) {
                    valReturn = listLandRHand[0];
                } else if (value == 2) {
                    valReturn = listLandRHand[1];
                }
                return valReturn;
            }
        });
        xVal.setCenterAxisLabels(false);
        xVal.setPosition(XAxis.XAxisPosition.BOTTOM);
        xVal.setGranularity(1f);
        xVal.setGranularityEnabled(true);
        barChartHand.setDragEnabled(false);
        data.setBarWidth(0.15f);

        barChartHand.getXAxis().setAxisMinimum(0f);

        barChartHand.setScaleEnabled(false);
        barChartHand.setPinchZoom(false);
        barChartHand.setDoubleTapToZoomEnabled(false);

        barChartHand.animate();
        barChartHand.invalidate();
    }

    /* warm end */

    /* cold start */

    private void createLegChartCold(int leftColor, int rightColor) {
        // Cold leg chart: only readings of at least 15 get a bar, and the axes run from 8 to 32
        // with seven labels, one every 4 units.
        barChartLeg.setDrawGridBackground(false);
        barChartLeg.setDrawBarShadow(false);
        barChartLeg.setDrawBorders(false);

        barEntriesLeg = new ArrayList<>();
        // Bars are inverted so that lower cold thresholds draw taller
        float p1BarHeight = 32f - Float.parseFloat("" + p1Value) + 8;
        float p2BarHeight = 32f - Float.parseFloat("" + p2Value) + 8;

        // Bar height is 40 minus the reading, so a reading of 15 stands 25 high and 30 stands 10
        // high; the cut-off of 15 matches the row visibility rule in updateTestUI.
        if (p1Value >= 15.0) {
            barEntriesLeg.add(new BarEntry(1, Float.parseFloat("" + p1BarHeight)));
        }
        if (p2Value >= 15.0) {
            barEntriesLeg.add(new BarEntry(2, Float.parseFloat("" + p2BarHeight)));
        }

        barDataSetLeg = new BarDataSet(barEntriesLeg, "");

        // The colour array again has to match the entries: leftColor is included only when P1
        // produced a bar.
        barDataSetLeg.setColors(p1Value >= 15.0 ? new int[]{leftColor, rightColor} : new int[]{rightColor});

        BarData data = new BarData(barDataSetLeg);
        barChartLeg.setData(data);

        barChartLeg.getDescription().setEnabled(false);
        barChartLeg.getLegend().setEnabled(false);
        barChartLeg.setScaleMinima(0f, 0f);
        barChartLeg.fitScreen();
        YAxis leftAxis = barChartLeg.getAxisLeft();
        leftAxis.setAxisMaximum(32f);
        leftAxis.setAxisMinimum(8f);
        leftAxis.setTextSize(6f);
        leftAxis.setLabelCount(7, true);

        leftAxis.setValueFormatter(new ValueFormatterColdPerceptionLeft());

        // The label undoes the inversion: the absolute value of height minus 40 gives back the
        // reading, so a bar 25 high is labelled 15.
        data.setValueFormatter(new ValueFormatter() {
            @Override
            public String getBarLabel(BarEntry barEntry) {
                int val = Math.round(barEntry.getY() - 32f - 8);
                return "" + Math.abs(val);
            }
        });

        barChartLeg.getAxisRight().setAxisMaximum(32f);
        barChartLeg.getAxisRight().setAxisMinimum(8f);
        barChartLeg.getAxisRight().setLabelCount(7, true);
        barChartLeg.getAxisRight().setTextSize(6f);

        barChartLeg.getAxisRight().setValueFormatter(new ValueFormatterColdPerceptionRight());

        barChartLeg.getAxisLeft().setDrawAxisLine(false);
        barChartLeg.getAxisRight().setDrawAxisLine(false);

        XAxis xVal = barChartLeg.getXAxis();
        xVal.setTextSize(6f);
        xVal.setDrawGridLines(false);
        xVal.setValueFormatter(new ValueFormatter() {
            @Override
            public String getAxisLabel(float value, AxisBase axis) {
                String valReturn = "";
                if (value == 0) {
                    valReturn = "";
                } else if (value == 1) {
                    valReturn = listLandR[0];
                } else if (value == 2) {
                    valReturn = listLandR[1];
                }
                return valReturn;
            }
        });
        xVal.setCenterAxisLabels(false);
        xVal.setPosition(XAxis.XAxisPosition.BOTTOM);
        xVal.setGranularity(1f);
        xVal.setGranularityEnabled(true);
        barChartLeg.setDragEnabled(false);
        data.setBarWidth(0.15f);

        barChartLeg.getXAxis().setAxisMinimum(0f);

        barChartLeg.setScaleEnabled(false);
        barChartLeg.setPinchZoom(false);
        barChartLeg.setDoubleTapToZoomEnabled(false);

        barChartLeg.animate();
        barChartLeg.invalidate();
    }

    private void createHandChartCold(int leftColor, int rightColor) {
        // Cold hand chart: P3 and P4 go through the same 40-minus-reading inversion and cut-off of
        // 15 as the leg chart, on the same 8 to 32 axes.
        barChartHand.setDrawGridBackground(false);
        barChartHand.setDrawBarShadow(false);
        barChartHand.setDrawBorders(false);

        barEntriesHand = new ArrayList<>();
        float p3BarHeight = 32f - Float.parseFloat("" + p3Value) + 8;
        float p4BarHeight = 32f - Float.parseFloat("" + p4Value) + 8;

        if (p3Value >= 15.0) {
            barEntriesHand.add(new BarEntry(1, Float.parseFloat("" + p3BarHeight)));
        }
        if (p4Value >= 15.0) {
            barEntriesHand.add(new BarEntry(2, Float.parseFloat("" + p4BarHeight)));
        }

        barDataSetHand = new BarDataSet(barEntriesHand, "");

        barDataSetHand.setColors(p3Value >= 15.0 ? new int[]{leftColor, rightColor} : new int[]{rightColor});

        BarData data = new BarData(barDataSetHand);
        barChartHand.setData(data);

        barChartHand.getDescription().setEnabled(false);
        barChartHand.getLegend().setEnabled(false);
        YAxis leftAxis = barChartHand.getAxisLeft();
        leftAxis.setAxisMaximum(32f);
        leftAxis.setAxisMinimum(8f);
        leftAxis.setTextSize(6f);
        leftAxis.setLabelCount(7, true);

        leftAxis.setValueFormatter(new ValueFormatterColdPerceptionLeft());

        data.setValueFormatter(new ValueFormatter() {
            @Override
            public String getBarLabel(BarEntry barEntry) {
                // Same label rule as the cold leg chart, turning the inverted height back into the
                // reading.
                int val = Math.round(barEntry.getY() - 32f - 8);
                return "" + Math.abs(val);
            }
        });

        barChartHand.getAxisRight().setAxisMaximum(32f);
        barChartHand.getAxisRight().setAxisMinimum(8f);
        barChartHand.getAxisRight().setLabelCount(7, true);
        barChartHand.getAxisRight().setTextSize(6f);

        barChartHand.getAxisRight().setValueFormatter(new ValueFormatterColdPerceptionRight());

        barChartHand.getAxisLeft().setDrawAxisLine(false);
        barChartHand.getAxisRight().setDrawAxisLine(false);

        barChartHand.setScaleMinima(0f, 0f);
        barChartHand.fitScreen();

        XAxis xVal = barChartHand.getXAxis();
        xVal.setTextSize(6f);
        xVal.setDrawGridLines(false);
        xVal.setValueFormatter(new ValueFormatter() {
            @Override
            public String getAxisLabel(float value, AxisBase axis) {
                String valReturn = "";
                if (value == 0) {
                    valReturn = "";
                } else if (value == 1) {
                    valReturn = listLandRHand[0];
                } else if (value == 2) {
                    valReturn = listLandRHand[1];
                }
                return valReturn;
            }
        });
        xVal.setCenterAxisLabels(false);
        xVal.setPosition(XAxis.XAxisPosition.BOTTOM);
        xVal.setGranularity(1f);
        xVal.setGranularityEnabled(true);
        barChartHand.setDragEnabled(false);
        data.setBarWidth(0.15f);

        barChartHand.getXAxis().setAxisMinimum(0f);

        barChartHand.setScaleEnabled(false);
        barChartHand.setPinchZoom(false);
        barChartHand.setDoubleTapToZoomEnabled(false);

        barChartHand.animate();
        barChartHand.invalidate();
    }

    /* cold end */
}
