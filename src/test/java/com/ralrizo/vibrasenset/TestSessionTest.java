/*
 * Drives the test-taking flow end to end under Robolectric. Each test stores a logged-in doctor
 * with a VPT protocol and a patient, opens the selection screen or a test screen, connects the
 * Instrument through the screen's device picker and sends it frames of readings. The assertions
 * then read the result lines, limb images, chart bars, the rows DatabaseHandler saved for today
 * and the rows the backend returns. The helpers need an order: patient() first, since it sets
 * patientId and doctorId, then a screen, then connect() or listen() before any frame is sent.
 */
package com.ralrizo.vibrasenset;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.ralrizo.vibrasenset.database.DatabaseHandler;
import com.ralrizo.vibrasenset.model.PatientModel;
import com.ralrizo.vibrasenset.model.PositionDBModel;
import com.ralrizo.vibrasenset.model.TestReportRequest;
import com.ralrizo.vibrasenset.model.TestReportRespones;
import com.ralrizo.vibrasenset.model.TestReportScreenCreationModel;
import com.ralrizo.vibrasenset.model.TestSelectionModel;
import com.ralrizo.vibrasenset.model.TestTypeModel;
import com.ralrizo.vibrasenset.model.TestUploadPatientTestsTestRequest;
import com.ralrizo.vibrasenset.repository.TestRepository;
import com.ralrizo.vibrasenset.ui.test_creation.TestCreationActivity;
import com.ralrizo.vibrasenset.ui.test_foot_creation.TestFootCreationActivity;
import com.ralrizo.vibrasenset.ui.test_report.TestReportActivity;
import com.ralrizo.vibrasenset.ui.test_selection.TestSelectionActivity;
import com.ralrizo.vibrasenset.utils.DateUtils;
import com.ralrizo.vibrasenset.utils.PreferenceDoctorUtils;
import com.ralrizo.vibrasenset.utils.PreferencePatientUtils;
import com.ralrizo.vibrasenset.utils.PreferenceUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Test selection, the 4-point tests and the foot test, with the instrument played through
 * Robolectric's Bluetooth shadows and readings built from values chosen here.
 */
public class TestSessionTest extends AppTestCase {

    /**
     * Set by patient() and read by every screen helper, saved() and uploaded(); both stay null
     * until patient() runs.
     */
    private String patientId;
    private String doctorId;

    /** A logged-in doctor, and a patient stored and chosen as the new-patient screen does it. */
    private void patient(String protocol) {
        loggedInDoctor();
        PreferenceDoctorUtils doctorUtils = PreferenceDoctorUtils.getINSTANCE(PreferenceUtils.getINSTANCE().getPreferences());
        // The protocol decides what the vibration leg card opens: four_points leads to
        // TestCreationActivity, six_points_with_hand to TestFootCreationActivity, as the selection
        // test checks.
        doctorUtils.setDoctorVPTProtocol(protocol);
        doctorId = doctorUtils.getServerID();
        // nanoTime gives each call a fresh id, so rows of another patient never match saved() or
        // uploaded().
        patientId = "VIBR" + System.nanoTime();
        PatientModel patient = new PatientModel();
        patient.setPatientId(patientId);
        patient.setDoctorId(doctorId);
        patient.setName("Meera Joshi");
        patient.setGender("Female");
        patient.setDateOfBirth("1968");
        patient.setDiabetesType("Type 2");
        patient.setDiabetesYear("6");
        DatabaseHandler.getInstance(RuntimeEnvironment.getApplication()).addPatient(patient);
        PreferencePatientUtils.getINSTANCE(PreferenceUtils.getINSTANCE().getPreferences()).setPatientId(patientId);
    }

    /** The selection screen as the patient dashboard opens it, with these cards tapped. */
    private TestSelectionActivity selection(int... cards) {
        TestSelectionActivity selection = Robolectric.buildActivity(TestSelectionActivity.class,
                TestSelectionActivity.getIntent(RuntimeEnvironment.getApplication(), patientId, doctorId)).setup().get();
        for (int card : cards) selection.findViewById(card).performClick();
        return selection;
    }

