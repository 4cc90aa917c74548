/*
 * Lets the user pick which sensory tests to run (vibration, hot and cold, each on hand and leg)
 * and then opens the matching test screen. Each choice is a boolean field that flips when its card
 * is tapped, and the card's inner layout is painted purple when chosen and white when not. The
 * doctor's saved vibration protocol decides whether the leg card toggles the four-point leg flag
 * or the six-point leg flag. Choices are written to doctor preferences as "true"/"false" strings
 * when the test button is pressed and read back when the screen is set up, so the last selection
 * reappears on the next visit. The flags are then packed into a TestSelectionModel and passed on
 * with the patient and doctor server IDs taken from the launching intent.
 */
package com.ralrizo.vibrasenset.ui.test_selection;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;

import com.ralrizo.vibrasenset.R;
import com.ralrizo.vibrasenset.application.VibrasenseTApp;
import com.ralrizo.vibrasenset.base.BaseActivity;
import com.ralrizo.vibrasenset.model.TestSelectionModel;
import com.ralrizo.vibrasenset.ui.test_creation.TestCreationActivity;
import com.ralrizo.vibrasenset.ui.test_foot_creation.TestFootCreationActivity;
import com.ralrizo.vibrasenset.utils.GlobalVar;
import com.ralrizo.vibrasenset.utils.PreferenceDoctorUtils;
import com.ralrizo.vibrasenset.utils.PreferenceUtils;
import com.clj.fastble.BleManager;

/**
 * getRef has to run before setUpViewModelAndObserver and addListener, because both of them use the
 * views it looks up.
 */
public class TestSelectionActivity extends BaseActivity {

    private static final String TAG = TestSelectionActivity.class.getSimpleName();
    /**
     * These extra keys are shared by the getIntent factory, which writes them, and
     * setUpViewModelAndObserver, which reads them.
     */
    public static final String PATIENT_ID_KEY = "patient_id";
    public static final String DOCTOR_SERVER_ID_KEY = "doctor_server_id";
    private AppCompatImageButton ivBack;
    private AppCompatButton btnTest;
    private ConstraintLayout conParent;
    private CardView cvVibrationHand, cvVibrationLeg, cvHotHand, cvHotLeg, cvColdHand,
            cvColdLeg;
    private AppCompatImageView ivVibrationLeg;
    private LinearLayout linVibrationLeg, linVibrationHand, linHotLeg, linHotHand, linColdLeg,
            linColdHand;
    private AppCompatTextView tvVibrationPerceptionLabel;

    /**
     * There is one selection flag per card. The leg flag here only counts under the four-point
     * protocol; the six-point protocol uses its own flag below.
     */
    private boolean vibrationHandSelect = false, vibrationLegSelect = false, hotHandSelect = false,
            hotLegSelect = false, coldHandSelect = false, coldLegSelect = false;
    /**
     * Holds the leg selection under the six-point protocol. It is kept apart from
     * vibrationLegSelect so that each protocol saves its own preference.
     */
    private boolean vibrationSixPointProtocolSelect = false;
    /**
     * Records which protocol is active, as set by setVPTUI from the doctor's preference. It is not
     * a user choice and this screen never saves it.
     */
    private boolean vibrationSixPointProtocol = false;
    private String patientId, doctorServerId;

    private PreferenceUtils utils;
    private PreferenceDoctorUtils doctorUtils;

    /**
     * Builds the intent this screen expects. setUpViewModelAndObserver reads both IDs from the
     * extras without a null check, so the activity must be started with extras.
     */
    public static Intent getIntent(Context context, String patientID, String doctorServerID) {
        Intent intent = new Intent(context, TestSelectionActivity.class);
        intent.putExtra(PATIENT_ID_KEY, patientID);
        intent.putExtra(DOCTOR_SERVER_ID_KEY, doctorServerID);
        return intent;
    }

