/*
 * Tests the history screens against the backend after the local data has been uploaded. The first
 * test seeds one session dated today and one dated ten days earlier. It checks the four count
 * tiles, then searches by name and checks the report model the chosen row starts, including its
 * reports fetched from the server. The second test checks that saved records default to today,
 * refuse a future end date and widen with an earlier start date. The third test checks that search
 * pages by ten, keeps its rows through rotation, and that a new search starts again from the first
 * page.
 */
package com.ralrizo.vibrasenset;

import static com.ralrizo.vibrasenset.UploadDataTest.serverId;
import static com.ralrizo.vibrasenset.UploadDataTest.storeSession;
import static com.ralrizo.vibrasenset.UploadDataTest.storeTest;
import static com.ralrizo.vibrasenset.UploadDataTest.storePatient;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ralrizo.vibrasenset.model.TestReportScreenCreationModel;
import com.ralrizo.vibrasenset.model.TestTypeModel;
import com.ralrizo.vibrasenset.ui.dashboard.DoctorDashboardActivity;
import com.ralrizo.vibrasenset.ui.history_byname.SearchHistoryByNameActivity;
import com.ralrizo.vibrasenset.ui.history_dashboard.HistoryDashboardActivity;
import com.ralrizo.vibrasenset.ui.history_savehistory.SaveRecordsHistoryActivity;
import com.ralrizo.vibrasenset.ui.test_report.TestReportActivity;
import com.ralrizo.vibrasenset.ui.test_report.TestReportViewModel;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class HistoryTest extends AppTestCase {

    /**
     * LocalDate.toString gives yyyy-MM-dd, the date form the stored rows and the report model use.
     */
    private static final String TODAY = LocalDate.now().toString();
    private static final String EARLIER = LocalDate.now().minusDays(10).toString();

    /** A logged-in doctor with two sessions, today and ten days ago, uploaded through the upload screen. */
    private static DoctorDashboardActivity doctorWithTwoSessions() {
        // Each patient id ends in the doctor's server id. Meera gets a whole session today, and
        // Ravi gets one hot test dated ten days earlier.
        DoctorDashboardActivity dashboard = loggedInDoctor();
        storeSession("P-" + serverId(), "Meera Iyer", TODAY);
        storePatient("Q-" + serverId(), "Ravi Kumar", null);
        storeTest("Q-" + serverId(), EARLIER, "hot", "Left", "40.0", "41.0", "39.0", "0", "0");
        UploadDataTest.uploadAll(dashboard);
        return dashboard;
    }

    /** The rows a history list shows, once it has at least this many. */
    private static List<String> rows(Activity list, int atLeast) {
        RecyclerView rv = list.findViewById(R.id.rvReport);
        // The list loads asynchronously, so the test waits for the count and then idles so the
        // rows are laid out before their texts are read.
        waitUntil(() -> rv.getAdapter().getItemCount() >= atLeast);
        shadowOf(Looper.getMainLooper()).idle();
        return visibleTexts(rv);
    }

    /** Taps the first row and returns the report model of the screen it starts. */
    private static TestReportScreenCreationModel tapFirstRow(Activity list) {
        RecyclerView rv = list.findViewById(R.id.rvReport);
        // Tapping a row's container starts the report screen, and the model travels as a
        // serializable extra under TEST_CREATION_MODEL_KEY.
        rv.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.cvContainer).performClick();
        return (TestReportScreenCreationModel) shadowOf(list).getNextStartedActivity().getSerializableExtra(TestReportActivity.TEST_CREATION_MODEL_KEY);
    }

    private static List<String> names(List<TestTypeModel> types) {
        List<String> names = new ArrayList<>();
        for (TestTypeModel type : types) names.add(type.getName());
        return names;
    }

    @Test
    public void historyShowsTheCountsAndASearchByNameOpensTheReportFromTheServer() throws Exception {
        DoctorDashboardActivity dashboard = doctorWithTwoSessions();
        // Dashboard option 2 opens the history dashboard.
        DashboardTest.tapOption(dashboard, 2);
        HistoryDashboardActivity history = openNext(dashboard);
        RecyclerView tiles = history.findViewById(R.id.rvDashboardOption);
        waitUntil(() -> tiles.getAdapter().getItemCount() == 4);
        shadowOf(Looper.getMainLooper()).idle();
        // Each tile shows a count and then a label. Only one of the two seeded sessions is dated
        // today, which gives 1 and 2 for both patients and tests.
        assertEquals(Arrays.asList("1", "Today's\nPatients", "2", "Patients", "1", "Today's\nTests", "2", "Tests"), visibleTexts(tiles));

        history.findViewById(R.id.btnSearch).performClick();
        SearchHistoryByNameActivity search = openNext(history);
        // Rows are numbered from 1, and the number appears before each name.
        assertEquals(Arrays.asList("1.", "Meera Iyer", "2.", "Ravi Kumar"), rows(search, 2));
        ((EditText) search.findViewById(R.id.etName)).setText("ravi");
        search.findViewById(R.id.btnSearch).performClick();
        // The answer is taken in before the main looper's clock reaches the loader's 5 ms.
        RecyclerView rv = search.findViewById(R.id.rvReport);
        // The bound of 1000 passes of 10 ms caps this loop at about ten seconds of real time.
        for (int i = 0; i < 1000 && rv.getAdapter().getItemCount() != 1; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        waitUntil(() -> rows(search, 1).equals(Arrays.asList("1.", "Ravi Kumar")));
        // By the time the row is shown, the loading dialog has been dismissed.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        TestReportScreenCreationModel model = tapFirstRow(search);
        // The model carries the patient, the doctor, the online flag, the session's date and its
        // single test type.
        assertEquals("Q-" + serverId(), model.getPatientID());
        assertEquals(serverId(), model.getDoctorServerID());
        assertEquals(true, model.isOnline());
        assertEquals(EARLIER, model.getDate());
        assertEquals(Arrays.asList("hot"), names(model.getTestType()));
        TestReportViewModel report = new TestReportViewModel(model);
        // The view model fetches this session's reports, and its LiveData ends up with the one hot
        // test.
        report.getReports(model);
        waitUntil(() -> report.getLdReports().getValue().size() == 1);
        assertEquals("hot", report.getLdReports().getValue().get(0).getTestType());
    }

    @Test
    public void savedRecordsListTheDateRangeWithItsCountsAndRefuseAFutureDate() {
        doctorWithTwoSessions();
        // This time the history screen is built directly, without going through the dashboard.
        HistoryDashboardActivity history = Robolectric.buildActivity(HistoryDashboardActivity.class).setup().get();
        history.findViewById(R.id.btnReport).performClick();
        SaveRecordsHistoryActivity records = openNext(history);
        // The range starts as today only, so just the session dated today is listed.
        assertEquals(Arrays.asList("1.", "Meera Iyer"), rows(records, 1));
        assertEquals("1", ((TextView) records.findViewById(R.id.tvPatientCount)).getText().toString());

        records.findViewById(R.id.tvFilter).performClick();
        Dialog filter = ShadowDialog.getLatestDialog();
        TextView start = filter.findViewById(R.id.txtStartDate);
        TextView end = filter.findViewById(R.id.txtEndDate);
        assertEquals(TODAY, start.getText().toString());
        end.performClick();
        LocalDate tomorrow = LocalDate.now().plusDays(1);
        // DatePickerDialog months are zero-based, hence the minus 1. Calling the listener directly
        // with tomorrow's date exercises the refusal.
        shadowOf((DatePickerDialog) ShadowDialog.getLatestDialog()).getOnDateSetListenerCallback()
                .onDateSet(null, tomorrow.getYear(), tomorrow.getMonthValue() - 1, tomorrow.getDayOfMonth());
        assertEquals("Cannot select a future date", LoginTest.snackbarText(records));
        // After the refusal, the end date keeps its previous value.
        assertEquals(TODAY, end.getText().toString());

        start.performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        LocalDate from = LocalDate.now().minusDays(20);
        // Unlike the end date, the start date is set through the dialog's own OK button.
        picker.updateDate(from.getYear(), from.getMonthValue() - 1, from.getDayOfMonth());
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(from.toString(), start.getText().toString());
        filter.findViewById(R.id.btnApplyFilter).performClick();

        // Widening the start to twenty days back brings in the session from ten days ago, so two
        // patients and two reports appear.
        assertEquals(Arrays.asList("1.", "Meera Iyer", "2.", "Ravi Kumar"), rows(records, 2));
        assertEquals("2", ((TextView) records.findViewById(R.id.tvPatientCount)).getText().toString());
        assertEquals("2", ((TextView) records.findViewById(R.id.tvReportsCount)).getText().toString());
        // The first row is today's session, whose tests are the vibration and foot vibration pair.
        assertEquals(Arrays.asList("vibration", "vibration_foot"), names(tapFirstRow(records).getTestType()));
    }

    @Test
    public void searchPagesByTenAndANewSearchStartsAtTheFirstPage() {
        DoctorDashboardActivity dashboard = loggedInDoctor();
        // Eleven patients are seeded, one more than a page of ten.
        for (int i = 1; i <= 11; i++) {
            String patientId = "P" + i + "-" + serverId();
            // The two-digit padding makes "Patient 07" an exact name for the search below.
            storePatient(patientId, String.format("Patient %02d", i), null);
            storeTest(patientId, TODAY, "cold", "Left", "18.0", "17.0", "19.0", "0", "0");
        }
        UploadDataTest.uploadAll(dashboard);

        ActivityController<SearchHistoryByNameActivity> screen = Robolectric.buildActivity(SearchHistoryByNameActivity.class).setup();
        SearchHistoryByNameActivity search = screen.get();
        RecyclerView rv = search.findViewById(R.id.rvReport);
        // The first page holds ten rows. Scrolling to row 9 loads the next page, which has the
        // eleventh.
        rows(search, 10);
        rv.scrollToPosition(9);
        rows(search, 11);
        rv.scrollToPosition(10);
        // After scrolling to the last row, a full second of real time passes with no further rows
        // appearing.
        long pastTheEnd = System.currentTimeMillis() + 1000;
        waitUntil(() -> System.currentTimeMillis() > pastTheEnd);
        assertEquals(11, rv.getAdapter().getItemCount());
        RuntimeEnvironment.setQualifiers("+land");
        // Rotating rebuilds the screen through the controller, and the new list must still hold
        // all eleven rows.
        screen.configurationChange();
        assertEquals("rotated", 11, ((RecyclerView) screen.get().findViewById(R.id.rvReport)).getAdapter().getItemCount());

        ((EditText) search.findViewById(R.id.etName)).setText("Patient 07");
        search.findViewById(R.id.btnSearch).performClick();
        // The new search lists one row numbered 1, so it starts over from the first page.
        assertEquals(Arrays.asList("1.", "Patient 07"), rows(search, 1));
    }
}