    /** A 4-point test screen for every limb, opened directly. */
    private TestCreationActivity testScreen(String type) {
        // First six flags set and last three clear, so the screen starts with every limb chosen.
        TestSelectionModel all = new TestSelectionModel(true, true, true, true, true, true, false, false, false);
        TestCreationActivity screen = Robolectric.buildActivity(TestCreationActivity.class, TestCreationActivity.getIntent(
                RuntimeEnvironment.getApplication(), patientId, doctorId, type, all, "false")).setup().get();
        // Screens opened after the first connect() reuse that connection, so listen() is all they
        // need before a frame; the first screen still needs connect().
        listen();
        return screen;
    }

    /** Picks the instrument in the screen's device picker, then lets the screen subscribe. */
    private static void connect(Instrument instrument) {
        // The latest dialog is the device picker the screen showed during setup.
        Dialog picker = ShadowDialog.getLatestDialog();
        // btnLogin is tapped first; only after it does the device list below fill.
        picker.findViewById(R.id.btnLogin).performClick();
        RecyclerView devices = picker.findViewById(R.id.rvScanDevice);
        // Scan results are posted to the main thread, so the list fills only while waitUntil
        // waits; exactly one device, the instrument, is expected.
        waitUntil(() -> devices.getChildCount() == 1);
        devices.getChildAt(0).findViewById(R.id.cvContainer).performClick();
        // Accepting comes after the tap on the device, because that tap is what makes the screen
        // connect to it.
        instrument.acceptConnection();
        // The picker closes only after connection success, which reaches the main thread after
        // service discovery.
        waitUntil(() -> !picker.isShowing());
        listen();
    }

