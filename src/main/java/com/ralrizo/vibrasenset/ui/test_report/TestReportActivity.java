/*
 * Shows a patient's test results in a list and turns them into a shareable PDF built from hidden
 * page layouts on the same screen. Result rows arrive from TestReportViewModel through LiveData
 * and reach the adapter through updateListUI, while doctor and patient details are requested into
 * the same view model. Tapping the PDF button starts the loader, and generatePdf then fills page
 * one with up to three results, page two with the results from index 3 on, and a separate foot
 * page for a vibration_foot result, drawing bar charts and a per-pixel foot heat map. High
 * readings take colours sampled from colour-map bitmaps captured from views after their first
 * layout, so those captures must exist before a PDF is built. After fixed delays createPDF hands
 * the pages to PdfUtils and, when a file comes back, offers it through a share chooser.
 */
package com.ralrizo.vibrasenset.ui.test_report;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ralrizo.vibrasenset.R;
import com.ralrizo.vibrasenset.application.VibrasenseTApp;
import com.ralrizo.vibrasenset.base.BaseActivity;
import com.ralrizo.vibrasenset.model.DoctorModel;
import com.ralrizo.vibrasenset.model.PatientModel;
import com.ralrizo.vibrasenset.model.PositionDBModel;
import com.ralrizo.vibrasenset.model.TestReportAdapterRowModel;
import com.ralrizo.vibrasenset.model.TestReportScreenCreationModel;
import com.ralrizo.vibrasenset.ui.patient_login.PatientLoginActivity;
import com.ralrizo.vibrasenset.utils.GlobalVar;
import com.ralrizo.vibrasenset.utils.InternetConnectionUtils;
import com.ralrizo.vibrasenset.utils.PdfUtils;
import com.ralrizo.vibrasenset.utils.PercentageCalculatorUtils;
import com.ralrizo.vibrasenset.utils.ValueFormatterColdPerceptionLeft;
import com.ralrizo.vibrasenset.utils.ValueFormatterColdPerceptionRight;
import com.ralrizo.vibrasenset.utils.ValueFormatterVibrationPerceptionLeft;
import com.ralrizo.vibrasenset.utils.ValueFormatterVibrationPerceptionRight;
import com.ralrizo.vibrasenset.utils.ValueFormatterWarmPerceptionLeft;
import com.ralrizo.vibrasenset.utils.ValueFormatterWarmPerceptionRight;
import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.formatter.ValueFormatter;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * getRef, setUpViewModelAndObserver and addListener are overrides that nothing in this class
 * calls. Whatever invokes them must run setUpViewModelAndObserver before onCreate reads
 * screenCreationModel and viewModel, and getRef before addListener touches the buttons. The PDF
 * pages, charts and colour-map views are all looked up by ID from the single layout returned by
 * getLayoutResourceId, so every page is an ordinary view tree in this activity rather than a
 * separate inflated layout.
 */
public class TestReportActivity extends BaseActivity {

    private static final String TAG = TestReportActivity.class.getSimpleName();
    /**
     * getIntent writes the model under this key and setUpViewModelAndObserver reads it back with
     * the same key. If only one side changes, screenCreationModel stays null and the screen throws
     * on its first use of it.
     */
    public static final String TEST_CREATION_MODEL_KEY = "report_screen_model";

    // Top Level View
    private ConstraintLayout conParent, conScreenReports;

    // List
    private RecyclerView rvReport;
    /**
     * Backing list handed to TestReportAdapter in getRef. Later report updates go through
     * adapter.clear and adapter.addData, not through this field directly.
     */
    private List<TestReportAdapterRowModel> list;
    private TestReportAdapter adapter;

    // Buttons
    private AppCompatButton btnPdf, btnNew;
    /**
     * Back button; its click only finishes the activity, with no confirmation and no state saved.
     */
    private AppCompatImageButton ivBack;

    /**
     * Views whose snapshots, taken once after their first layout in getRef, fill the static list
     * colour-map bitmaps declared further down.
     */
    private AppCompatImageView ivColorMapForListVptLeg, ivColorMapForListVptHand, ivColorMapForListWptLeg, ivColorMapForListWptHand, ivColorMapForListCptLeg, ivColorMapForListCptHand;
    /**
     * Colour-map views that receive gradient drawables in getRef. Their snapshots become the
     * bitmap fields on the next line, which generatePdf samples to colour high-risk bars: the
     * PageOne fields for leg results and the PageTwo fields for hand results, including every
     * result drawn on page two.
     */
    private AppCompatImageView ivVptLegColorMapPageOne = null, ivWptLegColorMapPageOne = null, ivCptLegColorMapPageOne = null, ivVptHandColorMapPageTwo = null, ivWptHandColorMapPageTwo = null, ivCptHandColorMapPageTwo = null;
    /**
     * Null until the matching layout listener in getRef has run. generatePdf calls getWidth on
     * these in each high-risk branch, so a field still null at that moment makes generation throw
     * NullPointerException.
     */
    private Bitmap bitmapVptPageOne = null, bitmapWptPageOne = null, bitmapCptPageOne = null, bitmapVptPageTwo = null, bitmapWptPageTwo = null, bitmapCptPageTwo = null;
    /**
     * Its snapshot fills the static bitmapColorMapFoot, readable through getBitmapColorMapFoot.
     */
    private AppCompatImageView ivColorMapForFoot;
    /**
     * Snapshot of the blue-to-red gradient set on ivColorMapFootPage. createFootPage reads its
     * size and passes it to createFootColorImage as the palette for the foot heat map.
     */
    private Bitmap bitmapColorMapLegFootPage = null;
    /**
     * Holds the gradient drawable built at the end of getRef; its snapshot becomes
     * bitmapColorMapLegFootPage.
     */
    private ImageView ivColorMapFootPage;
    /**
     * Static, so every instance of this activity shares one set and each new capture replaces the
     * previous bitmap. The public static getters expose them to callers that hold no reference to
     * the activity.
     */
    private static Bitmap bitmapColorMapFoot, bitmapColorMapForListVptLeg, bitmapColorMapForListVptHand, bitmapColorMapForListWptLeg, bitmapColorMapForListWptHand, bitmapColorMapForListCptLeg, bitmapColorMapForListCptHand;


    // ViewModel
    private TestReportViewModel viewModel;

    // Models
    private TestReportScreenCreationModel screenCreationModel;
    /**
     * Labels for the chart x axis: the bar at x = 1 is labelled L and the bar at x = 2 is labelled
     * R, matching where every create*Chart method places the left and right entries.
     */
    private String[] listLandR = new String[]{"L", "R"};

    /**
     * Builds the launch intent for this screen. The model is stored under TEST_CREATION_MODEL_KEY
     * and must come back as a TestReportScreenCreationModel when setUpViewModelAndObserver casts
     * the extra.
     */
    public static Intent getIntent(Context context, TestReportScreenCreationModel model) {
        Intent intent = new Intent(context, TestReportActivity.class);
        intent.putExtra(TEST_CREATION_MODEL_KEY, model);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // screenCreationModel and viewModel are assigned only in setUpViewModelAndObserver, so
        // both must be set by the time super.onCreate returns, or the next line throws
        // NullPointerException.
        super.onCreate(savedInstanceState);
        // When isOnline is false this method makes no request at all; the reports, doctor and
        // patient then depend entirely on what the view model already holds.
        if (screenCreationModel.isOnline()) {
            if (InternetConnectionUtils.checkConnection()) {
                // Reports are requested on every creation; their arrival reaches the list through
                // the ldReports observer registered in setUpViewModelAndObserver.
                viewModel.getReports(screenCreationModel);
                // Doctor and patient are requested only when the view model holds none.
                // generatePdf makes the same check again, and a request started there ends that
                // PDF attempt without a file.
                if (viewModel.getDoctorModel()==null){
                    viewModel.getDoctor(screenCreationModel.getDoctorServerID());
                }
                if (viewModel.getPatientModel()==null){
                    viewModel.getPatient(screenCreationModel.getPatientID());
                }
            } else {
                // onOkClicked, below, rechecks the connection but reloads only the reports, not
                // the doctor or the patient.
                showBaseDialog(getString(R.string.txt_no_internet_access), getString(R.string.txt_retry), R.drawable.ic_error, "error");
            }
        }
    }

    @Override
    protected int getLayoutResourceId() {
        return R.layout.activity_report;
    }

