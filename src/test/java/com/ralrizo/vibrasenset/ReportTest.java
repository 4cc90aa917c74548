/*
 * Checks the test report screen by writing a patient and PositionDBModel rows straight into the
 * local database, then opening TestReportActivity on a TestReportScreenCreationModel that lists
 * the session's test types. Rows are compared by their visible texts, and bar charts by drawing
 * them onto a canvas that records each drawText call, so axis labels and bar values come out in
 * drawing order. Foot rows and pages are awaited until both foot images hold a painted bitmap, as
 * those are filled later than the texts. The PDF test also writes a logo image named by device
 * number and checks the texts of each page container.
 */
package com.ralrizo.vibrasenset;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.data.BarDataSet;
import com.ralrizo.vibrasenset.database.DatabaseHandler;
import com.ralrizo.vibrasenset.model.DoctorModel;
import com.ralrizo.vibrasenset.model.PatientModel;
import com.ralrizo.vibrasenset.model.PositionDBModel;
import com.ralrizo.vibrasenset.model.TestReportScreenCreationModel;
import com.ralrizo.vibrasenset.model.TestTypeModel;
import com.ralrizo.vibrasenset.ui.patient_login.PatientLoginActivity;
import com.ralrizo.vibrasenset.ui.test_report.TestReportActivity;
import com.ralrizo.vibrasenset.utils.DateUtils;
import com.ralrizo.vibrasenset.utils.PreferenceDoctorUtils;
import com.ralrizo.vibrasenset.utils.PreferenceUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

/**
 * The report at the end of a test session (job 12): the session is stored as the test screens
 * store it, and the report opens on the model they hand it.
 */
public class ReportTest extends AppTestCase {

    /**
     * Every stored row, the patient's doe and the report model use this one date string, so the
     * report finds the rows of this session.
     */
    private static final String TODAY = DateUtils.getTodaysDateInYYYYMMDD();

    private static DatabaseHandler db() {
        return DatabaseHandler.getInstance(RuntimeEnvironment.getApplication());
    }

    private static String doctorServerId() {
        return PreferenceDoctorUtils.getINSTANCE(PreferenceUtils.getINSTANCE().getPreferences()).getServerID();
    }

    /** A patient saved as the new-patient screen saves one; returns the patient id. */
    private static String storedPatient() {
        PatientModel patient = new PatientModel();
        // nanoTime keeps each patient id unique across tests that share the database, so a report
        // never picks up rows of another patient.
        patient.setPatientId("PT" + System.nanoTime());
        patient.setDoctorId(doctorServerId());
        patient.setName("Ravi Kumar");
        patient.setGender("Male");
        patient.setDateOfBirth("1970-01-01");
        patient.setDoe(TODAY);
        // Upload status "0" leaves the patient unsynced.
        patient.setUploadStatus("0");
        patient.setDiabetesType("Type 2");
        patient.setDiabetesYear("5");
        db().addPatient(patient);
        return patient.getPatientId();
    }

    /** One 4-point test row as TestCreationActivity saves it: P1/P2 leg, P3/P4 hand, "0" when not tested. */
    private static void storedTest(String patientId, String type, String p1, String p2, String p3, String p4) {
        // One row yields up to two report rows: P1/P2 become the leg result and P3/P4 the hand
        // result, each read as left then right, e.g. vibration 8.0/12.0 in P3/P4 shows "L:
        // Vibration level:8.0" and "R: Vibration level:12.0".
        PositionDBModel position = new PositionDBModel();
        position.setPatientId(patientId);
        position.setDoctorServerId(doctorServerId());
        position.setPosition1(p1);
        position.setPosition2(p2);
        position.setPosition3(p3);
        position.setPosition4(p4);
        // Positions 5 to 9 are filled with "0" because a 4-point test uses only the first four.
        position.setPosition5("0");
        position.setPosition6("0");
        position.setPosition7("0");
        position.setPosition8("0");
        position.setPosition9("0");
        position.setBodySide("Left");
        position.setAvg("14.0");
        position.setTestDate(TODAY);
        position.setUploadStatus("0");
        position.setTestType(type);
        db().addPosition(position);
    }