    /** Runs the 200 ms after which a test screen subscribes to the instrument. */
    private static void listen() {
        // idleFor advances the paused main looper's clock by 300 ms and runs every task due by
        // then; the 100 ms beyond the 200 ms delay is margin.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The result lines the screen shows, P1 to P4. */
    private static List<String> results(Activity screen) {
        List<String> shown = new ArrayList<>();
        for (int id : new int[]{R.id.tvP1Result, R.id.tvP2Result, R.id.tvP3Result, R.id.tvP4Result}) {
            // isShown is false for hidden lines and for lines inside a hidden parent, so the list
            // holds only displayed lines, in P1 to P4 order, and is empty when none are.
            if (screen.findViewById(id).isShown()) shown.add(text(screen, id));
        }
        return shown;
    }

    private static int drawn(Activity activity, int id) {
        // Gives the drawable resource the background was created from, compared against R.drawable
        // ids to tell red from green limb images.
        return shadowOf(activity.findViewById(id).getBackground()).getCreatedFromResId();
    }

    static BarDataSet bars(View chart) throws Exception {
        // Reads the BarData held in the field named data that BarChart itself declares, by
        // reflection, and returns its data set.
        java.lang.reflect.Field data = BarChart.class.getDeclaredField("data");
        data.setAccessible(true);
        return ((BarData) data.get(chart)).getDataSet();
    }

    /** Whether the foot view shows a foot painted from the template, not the template itself. */
    private static boolean paintedFoot(Activity screen) {
        Bitmap foot = ((BitmapDrawable) ((ImageView) screen.findViewById(R.id.iv_foot)).getDrawable()).getBitmap();
        // A decoded resource bitmap is immutable by default, so a mutable 440 by 540 bitmap with
        // an opaque pixel at (220, 265) shows the screen painted a new one.
        return foot.isMutable() && foot.getWidth() == 440 && foot.getHeight() == 540 && Color.alpha(foot.getPixel(220, 265)) == 255;
    }

    private static void showsSnackbar(Activity activity, String message) {
        // The visible texts are compared whole, so the snackbar message must match exactly.
        waitUntil(() -> visibleTexts(activity.getWindow().getDecorView()).contains(message));
    }

    private static void closeDialog() {
        // Taps OK on whichever dialog was shown last, so it must follow the dialog it is meant to
        // close.
        ShadowDialog.getLatestDialog().findViewById(R.id.btnOk).performClick();
    }

    /** The report screen's model, once the screen has uploaded and started it. */
    private static TestReportScreenCreationModel reportOpenedBy(Activity screen) {
        // The start follows asynchronous work, hence the wait; getNextStartedActivity then takes
        // the intent off the queue, so a second call would not see it.
        waitUntil(() -> shadowOf(screen).peekNextStartedActivity() != null);
        Intent intent = shadowOf(screen).getNextStartedActivity();
        assertEquals(TestReportActivity.class.getName(), intent.getComponent().getClassName());
        return (TestReportScreenCreationModel) intent.getSerializableExtra(TestReportActivity.TEST_CREATION_MODEL_KEY);
    }

    private static List<String> names(List<TestTypeModel> types) {
        List<String> names = new ArrayList<>();
        for (TestTypeModel type : types) names.add(type.getName());
        return names;
    }

    private PositionDBModel saved(String type, String side) {
        // Rows are looked up by today's date, so saving and reading must fall on the same day;
        // null means no row.
        return DatabaseHandler.getInstance(RuntimeEnvironment.getApplication()).getPosition(DateUtils.getTodaysDateInYYYYMMDD(), patientId, doctorId, type, side);
    }

    private static List<String> positions(PositionDBModel row) {
        return Arrays.asList(row.getPosition1(), row.getPosition2(), row.getPosition3(), row.getPosition4(), row.getPosition5(), row.getPosition6());
    }

    /** The rows the backend stand-in holds for the patient's tests of today, as "type side p1 p2 ...". */
    private List<String> uploaded() {
        // The reply is set inside the callback and read by the condition given to waitUntil, so it
        // is held in an AtomicReference.
        AtomicReference<Response<TestReportRespones>> reply = new AtomicReference<>();
        TestRepository.getRepository().getTest(new TestReportRequest(patientId, doctorId, DateUtils.getTodaysDateInYYYYMMDD(), new ArrayList<>()), new Callback<TestReportRespones>() {
            @Override
            public void onResponse(Call<TestReportRespones> call, Response<TestReportRespones> response) {
                reply.set(response);
            }

            @Override
            public void onFailure(Call<TestReportRespones> call, Throwable t) {
                throw new AssertionError(t);
            }
        });
        waitUntil(() -> reply.get() != null);
        List<String> rows = new ArrayList<>();
        // Only the first data entry is read; its tests are expected in the order the assertions
        // list them.
        for (TestUploadPatientTestsTestRequest row : reply.get().body().getData().get(0).getTests()) {
            rows.add(row.getTestType() + " " + row.getLegType() + " " + row.getPosition1() + " " + row.getPosition2() + " " + row.getPosition3()
                    + " " + row.getPosition4() + " " + row.getPosition5() + " " + row.getPosition6());
        }
        return rows;
    }

    @Test
    public void selectionOpensTheFirstChosenTestAndIsKeptForNextTime() {
        patient("four_points");
        // No card tapped and none kept from before, so Test must refuse with a snackbar and start
        // nothing.
        TestSelectionActivity selection = selection();
        selection.findViewById(R.id.btnTest).performClick();
        showsSnackbar(selection, "Please select test");
        assertNull(shadowOf(selection).getNextStartedActivity());

        selection.findViewById(R.id.cvHotHand).performClick();
        selection.findViewById(R.id.cvColdLeg).performClick();
        // With hot hand and cold leg chosen, the first test opened is hot and the whole choice
        // travels in the intent.
        selection.findViewById(R.id.btnTest).performClick();
        Intent next = shadowOf(selection).getNextStartedActivity();
        assertEquals(TestCreationActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("hot", next.getStringExtra(TestCreationActivity.TEST_TYPE_KEY));
        TestSelectionModel chosen = (TestSelectionModel) next.getSerializableExtra(TestCreationActivity.TEST_SELECTIO_ID_KEY);
        // The list follows the getters: vibration hand, vibration leg, hot hand, hot leg, cold
        // hand, cold leg; only hot hand and cold leg are true.
        assertEquals(Arrays.asList(false, false, true, false, false, true),
                Arrays.asList(chosen.isVibrationHand(), chosen.isVibrationLeg(), chosen.isHotHand(), chosen.isHotLeg(), chosen.isColdHand(), chosen.isColdLeg()));

        // A fresh selection screen with no taps shows the two earlier choices in purple, so the
        // choice was kept.
        TestSelectionActivity again = selection();
        int purple = again.getColor(R.color.purple_500);
        assertEquals(purple, ((ColorDrawable) again.findViewById(R.id.linHotHand).getBackground()).getColor());
        assertEquals(purple, ((ColorDrawable) again.findViewById(R.id.linColdLeg).getBackground()).getColor());
        assertNotEquals(purple, ((ColorDrawable) again.findViewById(R.id.linVibrationLeg).getBackground()).getColor());

        PreferenceDoctorUtils.getINSTANCE(PreferenceUtils.getINSTANCE().getPreferences()).setDoctorVPTProtocol("six_points_with_hand");
        // Under six_points_with_hand the vibration leg card shows both legs and opens the foot
        // test on the left foot first.
        TestSelectionActivity sixPoints = selection(R.id.cvVibrationLeg);
        assertEquals(R.drawable.ic_left_and_right_leg, shadowOf(((ImageView) sixPoints.findViewById(R.id.ivVibrationLeg)).getDrawable()).getCreatedFromResId());
        sixPoints.findViewById(R.id.btnTest).performClick();
        next = shadowOf(sixPoints).getNextStartedActivity();
        assertEquals(TestFootCreationActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("vibration", next.getStringExtra(TestFootCreationActivity.TEST_TYPE_KEY));
        assertEquals("Left", next.getStringExtra(TestFootCreationActivity.LEG_TYPE_KEY));

        PreferenceDoctorUtils.getINSTANCE(PreferenceUtils.getINSTANCE().getPreferences()).setDoctorVPTProtocol("four_points");
        // Back on four_points and with no taps, Test again opens hot first.
        TestSelectionActivity fourPoints = selection();
        fourPoints.findViewById(R.id.btnTest).performClick();
        assertEquals("hot", shadowOf(fourPoints).getNextStartedActivity().getStringExtra(TestCreationActivity.TEST_TYPE_KEY));
    }

    @Test
    public void fourPointReadingsAreShownSavedUploadedAndReported() throws Exception {
        patient("four_points");
        Instrument instrument = new Instrument("VIBR0101", "00:11:22:33:45:01");
        // Vibration leg and hand give the vibration screen all four points; cold leg gives a later
        // CPT screen.
        TestSelectionActivity selection = selection(R.id.cvVibrationLeg, R.id.cvVibrationHand, R.id.cvColdLeg);
        selection.findViewById(R.id.btnTest).performClick();
        TestCreationActivity vibration = openNext(selection);
        connect(instrument);

        // P1 to P4 read 20, 16, 8 and 12: the legs (P1, P2) and the hands (P3, P4) each get one
        // high and one low risk, matching the red and green images checked next.
        instrument.send(Instrument.frame(25, 1, 20, 16, 8, 12));
        assertEquals(Arrays.asList("P1: Vibration level:20.0, indicating high risk", "P2: Vibration level:16.0, indicating low risk",
                "P3: Vibration level:8.0, indicating low risk", "P4: Vibration level:12.0, indicating high risk"), results(vibration));
        assertEquals(Arrays.asList(R.drawable.ic_left_leg_vpt_red_new, R.drawable.ic_right_leg_vpt_green_new, R.drawable.ic_left_hand_vpt_green_new, R.drawable.ic_right_hand_vpt_red_new),
                Arrays.asList(drawn(vibration, R.id.ivLegLeft), drawn(vibration, R.id.ivLegRight), drawn(vibration, R.id.ivHandLeft), drawn(vibration, R.id.ivHandRight)));
        // The leg chart has one bar per leg reading, 20 then 16; the high 20 is not green, the low
        // 16 is.
        BarDataSet leg = bars(vibration.findViewById(R.id.chartLeg));
        assertEquals(20f, leg.getEntries().get(0).getY(), 0f);
        assertEquals(16f, leg.getEntries().get(1).getY(), 0f);
        int green = vibration.getColor(R.color.color_green_graph);
        assertNotEquals(green, leg.getColor(0));
        assertEquals(green, leg.getColor(1));

        vibration.findViewById(R.id.btnNext).performClick();
        // btnNext moves to the next chosen test, cold, in a new screen that must subscribe again,
        // hence the listen().
        TestCreationActivity cold = openNext(vibration);
        listen();
        assertEquals("CPT", text(cold, R.id.tvTitleLabel));
        // A cold frame with two values, 25 and 12: only P1's line is shown, and the bar for 25 is
        // drawn at 15.
        instrument.send(Instrument.frame(25, 3, 25, 12));
        assertEquals(Arrays.asList("P1: Cold level:25.0, indicating low risk"), results(cold));
        assertEquals(15f, bars(cold.findViewById(R.id.chartLeg)).getEntries().get(0).getY(), 0f);
        listen();
        // The vibration screen is still alive behind the cold one; a showing dialog with
        // tvQuestion would mean it also took the cold frame.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            assertTrue("the vibration screen got the cold reading", !dialog.isShowing() || dialog.findViewById(R.id.tvQuestion) == null);
        }

        cold.findViewById(R.id.btnNext).performClick();
        // Finishing the last chosen test uploads and opens the report, with both types in the
        // order they were taken.
        TestReportScreenCreationModel report = reportOpenedBy(cold);
        assertEquals(patientId, report.getPatientID());
        assertEquals(Arrays.asList("vibration", "cold"), names(report.getTestType()));
        PositionDBModel saved = saved("vibration", "Left");
        assertEquals(Arrays.asList("20.0", "16.0", "8.0", "12.0", "0", "0"), positions(saved));
        // The average of the four readings: (20 + 16 + 8 + 12) / 4 = 56 / 4 = 14.0; positions 5
        // and 6 hold "0".
        assertEquals("14.0", saved.getAvg());
        assertEquals(Arrays.asList("25.0", "12.0", "0", "0", "0", "0"), positions(saved("cold", "Left")));
        // The backend returns the rows the database holds, with positions that have no reading
        // sent as 0.
        assertEquals(Arrays.asList("vibration Left 20.0 16.0 8.0 12.0 0 0", "cold Left 25.0 12.0 0 0 0 0"), uploaded());
    }

    /**
     * Under a German locale, whose decimal separator is a comma, the expected lines still read
     * 18.0 with a dot. Each pair sits on either side of a limit: vibration legs 18 low and 19
     * high, hands 10 low and 11 high; warm legs 43 and 44, hands 40 and 41; cold runs the other
     * way, legs 20 low and 19 high, hands 22 low and 21 high.
     */
    @Test
    @Config(qualifiers = "de-rDE")
    public void eachTestTellsHighRiskPastItsThresholds() throws Exception {
        patient("four_points");
        Instrument instrument = new Instrument("VIBR0102", "00:11:22:33:45:02");
        TestCreationActivity vibration = testScreen("vibration");
        connect(instrument);
        instrument.send(Instrument.frame(25, 1, 18, 19, 10, 11));
        assertEquals(Arrays.asList("P1: Vibration level:18.0, indicating low risk", "P2: Vibration level:19.0, indicating high risk",
                "P3: Vibration level:10.0, indicating low risk", "P4: Vibration level:11.0, indicating high risk"), results(vibration));

        TestCreationActivity warm = testScreen("hot");
        instrument.send(Instrument.frame(25, 2, 43, 44, 40, 41));
        assertEquals(Arrays.asList("P1: Warm level:43.0, indicating low risk", "P2: Warm level:44.0, indicating high risk",
                "P3: Warm level:40.0, indicating low risk", "P4: Warm level:41.0, indicating high risk"), results(warm));
        // Warm legs at 43 (low) and 44 (high) give a green left and a red right leg image.
        assertEquals(Arrays.asList(R.drawable.ic_left_leg_hpt_cpt_green_new, R.drawable.ic_right_leg_hpt_cpt_red_new),
                Arrays.asList(drawn(warm, R.id.ivLegLeft), drawn(warm, R.id.ivLegRight)));

        TestCreationActivity cold = testScreen("cold");
        instrument.send(Instrument.frame(25, 3, 20, 19, 22, 21));
        assertEquals(Arrays.asList("P1: Cold level:20.0, indicating low risk", "P2: Cold level:19.0, indicating high risk",
                "P3: Cold level:22.0, indicating low risk", "P4: Cold level:21.0, indicating high risk"), results(cold));

        TestCreationActivity onlyP2 = testScreen("vibration");
        // P1 is 0 here: the chart leaves it out, so its first bar is P2's at x = 2, and 20 is
        // high, so that bar is not green.
        instrument.send(Instrument.frame(25, 1, 0, 20, 8, 12));
        BarDataSet leg = bars(onlyP2.findViewById(R.id.chartLeg));
        assertEquals(2f, leg.getEntries().get(0).getX(), 0f);
        assertNotEquals(onlyP2.getColor(R.color.color_green_graph), leg.getColor(0));
    }

    @Test
    public void readingOfAnotherTestOrOfZerosIsRefusedAndResetWaitsForANewOne() {
        patient("four_points");
        Instrument instrument = new Instrument("VIBR0103", "00:11:22:33:45:03");
        TestCreationActivity vibration = testScreen("vibration");
        connect(instrument);

        // A second frame value of 2, where vibration frames here use 1, is refused with an Invalid
        // Test Data dialog, and the screen stays on its input view.
        instrument.send(Instrument.frame(25, 2, 20, 16, 8, 12));
        assertEquals("Invalid Test Data.", dialogMessage());
        closeDialog();
        assertEquals(View.VISIBLE, vibration.findViewById(R.id.svContainer).getVisibility());
        assertEquals(View.INVISIBLE, vibration.findViewById(R.id.svContainerReportPreview).getVisibility());

        // All zeros give no result line; Next then refuses with a snackbar, starts nothing and
        // saves no row.
        instrument.send(Instrument.frame(25, 1, 0, 0, 0, 0));
        assertEquals(new ArrayList<String>(), results(vibration));
        vibration.findViewById(R.id.btnNext).performClick();
        showsSnackbar(vibration, "Please perform the test");
        assertNull(shadowOf(vibration).getNextStartedActivity());
        assertNull(saved("vibration", "Left"));

        // The zero frame still counted as a received reading: another frame now asks for a reset
        // instead of replacing it.
        instrument.send(Instrument.frame(25, 1, 20, 16, 8, 12));
        assertEquals("Please Reset Data", dialogMessage());
        closeDialog();
        // After reset the same frame is taken and shown.
        vibration.findViewById(R.id.btnReset).performClick();
        assertEquals(View.VISIBLE, vibration.findViewById(R.id.svContainer).getVisibility());
        instrument.send(Instrument.frame(25, 1, 20, 16, 8, 12));
        assertEquals("P1: Vibration level:20.0, indicating high risk", results(vibration).get(0));
    }

    /**
     * A six-value frame fills ps1 to ps6 as whole numbers and the average to two places: (20 + 16
     * + 8 + 12 + 4 + 30) / 6 = 90 / 6 = 15.00, with a dot even under the German locale.
     */
    @Test
    @Config(qualifiers = "de-rDE")
    public void footTestTakesTheLeftThenTheRightFootAndReports() {
        patient("six_points_with_hand");
        Instrument instrument = new Instrument("VIBR0104", "00:11:22:33:45:04");
        TestSelectionActivity selection = selection(R.id.cvVibrationLeg);
        selection.findViewById(R.id.btnTest).performClick();
        TestFootCreationActivity left = openNext(selection);
        connect(instrument);

        instrument.send(Instrument.frame(25, 1, 20, 16, 8, 12, 4, 30));
        // The coloured foot appears only after the frame is processed, hence the wait.
        waitUntil(() -> left.findViewById(R.id.linColorFoot).isShown());
        assertEquals(Arrays.asList("20", "16", "8", "12", "4", "30", "15.00"), Arrays.asList(text(left, R.id.ps1), text(left, R.id.ps2),
                text(left, R.id.ps3), text(left, R.id.ps4), text(left, R.id.ps5), text(left, R.id.ps6), text(left, R.id.avgVPT)));
        assertTrue(paintedFoot(left));
        // tvPlainFoot switches to the plain view and hides the coloured one.
        left.findViewById(R.id.tvPlainFoot).performClick();
        assertTrue(left.findViewById(R.id.linPlainFoot).isShown() && !left.findViewById(R.id.linColorFoot).isShown());
        // On the left foot, Next leads to the right leg and Report to the next test.
        assertEquals("Right Leg", text(left, R.id.btnNext));
        assertEquals("Go to Next Test", text(left, R.id.btnReport));

        left.findViewById(R.id.btnNext).performClick();
        TestFootCreationActivity right = openNext(left);
        listen();
        instrument.send(Instrument.frame(25, 1, 10, 10, 10, 10, 10, 10));
        waitUntil(() -> right.findViewById(R.id.linColorFoot).isShown());
        assertEquals("10.00", text(right, R.id.avgVPT));
        assertTrue(paintedFoot(right));
        // The right foot is the last one, so Next is gone and only Report remains.
        assertEquals(View.GONE, right.findViewById(R.id.btnNext).getVisibility());

        right.findViewById(R.id.btnReport).performClick();
        assertEquals(Arrays.asList("vibration_foot"), names(reportOpenedBy(right).getTestType()));
        // Saved foot positions keep one decimal, unlike the whole numbers shown on screen.
        assertEquals(Arrays.asList("20.0", "16.0", "8.0", "12.0", "4.0", "30.0"), positions(saved("vibration_foot", "Left")));
        assertEquals("10.00", saved("vibration_foot", "Right").getAvg());
        assertEquals(Arrays.asList("vibration_foot Left 20.0 16.0 8.0 12.0 4.0 30.0", "vibration_foot Right 10.0 10.0 10.0 10.0 10.0 10.0"), uploaded());
    }

    @Test
    public void oneFootMayBeSkippedNotBothAndTheNextTestFollows() {
        patient("six_points_with_hand");
        Instrument instrument = new Instrument("VIBR0105", "00:11:22:33:45:05");
        TestSelectionActivity selection = selection(R.id.cvVibrationLeg, R.id.cvHotHand);
        selection.findViewById(R.id.btnTest).performClick();
        TestFootCreationActivity left = openNext(selection);
        connect(instrument);

        // Skipping the left foot without a reading still moves on to the right foot.
        left.findViewById(R.id.btnSkip).performClick();
        TestFootCreationActivity right = openNext(left);
        listen();
        // Skipping the right foot too would leave no foot at all, so it is refused and nothing
        // starts.
        right.findViewById(R.id.btnSkip).performClick();
        showsSnackbar(right, "Please perform the test");
        assertNull(shadowOf(right).getNextStartedActivity());

        instrument.send(Instrument.frame(25, 1, 10, 12, 14, 16, 18, 20));
        // btnReport shows once the right foot has a reading.
        waitUntil(() -> right.findViewById(R.id.btnReport).isShown());
        right.findViewById(R.id.btnReport).performClick();
        TestCreationActivity warm = openNext(right);
        listen();
        assertEquals("HPT", text(warm, R.id.tvTitleLabel));
        // Only hot hand was chosen; P1 and P2 are 0, so the legs read nothing and the hands read
        // 38 and 45.
        instrument.send(Instrument.frame(25, 2, 0, 0, 38, 45));
        warm.findViewById(R.id.btnNext).performClick();

        // The report lists hot before vibration_foot although the foot test was taken first.
        assertEquals(Arrays.asList("hot", "vibration_foot"), names(reportOpenedBy(warm).getTestType()));
        // The skipped left foot leaves no row, and the upload holds only the right foot's.
        assertNull(saved("vibration_foot", "Left"));
        assertEquals(Arrays.asList("hot Left 0 0 38.0 45.0 0 0", "vibration_foot Right 10.0 12.0 14.0 16.0 18.0 20.0"), uploaded());
    }
}