    @Override
    protected void getRef() {
        conParent = findViewById(R.id.conParent);
        conScreenReports = findViewById(R.id.conScreenReports);
        rvReport = findViewById(R.id.rvReport);
        // A fresh empty list each time getRef runs, so the adapter starts with no rows until the
        // ldReports observer fires and updateListUI fills it.
        list = new ArrayList<>();
        adapter = new TestReportAdapter(this, list);
        rvReport.setLayoutManager(new LinearLayoutManager(this));
        rvReport.setAdapter(adapter);
        btnPdf = findViewById(R.id.btnPdf);
        btnNew = findViewById(R.id.btnNewTest);
        ivBack = findViewById(R.id.ivBack);
        ivColorMapForFoot = findViewById(R.id.ivColorMapForFoot);
        ivColorMapForListVptLeg = findViewById(R.id.ivColorMapForListVptLeg);
        ivColorMapForListVptHand = findViewById(R.id.ivColorMapForListVptHand);
        ivColorMapForListWptLeg = findViewById(R.id.ivColorMapForListWptLeg);
        ivColorMapForListWptHand = findViewById(R.id.ivColorMapForListWptHand);
        ivColorMapForListCptLeg = findViewById(R.id.ivColorMapForListCptLeg);
        ivColorMapForListCptHand = findViewById(R.id.ivColorMapForListCptHand);

        ivVptLegColorMapPageOne = findViewById(R.id.ivVptLegColorMapPageOne);
        ivWptLegColorMapPageOne = findViewById(R.id.ivWptLegColorMapPageOne);
        ivCptLegColorMapPageOne = findViewById(R.id.ivCptLegColorMapPageOne);

        ivVptHandColorMapPageTwo = findViewById(R.id.ivVptHandColorMapPageTwo);
        ivWptHandColorMapPageTwo = findViewById(R.id.ivWptHandColorMapPageTwo);
        ivCptHandColorMapPageTwo = findViewById(R.id.ivCptHandColorMapPageTwo);

        ivColorMapFootPage = findViewById(R.id.ivColorMapFoot);

        // The gradient drawable is set as background before the listener is added, so the snapshot
        // taken after layout already contains it.
        ivVptLegColorMapPageOne.setBackground(getDrawable(R.drawable.vpt_leg_color_map));
        // A view has no size until it is laid out, so the snapshot is deferred to the first global
        // layout pass. The listener removes itself before capturing, which makes it one-shot;
        // without the removal it would capture again on every later layout pass of the tree.
        ViewTreeObserver viewTreeObserver = ivVptLegColorMapPageOne.getViewTreeObserver();
        viewTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                ivVptLegColorMapPageOne.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                ivVptLegColorMapPageOne.setDrawingCacheEnabled(true);
                ivVptLegColorMapPageOne.buildDrawingCache();
                // Bitmap.createBitmap is called on the drawing cache built on the previous line;
                // generatePdf samples this bitmap for leg vibration bars above the threshold.
                bitmapVptPageOne = Bitmap.createBitmap(ivVptLegColorMapPageOne.getDrawingCache());
            }
        });

        // Same one-shot capture as above for the warm leg map; leg warm bars above the threshold
        // sample the resulting bitmap.
        ivWptLegColorMapPageOne.setBackground(getDrawable(R.drawable.wpt_leg_color_map));
        viewTreeObserver = ivWptLegColorMapPageOne.getViewTreeObserver();
        viewTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                ivWptLegColorMapPageOne.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                ivWptLegColorMapPageOne.setDrawingCacheEnabled(true);
                ivWptLegColorMapPageOne.buildDrawingCache();
                bitmapWptPageOne = Bitmap.createBitmap(ivWptLegColorMapPageOne.getDrawingCache());
            }
        });

        // Same capture for the cold leg map; leg cold bars below the cold threshold sample the
        // resulting bitmap.
        ivCptLegColorMapPageOne.setBackground(getDrawable(R.drawable.cpt_leg_color_map));
        viewTreeObserver = ivCptLegColorMapPageOne.getViewTreeObserver();
        viewTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                ivCptLegColorMapPageOne.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                ivCptLegColorMapPageOne.setDrawingCacheEnabled(true);
                ivCptLegColorMapPageOne.buildDrawingCache();
                bitmapCptPageOne = Bitmap.createBitmap(ivCptLegColorMapPageOne.getDrawingCache());
            }
        });

        // Hand maps are captured into the PageTwo fields. Both the hand sections of page one and
        // every section of page two read them, so these must be captured even when only page one
        // is filled.
        ivVptHandColorMapPageTwo.setBackground(getDrawable(R.drawable.vpt_hand_color_map));
        viewTreeObserver = ivVptHandColorMapPageTwo.getViewTreeObserver();
        viewTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                ivVptHandColorMapPageTwo.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                ivVptHandColorMapPageTwo.setDrawingCacheEnabled(true);
                ivVptHandColorMapPageTwo.buildDrawingCache();
                bitmapVptPageTwo = Bitmap.createBitmap(ivVptHandColorMapPageTwo.getDrawingCache());

            }
        });

        // Warm hand map, captured the same way; used by hand warm bars on page one and all warm
        // bars on page two.
        ivWptHandColorMapPageTwo.setBackground(getDrawable(R.drawable.wpt_hand_color_map));
        viewTreeObserver = ivWptHandColorMapPageTwo.getViewTreeObserver();
        viewTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                ivWptHandColorMapPageTwo.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                ivWptHandColorMapPageTwo.setDrawingCacheEnabled(true);
                ivWptHandColorMapPageTwo.buildDrawingCache();
                bitmapWptPageTwo = Bitmap.createBitmap(ivWptHandColorMapPageTwo.getDrawingCache());
            }
        });

        // Cold hand map, captured the same way; used by hand cold bars on page one and all cold
        // bars on page two.
        ivCptHandColorMapPageTwo.setBackground(getDrawable(R.drawable.cpt_hand_color_map));
        viewTreeObserver = ivCptHandColorMapPageTwo.getViewTreeObserver();
        viewTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                ivCptHandColorMapPageTwo.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                ivCptHandColorMapPageTwo.setDrawingCacheEnabled(true);
                ivCptHandColorMapPageTwo.buildDrawingCache();
                bitmapCptPageTwo = Bitmap.createBitmap(ivCptHandColorMapPageTwo.getDrawingCache());
            }
        });

        // The foot and list maps keep the background their layout gives them; only snapshots are
        // taken here, into the static fields.
        viewTreeObserver = ivColorMapForFoot.getViewTreeObserver();
        viewTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                ivColorMapForFoot.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                ivColorMapForFoot.setDrawingCacheEnabled(true);
                ivColorMapForFoot.buildDrawingCache();
                bitmapColorMapFoot = Bitmap.createBitmap(ivColorMapForFoot.getDrawingCache());
            }
        });

        // Each list map below follows the same capture pattern. Its static bitmap stays null until
        // that view has been laid out, so a getter called earlier returns null.
        viewTreeObserver = ivColorMapForListVptLeg.getViewTreeObserver();
        viewTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                ivColorMapForListVptLeg.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                ivColorMapForListVptLeg.setDrawingCacheEnabled(true);
                ivColorMapForListVptLeg.buildDrawingCache();
                bitmapColorMapForListVptLeg = Bitmap.createBitmap(ivColorMapForListVptLeg.getDrawingCache());
            }
        });

        viewTreeObserver = ivColorMapForListVptHand.getViewTreeObserver();
        viewTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                ivColorMapForListVptHand.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                ivColorMapForListVptHand.setDrawingCacheEnabled(true);
                ivColorMapForListVptHand.buildDrawingCache();
                bitmapColorMapForListVptHand = Bitmap.createBitmap(ivColorMapForListVptHand.getDrawingCache());
            }
        });

        viewTreeObserver = ivColorMapForListWptLeg.getViewTreeObserver();
        viewTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                ivColorMapForListWptLeg.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                ivColorMapForListWptLeg.setDrawingCacheEnabled(true);
                ivColorMapForListWptLeg.buildDrawingCache();
                bitmapColorMapForListWptLeg = Bitmap.createBitmap(ivColorMapForListWptLeg.getDrawingCache());
            }
        });

        viewTreeObserver = ivColorMapForListWptHand.getViewTreeObserver();
        viewTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                ivColorMapForListWptHand.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                ivColorMapForListWptHand.setDrawingCacheEnabled(true);
                ivColorMapForListWptHand.buildDrawingCache();
                bitmapColorMapForListWptHand = Bitmap.createBitmap(ivColorMapForListWptHand.getDrawingCache());
            }
        });

        viewTreeObserver = ivColorMapForListCptLeg.getViewTreeObserver();
        viewTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                ivColorMapForListCptLeg.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                ivColorMapForListCptLeg.setDrawingCacheEnabled(true);
                ivColorMapForListCptLeg.buildDrawingCache();
                bitmapColorMapForListCptLeg = Bitmap.createBitmap(ivColorMapForListCptLeg.getDrawingCache());
            }
        });

        viewTreeObserver = ivColorMapForListCptHand.getViewTreeObserver();
        viewTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                ivColorMapForListCptHand.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                ivColorMapForListCptHand.setDrawingCacheEnabled(true);
                ivColorMapForListCptHand.buildDrawingCache();
                bitmapColorMapForListCptHand = Bitmap.createBitmap(ivColorMapForListCptHand.getDrawingCache());
            }
        });

        // Five colours evenly spaced from bottom to top: blue, green, yellow, yellow, red.
        // Repeating yellow makes the band from halfway to three quarters of the height solid
        // yellow. getNewColor samples this column, placing low risk near the bottom and high risk
        // near the top.
        GradientDrawable gd = new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP, new int[]{Color.BLUE, Color.GREEN, Color.YELLOW, Color.YELLOW, Color.RED});
        gd.setGradientType(GradientDrawable.LINEAR_GRADIENT);
        ivColorMapFootPage.setBackground(gd);

        // Captured like the other maps. createFootPage reads the width and height of this bitmap
        // directly, so the view must have been laid out before a PDF with a foot result is built.
        ViewTreeObserver viewTreeObserverLeg = ivColorMapFootPage.getViewTreeObserver();
        viewTreeObserverLeg.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                ivColorMapFootPage.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                ivColorMapFootPage.setDrawingCacheEnabled(true);
                ivColorMapFootPage.buildDrawingCache();
                bitmapColorMapLegFootPage = Bitmap.createBitmap(ivColorMapFootPage.getDrawingCache());
            }
        });
    }

    @Override
    protected void setUpViewModelAndObserver() {
        // getExtras returns null when the launching intent carries no extras, which makes this
        // line throw; getIntent(Context, model) in this class adds the extra.
        screenCreationModel = (TestReportScreenCreationModel) getIntent().getExtras().get(TEST_CREATION_MODEL_KEY);
        GlobalVar.printLog(TAG, "screenCreationModel = " + screenCreationModel.toString());
        // The factory passes the model into the view model's constructor. ViewModelProvider reuses
        // an existing instance for this activity when there is one, so the factory, and the model
        // given to it, only take effect when the instance is first created.
        viewModel = new ViewModelProvider(this, new TestReportViewModelFactory(screenCreationModel)).get(TestReportViewModel.class);
        // The loader flag drives the shared base dialog: true shows the loading dialog and false
        // dismisses it.
        viewModel.getLdLoader().observe(this, flag -> {
            if (flag) {
                showBaseDialog(getString(R.string.txt_loading), "", R.drawable.ic_loading_data, "loading");
            } else {
                dismissBaseDialog();
            }
        });
        // Success messages appear as toasts; warnings and errors both use the base dialog,
        // differing in button text and in the tag string passed as the last argument.
        viewModel.getLdSuccessMessage().observe(this, message -> showToastMessage(message));
        viewModel.getLdWarningMessage().observe(this, message -> showBaseDialog(message, getString(R.string.txt_ok), R.drawable.ic_error, "warning"));
        viewModel.getLdErrorMessage().observe(this, message -> showBaseDialog(message, getString(R.string.txt_retry), R.drawable.ic_error, "error"));
        // The success value is observed but the callback does nothing with it.
        viewModel.getLdSuccess().observe(this, model -> {
        });
        // Every new report list repaints the adapter through updateListUI.
        viewModel.getLdReports().observe(this, reports -> {
            updateListUI(reports);
        });
        // A true value hides the New Test button and false shows it again.
        viewModel.getLdNewTest().observe(this, isHide -> {
            if (isHide) {
                btnNew.setVisibility(View.GONE);
            } else {
                btnNew.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Shows the loading dialog, then after 2000 ms on the main looper replaces the adapter's rows
     * with reports. Clearing first keeps rows from an earlier emission from piling up. If two
     * emissions arrive within 2000 ms, both posted tasks run in order, the later list is what
     * remains, and the dialog is dismissed by the first task to run.
     */
    private void updateListUI(List<TestReportAdapterRowModel> reports) {
            showBaseDialog(getString(R.string.txt_loading), "", R.drawable.ic_loading_data, "loading");
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    adapter.clear();
                    adapter.addData(reports);
                    dismissBaseDialog();
                }
            },2000);
    }

    @Override
    protected void addListener() {
        // The click only starts the loader and posts the work; generatePdf runs 500 ms later on
        // the main thread. The file name is the current epoch time in milliseconds plus .pdf, so
        // taps in different milliseconds get different names.
        btnPdf.setOnClickListener(view -> {
            viewModel.startLoader();
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    generatePdf(System.currentTimeMillis() + ".pdf");
                }
            }, 500);
        });
        // Back finishes this screen; New Test starts the patient login screen on top of it without
        // finishing this one.
        ivBack.setOnClickListener(view -> finish());
        btnNew.setOnClickListener(view -> moveToPatientLoginActivity());
    }

    private void moveToPatientLoginActivity() {
        startActivity(PatientLoginActivity.getIntent(this));
    }

    @Override
    public void onWarningClicked() {
        // Do nothing
    }

    @Override
    public void onOkClicked() {
        // Retries only the report request. If there is still no connection the same error dialog
        // appears again, so the user can keep retrying.
        if (InternetConnectionUtils.checkConnection()) {
            viewModel.getReports(screenCreationModel);
        } else {
            showBaseDialog(getString(R.string.txt_no_internet_access), getString(R.string.txt_retry), R.drawable.ic_error, "error");
        }
    }

    /**
     * Returns null until ivColorMapForFoot has been laid out in some instance of this activity.
     */
    public static Bitmap getBitmapColorMapFoot() {
        return bitmapColorMapFoot;
    }

    public static Bitmap getBitmapColorMapForListVptLeg() {
        return bitmapColorMapForListVptLeg;
    }

    public static Bitmap getBitmapColorMapForListVptHand() {
        return bitmapColorMapForListVptHand;
    }

    public static Bitmap getBitmapColorMapForListWptLeg() {
        return bitmapColorMapForListWptLeg;
    }

    public static Bitmap getBitmapColorMapForListWptHand() {
        return bitmapColorMapForListWptHand;
    }

    public static Bitmap getBitmapColorMapForListCptLeg() {
        return bitmapColorMapForListCptLeg;
    }

    public static Bitmap getBitmapColorMapForListCptHand() {
        return bitmapColorMapForListCptHand;
    }

    /**
     * The file path must match where PdfUtils writes: RalrizoReports/<fileName> under the app's
     * files directory.
     */
    private void sharePdf(String fileName) {
        File pdfFile = new File(VibrasenseTApp.getInstance().getFilesDir(), "RalrizoReports/" + fileName);
        // The authority must equal the FileProvider authority declared for this package, and that
        // provider's paths must cover RalrizoReports. Otherwise getUriForFile throws.
        Uri pdfUri = FileProvider.getUriForFile(TestReportActivity.this, getPackageName() + ".provider", pdfFile);

        // ACTION_SEND carries the content URI in EXTRA_STREAM, and FLAG_GRANT_READ_URI_PERMISSION
        // lets the receiving app read that URI through the FileProvider without access to the file
        // path.
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("application/pdf");
        shareIntent.putExtra(Intent.EXTRA_STREAM, pdfUri);
        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

        startActivity(Intent.createChooser(shareIntent, "Share PDF"));
    }

    /**
     * Fills the hidden page layouts from the current results and schedules createPDF 5000 ms
     * later. Doctor and patient models are required: if either is missing it is requested and the
     * method returns, producing no file for this tap. Views are found by ID on every call, so
     * repeated calls rewrite the same views in place.
     */
    private void generatePdf(String fileName) {
        // The logo is loaded before the early returns, so it is read from storage on every tap,
        // even when generation stops at the doctor or patient check.
        Bitmap logo = getLogo();
        DoctorModel doctorModel = viewModel.getDoctorModel();
        PatientModel patientModel = viewModel.getPatientModel();

        // Becomes true only when a foot result exists and no other result remains; createPDF
        // passes it on to PdfUtils as onePageFoot.
        boolean isOnlyFootTest = false;

        // Doctor is checked before patient, so when both are missing only the doctor is requested
        // on this tap and the patient on a later one.
        if (doctorModel == null) {
            viewModel.getDoctor(screenCreationModel.getDoctorServerID());
            return;
        }
        if (patientModel == null) {
            viewModel.getPatient(screenCreationModel.getPatientID());
            return;
        }
        // A copy of the LiveData value, which the adapter shows: the foot entry is removed from
        // the copy below. The value is assumed to be non-null here.
        List<TestReportAdapterRowModel> reports = new ArrayList<>(viewModel.getLdReports().getValue());
        // Logs the size before the foot entry is removed, so this count includes any
        // vibration_foot result.
        GlobalVar.printLog(TAG, "reports.size() = " + reports.size());
        GlobalVar.printLog(TAG, "\n reports = " + reports.toString());

        // checkFootTestAdded removes the foot result from reports, so the page-one and page-two
        // code below sees only the other results and their indices shift. For example, four
        // results including a foot one leave three for page one and none for page two.
        TestReportAdapterRowModel model = checkFootTestAdded(reports);
        ConstraintLayout conFoot = null;
        if (model != null) {
            // createFootPage reads the foot palette's size immediately, so
            // bitmapColorMapLegFootPage must already be captured at this point.
            conFoot = createFootPage(model, logo, doctorModel, patientModel);
            // reports no longer holds the foot entry, so an empty list here means the foot result
            // was the only one.
            if (reports.isEmpty()) {
                isOnlyFootTest = true;
                GlobalVar.printLog(TAG, "isOnlyFootTest = " + isOnlyFootTest);
            }
        }
        // conPageTwo stays null unless more than two non-foot results exist; createPDF then
        // receives null for the second page.
        ConstraintLayout conPageOne, conPageTwo = null;
        // Page one is looked up and passed to createPDF even when reports is empty, in which case
        // all of its test sections stay hidden.
        conPageOne = findViewById(R.id.conPageOne);
        AppCompatImageView ivLogoPageOne = findViewById(R.id.ivLogoPageOne);
        AppCompatTextView tvDoctorNamePageOne, tvDoctorQualificationPageOne, tvDoctorContactNumberPageOne,
                tvDoctorClinicName, tvDoctorClinicAddress,
                tvPatientNamePageOne, tvPatientIdPageOne, tvPatientAgePageOne, tvGenderPageOne, tvPatientDatePageOne, tvTimePageOne,
                tvVibrationPerceptionLabelPageOne, tvVibrationPerceptionLabelPageOneHand, tvWarmPerceptionLabelPageOne, tvWarmPerceptionLabelPageOneHand, tvColdPerceptionLabelPageOne, tvColdPerceptionLabelPageOneHand,
                tvVptLeftInterpretationPageOne, tvVptRightInterpretationPageOne, tvVptLeftInterpretationPageOneHand, tvVptRightInterpretationPageOneHand,
                tvWptLeftInterpretationWarmPageOne, tvWptRightInterpretationWarmPageOne, tvWptLeftInterpretationWarmPageOneHand, tvWptRightInterpretationWarmPageOneHand,
                tvCptLeftInterpretationColdPageOne, tvCptRightInterpretationColdPageOne, tvCptLeftInterpretationColdPageOneHand, tvCptRightInterpretationColdPageOneHand;
        ConstraintLayout conChartVibrationPageOne, conChartVibrationPageOneHand,
                conChartWarmPageOne, conChartWarmPageOneHand,
                conChartColdPageOne, conChartColdPageOneHand;
        AppCompatImageView ivVptLeftPageOne, ivVptRightPageOne, ivVptLeftPageOneHand, ivVptRightPageOneHand,
                ivWarmLeftPageOne, ivWarmRightPageOne, ivWarmLeftPageOneHand, ivWarmRightPageOneHand,
                ivColdLeftPageOne, ivColdRightPageOne, ivColdLeftPageOneHand, ivColdRightPageOneHand;
        BarChart barChartVptPageOne, barChartVptPageOneHand,
                barChartWarmPageOne, barChartWarmPageOneHand,
                barChartColdPageOne, barChartColdPageOneHand;
        // Signature container of page one; its visibility depends on how many results land on that
        // page.
        ConstraintLayout conContainerSignaturePageOne = findViewById(R.id.conContainerSignaturePageOne);

        // The header views are shared by every generation; each call overwrites their text with
        // the current doctor and patient.
        tvDoctorNamePageOne = findViewById(R.id.tvDoctorName);
        tvDoctorQualificationPageOne = findViewById(R.id.tvDoctorQualification);
        tvDoctorContactNumberPageOne = findViewById(R.id.tvDoctorContactNumber);
        tvDoctorClinicName = findViewById(R.id.tvDoctorClinicName);
        tvDoctorClinicAddress = findViewById(R.id.tvDoctorClinicAddress);

        tvPatientNamePageOne = findViewById(R.id.tvPatientName);
        tvPatientIdPageOne = findViewById(R.id.tvPatientId);
        tvPatientAgePageOne = findViewById(R.id.tvPatientAge);
        tvGenderPageOne = findViewById(R.id.tvGender);
        tvPatientDatePageOne = findViewById(R.id.tvPatientDate);
        tvTimePageOne = findViewById(R.id.tvTime);

        // Each test type has separate leg and hand groups on page one: a label, a chart container,
        // left and right limb images, a bar chart and two interpretation texts.
        tvVibrationPerceptionLabelPageOne = findViewById(R.id.tvVibrationPerceptionLabel);
        conChartVibrationPageOne = findViewById(R.id.conChartVibration);
        ivVptLeftPageOne = findViewById(R.id.ivVptLeft);
        ivVptRightPageOne = findViewById(R.id.ivVptRight);
        barChartVptPageOne = findViewById(R.id.barChartVpt);
        tvVptLeftInterpretationPageOne = findViewById(R.id.tvVptLeftInterpretation);
        tvVptRightInterpretationPageOne = findViewById(R.id.tvVptRightInterpretation);

        tvVibrationPerceptionLabelPageOneHand = findViewById(R.id.tvVibrationPerceptionLabelHand);
        conChartVibrationPageOneHand = findViewById(R.id.conChartVibrationHand);
        ivVptLeftPageOneHand = findViewById(R.id.ivVptLeftHand);
        ivVptRightPageOneHand = findViewById(R.id.ivVptRightHand);
        barChartVptPageOneHand = findViewById(R.id.barChartVptHand);
        tvVptLeftInterpretationPageOneHand = findViewById(R.id.tvVptLeftInterpretationHand);
        tvVptRightInterpretationPageOneHand = findViewById(R.id.tvVptRightInterpretationHand);

        tvWarmPerceptionLabelPageOne = findViewById(R.id.tvWarmPerceptionLabel);
        conChartWarmPageOne = findViewById(R.id.conChartWarm);
        ivWarmLeftPageOne = findViewById(R.id.ivWarmLeft);
        ivWarmRightPageOne = findViewById(R.id.ivWarmRight);
        barChartWarmPageOne = findViewById(R.id.barChartWarm);
        tvWptLeftInterpretationWarmPageOne = findViewById(R.id.tvWptLeftInterpretationWarm);
        tvWptRightInterpretationWarmPageOne = findViewById(R.id.tvWptRightInterpretationWarm);

        tvWarmPerceptionLabelPageOneHand = findViewById(R.id.tvWarmPerceptionLabelHand);
        conChartWarmPageOneHand = findViewById(R.id.conChartWarmHand);
        ivWarmLeftPageOneHand = findViewById(R.id.ivWarmLeftHand);
        ivWarmRightPageOneHand = findViewById(R.id.ivWarmRightHand);
        barChartWarmPageOneHand = findViewById(R.id.barChartWarmHand);
        tvWptLeftInterpretationWarmPageOneHand = findViewById(R.id.tvWptLeftInterpretationWarmHand);
        tvWptRightInterpretationWarmPageOneHand = findViewById(R.id.tvWptRightInterpretationWarmHand);

        tvColdPerceptionLabelPageOne = findViewById(R.id.tvColdPerceptionLabel);
        conChartColdPageOne = findViewById(R.id.conChartCold);
        ivColdLeftPageOne = findViewById(R.id.ivColdLeft);
        ivColdRightPageOne = findViewById(R.id.ivColdRight);
        barChartColdPageOne = findViewById(R.id.barChartCold);
        tvCptLeftInterpretationColdPageOne = findViewById(R.id.tvCptLeftInterpretationCold);
        tvCptRightInterpretationColdPageOne = findViewById(R.id.tvCptRightInterpretationCold);


        tvColdPerceptionLabelPageOneHand = findViewById(R.id.tvColdPerceptionLabelHand);
        conChartColdPageOneHand = findViewById(R.id.conChartColdHand);
        ivColdLeftPageOneHand = findViewById(R.id.ivColdLeftHand);
        ivColdRightPageOneHand = findViewById(R.id.ivColdRightHand);
        barChartColdPageOneHand = findViewById(R.id.barChartColdHand);
        tvCptLeftInterpretationColdPageOneHand = findViewById(R.id.tvCptLeftInterpretationColdHand);
        tvCptRightInterpretationColdPageOneHand = findViewById(R.id.tvCptRightInterpretationColdHand);

        // Without a stored logo the layout keeps its own image.
        if (logo != null) {
            ivLogoPageOne.setImageBitmap(logo);
        }
        tvDoctorNamePageOne.setText("Doctor Name: " + doctorModel.getName());
        // The view named tvDoctorQualification receives the email line.
        tvDoctorQualificationPageOne.setText("Email: " + doctorModel.getEmail());
        tvDoctorContactNumberPageOne.setText("Contact No: " + doctorModel.getMobileNumber());
        tvDoctorClinicName.setText("Clinic Name: " + doctorModel.getClinicName());
        tvDoctorClinicAddress.setText("Clinic Address: " + doctorModel.getClinicAddress());

        tvPatientNamePageOne.setText("Name: " + patientModel.getName());
        tvPatientIdPageOne.setText("Patient ID: " + patientModel.getPatientId());
        // getAge throws when the date of birth is null or has no hyphen, which aborts generatePdf
        // before any page is scheduled and leaves the loader showing.
        tvPatientAgePageOne.setText("Age: " + getAge(patientModel.getDateOfBirth()));
        tvGenderPageOne.setText("Gender: " + patientModel.getGender());
        tvPatientDatePageOne.setText("Date: " + patientModel.getDoe());
        // The time line is written with only its label.
        tvTimePageOne.setText("Time: ");

        // Every section starts hidden, and each result found in the loop below reveals only its
        // own label and chart container. Without this reset, sections from an earlier generation
        // would still show in the next PDF.
        tvVibrationPerceptionLabelPageOne.setVisibility(View.GONE);
        conChartVibrationPageOne.setVisibility(View.GONE);

        tvVibrationPerceptionLabelPageOneHand.setVisibility(View.GONE);
        conChartVibrationPageOneHand.setVisibility(View.GONE);

        tvWarmPerceptionLabelPageOne.setVisibility(View.GONE);
        conChartWarmPageOne.setVisibility(View.GONE);

        tvWarmPerceptionLabelPageOneHand.setVisibility(View.GONE);
        conChartWarmPageOneHand.setVisibility(View.GONE);

        tvColdPerceptionLabelPageOne.setVisibility(View.GONE);
        conChartColdPageOne.setVisibility(View.GONE);

        tvColdPerceptionLabelPageOneHand.setVisibility(View.GONE);
        conChartColdPageOneHand.setVisibility(View.GONE);

        // Page one takes at most the first three results. With fewer than three the signature
        // block is VISIBLE; with three or more it is INVISIBLE, hidden but still taking its space.
        // For example, two results give maxSize 2 and a visible signature, and five give maxSize 3
        // and an invisible one.
        if (reports.size() != 0) {
            int maxSize = reports.size();
            if (maxSize >= 3)
                maxSize = 3;

            if (maxSize < 3)
                conContainerSignaturePageOne.setVisibility(View.VISIBLE);
            else
                conContainerSignaturePageOne.setVisibility(View.INVISIBLE);

            // Results whose type is none of vibration, hot or cold still use up one of the three
            // slots but change nothing. Two results of the same type and limb write the same
            // views, so the later one wins.
            for (int i = 0; i < maxSize; i++) {
                TestReportAdapterRowModel report = reports.get(i);
                // Type and limb are compared ignoring case; a null test type or a null getIsHand
                // value throws NullPointerException here.
                if (report.getTestType().equalsIgnoreCase("vibration")) {
                    GlobalVar.printLog(TAG, "\n Page One VIBRATION");
                    // Only a getIsHand value equal to true, ignoring case, selects the hand
                    // section; any other value, including false or empty text, selects the leg
                    // section.
                    if (report.getIsHand().equalsIgnoreCase("true")) {
                        tvVibrationPerceptionLabelPageOneHand.setVisibility(View.VISIBLE);
                        conChartVibrationPageOneHand.setVisibility(View.VISIBLE);
                        GlobalVar.printLog(TAG, "\n Page One VIBRATION HAND");

                        // Both readings are parsed before either threshold check; text that is not
                        // a number throws NumberFormatException and stops the whole PDF.
                        double leftP = getTestValue(report.getLeftValue());
                        int leftHandColor;
                        double rightP = getTestValue(report.getRightValue());
                        int rightHandColor;

                        // A null or empty reading counts as 0 through getTestValue above.
                        if (leftP <= GlobalVar.TEST_HAND_RANGE.VIBRATION) {
                            ivVptLeftPageOneHand.setBackground(ivVptLeftPageOneHand.getContext().getDrawable(R.drawable.ic_left_hand_vpt_green_new));
                            // The text shows the raw string from the report, not the parsed value.
                            // A null reading would print the word null, but it parses to 0, so the
                            // line is hidden further down.
                            tvVptLeftInterpretationPageOneHand.setText("L: Vibration level:" + report.getLeftValue() + "v, indicating " + tvVptLeftInterpretationPageOne.getContext().getString(R.string.txt_pdf_low_risk) + ".");
                            leftHandColor = ContextCompat.getColor(this,R.color.color_green_graph);
                        }
                        else {
                            ivVptLeftPageOneHand.setBackground(ivVptLeftPageOneHand.getContext().getDrawable(R.drawable.ic_left_hand_vpt_red_new));
                            tvVptLeftInterpretationPageOneHand.setText("L: Vibration level:" + report.getLeftValue() + "v, indicating " + tvVptLeftInterpretationPageOne.getContext().getString(R.string.txt_pdf_high_risk) + ".");
                            // Above the threshold the bar colour is sampled from the hand
                            // vibration map through PercentageCalculatorUtils, with the reading
                            // placed on a 0 to 25 scale; at or below it the fixed green graph
                            // colour is used. bitmapVptPageTwo must already be captured or
                            // getWidth throws.
                            leftHandColor = PercentageCalculatorUtils.getNewColor(PercentageCalculatorUtils.calculatePercentage(leftP, 0, 25), bitmapVptPageTwo.getWidth(), bitmapVptPageTwo.getHeight(), bitmapVptPageTwo);
                        }
                        if (rightP <= GlobalVar.TEST_HAND_RANGE.VIBRATION) {
                            ivVptRightPageOneHand.setBackground(ivVptRightPageOneHand.getContext().getDrawable(R.drawable.ic_right_hand_vpt_green_new));
                            tvVptRightInterpretationPageOneHand.setText("R: Vibration level:" + report.getRightValue() + "v, indicating " + tvVptRightInterpretationPageOne.getContext().getString(R.string.txt_pdf_low_risk) + ".");
                            rightHandColor = ContextCompat.getColor(this, R.color.color_green_graph);
                        }
                        else {
                            ivVptRightPageOneHand.setBackground(ivVptRightPageOneHand.getContext().getDrawable(R.drawable.ic_right_hand_vpt_red_new));
                            tvVptRightInterpretationPageOneHand.setText("R: Vibration level:" + report.getRightValue() + "v, indicating " + tvVptRightInterpretationPageOne.getContext().getString(R.string.txt_pdf_high_risk) + ".");
                            rightHandColor = PercentageCalculatorUtils.getNewColor(PercentageCalculatorUtils.calculatePercentage(rightP, 0, 25), bitmapVptPageTwo.getWidth(), bitmapVptPageTwo.getHeight(), bitmapVptPageTwo);
                        }
                        // A side is shown only when its reading is at least 1, so a 0 from a
                        // missing value hides both image and text. A reading of 0.5 is hidden as
                        // well, although its colour and text were already set.
                        if (leftP >= 1) {
                            ivVptLeftPageOneHand.setVisibility(View.VISIBLE);
                            tvVptLeftInterpretationPageOneHand.setVisibility(View.VISIBLE);
                        } else {
                            ivVptLeftPageOneHand.setVisibility(View.GONE);
                            tvVptLeftInterpretationPageOneHand.setVisibility(View.GONE);
                        }
                        if (rightP >= 1) {
                            ivVptRightPageOneHand.setVisibility(View.VISIBLE);
                            tvVptRightInterpretationPageOneHand.setVisibility(View.VISIBLE);
                        } else {
                            ivVptRightPageOneHand.setVisibility(View.GONE);
                            tvVptRightInterpretationPageOneHand.setVisibility(View.GONE);
                        }
                        // Readings go to the chart as text built from doubles, so zero arrives as
                        // 0.0, which is one of the two strings the chart methods test for when
                        // dropping a bar.
                        createHandChartVibration(barChartVptPageOneHand, "" + leftP, "" + rightP, leftHandColor, rightHandColor);
                    } else {
                        GlobalVar.printLog(TAG, "\n Page One VIBRATION LEG");
                        tvVibrationPerceptionLabelPageOne.setVisibility(View.VISIBLE);
                        // The leg section is revealed before any parsing, so a parse failure below
                        // still leaves it visible on the next attempt until the reset at the top
                        // runs again.
                        conChartVibrationPageOne.setVisibility(View.VISIBLE);


                        double leftP = getTestValue(report.getLeftValue());
                        int leftLegColor;
                        double rightP = getTestValue(report.getRightValue());
                        int rightLegColor;

                        // Leg results use TEST_LEG_RANGE thresholds and the leg map
                        // bitmapVptPageOne, but the same 0 to 25 colour scale as the hand branch.
                        if (leftP <= GlobalVar.TEST_LEG_RANGE.VIBRATION) {
                            ivVptLeftPageOne.setBackground(ivVptLeftPageOne.getContext().getDrawable(R.drawable.ic_left_leg_vpt_green_new));
                            tvVptLeftInterpretationPageOne.setText("L: Vibration level:" + report.getLeftValue() + "v, indicating " + tvVptLeftInterpretationPageOne.getContext().getString(R.string.txt_pdf_low_risk) + ".");
                            leftLegColor = ContextCompat.getColor(this,R.color.color_green_graph);
                        }
                        else {
                            ivVptLeftPageOne.setBackground(ivVptLeftPageOne.getContext().getDrawable(R.drawable.ic_left_leg_vpt_red_new));
                            tvVptLeftInterpretationPageOne.setText("L: Vibration level:" + report.getLeftValue() + "v, indicating " + tvVptLeftInterpretationPageOne.getContext().getString(R.string.txt_pdf_high_risk) + ".");
                            leftLegColor = PercentageCalculatorUtils.getNewColor(PercentageCalculatorUtils.calculatePercentage(leftP, 0, 25), bitmapVptPageOne.getWidth(), bitmapVptPageOne.getHeight(), bitmapVptPageOne);
                        }
                        if (rightP <= GlobalVar.TEST_LEG_RANGE.VIBRATION) {
                            ivVptRightPageOne.setBackground(ivVptRightPageOne.getContext().getDrawable(R.drawable.ic_right_leg_vpt_green_new));
                            tvVptRightInterpretationPageOne.setText("R: Vibration level:" + report.getRightValue() + "v, indicating " + tvVptRightInterpretationPageOne.getContext().getString(R.string.txt_pdf_low_risk) + ".");
                            rightLegColor = ContextCompat.getColor(this,R.color.color_green_graph);
                        }
                        else {
                            ivVptRightPageOne.setBackground(ivVptRightPageOne.getContext().getDrawable(R.drawable.ic_right_leg_vpt_red_new));
                            tvVptRightInterpretationPageOne.setText("R: Vibration level:" + report.getRightValue() + "v, indicating " + tvVptRightInterpretationPageOne.getContext().getString(R.string.txt_pdf_high_risk) + ".");
                            rightLegColor = PercentageCalculatorUtils.getNewColor(PercentageCalculatorUtils.calculatePercentage(rightP, 0, 25), bitmapVptPageOne.getWidth(), bitmapVptPageOne.getHeight(), bitmapVptPageOne);
                        }
                        // Same rule as the hand branch: each side of the leg section appears only
                        // for readings of at least 1.
                        if (leftP >= 1) {
                            ivVptLeftPageOne.setVisibility(View.VISIBLE);
                            tvVptLeftInterpretationPageOne.setVisibility(View.VISIBLE);
                        } else {
                            ivVptLeftPageOne.setVisibility(View.GONE);
                            tvVptLeftInterpretationPageOne.setVisibility(View.GONE);
                        }
                        if (rightP >= 1) {
                            ivVptRightPageOne.setVisibility(View.VISIBLE);
                            tvVptRightInterpretationPageOne.setVisibility(View.VISIBLE);
                        } else {
                            ivVptRightPageOne.setVisibility(View.GONE);
                            tvVptRightInterpretationPageOne.setVisibility(View.GONE);
                        }
                        createLegChartVibration(barChartVptPageOne, "" + leftP, "" + rightP, leftLegColor, rightLegColor);
                    }
                } else if (report.getTestType().equalsIgnoreCase("hot")) {
                    GlobalVar.printLog(TAG, "\n Page One HOT");
                    if (report.getIsHand().equalsIgnoreCase("true")) {
                        tvWarmPerceptionLabelPageOneHand.setVisibility(View.VISIBLE);
                        conChartWarmPageOneHand.setVisibility(View.VISIBLE);
                        GlobalVar.printLog(TAG, "\n Page One HOT HAND");

                        double leftP = getTestValue(report.getLeftValue());
                        int leftHandColor;
                        double rightP = getTestValue(report.getRightValue());
                        int rightHandColor;

                        // A warm reading at or below TEST_HAND_RANGE.WARM counts as low risk, the
                        // same direction as vibration.
                        if (leftP <= GlobalVar.TEST_HAND_RANGE.WARM) {
                            ivWarmLeftPageOneHand.setBackground(ivWarmLeftPageOneHand.getContext().getDrawable(R.drawable.ic_left_hand_hpt_cpt_green_new));
                            tvWptLeftInterpretationWarmPageOneHand.setText("L: Warm level:" + report.getLeftValue() + "\u00B0C, indicating " + tvVptLeftInterpretationPageOne.getContext().getString(R.string.txt_pdf_low_risk) + ".");
                            leftHandColor = ContextCompat.getColor(this,R.color.color_green_graph);
                        }
                        else {
                            ivWarmLeftPageOneHand.setBackground(ivWarmLeftPageOneHand.getContext().getDrawable(R.drawable.ic_left_hand_hpt_cpt_red_new));
                            tvWptLeftInterpretationWarmPageOneHand.setText("L: Warm level:" + report.getLeftValue() + "\u00B0C, indicating " + tvVptLeftInterpretationPageOne.getContext().getString(R.string.txt_pdf_high_risk) + ".");
                            // Warm colours place the reading on a 32 to 50 scale, the same span
                            // the warm chart axis uses.
                            leftHandColor = PercentageCalculatorUtils.getNewColor(PercentageCalculatorUtils.calculatePercentage(leftP, 32, 50), bitmapWptPageTwo.getWidth(), bitmapWptPageTwo.getHeight(), bitmapWptPageTwo);
                        }
                        if (rightP <= GlobalVar.TEST_HAND_RANGE.WARM) {
                            ivWarmRightPageOneHand.setBackground(ivWarmRightPageOneHand.getContext().getDrawable(R.drawable.ic_right_hand_hpt_cpt_green_new));
                            tvWptRightInterpretationWarmPageOneHand.setText("R: Warm level:" + report.getRightValue() + "\u00B0C, indicating " + tvVptLeftInterpretationPageOne.getContext().getString(R.string.txt_pdf_low_risk) + ".");
                            rightHandColor = ContextCompat.getColor(this,R.color.color_green_graph);
                        }
                        else {
                            ivWarmRightPageOneHand.setBackground(ivWarmRightPageOneHand.getContext().getDrawable(R.drawable.ic_right_hand_hpt_cpt_red_new));
                            tvWptRightInterpretationWarmPageOneHand.setText("R: Warm level:" + report.getRightValue() + "\u00B0C, indicating " + tvVptLeftInterpretationPageOne.getContext().getString(R.string.txt_pdf_high_risk) + ".");
                            rightHandColor = PercentageCalculatorUtils.getNewColor(PercentageCalculatorUtils.calculatePercentage(rightP, 32, 50), bitmapWptPageTwo.getWidth(), bitmapWptPageTwo.getHeight(), bitmapWptPageTwo);
                        }
                        if (leftP >= 1) {
                            ivWarmLeftPageOneHand.setVisibility(View.VISIBLE);
                            tvWptLeftInterpretationWarmPageOneHand.setVisibility(View.VISIBLE);
                        } else {
                            ivWarmLeftPageOneHand.setVisibility(View.GONE);
                            tvWptLeftInterpretationWarmPageOneHand.setVisibility(View.GONE);
                        }
                        if (rightP >= 1) {
                            ivWarmRightPageOneHand.setVisibility(View.VISIBLE);
                            tvWptRightInterpretationWarmPageOneHand.setVisibility(View.VISIBLE);
                        } else {
                            ivWarmRightPageOneHand.setVisibility(View.GONE);
                            tvWptRightInterpretationWarmPageOneHand.setVisibility(View.GONE);
                        }
                        // The hand warm chart on page one is drawn here; page two uses
                        // createHandChartWarm too, with its own chart view.
                        createHandChartWarm(barChartWarmPageOneHand, "" + leftP, "" + rightP, leftHandColor, rightHandColor);
                    } else {
                        GlobalVar.printLog(TAG, "\n Page One HOT LEG");
                        tvWarmPerceptionLabelPageOne.setVisibility(View.VISIBLE);
                        conChartWarmPageOne.setVisibility(View.VISIBLE);

                        double leftP = getTestValue(report.getLeftValue());
                        int leftLegColor;
                        double rightP = getTestValue(report.getRightValue());
                        int rightLegColor;

                        // Leg warm results compare against TEST_LEG_RANGE.WARM, which may differ
                        // from the hand threshold, and sample bitmapWptPageOne when high.
                        if (leftP <= GlobalVar.TEST_LEG_RANGE.WARM) {
                            ivWarmLeftPageOne.setBackground(ivWarmLeftPageOne.getContext().getDrawable(R.drawable.ic_left_leg_hpt_cpt_green_new));
                            tvWptLeftInterpretationWarmPageOne.setText("L: Warm level:" + report.getLeftValue() + "\u00B0C, indicating " + tvVptLeftInterpretationPageOne.getContext().getString(R.string.txt_pdf_low_risk)+ ".");
                            leftLegColor = ContextCompat.getColor(this,R.color.color_green_graph);
                        }
                        else {
                            ivWarmLeftPageOne.setBackground(ivWarmLeftPageOne.getContext().getDrawable(R.drawable.ic_left_leg_hpt_cpt_red_new));
                            tvWptLeftInterpretationWarmPageOne.setText("L: Warm level:" + report.getLeftValue() + "\u00B0C, indicating " + tvVptLeftInterpretationPageOne.getContext().getString(R.string.txt_pdf_high_risk)+ ".");
                            leftLegColor = PercentageCalculatorUtils.getNewColor(PercentageCalculatorUtils.calculatePercentage(leftP, 32, 50), bitmapWptPageOne.getWidth(), bitmapWptPageOne.getHeight(), bitmapWptPageOne);
                        }
                        if (rightP <= GlobalVar.TEST_LEG_RANGE.WARM) {
                            ivWarmRightPageOne.setBackground(ivWarmRightPageOne.getContext().getDrawable(R.drawable.ic_right_leg_hpt_cpt_green_new));
                            tvWptRightInterpretationWarmPageOne.setText("R: Warm level:" + report.getRightValue() + "\u00B0C, indicating " + tvVptLeftInterpretationPageOne.getContext().getString(R.string.txt_pdf_low_risk)+ ".");
                            rightLegColor = ContextCompat.getColor(this, R.color.color_green_graph);
                        }
                        else {
                            ivWarmRightPageOne.setBackground(ivWarmRightPageOne.getContext().getDrawable(R.drawable.ic_right_leg_hpt_cpt_red_new));
                            tvWptRightInterpretationWarmPageOne.setText("R: Warm level:" + report.getRightValue() + "\u00B0C, indicating " + tvVptLeftInterpretationPageOne.getContext().getString(R.string.txt_pdf_high_risk)+ ".");
                            rightLegColor = PercentageCalculatorUtils.getNewColor(PercentageCalculatorUtils.calculatePercentage(rightP, 32, 50), bitmapWptPageOne.getWidth(), bitmapWptPageOne.getHeight(), bitmapWptPageOne);
                        }
                        // Warm sides use the same visibility rule of at least 1 as vibration,
                        // unlike cold, which needs 15.
                        if (leftP >= 1) {
                            ivWarmLeftPageOne.setVisibility(View.VISIBLE);
                            tvWptLeftInterpretationWarmPageOne.setVisibility(View.VISIBLE);
                        } else {
                            ivWarmLeftPageOne.setVisibility(View.GONE);
                            tvWptLeftInterpretationWarmPageOne.setVisibility(View.GONE);
                        }
                        if (rightP >= 1) {
                            ivWarmRightPageOne.setVisibility(View.VISIBLE);
                            tvWptRightInterpretationWarmPageOne.setVisibility(View.VISIBLE);
                        } else {
                            ivWarmRightPageOne.setVisibility(View.GONE);
                            tvWptRightInterpretationWarmPageOne.setVisibility(View.GONE);
                        }
                        createLegChartWarm(barChartWarmPageOne, "" + leftP, "" + rightP, leftLegColor, rightLegColor);
                    }
                } else if (report.getTestType().equalsIgnoreCase("cold")) {
                    GlobalVar.printLog(TAG, "\n Page One COLD");
                    if (report.getIsHand().equalsIgnoreCase("true")) {
                        GlobalVar.printLog(TAG, "\n Page One COLD HAND");
                        tvColdPerceptionLabelPageOneHand.setVisibility(View.VISIBLE);
                        conChartColdPageOneHand.setVisibility(View.VISIBLE);
                        double leftP = getTestValue(report.getLeftValue());
                        int leftHandColor;
                        double rightP = getTestValue(report.getRightValue());
                        int rightHandColor;

                        // Cold reverses the comparison: a reading at or above TEST_HAND_RANGE.COLD
                        // is low risk, and lower readings are high risk.
                        if (leftP >= GlobalVar.TEST_HAND_RANGE.COLD) {
                            ivColdLeftPageOneHand.setBackground(ivColdLeftPageOneHand.getContext().getDrawable(R.drawable.ic_left_hand_hpt_cpt_green_new));
                            tvCptLeftInterpretationColdPageOneHand.setText("L: Cold level:" + report.getLeftValue() + "\u00B0C, indicating " + tvVptLeftInterpretationPageOne.getContext().getString(R.string.txt_pdf_low_risk) + ".");
                            leftHandColor = ContextCompat.getColor(this,R.color.color_green_graph);
                        }
                        else {
                            ivColdLeftPageOneHand.setBackground(ivColdLeftPageOneHand.getContext().getDrawable(R.drawable.ic_left_hand_hpt_cpt_red_new));
                            tvCptLeftInterpretationColdPageOneHand.setText("L: Cold level:" + report.getLeftValue() + "\u00B0C, indicating " + tvVptLeftInterpretationPageOne.getContext().getString(R.string.txt_pdf_high_risk) + ".");
                            // The bounds are passed as 32 then 10, high before low, the reverse
                            // order of the other tests, matching the way lower cold readings count
                            // as higher risk.
                            leftHandColor = PercentageCalculatorUtils.getNewColor(PercentageCalculatorUtils.calculatePercentage(leftP, 32, 10), bitmapCptPageTwo.getWidth(), bitmapCptPageTwo.getHeight(), bitmapCptPageTwo);
                        }
                        if (rightP >= GlobalVar.TEST_HAND_RANGE.COLD) {
                            ivColdRightPageOneHand.setBackground(ivColdRightPageOneHand.getContext().getDrawable(R.drawable.ic_right_hand_hpt_cpt_green_new));
                            tvCptRightInterpretationColdPageOneHand.setText("R: Cold level:" + report.getRightValue() + "\u00B0C, indicating " + tvVptLeftInterpretationPageOne.getContext().getString(R.string.txt_pdf_low_risk) + ".");
                            rightHandColor = ContextCompat.getColor(this,R.color.color_green_graph);
                        }
                        else {
                            ivColdRightPageOneHand.setBackground(ivColdRightPageOneHand.getContext().getDrawable(R.drawable.ic_right_hand_hpt_cpt_red_new));
                            tvCptRightInterpretationColdPageOneHand.setText("R: Cold level:" + report.getRightValue() + "\u00B0C, indicating " + tvVptLeftInterpretationPageOne.getContext().getString(R.string.txt_pdf_high_risk) + ".");
                            rightHandColor = PercentageCalculatorUtils.getNewColor(PercentageCalculatorUtils.calculatePercentage(rightP, 32, 10), bitmapCptPageTwo.getWidth(), bitmapCptPageTwo.getHeight(), bitmapCptPageTwo);
                        }
                        // Cold sides are shown only from 15 upward, not from 1, so a cold reading
                        // of 12 gets a colour and text but is then hidden together with its image.
                        if (leftP >= 15) {
                            ivColdLeftPageOneHand.setVisibility(View.VISIBLE);
                            tvCptLeftInterpretationColdPageOneHand.setVisibility(View.VISIBLE);
                        } else {
                            ivColdLeftPageOneHand.setVisibility(View.GONE);
                            tvCptLeftInterpretationColdPageOneHand.setVisibility(View.GONE);
                        }
                        if (rightP >= 15) {
                            ivColdRightPageOneHand.setVisibility(View.VISIBLE);
                            tvCptRightInterpretationColdPageOneHand.setVisibility(View.VISIBLE);
                        } else {
                            ivColdRightPageOneHand.setVisibility(View.GONE);
                            tvCptRightInterpretationColdPageOneHand.setVisibility(View.GONE);
                        }
                        // The untouched cold readings go to createHandChartCold, which inverts
                        // them itself for the bar height.
                        createHandChartCold(barChartColdPageOneHand, "" + leftP, "" + rightP, leftHandColor, rightHandColor);
                    } else {
                        GlobalVar.printLog(TAG, "\n Page One COLD LEG");
                        tvColdPerceptionLabelPageOne.setVisibility(View.VISIBLE);
                        conChartColdPageOne.setVisibility(View.VISIBLE);

                        double leftP = getTestValue(report.getLeftValue());
                        int leftLegColor;
                        double rightP = getTestValue(report.getRightValue());
                        int rightLegColor;

                        // Leg cold results use TEST_LEG_RANGE.COLD and the leg cold map
                        // bitmapCptPageOne, with the same reversed comparison and 32 to 10 bounds.
                        if (leftP >= GlobalVar.TEST_LEG_RANGE.COLD) {
                            ivColdLeftPageOne.setBackground(ivColdLeftPageOne.getContext().getDrawable(R.drawable.ic_left_leg_hpt_cpt_green_new));
                            tvCptLeftInterpretationColdPageOne.setText("L: Cold level:" + report.getLeftValue() + "\u00B0C, indicating " + tvVptLeftInterpretationPageOne.getContext().getString(R.string.txt_pdf_low_risk) + ".");
                            leftLegColor = ContextCompat.getColor(this,R.color.color_green_graph);
                        }
                        else {
                            ivColdLeftPageOne.setBackground(ivColdLeftPageOne.getContext().getDrawable(R.drawable.ic_left_leg_hpt_cpt_red_new));
                            tvCptLeftInterpretationColdPageOne.setText("L: Cold level:" + report.getLeftValue() + "\u00B0C, indicating " + tvVptLeftInterpretationPageOne.getContext().getString(R.string.txt_pdf_high_risk) + ".");
                            leftLegColor = PercentageCalculatorUtils.getNewColor(PercentageCalculatorUtils.calculatePercentage(leftP, 32, 10), bitmapCptPageOne.getWidth(), bitmapCptPageOne.getHeight(), bitmapCptPageOne);
                        }
                        if (rightP >= GlobalVar.TEST_LEG_RANGE.COLD) {
                            ivColdRightPageOne.setBackground(ivColdRightPageOne.getContext().getDrawable(R.drawable.ic_right_leg_hpt_cpt_green_new));
                            tvCptRightInterpretationColdPageOne.setText("R: Cold level:" + report.getRightValue() + "\u00B0C, indicating " + tvVptLeftInterpretationPageOne.getContext().getString(R.string.txt_pdf_low_risk) + ".");
                            rightLegColor = ContextCompat.getColor(this,R.color.color_green_graph);
                        }
                        else {
                            ivColdRightPageOne.setBackground(ivColdRightPageOne.getContext().getDrawable(R.drawable.ic_right_leg_hpt_cpt_red_new));
                            tvCptRightInterpretationColdPageOne.setText("R: Cold level:" + report.getRightValue() + "\u00B0C, indicating " + tvVptLeftInterpretationPageOne.getContext().getString(R.string.txt_pdf_high_risk) + ".");
                            rightLegColor = PercentageCalculatorUtils.getNewColor(PercentageCalculatorUtils.calculatePercentage(rightP, 32, 10), bitmapCptPageOne.getWidth(), bitmapCptPageOne.getHeight(), bitmapCptPageOne);
                        }
                        if (leftP >= 15) {
                            ivColdLeftPageOne.setVisibility(View.VISIBLE);
                            tvCptLeftInterpretationColdPageOne.setVisibility(View.VISIBLE);
                        } else {
                            ivColdLeftPageOne.setVisibility(View.GONE);
                            tvCptLeftInterpretationColdPageOne.setVisibility(View.GONE);
                        }
                        if (rightP >= 15) {
                            ivColdRightPageOne.setVisibility(View.VISIBLE);
                            tvCptRightInterpretationColdPageOne.setVisibility(View.VISIBLE);
                        } else {
                            ivColdRightPageOne.setVisibility(View.GONE);
                            tvCptRightInterpretationColdPageOne.setVisibility(View.GONE);
                        }
                        // createLegChartCold does its own inversion, so the readings are passed
                        // unchanged here as well.
                        createLegChartCold(barChartColdPageOne, "" + leftP, "" + rightP, leftLegColor, rightLegColor);
                    }
                }
            }
        }

        AppCompatTextView tvVibrationPerceptionLabelPageTwo, tvWarmPerceptionLabelPageTwo, tvColdPerceptionLabelPageTwo,
                tvVptLeftInterpretationPageTwo, tvVptRightInterpretationPageTwo,
                tvWptLeftInterpretationWarmPageTwo, tvWptRightInterpretationWarmPageTwo,
                tvCptLeftInterpretationColdPageTwo, tvCptRightInterpretationColdPageTwo;
        AppCompatImageView ivVptLeftPageTwo, ivVptRightPageTwo,
                ivWarmLeftPageTwo, ivWarmRightPageTwo,
                ivColdLeftPageTwo, ivColdRightPageTwo;
        BarChart barChartVptPageTwo,
                barChartWarmPageTwo,
                barChartColdPageTwo;
        ConstraintLayout conChartVibrationPageTwo,
                conChartWarmPageTwo,
                conChartColdPageTwo;
        // Page-two views are looked up once more than two results remain but filled only when
        // there are more than three; with exactly three the page is passed on with all sections
        // hidden.
        if (reports.size() > 2) {
            GlobalVar.printLog(TAG, "\n reports.size() > 2");
            conPageTwo = findViewById(R.id.conPageTwo);
            tvVibrationPerceptionLabelPageTwo = findViewById(R.id.tvVibrationPerceptionLabelPageTwo);
            conChartVibrationPageTwo = findViewById(R.id.conChartVibrationPageTwo);
            ivVptLeftPageTwo = findViewById(R.id.ivVptLeftPageTwo);
            ivVptRightPageTwo = findViewById(R.id.ivVptRightPageTwo);
            barChartVptPageTwo = findViewById(R.id.barChartVptPageTwo);
            tvVptLeftInterpretationPageTwo = findViewById(R.id.tvVptLeftInterpretationPageTwo);
            tvVptRightInterpretationPageTwo = findViewById(R.id.tvVptRightInterpretationPageTwo);

            tvWarmPerceptionLabelPageTwo = findViewById(R.id.tvWarmPerceptionLabelPageTwo);
            conChartWarmPageTwo = findViewById(R.id.conChartWarmPageTwo);
            ivWarmLeftPageTwo = findViewById(R.id.ivWarmLeftPageTwo);
            ivWarmRightPageTwo = findViewById(R.id.ivWarmRightPageTwo);
            barChartWarmPageTwo = findViewById(R.id.barChartWarmPageTwo);
            tvWptLeftInterpretationWarmPageTwo = findViewById(R.id.tvWptLeftInterpretationWarmPageTwo);
            tvWptRightInterpretationWarmPageTwo = findViewById(R.id.tvWptRightInterpretationWarmPageTwo);

            tvColdPerceptionLabelPageTwo = findViewById(R.id.tvColdPerceptionLabelPageTwo);
            conChartColdPageTwo = findViewById(R.id.conChartColdPageTwo);
            ivColdLeftPageTwo = findViewById(R.id.ivColdLeftPageTwo);
            ivColdRightPageTwo = findViewById(R.id.ivColdRightPageTwo);
            barChartColdPageTwo = findViewById(R.id.barChartColdPageTwo);
            tvCptLeftInterpretationColdPageTwo = findViewById(R.id.tvCptLeftInterpretationColdPageTwo);
            tvCptRightInterpretationColdPageTwo = findViewById(R.id.tvCptRightInterpretationColdPageTwo);

            // Page two has one section per test type, with no hand and leg split, and each starts
            // hidden until a matching result is found.
            tvVibrationPerceptionLabelPageTwo.setVisibility(View.GONE);
            conChartVibrationPageTwo.setVisibility(View.GONE);
            tvWarmPerceptionLabelPageTwo.setVisibility(View.GONE);
            conChartWarmPageTwo.setVisibility(View.GONE);
            tvColdPerceptionLabelPageTwo.setVisibility(View.GONE);
            conChartColdPageTwo.setVisibility(View.GONE);

            // Page two starts at index 3, right after page one's three slots, and has no upper
            // bound: every remaining result is drawn, each type into its single section, so later
            // results of a type overwrite earlier ones.
            if (reports.size() > 3) {
                for (int i = 3; i < reports.size() ; i++) {
                    TestReportAdapterRowModel report = reports.get(i);
                    // Page two does not look at getIsHand: every result here uses the hand
                    // thresholds, hand drawables, hand colour maps and hand charts, whatever its
                    // limb.
                    if (report.getTestType().equalsIgnoreCase("vibration")) {
                        GlobalVar.printLog(TAG, "\n Page Two VIBRATION");
                        tvVibrationPerceptionLabelPageTwo.setVisibility(View.VISIBLE);
                        conChartVibrationPageTwo.setVisibility(View.VISIBLE);

                        GlobalVar.printLog(TAG, "\n Page Two VIBRATION HAND");

                        // Parsing follows the same rule as page one: null or empty reads as 0, and
                        // any other non-numeric text throws.
                        double leftP = getTestValue(report.getLeftValue());
                        int leftHandColor;
                        double rightP = getTestValue(report.getRightValue());
                        int rightHandColor;

                        if (leftP <= GlobalVar.TEST_HAND_RANGE.VIBRATION) {
                            ivVptLeftPageTwo.setBackground(ivVptLeftPageTwo.getContext().getDrawable(R.drawable.ic_left_hand_vpt_green_new));
                            tvVptLeftInterpretationPageTwo.setText("L: Vibration level:" + report.getLeftValue() + "v, indicating " + tvVptLeftInterpretationPageTwo.getContext().getString(R.string.txt_pdf_low_risk) + ".");
                            leftHandColor = ContextCompat.getColor(this,R.color.color_green_graph);
                        }
                        else {
                            ivVptLeftPageTwo.setBackground(ivVptLeftPageTwo.getContext().getDrawable(R.drawable.ic_left_hand_vpt_red_new));
                            tvVptLeftInterpretationPageTwo.setText("L: Vibration level:" + report.getLeftValue() + "v, indicating " + tvVptLeftInterpretationPageTwo.getContext().getString(R.string.txt_pdf_high_risk) + ".");
                            leftHandColor = PercentageCalculatorUtils.getNewColor(PercentageCalculatorUtils.calculatePercentage(leftP, 0, 25), bitmapVptPageTwo.getWidth(), bitmapVptPageTwo.getHeight(), bitmapVptPageTwo);
                        }
                        if (rightP <= GlobalVar.TEST_HAND_RANGE.VIBRATION) {
                            ivVptRightPageTwo.setBackground(ivVptRightPageTwo.getContext().getDrawable(R.drawable.ic_right_hand_vpt_green_new));
                            tvVptRightInterpretationPageTwo.setText("R: Vibration level:" + report.getRightValue() + "v, indicating " + tvVptRightInterpretationPageTwo.getContext().getString(R.string.txt_pdf_low_risk) + ".");
                            rightHandColor = ContextCompat.getColor(this,R.color.color_green_graph);
                        }
                        else {
                            ivVptRightPageTwo.setBackground(ivVptRightPageTwo.getContext().getDrawable(R.drawable.ic_right_hand_vpt_red_new));
                            tvVptRightInterpretationPageTwo.setText("R: Vibration level:" + report.getRightValue() + "v, indicating " + tvVptRightInterpretationPageTwo.getContext().getString(R.string.txt_pdf_high_risk) + ".");
                            rightHandColor = PercentageCalculatorUtils.getNewColor(PercentageCalculatorUtils.calculatePercentage(rightP, 0, 25), bitmapVptPageTwo.getWidth(), bitmapVptPageTwo.getHeight(), bitmapVptPageTwo);
                        }
                        // Visibility follows page one: vibration and warm sides need at least 1.
                        if (leftP >= 1) {
                            ivVptLeftPageTwo.setVisibility(View.VISIBLE);
                            tvVptLeftInterpretationPageTwo.setVisibility(View.VISIBLE);
                        } else {
                            ivVptLeftPageTwo.setVisibility(View.GONE);
                            tvVptLeftInterpretationPageTwo.setVisibility(View.GONE);
                        }
                        if (rightP >= 1) {
                            ivVptRightPageTwo.setVisibility(View.VISIBLE);
                            tvVptRightInterpretationPageTwo.setVisibility(View.VISIBLE);
                        } else {
                            ivVptRightPageTwo.setVisibility(View.GONE);
                            tvVptRightInterpretationPageTwo.setVisibility(View.GONE);
                        }
                        createHandChartVibration(barChartVptPageTwo, "" + leftP, "" + rightP, leftHandColor, rightHandColor);
                    } else if (report.getTestType().equalsIgnoreCase("hot")) {
                        GlobalVar.printLog(TAG, "\n Page Two HOT ");
                        tvWarmPerceptionLabelPageTwo.setVisibility(View.VISIBLE);
                        conChartWarmPageTwo.setVisibility(View.VISIBLE);

                        GlobalVar.printLog(TAG, "\n Page Two HOT HAND");

                        double leftP = getTestValue(report.getLeftValue());
                        int leftHandColor;
                        double rightP = getTestValue(report.getRightValue());
                        int rightHandColor;

                        // Warm on page two also compares against the hand threshold and samples
                        // bitmapWptPageTwo when high.
                        if (leftP <= GlobalVar.TEST_HAND_RANGE.WARM) {
                            ivWarmLeftPageTwo.setBackground(ivWarmLeftPageTwo.getContext().getDrawable(R.drawable.ic_left_hand_hpt_cpt_green_new));
                            tvWptLeftInterpretationWarmPageTwo.setText("L: Warm level:" + report.getLeftValue() + "\u00B0C, indicating " + tvVptLeftInterpretationPageTwo.getContext().getString(R.string.txt_pdf_low_risk) + ".");
                            leftHandColor = ContextCompat.getColor(this,R.color.color_green_graph);
                        }
                        else {
                            ivWarmLeftPageTwo.setBackground(ivWarmLeftPageTwo.getContext().getDrawable(R.drawable.ic_left_hand_hpt_cpt_red_new));
                            tvWptLeftInterpretationWarmPageTwo.setText("L: Warm level:" + report.getLeftValue() + "\u00B0C, indicating " + tvVptLeftInterpretationPageTwo.getContext().getString(R.string.txt_pdf_high_risk) + ".");
                            leftHandColor = PercentageCalculatorUtils.getNewColor(PercentageCalculatorUtils.calculatePercentage(leftP, 32, 50), bitmapWptPageTwo.getWidth(), bitmapWptPageTwo.getHeight(), bitmapWptPageTwo);
                        }
                        if (rightP <= GlobalVar.TEST_HAND_RANGE.WARM) {
                            ivWarmRightPageTwo.setBackground(ivWarmRightPageTwo.getContext().getDrawable(R.drawable.ic_right_hand_hpt_cpt_green_new));
                            tvWptRightInterpretationWarmPageTwo.setText("R: Warm level:" + report.getRightValue() + "\u00B0C, indicating " + tvVptLeftInterpretationPageTwo.getContext().getString(R.string.txt_pdf_low_risk) + ".");
                            rightHandColor = ContextCompat.getColor(this,R.color.color_green_graph);
                        }
                        else {
                            ivWarmRightPageTwo.setBackground(ivWarmRightPageTwo.getContext().getDrawable(R.drawable.ic_right_hand_hpt_cpt_red_new));
                            tvWptRightInterpretationWarmPageTwo.setText("R: Warm level:" + report.getRightValue() + "\u00B0C, indicating " + tvVptLeftInterpretationPageTwo.getContext().getString(R.string.txt_pdf_high_risk) + ".");
                            rightHandColor = PercentageCalculatorUtils.getNewColor(PercentageCalculatorUtils.calculatePercentage(rightP, 32, 50), bitmapWptPageTwo.getWidth(), bitmapWptPageTwo.getHeight(), bitmapWptPageTwo);
                        }
                        if (leftP >= 1) {
                            ivWarmLeftPageTwo.setVisibility(View.VISIBLE);
                            tvWptLeftInterpretationWarmPageTwo.setVisibility(View.VISIBLE);
                        } else {
                            ivWarmLeftPageTwo.setVisibility(View.GONE);
                            tvWptLeftInterpretationWarmPageTwo.setVisibility(View.GONE);
                        }
                        if (rightP >= 1) {
                            ivWarmRightPageTwo.setVisibility(View.VISIBLE);
                            tvWptRightInterpretationWarmPageTwo.setVisibility(View.VISIBLE);
                        } else {
                            ivWarmRightPageTwo.setVisibility(View.GONE);
                            tvWptRightInterpretationWarmPageTwo.setVisibility(View.GONE);
                        }
                        createHandChartWarm(barChartWarmPageTwo, "" + leftP, "" + rightP, leftHandColor, rightHandColor);
                    } else if (report.getTestType().equalsIgnoreCase("cold")) {
                        GlobalVar.printLog(TAG, "\n Page Two COLD");
                        tvColdPerceptionLabelPageTwo.setVisibility(View.VISIBLE);
                        conChartColdPageTwo.setVisibility(View.VISIBLE);

                        GlobalVar.printLog(TAG, "\n Page Two COLD HAND");

                        double leftP = getTestValue(report.getLeftValue());
                        int leftHandColor;
                        double rightP = getTestValue(report.getRightValue());
                        int rightHandColor;

                        // Cold on page two keeps the reversed comparison and the 32 to 10 bounds
                        // of page one.
                        if (leftP >= GlobalVar.TEST_HAND_RANGE.COLD) {
                            ivColdLeftPageTwo.setBackground(ivColdLeftPageTwo.getContext().getDrawable(R.drawable.ic_left_hand_hpt_cpt_green_new));
                            tvCptLeftInterpretationColdPageTwo.setText("L: Cold level:" + report.getLeftValue() + "\u00B0C, indicating " + tvVptLeftInterpretationPageTwo.getContext().getString(R.string.txt_pdf_low_risk) + ".");
                            leftHandColor = ContextCompat.getColor(this,R.color.color_green_graph);
                        }
                        else {
                            ivColdLeftPageTwo.setBackground(ivColdLeftPageTwo.getContext().getDrawable(R.drawable.ic_left_hand_hpt_cpt_red_new));
                            tvCptLeftInterpretationColdPageTwo.setText("L: Cold level:" + report.getLeftValue() + "\u00B0C, indicating " + tvVptLeftInterpretationPageTwo.getContext().getString(R.string.txt_pdf_high_risk) + ".");
                            leftHandColor = PercentageCalculatorUtils.getNewColor(PercentageCalculatorUtils.calculatePercentage(leftP, 32, 10), bitmapCptPageTwo.getWidth(), bitmapCptPageTwo.getHeight(), bitmapCptPageTwo);
                        }
                        if (rightP >= GlobalVar.TEST_HAND_RANGE.COLD) {
                            ivColdRightPageTwo.setBackground(ivColdRightPageTwo.getContext().getDrawable(R.drawable.ic_right_hand_hpt_cpt_green_new));
                            tvCptRightInterpretationColdPageTwo.setText("R: Cold level:" + report.getRightValue() + "\u00B0C, indicating " + tvVptLeftInterpretationPageTwo.getContext().getString(R.string.txt_pdf_low_risk) + ".");
                            rightHandColor = ContextCompat.getColor(this,R.color.color_green_graph);
                        }
                        else {
                            ivColdRightPageTwo.setBackground(tvCptRightInterpretationColdPageTwo.getContext().getDrawable(R.drawable.ic_right_hand_hpt_cpt_red_new));
                            tvCptRightInterpretationColdPageTwo.setText("R: Cold level:" + report.getRightValue() + "\u00B0C, indicating " + tvVptLeftInterpretationPageTwo.getContext().getString(R.string.txt_pdf_high_risk) + ".");
                            rightHandColor = PercentageCalculatorUtils.getNewColor(PercentageCalculatorUtils.calculatePercentage(rightP, 32, 10), bitmapCptPageTwo.getWidth(), bitmapCptPageTwo.getHeight(), bitmapCptPageTwo);
                        }
                        // Cold sides on page two also need at least 15 to be shown.
                        if (leftP >= 15) {
                            ivColdLeftPageTwo.setVisibility(View.VISIBLE);
                            tvCptLeftInterpretationColdPageTwo.setVisibility(View.VISIBLE);
                        } else {
                            ivColdLeftPageTwo.setVisibility(View.GONE);
                            tvCptLeftInterpretationColdPageTwo.setVisibility(View.GONE);
                        }
                        if (rightP >= 15) {
                            ivColdRightPageTwo.setVisibility(View.VISIBLE);
                            tvCptRightInterpretationColdPageTwo.setVisibility(View.VISIBLE);
                        } else {
                            ivColdRightPageTwo.setVisibility(View.GONE);
                            tvCptRightInterpretationColdPageTwo.setVisibility(View.GONE);
                        }
                        createHandChartCold(barChartColdPageTwo, "" + leftP, "" + rightP, leftHandColor, rightHandColor);
                    }
                }
            }
        }

        // Copies into effectively final locals so the anonymous Runnable can capture them;
        // conPageTwo, conFoot and isOnlyFootTest are assigned more than once and could not be
        // captured directly.
        ConstraintLayout pageOneView = conPageOne;
        ConstraintLayout pageTwoView = conPageTwo;
        ConstraintLayout pageFootView = conFoot;
        boolean onePageFoot = isOnlyFootTest;
        GlobalVar.printLog(TAG, "onePageFoot = " + onePageFoot);
        // The 5000 ms delay runs createPDF after tasks posted earlier with shorter delays on the
        // main looper, including the 100 ms foot heat-map renders from createFootColorImage, so
        // the foot images are already set when the pages are handed to PdfUtils.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                createPDF(fileName, pageOneView, pageTwoView, pageFootView, onePageFoot);
            }
        }, 5000);
    }

    /**
     * Fills the foot page header like page one, then sets per-side position texts and heat maps
     * from report.getPositions(). It returns the page found by ID whether or not any position
     * matched Left or Right.
     */
    private ConstraintLayout createFootPage(TestReportAdapterRowModel report, Bitmap logo, DoctorModel doctorModel, PatientModel patientModel) {
        ConstraintLayout conPageFoot;
        conPageFoot = findViewById(R.id.conPageFoot);
        AppCompatImageView ivLogoFootPage = findViewById(R.id.ivLogoPageOneFootPage);
        AppCompatTextView tvDoctorNameFootPage, tvDoctorQualificationFootPage, tvDoctorContactNumberFootPage,
                tvDoctorClinicNameFootPage, tvDoctorClinicAddressFootPage,
                tvPatientNameFootPage, tvPatientIdFootPage, tvPatientAgeFootPage, tvGenderFootPage, tvPatientDateFootPage, tvTimeFootPage,
                tvLeftLegP1FootPage, tvLeftLegP2FootPage, tvLeftLegP3FootPage, tvLeftLegP4FootPage, tvLeftLegP5FootPage, tvLeftLegP6FootPage, tvLeftLegVPTFootPage,
                tvRightLegP1FootPage, tvRightLegP2FootPage, tvRightLegP3FootPage, tvRightLegP4FootPage, tvRightLegP5FootPage, tvRightLegP6FootPage, tvRightLegVPTFootPage;
        ImageView ivLeftLegFootPage, ivRightLegFootPage;


        tvDoctorNameFootPage = findViewById(R.id.tvDoctorNameFootPage);
        tvDoctorQualificationFootPage = findViewById(R.id.tvDoctorQualificationFootPage);
        tvDoctorContactNumberFootPage = findViewById(R.id.tvDoctorContactNumberFootPage);
        tvDoctorClinicNameFootPage = findViewById(R.id.tvDoctorClinicNameFootPage);
        tvDoctorClinicAddressFootPage = findViewById(R.id.tvDoctorClinicAddressFootPage);

        tvPatientNameFootPage = findViewById(R.id.tvPatientNameFootPage);
        tvPatientIdFootPage = findViewById(R.id.tvPatientIdFootPage);
        tvPatientAgeFootPage = findViewById(R.id.tvPatientAgeFootPage);
        tvGenderFootPage = findViewById(R.id.tvGenderFootPage);
        tvPatientDateFootPage = findViewById(R.id.tvPatientDateFootPage);
        tvTimeFootPage = findViewById(R.id.tvTimeFootPage);

        // Image views that receive the rendered heat maps; the right one gets a mirrored copy of
        // the same template.
        ivLeftLegFootPage = findViewById(R.id.ivLeftFoot);
        ivRightLegFootPage = findViewById(R.id.ivRightFoot);

        tvLeftLegP1FootPage = findViewById(R.id.tvLeftP1);
        tvLeftLegP2FootPage = findViewById(R.id.tvLeftP2);
        tvLeftLegP3FootPage = findViewById(R.id.tvLeftP3);
        tvLeftLegP4FootPage = findViewById(R.id.tvLeftP4);
        tvLeftLegP5FootPage = findViewById(R.id.tvLeftP5);
        tvLeftLegP6FootPage = findViewById(R.id.tvLeftP6);
        tvLeftLegVPTFootPage = findViewById(R.id.tvLeftVpt);

        tvRightLegP1FootPage = findViewById(R.id.tvRightP1);
        tvRightLegP2FootPage = findViewById(R.id.tvRightP2);
        tvRightLegP3FootPage = findViewById(R.id.tvRightP3);
        tvRightLegP4FootPage = findViewById(R.id.tvRightP4);
        tvRightLegP5FootPage = findViewById(R.id.tvRightP5);
        tvRightLegP6FootPage = findViewById(R.id.tvRightP6);
        tvRightLegVPTFootPage = findViewById(R.id.tvRightVpt);


        // As on page one, the layout's own logo stays when none is stored.
        if (logo != null) {
            ivLogoFootPage.setImageBitmap(logo);
        }
        tvDoctorNameFootPage.setText("Doctor Name: " + doctorModel.getName());
        tvDoctorQualificationFootPage.setText("Email: " + doctorModel.getEmail());
        tvDoctorContactNumberFootPage.setText("Contact No: " + doctorModel.getMobileNumber());
        tvDoctorClinicNameFootPage.setText("Clinic Name: " + doctorModel.getClinicName());
        tvDoctorClinicAddressFootPage.setText("Clinic Address: " + doctorModel.getClinicAddress());

        tvPatientNameFootPage.setText("Name: " + patientModel.getName());
        tvPatientIdFootPage.setText("Patient ID: " + patientModel.getPatientId());
        tvPatientAgeFootPage.setText("Age: " + getAge(patientModel.getDateOfBirth()));
        tvGenderFootPage.setText("Gender: " + patientModel.getGender());
        tvPatientDateFootPage.setText("Date: " + patientModel.getDoe());
        tvTimeFootPage.setText("Time: ");

        // Read immediately: if the foot-page palette has not been laid out yet,
        // bitmapColorMapLegFootPage is null and this throws.
        int colorMapWidth = bitmapColorMapLegFootPage.getWidth();
        int colorMapHeight = bitmapColorMapLegFootPage.getHeight();

        // Each position entry is matched to a side by getBodySide, ignoring case; entries for
        // other sides are skipped. A null positions list throws at the loop. If two entries share
        // a side, the later one overwrites the texts and its render, posted later, replaces the
        // first image.
        List<PositionDBModel> positions = report.getPositions();
        for (PositionDBModel positionDBModel : positions) {
            // The six values reset to 0 for every entry, and any null or empty position stays 0,
            // which gives that point no weight in the heat map.
            double p1 = 0, p2 = 0, p3 = 0, p4 = 0, p5 = 0, p6 = 0;
            if (positionDBModel.getBodySide().equalsIgnoreCase("Left")) {
                // Texts show the raw strings, so a null position appears as the word null while
                // still counting as 0 below.
                tvLeftLegP1FootPage.setText("" + positionDBModel.getPosition1());
                tvLeftLegP2FootPage.setText("" + positionDBModel.getPosition2());
                tvLeftLegP3FootPage.setText("" + positionDBModel.getPosition3());
                tvLeftLegP4FootPage.setText("" + positionDBModel.getPosition4());
                tvLeftLegP5FootPage.setText("" + positionDBModel.getPosition5());
                tvLeftLegP6FootPage.setText("" + positionDBModel.getPosition6());
                tvLeftLegVPTFootPage.setText("" + positionDBModel.getAvg());
                // Non-empty text that is not a number throws NumberFormatException and aborts the
                // whole PDF, not just this side.
                if (positionDBModel.getPosition1() != null && !positionDBModel.getPosition1().isEmpty())
                    p1 = Double.parseDouble(positionDBModel.getPosition1());
                if (positionDBModel.getPosition2() != null && !positionDBModel.getPosition2().isEmpty())
                    p2 = Double.parseDouble(positionDBModel.getPosition2());
                if (positionDBModel.getPosition3() != null && !positionDBModel.getPosition3().isEmpty())
                    p3 = Double.parseDouble(positionDBModel.getPosition3());
                if (positionDBModel.getPosition4() != null && !positionDBModel.getPosition4().isEmpty())
                    p4 = Double.parseDouble(positionDBModel.getPosition4());
                if (positionDBModel.getPosition5() != null && !positionDBModel.getPosition5().isEmpty())
                    p5 = Double.parseDouble(positionDBModel.getPosition5());
                if (positionDBModel.getPosition6() != null && !positionDBModel.getPosition6().isEmpty())
                    p6 = Double.parseDouble(positionDBModel.getPosition6());
                // createFootColorImage posts its pixel work and returns at once, so the image is
                // set on a later main-looper turn.
                createFootColorImage("Left", p1, p2, p3, p4, p5, p6, ivLeftLegFootPage, colorMapWidth, colorMapHeight, bitmapColorMapLegFootPage);
            }
            // Checked separately rather than with else, but the two side names cannot both match,
            // so each entry renders at most once.
            if (positionDBModel.getBodySide().equalsIgnoreCase("Right")) {
                tvRightLegP1FootPage.setText("" + positionDBModel.getPosition1());
                tvRightLegP2FootPage.setText("" + positionDBModel.getPosition2());
                tvRightLegP3FootPage.setText("" + positionDBModel.getPosition3());
                tvRightLegP4FootPage.setText("" + positionDBModel.getPosition4());
                tvRightLegP5FootPage.setText("" + positionDBModel.getPosition5());
                tvRightLegP6FootPage.setText("" + positionDBModel.getPosition6());
                tvRightLegVPTFootPage.setText("" + positionDBModel.getAvg());
                if (positionDBModel.getPosition1() != null && !positionDBModel.getPosition1().isEmpty())
                    p1 = Double.parseDouble(positionDBModel.getPosition1());
                if (positionDBModel.getPosition2() != null && !positionDBModel.getPosition2().isEmpty())
                    p2 = Double.parseDouble(positionDBModel.getPosition2());
                if (positionDBModel.getPosition3() != null && !positionDBModel.getPosition3().isEmpty())
                    p3 = Double.parseDouble(positionDBModel.getPosition3());
                if (positionDBModel.getPosition4() != null && !positionDBModel.getPosition4().isEmpty())
                    p4 = Double.parseDouble(positionDBModel.getPosition4());
                if (positionDBModel.getPosition5() != null && !positionDBModel.getPosition5().isEmpty())
                    p5 = Double.parseDouble(positionDBModel.getPosition5());
                if (positionDBModel.getPosition6() != null && !positionDBModel.getPosition6().isEmpty())
                    p6 = Double.parseDouble(positionDBModel.getPosition6());
                createFootColorImage("Right", p1, p2, p3, p4, p5, p6, ivRightLegFootPage, colorMapWidth, colorMapHeight, bitmapColorMapLegFootPage);
            }
        }
        return conPageFoot;
    }

    /**
     * Finds the first entry whose type is vibration_foot, ignoring case, removes it from the given
     * list and returns it; returns null and leaves the list unchanged when none exists. The break
     * matters because remove shifts later entries down by one. Any further foot entries stay in
     * the list, where the page loops match none of their types but still give them a slot.
     */
    private TestReportAdapterRowModel checkFootTestAdded(List<TestReportAdapterRowModel> list) {
        TestReportAdapterRowModel model = null;
        GlobalVar.printLog(TAG, "list " + list.toString());
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).getTestType().equalsIgnoreCase("vibration_foot")) {
                model = list.get(i);
                list.remove(i);
                break;
            }
        }
        GlobalVar.printLog(TAG, "list " + list.toString());
        return model;
    }

    /**
     * Loads the logo from RalrizoReports/<viewModel file name> under app-private storage. It returns
     * null when the file is missing or cannot be decoded, and callers then keep the layout's
     * default logo.
     */
    private Bitmap getLogo() {
        File folder = new File(VibrasenseTApp.getInstance().getFilesDir(), "RalrizoReports");
        // The folder is created on first use so later PDF and logo paths under RalrizoReports
        // resolve.
        if (!folder.exists()) {
            folder.delete();
            folder.mkdirs();
        }
        File fileToDownload = new File(folder, viewModel.getFileName());
        return BitmapFactory.decodeFile(fileToDownload.getAbsolutePath());
    }

    /**
     * Takes the text before the first hyphen as the birth year and subtracts it from the current
     * calendar year, ignoring month and day; if the current year is that number plus 40, the
     * result is "40 Years". Empty text or text without a hyphen makes substring throw, and a
     * non-numeric leading field throws NumberFormatException.
     */
    private String getAge(String dateString) {
        int index = dateString.indexOf("-");
        dateString = dateString.substring(0, index);
        Calendar calendarToday = Calendar.getInstance();
        int currentYear = calendarToday.get(Calendar.YEAR);
        int difference = currentYear - Integer.parseInt(dateString);
        return difference + " Years";
    }

    /**
     * Hands the pages to PdfUtils.createPdf; pdfTwo and pdfThree may be null when that page was
     * not built. On success it waits 500 ms, stops the loader and shares by file name, so sharePdf
     * must rebuild the same path PdfUtils used. On a null result it only logs and stops the
     * loader, with no message to the user.
     */
    private void createPDF(String fileName, View pdfOne, View pdfTwo, View pdfThree, boolean onePageFoot) {
        GlobalVar.printLog(TAG, "createPDF isOnlyFootTest = " + onePageFoot);
        File pdfFile = PdfUtils.createPdf(pdfOne, pdfTwo, pdfThree, fileName, onePageFoot);
        if (pdfFile != null) {
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    viewModel.stopLoader();
                    sharePdf(fileName);
                }
            }, 500);
        } else {
            Log.e(TAG, "pdfFile = null");
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    viewModel.stopLoader();
                }
            }, 500);
        }
    }

    /**
     * Draws a two-bar chart, L at x = 1 and R at x = 2, on a fixed 0 to 28 axis. A reading of
     * exactly 0.0 or 0 omits its bar; any other text must parse as a float. Bar labels show values
     * rounded, so 12.6 reads 13.
     */
    private void createLegChartVibration(BarChart barchart, String leftP, String rightP, int leftColor, int rightColor) {
        barchart.setDrawGridBackground(false);
        barchart.setDrawBarShadow(false);
        barchart.setDrawBorders(false);

        ArrayList<BarEntry> barEntriesLeg = new ArrayList<>();

        if (!leftP.equalsIgnoreCase("0.0") && !leftP.equalsIgnoreCase("0"))
            barEntriesLeg.add(new BarEntry(1, Float.parseFloat(leftP)));
        if (!rightP.equalsIgnoreCase("0.0") && !rightP.equalsIgnoreCase("0"))
            barEntriesLeg.add(new BarEntry(2, Float.parseFloat(rightP)));

        BarDataSet barDataSetLeg = new BarDataSet(barEntriesLeg, "");
        // Bar colours are applied by entry index. If the left bar is skipped because its value is
        // zero, the right bar becomes entry 0 and only rightColor is given.
        barDataSetLeg.setColors(leftP.equalsIgnoreCase("0.0") || leftP.equalsIgnoreCase("0") ? new int[]{rightColor} : new int[]{leftColor, rightColor});

        BarData data = new BarData(barDataSetLeg);
        barchart.setData(data);

        barchart.getDescription().setEnabled(false);
        Legend legend = barchart.getLegend();
        legend.setEnabled(false);
        YAxis leftAxis = barchart.getAxisLeft();
        // With eight labels forced by setLabelCount(8, true), the marks fall on 0, 4, 8 and so on
        // up to 28; the right axis below repeats the same range and count so both sides line up.
        leftAxis.setAxisMaximum(28f);
        leftAxis.setAxisMinimum(0f);

        leftAxis.setTextSize(10f);
        leftAxis.setLabelCount(8, true);
        leftAxis.setValueFormatter(new ValueFormatterVibrationPerceptionLeft());
        // The bar label formatter rounds to a whole number, dropping the decimals kept in the
        // readings.
        data.setValueFormatter(new ValueFormatter() {
            @Override
            public String getBarLabel(BarEntry barEntry) {
                return "" + Math.round(barEntry.getY());
            }
        });

        barchart.getAxisRight().setAxisMaximum(28f);
        barchart.getAxisRight().setAxisMinimum(0f);
        barchart.getAxisRight().setLabelCount(8, true);
        barchart.getAxisRight().setTextSize(10f);
        barchart.getAxisRight().setValueFormatter(new ValueFormatterVibrationPerceptionRight());

        barchart.getAxisLeft().setDrawAxisLine(false);
        barchart.getAxisRight().setDrawAxisLine(false);

        XAxis xAxis = barchart.getXAxis();
        xAxis.setTextSize(10f);
        xAxis.setDrawGridLines(false);
        // Any x value other than 1 or 2 gets an empty label, including the empty slot at 0.
        xAxis.setValueFormatter(new ValueFormatter() {
            @Override
            public String getAxisLabel(float value, AxisBase axis) {
                String valReturn = "";
                if (value==0f) valReturn = "";
                else if (value==1f) valReturn = listLandR[0];
                else if (value==2f) valReturn = listLandR[1];

                return valReturn;
            }
        });
        // Zoom, drag and scaling are all disabled and the viewport scale is pinned at 1, so the
        // chart renders at a fixed scale with no user interaction.
        data.setValueTextSize(20f);
        barchart.setScaleMinima(0f, 0f);
        barchart.fitScreen();
        xAxis.setCenterAxisLabels(false);
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setGranularity(1f);
        xAxis.setGranularityEnabled(true);
        barchart.setDragEnabled(false);
        // A bar width of 0.15 in x units leaves wide gaps between the bars at 1 and 2, and the
        // axis minimum of 0 keeps an empty slot to their left.
        data.setBarWidth(0.15f);
        barchart.getXAxis().setAxisMinimum(0f);
        barchart.setScaleEnabled(false);
        barchart.setPinchZoom(false);
        barchart.setDoubleTapToZoomEnabled(false);
        barchart.setScaleX(1f);
        barchart.setScaleY(1f);
        barchart.moveViewToX(0f);
        barchart.getViewPortHandler().setMinimumScaleX(1f);
        barchart.getViewPortHandler().setMaximumScaleX(1f);
        barchart.getViewPortHandler().setMinimumScaleY(1f);
        barchart.getViewPortHandler().setMaximumScaleY(1f);
        barchart.getViewPortHandler().refresh(barchart.getViewPortHandler().getMatrixTouch(), barchart, true);
        barchart.animate();
        // invalidate makes the chart redraw with the new data and settings.
        barchart.invalidate();
    }

    /**
     * Same configuration as createLegChartVibration, including the 0 to 28 axis and the
     * zero-reading rule; hand and leg results use separate chart views, which is why both exist.
     */
    private void createHandChartVibration(BarChart barchart, String leftP, String rightP, int leftColor, int rightColor) {
        barchart.setDrawGridBackground(false);
        barchart.setDrawBarShadow(false);
        barchart.setDrawBorders(false);

        ArrayList<BarEntry> barEntriesHand = new ArrayList<>();

        if (!leftP.equalsIgnoreCase("0.0") && !leftP.equalsIgnoreCase("0"))
            barEntriesHand.add(new BarEntry(1, Float.parseFloat(leftP)));
        if (!rightP.equalsIgnoreCase("0.0") && !rightP.equalsIgnoreCase("0"))
            barEntriesHand.add(new BarEntry(2, Float.parseFloat(rightP)));

        BarDataSet barDataSetHand = new BarDataSet(barEntriesHand, "");
        // If only the right reading is zero, the single remaining entry takes leftColor, the first
        // colour in the array, and rightColor goes unused.
        barDataSetHand.setColors(leftP.equalsIgnoreCase("0.0") || leftP.equalsIgnoreCase("0") ? new int[]{rightColor} : new int[]{leftColor, rightColor});

        BarData data = new BarData(barDataSetHand);
        barchart.setData(data);

        barchart.getDescription().setEnabled(false);
        Legend legend = barchart.getLegend();
        legend.setEnabled(false);
        YAxis leftAxis = barchart.getAxisLeft();
        leftAxis.setAxisMaximum(28f);
        leftAxis.setAxisMinimum(0f);

        leftAxis.setTextSize(10f);
        leftAxis.setLabelCount(8, true);
        leftAxis.setValueFormatter(new ValueFormatterVibrationPerceptionLeft());
        data.setValueFormatter(new ValueFormatter() {
            @Override
            public String getBarLabel(BarEntry barEntry) {
                return "" + Math.round(barEntry.getY());
            }
        });

        barchart.getAxisRight().setAxisMaximum(28f);
        barchart.getAxisRight().setAxisMinimum(0f);
        barchart.getAxisRight().setLabelCount(8, true);
        barchart.getAxisRight().setTextSize(10f);
        barchart.getAxisRight().setValueFormatter(new ValueFormatterVibrationPerceptionRight());

        barchart.getAxisLeft().setDrawAxisLine(false);
        barchart.getAxisRight().setDrawAxisLine(false);

        XAxis xAxis = barchart.getXAxis();
        xAxis.setTextSize(10f);
        xAxis.setDrawGridLines(false);
        xAxis.setValueFormatter(new ValueFormatter() {
            @Override
            public String getAxisLabel(float value, AxisBase axis) {
                String valReturn = "";
                if (value==0f) valReturn = "";
                else if (value==1f) valReturn = listLandR[0];
                else if (value==2f) valReturn = listLandR[1];

                return valReturn;
            }
        });
        data.setValueTextSize(20f);
        barchart.setScaleMinima(0f, 0f);
        barchart.fitScreen();
        xAxis.setCenterAxisLabels(false);
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setGranularity(1f);
        xAxis.setGranularityEnabled(true);
        barchart.setDragEnabled(false);
        data.setBarWidth(0.15f);
        barchart.getXAxis().setAxisMinimum(0f);
        barchart.setScaleEnabled(false);
        barchart.setPinchZoom(false);
        barchart.setDoubleTapToZoomEnabled(false);
        barchart.setScaleX(1f);
        barchart.setScaleY(1f);
        barchart.moveViewToX(0f);
        barchart.getViewPortHandler().setMinimumScaleX(1f);
        barchart.getViewPortHandler().setMaximumScaleX(1f);
        barchart.getViewPortHandler().setMinimumScaleY(1f);
        barchart.getViewPortHandler().setMaximumScaleY(1f);
        barchart.getViewPortHandler().refresh(barchart.getViewPortHandler().getMatrixTouch(), barchart, true);
        barchart.animate();
        barchart.invalidate();
    }

    /**
     * Warm charts use a 32 to 50 axis, and seven forced labels fall every 3 units: 32, 35, 38 and
     * so on up to 50. Bar placement, colours, zero handling and fixed scaling match the vibration
     * charts.
     */
    private void createLegChartWarm(BarChart barchart, String leftP, String rightP, int leftColor, int rightColor) {
        barchart.setDrawGridBackground(false);
        barchart.setDrawBarShadow(false);
        barchart.setDrawBorders(false);

        ArrayList<BarEntry> barEntriesLeg = new ArrayList<>();

        if (!leftP.equalsIgnoreCase("0.0") && !leftP.equalsIgnoreCase("0"))
            barEntriesLeg.add(new BarEntry(1, Float.parseFloat(leftP)));
        if (!rightP.equalsIgnoreCase("0.0") && !rightP.equalsIgnoreCase("0"))
            barEntriesLeg.add(new BarEntry(2, Float.parseFloat(rightP)));

        BarDataSet barDataSetLeg = new BarDataSet(barEntriesLeg, "");
        barDataSetLeg.setColors(leftP.equalsIgnoreCase("0.0") || leftP.equalsIgnoreCase("0") ? new int[]{rightColor} : new int[]{leftColor, rightColor});

        BarData data = new BarData(barDataSetLeg);
        barchart.setData(data);

        barchart.getDescription().setEnabled(false);
        Legend legend = barchart.getLegend();
        legend.setEnabled(false);
        YAxis leftAxis = barchart.getAxisLeft();
        // The axis starts at 32, not 0, so only the part of a bar above 32 falls inside the
        // plotted range.
        leftAxis.setAxisMaximum(50f);
        leftAxis.setAxisMinimum(32f);

        leftAxis.setTextSize(10f);
        leftAxis.setLabelCount(7, true);
        leftAxis.setValueFormatter(new ValueFormatterWarmPerceptionLeft());
        data.setValueFormatter(new ValueFormatter() {
            @Override
            public String getBarLabel(BarEntry barEntry) {
                return "" + Math.round(barEntry.getY());
            }
        });

        barchart.getAxisRight().setAxisMaximum(50f);
        barchart.getAxisRight().setAxisMinimum(32f);
        barchart.getAxisRight().setLabelCount(7, true);
        barchart.getAxisRight().setTextSize(10f);
        barchart.getAxisRight().setValueFormatter(new ValueFormatterWarmPerceptionRight());

        barchart.getAxisLeft().setDrawAxisLine(false);
        barchart.getAxisRight().setDrawAxisLine(false);

        XAxis xAxis = barchart.getXAxis();
        xAxis.setTextSize(10f);
        xAxis.setDrawGridLines(false);
        xAxis.setValueFormatter(new ValueFormatter() {
            @Override
            public String getAxisLabel(float value, AxisBase axis) {
                String valReturn = "";
                if (value==0f) valReturn = "";
                else if (value==1f) valReturn = listLandR[0];
                else if (value==2f) valReturn = listLandR[1];

                return valReturn;
            }
        });
        data.setValueTextSize(20f);
        barchart.setScaleMinima(0f, 0f);
        barchart.fitScreen();
        xAxis.setCenterAxisLabels(false);
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setGranularity(1f);
        xAxis.setGranularityEnabled(true);
        barchart.setDragEnabled(false);
        data.setBarWidth(0.15f);
        barchart.getXAxis().setAxisMinimum(0f);
        barchart.setScaleEnabled(false);
        barchart.setPinchZoom(false);
        barchart.setDoubleTapToZoomEnabled(false);
        barchart.setScaleX(1f);
        barchart.setScaleY(1f);
        barchart.moveViewToX(0f);
        barchart.getViewPortHandler().setMinimumScaleX(1f);
        barchart.getViewPortHandler().setMaximumScaleX(1f);
        barchart.getViewPortHandler().setMinimumScaleY(1f);
        barchart.getViewPortHandler().setMaximumScaleY(1f);
        barchart.getViewPortHandler().refresh(barchart.getViewPortHandler().getMatrixTouch(), barchart, true);
        barchart.animate();
        barchart.invalidate();
    }

    /**
     * Identical to createLegChartWarm; the hand warm section of page one and every warm result on
     * page two use it.
     */
    private void createHandChartWarm(BarChart barchart, String leftP, String rightP, int leftColor, int rightColor) {
        barchart.setDrawGridBackground(false);
        barchart.setDrawBarShadow(false);
        barchart.setDrawBorders(false);

        ArrayList<BarEntry> barEntriesHand = new ArrayList<>();

        if (!leftP.equalsIgnoreCase("0.0") && !leftP.equalsIgnoreCase("0"))
            barEntriesHand.add(new BarEntry(1, Float.parseFloat(leftP)));
        if (!rightP.equalsIgnoreCase("0.0") && !rightP.equalsIgnoreCase("0"))
            barEntriesHand.add(new BarEntry(2, Float.parseFloat(rightP)));

        BarDataSet barDataSetHand = new BarDataSet(barEntriesHand, "");
        barDataSetHand.setColors(leftP.equalsIgnoreCase("0.0") || leftP.equalsIgnoreCase("0") ? new int[]{rightColor} : new int[]{leftColor, rightColor});

        BarData data = new BarData(barDataSetHand);
        barchart.setData(data);

        barchart.getDescription().setEnabled(false);
        Legend legend = barchart.getLegend();
        legend.setEnabled(false);
        YAxis leftAxis = barchart.getAxisLeft();
        leftAxis.setAxisMaximum(50f);
        leftAxis.setAxisMinimum(32f);

        leftAxis.setTextSize(10f);
        leftAxis.setLabelCount(7, true);
        leftAxis.setValueFormatter(new ValueFormatterWarmPerceptionLeft());
        data.setValueFormatter(new ValueFormatter() {
            @Override
            public String getBarLabel(BarEntry barEntry) {
                return "" + Math.round(barEntry.getY());
            }
        });

        barchart.getAxisRight().setAxisMaximum(50f);
        barchart.getAxisRight().setAxisMinimum(32f);
        barchart.getAxisRight().setLabelCount(7, true);
        barchart.getAxisRight().setTextSize(10f);
        barchart.getAxisRight().setValueFormatter(new ValueFormatterWarmPerceptionRight());

        barchart.getAxisLeft().setDrawAxisLine(false);
        barchart.getAxisRight().setDrawAxisLine(false);

        XAxis xAxis = barchart.getXAxis();
        xAxis.setTextSize(10f);
        xAxis.setDrawGridLines(false);
        xAxis.setValueFormatter(new ValueFormatter() {
            @Override
            public String getAxisLabel(float value, AxisBase axis) {
                String valReturn = "";
                if (value==0f) valReturn = "";
                else if (value==1f) valReturn = listLandR[0];
                else if (value==2f) valReturn = listLandR[1];

                return valReturn;
            }
        });
        data.setValueTextSize(20f);
        barchart.setScaleMinima(0f, 0f);
        barchart.fitScreen();
        xAxis.setCenterAxisLabels(false);
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setGranularity(1f);
        xAxis.setGranularityEnabled(true);
        barchart.setDragEnabled(false);
        data.setBarWidth(0.15f);
        barchart.getXAxis().setAxisMinimum(0f);
        barchart.setScaleEnabled(false);
        barchart.setPinchZoom(false);
        barchart.setDoubleTapToZoomEnabled(false);
        barchart.setScaleX(1f);
        barchart.setScaleY(1f);
        barchart.moveViewToX(0f);
        barchart.getViewPortHandler().setMinimumScaleX(1f);
        barchart.getViewPortHandler().setMaximumScaleX(1f);
        barchart.getViewPortHandler().setMinimumScaleY(1f);
        barchart.getViewPortHandler().setMaximumScaleY(1f);
        barchart.getViewPortHandler().refresh(barchart.getViewPortHandler().getMatrixTouch(), barchart, true);
        barchart.animate();
        barchart.invalidate();
    }

    /**
     * Cold bars are inverted: the height is 40 minus the reading, plotted on an 8 to 32 axis, so
     * lower readings, which the thresholds treat as higher risk, give taller bars. A reading of 20
     * gives height 20, 30 gives 10 and 10 gives 30.
     */
    private void createLegChartCold(BarChart barchart, String leftP, String rightP, int leftColor, int rightColor) {
        barchart.setDrawGridBackground(false);
        barchart.setDrawBarShadow(false);
        barchart.setDrawBorders(false);

        ArrayList<BarEntry> barEntriesLeg = new ArrayList<>();

        // Both values are parsed before the zero check, so even a skipped reading must be valid
        // float text; the double-to-text strings from generatePdf parse.
        float leftPP = (32f - Float.parseFloat(leftP) + 8f);
        float rightPP = (32f - Float.parseFloat(rightP) + 8f);

        if (!leftP.equalsIgnoreCase("0.0") && !leftP.equalsIgnoreCase("0"))
            barEntriesLeg.add(new BarEntry(1, leftPP));
        if (!rightP.equalsIgnoreCase("0.0") && !rightP.equalsIgnoreCase("0"))
            barEntriesLeg.add(new BarEntry(2, rightPP));

        BarDataSet barDataSetLeg = new BarDataSet(barEntriesLeg, "");
        barDataSetLeg.setColors(leftP.equalsIgnoreCase("0.0") || leftP.equalsIgnoreCase("0") ? new int[]{rightColor} : new int[]{leftColor, rightColor});

        BarData data = new BarData(barDataSetLeg);
        barchart.setData(data);

        barchart.getDescription().setEnabled(false);
        Legend legend = barchart.getLegend();
        legend.setEnabled(false);
        YAxis leftAxis = barchart.getAxisLeft();
        leftAxis.setAxisMaximum(32f);
        leftAxis.setAxisMinimum(8f);

        leftAxis.setTextSize(10f);
        // Seven forced labels over 8 to 32 fall every 4 units: 8, 12, 16 and so on up to 32, with
        // their text supplied by the cold formatters.
        leftAxis.setLabelCount(7, true);
        leftAxis.setValueFormatter(new ValueFormatterColdPerceptionLeft());
        data.setValueFormatter(new ValueFormatter() {
            @Override
            public String getBarLabel(BarEntry barEntry) {
                // The label undoes the inversion: height 20 gives round(20 − 32 − 8) = −20, and
                // abs turns it into 20, so the label shows the original reading rounded.
                int val = Math.round(barEntry.getY() - 32f - 8f);
                return "" + Math.abs(val);
            }
        });

        barchart.getAxisRight().setAxisMaximum(32f);
        barchart.getAxisRight().setAxisMinimum(8f);
        barchart.getAxisRight().setLabelCount(7, true);
        barchart.getAxisRight().setTextSize(10f);
        barchart.getAxisRight().setValueFormatter(new ValueFormatterColdPerceptionRight());

        barchart.getAxisLeft().setDrawAxisLine(false);
        barchart.getAxisRight().setDrawAxisLine(false);

        XAxis xAxis = barchart.getXAxis();
        xAxis.setTextSize(10f);
        xAxis.setDrawGridLines(false);
        xAxis.setValueFormatter(new ValueFormatter() {
            @Override
            public String getAxisLabel(float value, AxisBase axis) {
                String valReturn = "";
                if (value==0f) valReturn = "";
                else if (value==1f) valReturn = listLandR[0];
                else if (value==2f) valReturn = listLandR[1];

                return valReturn;
            }
        });
        data.setValueTextSize(20f);
        barchart.setScaleMinima(0f, 0f);
        barchart.fitScreen();
        xAxis.setCenterAxisLabels(false);
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setGranularity(1f);
        xAxis.setGranularityEnabled(true);
        barchart.setDragEnabled(false);
        data.setBarWidth(0.15f);
        barchart.getXAxis().setAxisMinimum(0f);
        barchart.setScaleEnabled(false);
        barchart.setPinchZoom(false);
        barchart.setDoubleTapToZoomEnabled(false);
        barchart.setScaleX(1f);
        barchart.setScaleY(1f);
        barchart.moveViewToX(0f);
        barchart.getViewPortHandler().setMinimumScaleX(1f);
        barchart.getViewPortHandler().setMaximumScaleX(1f);
        barchart.getViewPortHandler().setMinimumScaleY(1f);
        barchart.getViewPortHandler().setMaximumScaleY(1f);
        barchart.getViewPortHandler().refresh(barchart.getViewPortHandler().getMatrixTouch(), barchart, true);
        barchart.animate();
        barchart.invalidate();
    }

    /**
     * Same inverted mapping, axis and label formula as createLegChartCold; only the order of setup
     * calls differs, with value text size and fitScreen applied before the right axis is
     * configured.
     */
    private void createHandChartCold(BarChart barchart, String leftP, String rightP, int leftColor, int rightColor) {
        barchart.setDrawGridBackground(false);
        barchart.setDrawBarShadow(false);
        barchart.setDrawBorders(false);

        ArrayList<BarEntry> barEntriesHand = new ArrayList<>();

        // Height is 40 minus the reading, as in the leg chart; a reading of 25 gives a bar of 15
        // labelled 25.
        float leftPP = (32f - Float.parseFloat(leftP) + 8f);
        float rightPP = (32f - Float.parseFloat(rightP) + 8f);
        if (!leftP.equalsIgnoreCase("0.0") && !leftP.equalsIgnoreCase("0"))
            barEntriesHand.add(new BarEntry(1, leftPP));
        if (!rightP.equalsIgnoreCase("0.0") && !rightP.equalsIgnoreCase("0"))
            barEntriesHand.add(new BarEntry(2, rightPP));

        BarDataSet barDataSetHand = new BarDataSet(barEntriesHand, "");
        barDataSetHand.setColors(leftP.equalsIgnoreCase("0.0") || leftP.equalsIgnoreCase("0") ? new int[]{rightColor} : new int[]{leftColor, rightColor});

        BarData data = new BarData(barDataSetHand);
        barchart.setData(data);

        barchart.getDescription().setEnabled(false);
        Legend legend = barchart.getLegend();
        legend.setEnabled(false);
        YAxis leftAxis = barchart.getAxisLeft();
        leftAxis.setAxisMaximum(32f);
        leftAxis.setAxisMinimum(8f);
        leftAxis.setTextSize(10f);
        leftAxis.setLabelCount(7, true);
        leftAxis.setValueFormatter(new ValueFormatterColdPerceptionLeft());
        data.setValueFormatter(new ValueFormatter() {
            @Override
            public String getBarLabel(BarEntry barEntry) {
                int val = Math.round(barEntry.getY() - 32f - 8f);
                return "" + Math.abs(val);
            }
        });

        data.setValueTextSize(20f);
        barchart.setScaleMinima(0f, 0f);
        barchart.fitScreen();

        barchart.getAxisRight().setAxisMaximum(32f);
        barchart.getAxisRight().setAxisMinimum(8f);
        barchart.getAxisRight().setLabelCount(7, true);
        barchart.getAxisRight().setTextSize(10f);
        barchart.getAxisRight().setValueFormatter(new ValueFormatterColdPerceptionRight());

        barchart.getAxisLeft().setDrawAxisLine(false);
        barchart.getAxisRight().setDrawAxisLine(false);

        XAxis xAxis = barchart.getXAxis();
        xAxis.setTextSize(10f);
        xAxis.setDrawGridLines(false);
        xAxis.setValueFormatter(new ValueFormatter() {
            @Override
            public String getAxisLabel(float value, AxisBase axis) {
                String valReturn = "";
                if (value==0f) valReturn = "";
                else if (value==1f) valReturn = listLandR[0];
                else if (value==2f) valReturn = listLandR[1];

                return valReturn;
            }
        });
        xAxis.setCenterAxisLabels(false);
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setGranularity(1f);
        xAxis.setGranularityEnabled(true);
        barchart.setDragEnabled(false);
        data.setBarWidth(0.15f);
        barchart.getXAxis().setAxisMinimum(0f);
        barchart.setScaleEnabled(false);
        barchart.setPinchZoom(false);
        barchart.setDoubleTapToZoomEnabled(false);
        barchart.setScaleX(1f);
        barchart.setScaleY(1f);
        barchart.moveViewToX(0f);
        barchart.getViewPortHandler().setMinimumScaleX(1f);
        barchart.getViewPortHandler().setMaximumScaleX(1f);
        barchart.getViewPortHandler().setMinimumScaleY(1f);
        barchart.getViewPortHandler().setMaximumScaleY(1f);
        barchart.getViewPortHandler().refresh(barchart.getViewPortHandler().getMatrixTouch(), barchart, true);
        barchart.animate();
        barchart.invalidate();
    }

    /**
     * Null or empty text yields 0.0, which later hides that side and drops its chart bar; any
     * other text must be valid double text, or Double.parseDouble throws NumberFormatException.
     */
    private double getTestValue(String valString) {
        double val = 0.0;
        if (valString != null && !valString.isEmpty())
            val = Double.parseDouble(valString);
        return val;
    }

    /**
     * Renders a heat map of one foot by recolouring a template bitmap. Pixels whose red channel is
     * exactly 1 form the foot area, and each gets the colour for the largest weighted reading
     * among seven fixed points. The pixel pass is posted 100 ms later on the main looper and runs
     * there, so this method returns before the image is set.
     */
    private void createFootColorImage(String sideValue,
                                      double p1, double p2, double p3, double p4, double p5, double p6,
                                      ImageView ivFColorFoot,
                                      int colorMapWidth, int colorMapHeight, Bitmap colorMap) {
        // The template is decoded fresh on every call. newImage takes the template's size and
        // config, and every pixel is then written by one of the three branches, so no template
        // pixels carry over.
        Bitmap foot = BitmapFactory.decodeResource(this.getResources(), R.drawable.temp_foot1);
        Bitmap newImage = Bitmap.createBitmap(foot.getWidth(), foot.getHeight(), foot.getConfig());

        int height = foot.getHeight();
        int width = foot.getWidth();

        // Single-element arrays let the Runnable write these values, since it can capture only
        // effectively final locals.
        final float[] red = {0.0f};
        final Color[] color = {null};

        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                // Each point's weight is p / (1 + (0.01·d)²) with weightExponent 1, so it halves
                // at a distance of 100 pixels: a reading of 10 contributes 10 at the point itself,
                // 5 at 100 px and 2 at 200 px.
                double decayRate = 0.01;
                int distanceExponent = 2;
                int weightExponent = 1;

                // The loop visits every pixel of the template, width times height calls to
                // getNewColor at most, all on the main thread.
                for (int x = 0; x < width; x++) {
                    for (int y = 0; y < height; y++) {
                        // Bitmap.getColor exists only from API 29; older devices read the packed
                        // pixel and convert it with Color.valueOf.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                            color[0] = foot.getColor(x, y);
                        } else {
                            color[0] = Color.valueOf(foot.getPixel(x, y));
                        }
                        red[0] = color[0].red();

                        // red() returns a float from 0 to 1, so only pixels with a full red
                        // channel are treated as part of the foot.
                        if (red[0] == 1) {
                            // find distance from specified point
                            double d1, d2, d3, d4, d5, d6, d7;
                            // Distances are measured to seven fixed pixel coordinates in the
                            // template, labelled by the comments on the branch below.
                            d1 = Math.sqrt(Math.pow(x - 345, 2) + Math.pow(y - 70, 2));
                            d2 = Math.sqrt(Math.pow(x - 245, 2) + Math.pow(y - 200, 2));
                            d3 = Math.sqrt(Math.pow(x - 175, 2) + Math.pow(y - 165, 2));
                            d4 = Math.sqrt(Math.pow(x - 94, 2) + Math.pow(y - 180, 2));
                            d5 = Math.sqrt(Math.pow(x - 101, 2) + Math.pow(y - 320, 2));
                            d6 = Math.sqrt(Math.pow(x - 151, 2) + Math.pow(y - 450, 2));
                            d7 = Math.sqrt(Math.pow(x - 135, 2) + Math.pow(y - 430, 2));

                            // calc risk based on distance from specified point and its intensity
                            double risk1, risk2, risk3, risk4, risk5, risk6, risk7;
                            risk1 = p1 * Math.pow(1 / (1 + Math.pow(decayRate * d1, distanceExponent)), weightExponent);
                            risk2 = p2 * Math.pow(1 / (1 + Math.pow(decayRate * d2, distanceExponent)), weightExponent);
                            risk3 = p3 * Math.pow(1 / (1 + Math.pow(decayRate * d3, distanceExponent)), weightExponent);
                            risk4 = p4 * Math.pow(1 / (1 + Math.pow(decayRate * d4, distanceExponent)), weightExponent);
                            risk5 = p5 * Math.pow(1 / (1 + Math.pow(decayRate * d5, distanceExponent)), weightExponent);
                            risk6 = p6 * Math.pow(1 / (1 + Math.pow(decayRate * d6, distanceExponent)), weightExponent);
                            risk7 = p6 * Math.pow(1 / (1 + Math.pow(decayRate * d7, distanceExponent)), weightExponent);

                            // get the higher most risk
                            double highestRisk = Math.max(Math.max(Math.max(Math.max(Math.max(Math.max(risk1, risk2), risk3), risk4), risk5), risk6), risk7);
                            // The maximum, not the sum, decides the colour, so overlapping points
                            // do not add up. A maximum at or below 0.3, including NaN from a NaN
                            // reading, is raised to 0.3, so areas far from every point take the
                            // palette colour for 0.3.
                            if (!(highestRisk > 0.3))
                                highestRisk = 0.3;

                            newImage.setPixel(x, y, getNewColor(highestRisk, colorMapWidth, colorMapHeight, colorMap));
                        }
                        else if ((x == 345 && y == 70) ||//P1
                                (x == 245 && y == 200) ||//P2
                                (x == 175 && y == 165) ||//P3
                                (x == 94 && y == 180) ||//P4
                                (x == 101 && y == 320) ||//P5
                                (x == 151 && y == 450) ||//P6
                                (x == 135 && y == 430)//P6
                        ) {
                            newImage.setPixel(x, y, Color.red(Math.round(red[0] * 255f)));
                        } else {
                            // Everything outside the foot area and the marked points becomes
                            // transparent, so only the coloured foot shows over the page.
                            newImage.setPixel(x, y, Color.TRANSPARENT);
                        }
                    }
                }

                // The right foot is the template mirrored horizontally: preScale(-1, 1) flips x,
                // and createBitmap with that matrix produces the mirrored copy, while the left
                // foot uses newImage as drawn.
                Matrix matrix = new Matrix();
                matrix.preScale(-1f, 1f);
                if (sideValue.equalsIgnoreCase("Left"))
                    ivFColorFoot.setImageBitmap(newImage);
                else
                    ivFColorFoot.setImageBitmap(Bitmap.createBitmap(newImage, 0, 0, newImage.getWidth(), newImage.getHeight(), matrix, true));

                // The view becomes visible only once its bitmap is set.
                ivFColorFoot.setVisibility(View.VISIBLE);
            }
        }, 100);
    }

    /**
     * Samples the middle column of colorMap at a row chosen from the risk: rVal = risk / 0.25 is
     * treated as a percentage of the height, measured up from the bottom. Risk of 25 or more
     * reaches the top; the row is kept between 1 and height − 1.
     */
    private int getNewColor(double highestRisk, int colorMapWidth, int colorMapHeight, Bitmap colorMap) {
        double rVal = (highestRisk / 0.25);
        int x = colorMapWidth / 2;
        // rVal percent of the map's height, at least one row. With height 400, risk 0.3 gives rVal
        // 1.2, so y = (int)(400·1.2/100) = 4 and the final row is 400 − 4 = 396.
        int y = Math.max(1, (int) (colorMapHeight * rVal / 100));
        // Clamping keeps the row inside the bitmap: with height 400, risk 30 gives rVal 120 and y
        // = 480, cut to 399, and the final row is 1, near the top.
        if (y >= colorMapHeight) {
            y = colorMapHeight - 1;
        }
        // Rows count down from the top of the bitmap, so subtracting from the height makes larger
        // risks land higher, toward the red end of the palette.
        y = (colorMapHeight - y);
        Color newColor;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            newColor = Color.valueOf(colorMap.getPixel(x, y));
        } else {
            newColor = Color.valueOf(colorMap.getPixel(x, y));
        }
        // toArgb returns the colour packed as an ARGB int, the form setPixel takes.
        return newColor.toArgb();
    }
}
