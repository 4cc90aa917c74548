/*
 * Decides where the app goes at launch and holds code that draws a vibration bar chart and shares
 * a PDF of the screen. On creation a RootBeer check sends rooted devices to the root-detection
 * screen. Other devices wait SPLASH_TIME_OUT and then open the doctor dashboard or the login
 * screen, depending on the stored login flag. The PDF path renders conParent after an 800 ms delay
 * and hands the file to a share chooser through a FileProvider URI. The delayed tasks read pref
 * and conParent, which getRef assigns.
 */
package com.ralrizo.vibrasenset.ui.splash_screen;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.FileProvider;

import com.ralrizo.vibrasenset.R;
import com.ralrizo.vibrasenset.application.VibrasenseTApp;
import com.ralrizo.vibrasenset.base.BaseActivity;
import com.ralrizo.vibrasenset.ui.dashboard.DoctorDashboardActivity;
import com.ralrizo.vibrasenset.ui.login.LoginActivity;
import com.ralrizo.vibrasenset.ui.root_detection.RootDetectionActivity;
import com.ralrizo.vibrasenset.utils.GlobalVar;
import com.ralrizo.vibrasenset.utils.PdfUtils;
import com.ralrizo.vibrasenset.utils.PreferenceDoctorUtils;
import com.ralrizo.vibrasenset.utils.PreferenceUtils;
import com.ralrizo.vibrasenset.utils.ValueFormatterVibrationPerceptionLeft;
import com.ralrizo.vibrasenset.utils.ValueFormatterVibrationPerceptionRight;
import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.formatter.ValueFormatter;
import com.scottyab.rootbeer.RootBeer;

import java.io.File;
import java.util.ArrayList;

public class SplashScreenActivity extends BaseActivity {
    private final String TAG = SplashScreenActivity.class.getSimpleName();
    private PreferenceUtils pref;
    /**
     * Milliseconds moveToNextScreen waits before it routes away; it is independent of the 800 ms
     * PDF delay.
     */
    private static int SPLASH_TIME_OUT = 1500;