    /**
     * The preference singletons are looked up in the constructor, so doctorUtils is ready before
     * any lifecycle hook reads the saved protocol and selections.
     */
    public TestSelectionActivity() {
        utils = PreferenceUtils.getINSTANCE();
        doctorUtils = PreferenceDoctorUtils.getINSTANCE(utils.getPreferences());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected int getLayoutResourceId() {
        return R.layout.activity_test_selection;
    }

    @Override
    protected void getRef() {
        ivBack = findViewById(R.id.ivBack);
        btnTest = findViewById(R.id.btnTest);
        conParent = findViewById(R.id.conParent);
        cvVibrationHand = findViewById(R.id.cvVibrationHand);
        cvVibrationLeg = findViewById(R.id.cvVibrationLeg);
        cvHotHand = findViewById(R.id.cvHotHand);
        cvHotLeg = findViewById(R.id.cvHotLeg);
        cvColdHand = findViewById(R.id.cvColdHand);
        cvColdLeg = findViewById(R.id.cvColdLeg);
        ivVibrationLeg = findViewById(R.id.ivVibrationLeg);
        tvVibrationPerceptionLabel = findViewById(R.id.tvVibrationPerceptionLabel);

        linVibrationLeg = findViewById(R.id.linVibrationLeg);
        linVibrationHand = findViewById(R.id.linVibrationHand);
        linHotLeg = findViewById(R.id.linHotLeg);
        linHotHand = findViewById(R.id.linHotHand);
        linColdLeg = findViewById(R.id.linColdLeg);
        linColdHand = findViewById(R.id.linColdHand);
        tvVibrationPerceptionLabel = findViewById(R.id.tvVibrationPerceptionLabel);

        // Sets up the FastBle manager on the application context. It allows one reconnect attempt
        // after 5000 ms, a 20000 ms connect timeout and a 5000 ms timeout per operation.
        BleManager.getInstance().init(VibrasenseTApp.getInstance());
        BleManager.getInstance()
                .enableLog(true)
                .setReConnectCount(1, 5000)
                .setConnectOverTime(20000)
                .setOperateTimeout(5000);
    }

    @Override
    protected void setUpViewModelAndObserver() {
        patientId = getIntent().getExtras().getString(PATIENT_ID_KEY);
        doctorServerId = getIntent().getExtras().getString(DOCTOR_SERVER_ID_KEY);
        // setVPTUI must run before the saved selections are restored, because
        // setTestUIAccordingToRecentTestSelection branches on the vibrationSixPointProtocol flag
        // that setVPTUI sets.
        String vptProtocol = doctorUtils.getDoctorVPTProtocol();
        setVPTUI(vptProtocol);
        setTestUIAccordingToRecentTestSelection();
    }

    private void setVPTUI(String vptProtocol) {
        // Only two values are recognised, and the match ignores case, so "SIX_POINTS_WITH_HAND"
        // also selects six-point mode. Any other value leaves the protocol flag false and keeps
        // the leg image from the layout.
        if (vptProtocol.equalsIgnoreCase("four_points")) {
            vibrationSixPointProtocol = false;
            ivVibrationLeg.setImageResource(R.drawable.ic_leg);
        } else if (vptProtocol.equalsIgnoreCase("six_points_with_hand")) {
            vibrationSixPointProtocol = true;
            ivVibrationLeg.setImageResource(R.drawable.ic_left_and_right_leg);
        }
    }

    @Override
    protected void addListener() {
        ivBack.setOnClickListener(v -> onBackPressed());
        // Every card listener follows the same pattern: flip the flag, then repaint its layout
        // purple_500 when selected or white when not.
        cvVibrationHand.setOnClickListener(v -> {
            if (vibrationHandSelect) {
                vibrationHandSelect = false;
                linVibrationHand.setBackgroundColor(ContextCompat.getColor(this, R.color.white));
            } else {
                vibrationHandSelect = true;
                linVibrationHand.setBackgroundColor(ContextCompat.getColor(this, R.color.purple_500));
            }
        });
        cvVibrationLeg.setOnClickListener(v -> {
            // The leg card toggles whichever leg flag belongs to the active protocol. The other
            // protocol's leg flag stays false, as cleared during restore.
            if (vibrationSixPointProtocol) {
                if (vibrationSixPointProtocolSelect) {
                    vibrationSixPointProtocolSelect = false;
                    linVibrationLeg.setBackgroundColor(ContextCompat.getColor(this, R.color.white));
                } else {
                    vibrationSixPointProtocolSelect = true;
                    linVibrationLeg.setBackgroundColor(ContextCompat.getColor(this, R.color.purple_500));
                }
            } else {
                if (vibrationLegSelect) {
                    vibrationLegSelect = false;
                    linVibrationLeg.setBackgroundColor(ContextCompat.getColor(this, R.color.white));
                } else {
                    vibrationLegSelect = true;
                    linVibrationLeg.setBackgroundColor(ContextCompat.getColor(this, R.color.purple_500));
                }
            }
        });
        cvHotHand.setOnClickListener(v -> {
            if (hotHandSelect) {
                hotHandSelect = false;
                linHotHand.setBackgroundColor(ContextCompat.getColor(this, R.color.white));
            } else {
                hotHandSelect = true;
                linHotHand.setBackgroundColor(ContextCompat.getColor(this, R.color.purple_500));
            }
        });
        cvHotLeg.setOnClickListener(v -> {
            if (hotLegSelect) {
                hotLegSelect = false;
                linHotLeg.setBackgroundColor(ContextCompat.getColor(this, R.color.white));
            } else {
                hotLegSelect = true;
                linHotLeg.setBackgroundColor(ContextCompat.getColor(this, R.color.purple_500));
            }
        });
        cvColdHand.setOnClickListener(v -> {
            if (coldHandSelect) {
                coldHandSelect = false;
                linColdHand.setBackgroundColor(ContextCompat.getColor(this, R.color.white));
            } else {
                coldHandSelect = true;
                linColdHand.setBackgroundColor(ContextCompat.getColor(this, R.color.purple_500));
            }
        });
        cvColdLeg.setOnClickListener(v -> {
            if (coldLegSelect) {
                coldLegSelect = false;
                linColdLeg.setBackgroundColor(ContextCompat.getColor(this, R.color.white));
            } else {
                coldLegSelect = true;
                linColdLeg.setBackgroundColor(ContextCompat.getColor(this, R.color.purple_500));
            }
        });
        btnTest.setOnClickListener(v -> {
            // The selection is saved before the emptiness check, so even an all-unselected state
            // is stored and restored on the next visit.
            setRecentTestSelection();
            // The snackbar is anchored to conParent. The test only starts when at least one of the
            // seven flags is set.
            if (vibrationHandSelect || vibrationLegSelect || hotHandSelect || hotLegSelect || coldHandSelect || coldLegSelect || vibrationSixPointProtocolSelect) {
                moveToNextScreen();
            } else {
                showSnackbarMessage(conParent, getString(R.string.txt_please_select_test));
            }
        });
    }

    private void setRecentTestSelection() {
        // Concatenating a boolean with "" stores the string "true" or "false", which the restore
        // step parses back.
        doctorUtils.setFourPointVPTLegProtocol(vibrationLegSelect + "");
        doctorUtils.setFourPointVPTHandProtocol(vibrationHandSelect + "");
        doctorUtils.setSixPointVPTLegProtocol(vibrationSixPointProtocolSelect + "");
        doctorUtils.setFourPointWPTLegProtocol(hotLegSelect + "");
        doctorUtils.setFourPointWPTHandProtocol(hotHandSelect + "");
        doctorUtils.setFourPointCPTLegProtocol(coldLegSelect + "");
        doctorUtils.setFourPointCPTHandProtocol(coldHandSelect + "");
    }

    private void setTestUIAccordingToRecentTestSelection() {
        // Boolean.parseBoolean returns true only for "true", ignoring case, and returns false for
        // null or any other text. A missing preference therefore restores the card as unselected.
        vibrationLegSelect = Boolean.parseBoolean(doctorUtils.getFourPointVPTLegProtocol());
        vibrationHandSelect = Boolean.parseBoolean(doctorUtils.getFourPointVPTHandProtocol());
        vibrationSixPointProtocolSelect =
                Boolean.parseBoolean(doctorUtils.getSixPointVPTLegProtocol());
        hotLegSelect = Boolean.parseBoolean(doctorUtils.getFourPointWPTLegProtocol());
        hotHandSelect = Boolean.parseBoolean(doctorUtils.getFourPointWPTHandProtocol());
        coldLegSelect = Boolean.parseBoolean(doctorUtils.getFourPointCPTLegProtocol());
        coldHandSelect = Boolean.parseBoolean(doctorUtils.getFourPointCPTHandProtocol());
        // Each mode clears the saved leg flag of the other protocol. Otherwise a leg selection
        // stored under the other protocol would count toward the "anything selected" check and
        // the test type, even though the card now toggles this protocol's flag.
        if (vibrationSixPointProtocol) {
            vibrationLegSelect = false;
            if (vibrationSixPointProtocolSelect) {
                linVibrationLeg.setBackgroundColor(ContextCompat.getColor(this, R.color.purple_500));
            } else {
                linVibrationLeg.setBackgroundColor(ContextCompat.getColor(this, R.color.white));
            }
        } else {
            vibrationSixPointProtocolSelect = false;
            if (vibrationLegSelect) {
                linVibrationLeg.setBackgroundColor(ContextCompat.getColor(this, R.color.purple_500));
            } else {
                linVibrationLeg.setBackgroundColor(ContextCompat.getColor(this, R.color.white));
            }
        }
        // The remaining five layouts are painted straight from their restored flags, since their
        // meaning does not depend on the protocol.
        if (vibrationHandSelect) {
            linVibrationHand.setBackgroundColor(ContextCompat.getColor(this, R.color.purple_500));
        } else {
            linVibrationHand.setBackgroundColor(ContextCompat.getColor(this, R.color.white));
        }
        if (hotLegSelect) {
            linHotLeg.setBackgroundColor(ContextCompat.getColor(this, R.color.purple_500));
        } else {
            linHotLeg.setBackgroundColor(ContextCompat.getColor(this, R.color.white));
        }
        if (hotHandSelect) {
            linHotHand.setBackgroundColor(ContextCompat.getColor(this, R.color.purple_500));
        } else {
            linHotHand.setBackgroundColor(ContextCompat.getColor(this, R.color.white));
        }
        if (coldLegSelect) {
            linColdLeg.setBackgroundColor(ContextCompat.getColor(this, R.color.purple_500));
        } else {
            linColdLeg.setBackgroundColor(ContextCompat.getColor(this, R.color.white));
        }
        if (coldHandSelect) {
            linColdHand.setBackgroundColor(ContextCompat.getColor(this, R.color.purple_500));
        } else {
            linColdHand.setBackgroundColor(ContextCompat.getColor(this, R.color.white));
        }
    }

    private void moveToNextScreen() {
        // Only one test type is sent, and vibration takes precedence over hot, which takes
        // precedence over cold. For example, hot hand plus cold leg gives "hot". The empty default
        // cannot reach here from the test button, since that path requires a selection.
        String testType = "";
        if (vibrationHandSelect || vibrationLegSelect || vibrationSixPointProtocolSelect) {
            testType = "vibration";
        } else if (hotHandSelect || hotLegSelect) {
            testType = "hot";
        } else if (coldHandSelect || coldLegSelect) {
            testType = "cold";
        }
        TestSelectionModel testSelectionModel;
        // The model's second argument is the leg flag of the active protocol, so the next screen
        // receives a single leg value whichever protocol is in use. The last three arguments are
        // always false here.
        if (vibrationSixPointProtocol) {
            testSelectionModel = new TestSelectionModel(vibrationHandSelect, vibrationSixPointProtocolSelect, hotHandSelect, hotLegSelect, coldHandSelect, coldLegSelect, false, false, false);
        } else {
            testSelectionModel = new TestSelectionModel(vibrationHandSelect, vibrationLegSelect, hotHandSelect, hotLegSelect, coldHandSelect, coldLegSelect, false, false, false);
        }
        GlobalVar.printLog(TAG, "testSelectionModel = " + testSelectionModel);
        // Only a six-point leg selection goes to TestFootCreationActivity. Every other case,
        // including six-point mode with only the hand or the thermal cards chosen, goes to
        // TestCreationActivity.
        if (vibrationSixPointProtocol) {
            if (vibrationSixPointProtocolSelect) {
                startActivity(TestFootCreationActivity.getIntent(this, patientId,
                        doctorServerId, testType, testSelectionModel, "Left", "true",
                        "false"));
            } else {
                startActivity(TestCreationActivity.getIntent(this, patientId, doctorServerId,
                        testType, testSelectionModel, "false"));
            }
        } else {
            startActivity(TestCreationActivity.getIntent(this, patientId, doctorServerId, testType,
                    testSelectionModel, "false"));
        }
    }

    /**
     * This screen takes no action for this BaseActivity callback.
     */
    @Override
    public void onWarningClicked() {

    }
}