    /** One foot side as TestFootCreationActivity saves it. */
    private static void storedFoot(String patientId, String side, String... p) {
        PositionDBModel position = new PositionDBModel();
        position.setPatientId(patientId);
        position.setDoctorServerId(doctorServerId());
        position.setPosition1(p[0]);
        position.setPosition2(p[1]);
        position.setPosition3(p[2]);
        position.setPosition4(p[3]);
        position.setPosition5(p[4]);
        position.setPosition6(p[5]);
        position.setPosition7("0");
        position.setPosition8("0");
        position.setPosition9("0");
        position.setBodySide(side);
        position.setAvg(p[6]);
        position.setTestDate(TODAY);
        position.setUploadStatus("0");
        // Both sides share the type vibration_foot and differ only by body side, which gives the L
        // and R lines of one foot row.
        position.setTestType("vibration_foot");
        db().addPosition(position);
    }

    /** Opens the report on the model the last test screen hands it, once its rows show. */
    private static TestReportActivity report(Activity from, String patientId, String... types) {
        List<TestTypeModel> list = new ArrayList<>();
        // One TestTypeModel for each test type of the session.
        for (String type : types) list.add(new TestTypeModel(type));
        // Model built from patient id, doctor server id, a false flag, the type list and today's
        // date.
        TestReportScreenCreationModel model = new TestReportScreenCreationModel(patientId, doctorServerId(), false, list, TODAY);
        TestReportActivity report = Robolectric.buildActivity(TestReportActivity.class, TestReportActivity.getIntent(from, model)).setup().get();
        // The rows are loaded after setup, so the helper waits until the list has at least one
        // child before returning.
        waitUntil(() -> ((RecyclerView) report.findViewById(R.id.rvReport)).getChildCount() > 0);
        return report;
    }

    private static View row(TestReportActivity report, int position) {
        RecyclerView rows = report.findViewById(R.id.rvReport);
        // Scrolls first so the holder at this position exists, then idles the looper to bind it;
        // otherwise a row outside the screen has no holder and the lookup returns null.
        rows.scrollToPosition(position);
        shadowOf(Looper.getMainLooper()).idle();
        return rows.findViewHolderForAdapterPosition(position).itemView;
    }