    /**
     * Root layout found in getRef; createPDF passes it to PdfUtils as the view to capture.
     */
    private ConstraintLayout conParent;
    private BarChart barChartVibration, barChartWarm, barChartCold;
    BarDataSet barDataSetVibration, barDataSetWarm, barDataSetCold;
    /**
     * Raw lists; getBarEntriesOne replaces barEntriesVibration with a new list on each call.
     */
    ArrayList barEntriesVibration, barEntriesWarm, barEntriesCold;
    /**
     * X-axis labels in index order: index 0 is shown at x = 1 and index 1 at x = 2.
     */
    String[] listLandR = new String[]{"L", "R"};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        deviceRootCheck();
    }


    /**
     * Styles barChartVibration with two bars on a 0–28 scale, custom axis formatters and no legend
     * or description, then starts the PDF export. barChartVibration must already hold a chart view
     * when this runs.
     */
    private void createVibrationChart() {
        barChartVibration.setDrawGridBackground(false);
        barChartVibration.setDrawBarShadow(false);
        barChartVibration.setDrawBorders(false);

        // The data set label is empty, and the legend that would show it is disabled a few lines
        // below.
        barDataSetVibration = new BarDataSet(getBarEntriesOne(), "");
        barDataSetVibration.setColor(getApplicationContext().getResources().getColor((R.color.purple_200)));
        BarData data = new BarData(barDataSetVibration);
        barChartVibration.setData(data);
        barChartVibration.getDescription().setEnabled(false);
        barChartVibration.getLegend().setEnabled(false);
        YAxis leftAxis = barChartVibration.getAxisLeft();
        leftAxis.setAxisMaximum(28f);
        leftAxis.setAxisMinimum(0f);
        leftAxis.setTextSize(6f);
        // Forcing 8 labels over the range 0–28 spaces them 28 / 7 = 4 apart, at 0, 4, 8 … 28.
        leftAxis.setLabelCount(8, true);
        leftAxis.setValueFormatter(new ValueFormatterVibrationPerceptionLeft());
        data.setValueFormatter(new ValueFormatter() {
            @Override
            public String getBarLabel(BarEntry barEntry) {
                // Bar values are rounded to whole numbers for display; 20f shows as "20" and 24.6f
                // as "25".
                return "" + Math.round(barEntry.getY());
            }
        });
        // The right axis uses the same range and label count as the left, so the labels on both
        // sides sit at the same heights; only its formatter differs.
        barChartVibration.getAxisRight().setAxisMaximum(28f);
        barChartVibration.getAxisRight().setAxisMinimum(0f);
        barChartVibration.getAxisRight().setLabelCount(8, true);
        barChartVibration.getAxisRight().setTextSize(6f);
        barChartVibration.getAxisRight().setValueFormatter(new ValueFormatterVibrationPerceptionRight());
        barChartVibration.getAxisLeft().setDrawAxisLine(false);
        barChartVibration.getAxisRight().setDrawAxisLine(false);
        XAxis xAxis = barChartVibration.getXAxis();
        xAxis.setTextSize(6f);
        xAxis.setDrawGridLines(false);
        xAxis.setValueFormatter(new ValueFormatter() {
            @Override
            public String getAxisLabel(float value, AxisBase axis) {
                String valReturn = "";
                // Maps x positions to labels: 1 gives "L", 2 gives "R", and 0 or any other value
                // gives an empty label.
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
        xAxis.setCenterAxisLabels(false);
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        // A granularity of 1 keeps axis labels on whole x values, so the formatter is not asked
        // for values such as 1.5.
        xAxis.setGranularity(1f);
        xAxis.setGranularityEnabled(true);
        barChartVibration.setDragEnabled(false);
        // Bars are 0.15 x-units wide, so the bars at x = 1 and x = 2 stand apart, and an axis
        // minimum of 0 leaves the unlabelled slot at 0 on the left.
        data.setBarWidth(0.15f);
        barChartVibration.getXAxis().setAxisMinimum(0);
        barChartVibration.animate();
        barChartVibration.invalidate();

        // The export runs only after the chart has been configured and invalidated.
        checkStoragePermissions();
    }
    private static final int REQUEST_WRITE_STORAGE = 112;

    /**
     * Goes straight to createPDF with a file name made from the current time in milliseconds plus
     * ".pdf".
     */
    private void checkStoragePermissions() {

        createPDF(System.currentTimeMillis() + ".pdf");
    }
    @Override
    public final void onRequestPermissionsResult(int requestCode,
                                                 String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case REQUEST_WRITE_STORAGE: {

                // An empty result array, as when the request is cancelled, creates nothing;
                // otherwise createPDF runs once for each granted entry.
                if (grantResults.length > 0) {
                    for (int i = 0; i < grantResults.length; i++) {
                        if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                            createPDF(System.currentTimeMillis() + ".pdf");
                        }
                    }
                }
                break;
            }
            default:
                break;
        }
    }

    private void createPDF(String pdfName) {
        // The capture runs 800 ms later on the main thread, where the views can be accessed.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                File pdfFile = PdfUtils.createPdf(conParent, conParent, null, pdfName,false);
                // When PdfUtils returns null, the failure is only logged and no share chooser
                // opens.
                if (pdfFile != null) {
                    sharePdf(pdfName);
                } else {
                    Log.e(TAG, "pdfFile = null");
                }
            }
        }, 800L);


    }
    /**
     * Two bars: x = 1 with height 20 for the left side and x = 2 with height 25 for the right
     * side.
     */
    private ArrayList<BarEntry> getBarEntriesOne() {
        barEntriesVibration = new ArrayList<>();
        barEntriesVibration.add(new BarEntry(1f, 20));//L
        barEntriesVibration.add(new BarEntry(2f, 25));//R
        return barEntriesVibration;
    }

    private void deviceRootCheck() {
        // The check uses the application context, so it does not hold a reference to this
        // activity.
        RootBeer rootBeer = new RootBeer(VibrasenseTApp.getInstance());
        if (rootBeer.isRooted()) {
            // finish() removes the splash, so Back from the root-detection screen does not return
            // here.
            startActivity(new Intent(SplashScreenActivity.this, RootDetectionActivity.class));
            finish();
        } else {
            moveToNextScreen();
        }
    }


    private void moveToNextScreen() {
        // new Handler() binds to the calling thread's looper, the main thread when called from
        // onCreate, and runs the routing 1500 ms later.
        new Handler().postDelayed(() -> {
            // A splash closed during the wait, e.g. with Back, routes nowhere.
            if (isFinishing()) return;
            String isLogin = pref.getUserLogin();
            Intent intent;
            // Only a stored value equal to "true", ignoring case, counts as logged in; null, an
            // empty string or any other text leads to login.
            if (isLogin != null && !isLogin.isEmpty() && isLogin.equalsIgnoreCase("true")) {
                // The doctor's email and device serial are copied into GlobalVar before the
                // dashboard opens.
                GlobalVar.EMAIL = PreferenceDoctorUtils.getINSTANCE(pref.getPreferences()).getDoctorEmail();
                GlobalVar.DEVICE_SERIAL_NUMBER = PreferenceDoctorUtils.getINSTANCE(pref.getPreferences()).getDeviceNumber();
                intent = DoctorDashboardActivity.getIntent(this);
            } else {
                intent = LoginActivity.getIntent(this);
            }
            // CLEAR_TOP together with NEW_TASK starts the next screen without keeping activities
            // that sit above it in its task.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
            // The splash finishes after handing off, so Back does not lead to it.
            finish();
        }, SPLASH_TIME_OUT);
    }

    @Override
    protected int getLayoutResourceId() {
        return R.layout.activity_splash_screen;
    }

    @Override
    protected void getRef() {
        // Both fields are read later by the delayed tasks in moveToNextScreen and createPDF.
        pref = PreferenceUtils.getINSTANCE();
        conParent = findViewById(R.id.conParent);
    }

    @Override
    protected void setUpViewModelAndObserver() {
    }

    @Override
    protected void addListener() {
    }

    @Override
    public void onWarningClicked() {

    }

    private void sharePdf(String pdfName) {
        // The path must match where PdfUtils wrote the file under the app's files directory in
        // "RalrizoReports"; otherwise the URI points to a missing file.
        File file = new File(VibrasenseTApp.getInstance().getFilesDir(), "RalrizoReports/" + pdfName);
        // The authority must equal the one declared for the FileProvider; getUriForFile throws
        // when the authority is unknown or the file lies outside the provider's configured paths.
        Uri uri = FileProvider.getUriForFile(SplashScreenActivity.this,
                getPackageName() + ".provider", file);

        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("application/pdf");
        shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
        // Without the read grant, the app picked in the chooser could not open the content URI.
        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startActivity(Intent.createChooser(shareIntent, "Share PDF"));
    }

}