    /** The texts a chart draws, in drawing order. */
    private static List<String> chartTexts(BarChart chart) {
        List<String> texts = new ArrayList<>();
        // The chart must already have a nonzero size, as createBitmap rejects zero width or
        // height.
        chart.draw(new Canvas(Bitmap.createBitmap(chart.getWidth(), chart.getHeight(), Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawText(String text, float x, float y, Paint paint) {
                texts.add(text);
                // The override still draws, so the chart renders exactly as it would on screen
                // while each string is recorded.
                super.drawText(text, x, y, paint);
            }
        });
        return texts;
    }

    private static boolean painted(ImageView foot) {
        // Holds only for a BitmapDrawable whose bitmap is 440 wide and whose pixel at (220, 265)
        // is fully opaque.
        return foot.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) foot.getDrawable()).getBitmap().getWidth() == 440
                && Color.alpha(((BitmapDrawable) foot.getDrawable()).getBitmap().getPixel(220, 265)) == 255;
    }

    @Test
    public void reportOfASessionShowsItsRowsAndNewTestReturnsToPatientLogin() {
        Activity dashboard = loggedInDoctor();
        String patientId = storedPatient();
        // Left and right sides of a foot test, each six positions then the VPT average.
        storedFoot(patientId, "Left", "20.0", "16.0", "8.0", "12.0", "4.0", "6.0", "11.00");
        storedFoot(patientId, "Right", "10.0", "0.0", "9.0", "7.0", "5.0", "3.0", "6.80");
        // Leg positions "0" mean no leg result, so this row adds only a hand row, and the report
        // has two rows with the foot row first.
        storedTest(patientId, "vibration", "0", "0", "8.0", "12.0");

        TestReportActivity report = report(dashboard, patientId, "vibration", "vibration_foot");

        assertEquals(2, ((RecyclerView) report.findViewById(R.id.rvReport)).getAdapter().getItemCount());
        View foot = row(report, 0);
        // The foot row lists a header of P1 to P6 and VPT, then each side's six values and
        // average, labelled L and R.
        assertEquals(Arrays.asList("Vibration Foot Perception Test", "P1", "P2", "P3", "P4", "P5", "P6", "VPT",
                "L", "20.0", "16.0", "8.0", "12.0", "4.0", "6.0", "11.00",
                "R", "10.0", "0.0", "9.0", "7.0", "5.0", "3.0", "6.80"), visibleTexts(foot));
        waitUntil(() -> painted(foot.findViewById(R.id.ivLeftFoot)) && painted(foot.findViewById(R.id.ivRightFoot)));

        View hand = row(report, 1);
        assertEquals(Arrays.asList("Vibration Perception Test", " 25", " 12", " 0",
                "L: Vibration level:8.0, indicating ", "low risk", "R: Vibration level:12.0, indicating ", "high risk"), visibleTexts(hand));
        // The vibration axis runs 0 to 24 in steps of 4 and ends with "Not Sensed"; the last four
        // labels are the bar names and values, whole numbers, so 8.0 draws as "8".
        assertEquals(Arrays.asList("0", "4", "8", "12", "16", "20", "24", "Not Sensed", "", "", "", "", "", "", "", "", "", "L", "R", "8", "12"),
                chartTexts(hand.findViewById(R.id.barchart)));

        report.findViewById(R.id.btnNewTest).performClick();
        Intent next = shadowOf(report).getNextStartedActivity();
        assertEquals(PatientLoginActivity.class.getName(), next.getComponent().getClassName());
        // New Test returns to patient login with exactly these two flags.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP, next.getFlags());
    }

    @Test
    @Config(qualifiers = "ldpi")
    public void rowsFollowTheRiskRulesOfEachTest() throws Exception {
        Activity dashboard = loggedInDoctor();
        String patientId = storedPatient();
        // Each stored row gives a leg row and a hand row, so three rows make the six expected rows
        // below: leg results of vibration, hot and cold first, then their hand results.
        storedTest(patientId, "vibration", "18.0", "19.0", "10.0", "11.0");
        storedTest(patientId, "hot", "43.0", "44.0", "40.0", "41.0");
        storedTest(patientId, "cold", "20.0", "14.0", "22.0", "21.0");

        TestReportActivity report = report(dashboard, patientId, "vibration", "hot", "cold");

        String[][] expected = {
                {"Vibration Perception Test", " 25", " 12", " 0", "L: Vibration level:18.0, indicating ", "low risk", "R: Vibration level:19.0, indicating ", "high risk"},
                {"Warm Perception Test", " 50", " 41", " 32", "L: Warm level:43.0, indicating ", "low risk", "R: Warm level:44.0, indicating ", "high risk"},
                {"Cold Perception Test", " 10", " 21", " 32", "L: Cold level:20.0, indicating ", "low risk", "R: Cold level:14.0, indicating "},
                {"Vibration Perception Test", " 25", " 12", " 0", "L: Vibration level:10.0, indicating ", "low risk", "R: Vibration level:11.0, indicating ", "high risk"},
                {"Warm Perception Test", " 50", " 41", " 32", "L: Warm level:40.0, indicating ", "low risk", "R: Warm level:41.0, indicating ", "high risk"},
                {"Cold Perception Test", " 10", " 21", " 32", "L: Cold level:22.0, indicating ", "low risk", "R: Cold level:21.0, indicating ", "high risk"}};
        // The last two chart texts are the left and right bar values without decimals, e.g. 43.0
        // and 44.0 draw as "43" and "44".
        String[][] bars = {{"18", "19"}, {"43", "44"}, {"20", "14"}, {"10", "11"}, {"40", "41"}, {"22", "21"}};
        for (int i = 0; i < expected.length; i++) {
            View row = row(report, i);
            assertEquals(Arrays.asList(expected[i]), visibleTexts(row));
            List<String> chart = chartTexts(row.findViewById(R.id.barchart));
            assertTrue(chart.contains("Not Sensed"));
            assertEquals(Arrays.asList(bars[i]), chart.subList(chart.size() - 2, chart.size()));
        }

        String other = storedPatient();
        // Left leg "0", left hand empty: the report must still render both rows, with "0" and an
        // empty level on the left and no risk phrase there.
        storedTest(other, "vibration", "0", "20.0", "", "11.0");
        TestReportActivity oneSided = report(dashboard, other, "vibration");
        View leg = row(oneSided, 0);
        assertEquals(Arrays.asList("Vibration Perception Test", " 25", " 12", " 0", "L: Vibration level:0, indicating ", "R: Vibration level:20.0, indicating ", "high risk"), visibleTexts(leg));
        BarDataSet legBars = TestSessionTest.bars(leg.findViewById(R.id.barchart));
        // The zero left value gets no bar, so the first entry is the right one at x 2.
        assertEquals(2f, legBars.getEntries().get(0).getX(), 0f);
        assertNotEquals(oneSided.getColor(R.color.color_green_graph), legBars.getColor(0));
        assertEquals(Arrays.asList("Vibration Perception Test", " 25", " 12", " 0", "L: Vibration level:, indicating ", "R: Vibration level:11.0, indicating ", "high risk"), visibleTexts(row(oneSided, 1)));
        // Generating the PDF fills the page views from the same rows, adding units and closing the
        // phrase with a full stop.
        oneSided.findViewById(R.id.btnPdf).performClick();
        View pageOne = oneSided.findViewById(R.id.conPageOne);
        waitUntil(() -> visibleTexts(pageOne).contains("R: Vibration level:11.0v, indicating high risk."));
    }

    @Test
    public void pdfFillsThePagesOfTheSession() throws Exception {
        Activity dashboard = loggedInDoctor();
        String patientId = storedPatient();
        storedFoot(patientId, "Left", "20.0", "16.0", "8.0", "12.0", "4.0", "6.0", "11.00");
        storedFoot(patientId, "Right", "10.0", "0.0", "9.0", "7.0", "5.0", "3.0", "6.80");
        storedTest(patientId, "vibration", "0", "0", "8.0", "12.0");
        storedTest(patientId, "hot", "43.0", "44.0", "40.0", "41.0");
        // Cold hand values "0" leave the cold test with a leg result only.
        storedTest(patientId, "cold", "20.0", "14.0", "0", "0");
        String deviceNumber = PreferenceDoctorUtils.getINSTANCE(PreferenceUtils.getINSTANCE().getPreferences()).getDeviceNumber();
        File logo = new File(RuntimeEnvironment.getApplication().getFilesDir(), "RalrizoReports/" + deviceNumber + ".jpg");
        logo.getParentFile().mkdirs();
        // A 64 by 32 JPEG written with ImageIO at the path the report reads by device number; the
        // logo views must then hold a bitmap 64 wide.
        javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(64, 32, java.awt.image.BufferedImage.TYPE_INT_RGB), "jpg", logo);

        TestReportActivity report = report(dashboard, patientId, "vibration", "hot", "cold", "vibration_foot");
        report.findViewById(R.id.btnPdf).performClick();
        View pageOne = report.findViewById(R.id.conPageOne), pageTwo = report.findViewById(R.id.conPageTwo), footPage = report.findViewById(R.id.conPageFoot);
        // The foot page is complete only once both foot images are painted, so the texts are
        // compared after that.
        waitUntil(() -> painted(footPage.findViewById(R.id.ivLeftFoot)) && painted(footPage.findViewById(R.id.ivRightFoot)));

        DoctorModel doctor = db().getDoctor(doctorServerId());
        // The header repeats on page one and on the foot page: doctor fields from the stored
        // doctor, patient fields from the stored patient, the age as current year minus 1970, and
        // an empty time.
        List<String> header = Arrays.asList("Doctor Name: Dr Asha Rao", "Email: " + doctor.getEmail(), "Contact No: 9876543210",
                "Clinic Name: Rao Clinic", "Clinic Address: 12 MG Road, Pune", "Name: Ravi Kumar", "Patient ID: " + patientId,
                "Age: " + (Calendar.getInstance().get(Calendar.YEAR) - 1970) + " Years", "Gender: Male", "Date: " + TODAY, "Time: ");
        List<String> one = new ArrayList<>(header);
        // Page one holds eight result lines: the vibration hand result, the warm leg result and
        // the single cold leg line.
        one.addAll(Arrays.asList("Vibration Perception:", "L: Vibration level:8.0v, indicating low risk.", "R: Vibration level:12.0v, indicating high risk.",
                "Warm Perception:", "L: Warm level:43.0\u00B0C, indicating low risk.", "R: Warm level:44.0\u00B0C, indicating high risk.",
                "Cold Perception:", "L: Cold level:20.0\u00B0C, indicating low risk."));
        assertEquals(one, visibleTexts(pageOne));
        // The signature block of page one stays invisible while a second page follows.
        assertEquals(View.INVISIBLE, report.findViewById(R.id.conContainerSignaturePageOne).getVisibility());
        // The warm hand result is the only content of page two.
        assertEquals(Arrays.asList("Warm Perception:", "L: Warm level:40.0\u00B0C, indicating low risk.", "R: Warm level:41.0\u00B0C, indicating high risk."),
                visibleTexts(pageTwo));
        List<String> foot = new ArrayList<>(header);
        // Foot page sides are labelled Left and Right here, where the on-screen foot row uses L
        // and R.
        foot.addAll(Arrays.asList("Vibration Foot Perception Test", "P1", "P2", "P3", "P4", "P5", "P6", "VPT",
                "Left", "20.0", "16.0", "8.0", "12.0", "4.0", "6.0", "11.00", "Right", "10.0", "0.0", "9.0", "7.0", "5.0", "3.0", "6.80"));
        assertEquals(foot, visibleTexts(footPage));
        assertEquals(64, ((BitmapDrawable) ((ImageView) report.findViewById(R.id.ivLogoPageOne)).getDrawable()).getBitmap().getWidth());
        assertEquals(64, ((BitmapDrawable) ((ImageView) report.findViewById(R.id.ivLogoPageOneFootPage)).getDrawable()).getBitmap().getWidth());
        List<String> cold = chartTexts(report.findViewById(R.id.barChartCold));
        // The cold axis is drawn from 32 down to 12 before "Not Sensed", and its last four texts
        // are the bar names and values 20 and 14.
        assertEquals(Arrays.asList("32", "28", "24", "20", "16", "12", "Not Sensed"), cold.subList(0, 7));
        assertEquals(Arrays.asList("L", "R", "20", "14"), cold.subList(cold.size() - 4, cold.size()));
        assertTrue(chartTexts(report.findViewById(R.id.barChartWarmPageTwo)).containsAll(Arrays.asList("Not Sensed", "40", "41")));

        // PdfUtils then renders the pages (Robolectric's PdfDocument has no native part, so no file
        // results here); the report keeps showing every row.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        // Five report rows: the foot row, the vibration hand row, warm leg and hand, and cold leg;
        // the zero vibration leg and zero cold hand add none.
        assertEquals(5, ((RecyclerView) report.findViewById(R.id.rvReport)).getAdapter().getItemCount());
    }
}
