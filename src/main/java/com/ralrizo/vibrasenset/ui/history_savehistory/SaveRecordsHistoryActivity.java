/*
 * Lists saved test reports for a date range one page at a time. Each page is fetched through
 * SaveRecordsHistoryViewModel and appended to a RecyclerView backed by HistoryAdapter. The
 * activity owns the paging state (pageIndex) and the range (fromDate, toDate) and sends all three
 * with every request. The view model answers through LiveData, which drives the loading dialog,
 * the error and warning dialogs, a toast, the two count labels and the rows. The adapter's
 * loadMore callback asks for the next page, applying the filter dialog resets paging and fetches
 * again, and tapping a row opens TestReportActivity for that report.
 */
package com.ralrizo.vibrasenset.ui.history_savehistory;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ralrizo.vibrasenset.R;
import com.ralrizo.vibrasenset.base.BaseActivity;
import com.ralrizo.vibrasenset.model.HistoryByNameDataRespones;
import com.ralrizo.vibrasenset.model.TestReportScreenCreationModel;
import com.ralrizo.vibrasenset.ui.history_byname.HistoryAdapter;
import com.ralrizo.vibrasenset.ui.test_report.TestReportActivity;
import com.ralrizo.vibrasenset.utils.DateUtils;
import com.ralrizo.vibrasenset.utils.GlobalVar;
import com.ralrizo.vibrasenset.utils.InternetConnectionUtils;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class SaveRecordsHistoryActivity extends BaseActivity implements HistoryAdapter.HistoryAdapterListener {
    private static final String TAG = SaveRecordsHistoryActivity.class.getSimpleName();
    private SaveRecordsHistoryViewModel viewModel;
    private RecyclerView rvReports;
    private AppCompatImageButton ivBack;
    /**
     * The same object is passed to HistoryAdapter in getRef. loadMore sizes pages from it, and
     * applying a filter clears it before calling notifyDataSetChanged.
     */
    private ArrayList<HistoryByNameDataRespones> list;
    private HistoryAdapter adapter;
    /**
     * Zero-based page number, sent as a string. loadMore raises it by one before fetching, and
     * applying a filter sets it back to 0.
     */
    private int pageIndex = 0;
    /**
     * Both bounds start at today's date from DateUtils. The pickers overwrite them at once with
     * year-MM-dd strings.
     */
    private String fromDate = "" + DateUtils.getTodaysDateInYYYYMMDD();
    private String toDate = "" + DateUtils.getTodaysDateInYYYYMMDD();
    private AppCompatTextView tvFilter;
    private AppCompatTextView tvPatientCount, tvReportsCount;
    private ConstraintLayout conParent;

    /**
     * The intent carries no extras, so every launch starts with today as both bounds and page 0.
     */
    public static Intent getIntent(Context context) {
        return new Intent(context, SaveRecordsHistoryActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getHistory dereferences viewModel and conParent, which are assigned in
        // setUpViewModelAndObserver and getRef, so it must not run before those.
        getHistory();
    }

    @Override
    protected int getLayoutResourceId() {
        return R.layout.activity_search_save_records_history;
    }

    @Override
    protected void getRef() {
        ivBack = findViewById(R.id.ivBack);
        tvFilter = findViewById(R.id.tvFilter);
        tvPatientCount = findViewById(R.id.tvPatientCount);
        tvReportsCount = findViewById(R.id.tvReportsCount);
        conParent = findViewById(R.id.conParent);

        rvReports = findViewById(R.id.rvReport);
        list = new ArrayList<>();
        adapter = new HistoryAdapter(this, list, this);
        rvReports.setLayoutManager(new LinearLayoutManager(this));
        rvReports.setAdapter(adapter);
    }

    @Override
    protected void setUpViewModelAndObserver() {
        // The view model is scoped to this activity, so it and its LiveData values outlive a
        // configuration change.
        viewModel = ViewModelProviders.of(this).get(SaveRecordsHistoryViewModel.class);

        // dialog
        viewModel.getLdLoader().observe(this, flag -> {
            if (flag) {
                showBaseDialog(getString(R.string.txt_loading), "", R.drawable.ic_loading_data, "loading");
            } else {
                dismissBaseDialog();
            }
        });

        // error message if any
        viewModel.getLdErrorMessage().observe(this, message -> showBaseDialog(message, getString(R.string.txt_retry), R.drawable.ic_error, "error"));


        // warning message if any
        viewModel.getLdWarningMessage().observe(this, message -> showBaseDialog(message, getString(R.string.txt_ok), R.drawable.ic_error, "warning"));


        // some success even if any [used to display on screen]
        viewModel.getLdSuccessMessage().observe(this, this::showToastMessage);

        // success response if any
        viewModel.getLdSuccess().observe(this, this::updateReportList);

        // ldPatientCount and ldTestCount start at "0", so both labels read 0 until the first
        // successful response.
        viewModel.getLdPatientCount().observe(this, count -> tvPatientCount.setText("" + count));
        viewModel.getLdTestCount().observe(this, count -> tvReportsCount.setText("" + count));
    }

    private void updateReportList(List<HistoryByNameDataRespones> reports) {
        // Each delivered page is passed to the adapter's addData. The view model delivers an empty
        // list when the server returns no rows.
        adapter.addData(reports);
    }

    @Override
    protected void addListener() {
        ivBack.setOnClickListener(view -> finish());

        tvFilter.setOnClickListener(view -> openDateDialogFilter());
    }

    private void getHistory() {
        // When offline, only a snackbar is shown and no request is made.
        if (InternetConnectionUtils.checkConnection()) {
            viewModel.getHistory(fromDate, toDate, "" + (pageIndex));
        } else {
            showSnackbarMessage(conParent, getString(R.string.txt_no_internet_access));
        }
    }

    @Override
    public void onWarningClicked() {

    }

    @Override
    public void onOkClicked() {
        // Repeats the request with the current range and pageIndex, so the page last asked for is
        // asked for again.
        getHistory();
    }

    @Override
    public void onReportClick(int position, HistoryByNameDataRespones model) {
        moveToNextScreen(model);
    }

    private void moveToNextScreen(HistoryByNameDataRespones model) {
        // Built from the tapped row plus the doctor server ID that the view model reads from
        // PreferenceDoctorUtils.
        TestReportScreenCreationModel creationModel = new TestReportScreenCreationModel(model.getPatientId(), viewModel.getDoctorId(), true, model.getTestTypes(), model.getTestDate());


        startActivity(TestReportActivity.getIntent(this, creationModel));
    }

    /**
     * Asks for the next page only once at least 10 rows are shown, and only once every page asked
     * for so far has come back full: with 20 rows totalPage is 2, so page 2 is asked for after
     * page 1.
     */
    @Override
    public void loadMore() {
        // Integer division decides how many full pages are on screen. With 10 rows and pageIndex
        // 0, totalPage is 1, so pageIndex becomes 1 and that page is fetched. With 15 rows after
        // that, totalPage is still 1, so nothing more is asked for.
        if (list.size() > 9) {
            int totalPage = list.size() / 10;
            GlobalVar.printLog(TAG, "pageIndex = " + pageIndex);
            GlobalVar.printLog(TAG, "totalPage = " + totalPage);
            GlobalVar.printLog(TAG, "pageIndex < totalPage = " + (pageIndex < totalPage));

            if (pageIndex < totalPage) {
                pageIndex += 1;
                getHistory();
            }
        }
    }

    private void openDateDialogFilter() {
        // Builds a full-width, untitled dialog pinned to the bottom of the screen with a
        // transparent window background.
        Dialog dialog = new Dialog(this, R.style.full_screen_dialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setContentView(R.layout.dialog_history_date_filter);
        Window window = dialog.getWindow();
        if (window == null)
            throw new AssertionError();

        WindowManager.LayoutParams wlp = window.getAttributes();


        wlp.gravity = Gravity.BOTTOM;
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        window.setAttributes(wlp);

        TextView txtStartDate = dialog.findViewById(R.id.txtStartDate);
        TextView txtEndDate = dialog.findViewById(R.id.txtEndDate);
        // Prefills the labels with the current range so the dialog shows what the next request
        // will use.
        if (!fromDate.isEmpty())
            txtStartDate.setText(fromDate);
        if (!toDate.isEmpty())
            txtEndDate.setText(toDate);
        txtStartDate.setOnClickListener(v -> {
            final Calendar today = Calendar.getInstance();
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm == null) throw new AssertionError();
            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
            // The picker opens on today's date. Its callback sets the chosen day on the same
            // Calendar, which keeps the time of the click. Choosing today therefore gives a time
            // earlier than sysmilis, which is read later, so today is accepted. Any later day gets
            // a snackbar, on top of the limit already set by setMaxDate.
            DatePickerDialog dp = new DatePickerDialog(this, android.R.style.Theme_Holo_Light_Dialog, (view1, year, monthOfYear, dayOfMonth) -> {
                DecimalFormat formatter = new DecimalFormat("00");
                today.set(year, monthOfYear, dayOfMonth);
                long selectedTimeInMillis = today.getTimeInMillis();
                long sysmilis = Calendar.getInstance().getTimeInMillis();
                if (selectedTimeInMillis <= sysmilis) {
                    // monthOfYear is zero-based, hence the plus one. The "00" format zero-pads, so
                    // monthOfYear 2 and dayOfMonth 7 become -03-07 after the year.
                    fromDate = year + "-" + formatter.format(monthOfYear + 1) + "-" + formatter.format(dayOfMonth);
                    txtStartDate.setText(fromDate);

                } else {
                    showSnackbarMessage(conParent, getString(R.string.txt_cannot_select_future_date));
                }
            }, today.get(Calendar.YEAR), today.get(Calendar.MONTH),
                    today.get(Calendar.DAY_OF_MONTH));
            dp.getDatePicker().setMaxDate(Calendar.getInstance().getTimeInMillis());
            dp.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

            dp.show();
        });
        // Same steps as the start picker, but the result goes to toDate and txtEndDate.
        txtEndDate.setOnClickListener(v -> {
            final Calendar today = Calendar.getInstance();
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm == null) throw new AssertionError();
            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
            DatePickerDialog dp = new DatePickerDialog(this, android.R.style.Theme_Holo_Light_Dialog, (view1, year, monthOfYear, dayOfMonth) -> {
                DecimalFormat formatter = new DecimalFormat("00");
                today.set(year, monthOfYear, dayOfMonth);
                long selectedTimeInMillis = today.getTimeInMillis();
                long sysmilis = Calendar.getInstance().getTimeInMillis();
                if (selectedTimeInMillis <= sysmilis) {
                    toDate = year + "-" + formatter.format(monthOfYear + 1) + "-" + formatter.format(dayOfMonth);
                    txtEndDate.setText(toDate);

                } else {
                    showSnackbarMessage(conParent, getString(R.string.txt_cannot_select_future_date));
                }
            }, today.get(Calendar.YEAR), today.get(Calendar.MONTH),
                    today.get(Calendar.DAY_OF_MONTH));
            dp.getDatePicker().setMaxDate(Calendar.getInstance().getTimeInMillis());
            dp.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dp.show();

        });


        AppCompatImageButton close = dialog.findViewById(R.id.ivClose);
        // Closing does not undo picks: the pickers already wrote fromDate and toDate, so the next
        // request of any kind uses them.
        close.setOnClickListener(v -> dialog.dismiss());

        AppCompatButton btnApplyFilter = dialog.findViewById(R.id.btnApplyFilter);
        btnApplyFilter.setOnClickListener(v -> {
            // Paging is reset and the rows are cleared before the dates are checked, so the list
            // empties even when a date is missing. Only with both dates set is the dialog
            // dismissed and page 0 requested.
            pageIndex = 0;
            list.clear();
            adapter.notifyDataSetChanged();
            if (!fromDate.isEmpty() && !toDate.isEmpty()) {
                dialog.dismiss();
                getHistory();
            } else if (fromDate.isEmpty()) {
                showSnackbarMessage(conParent, getString(R.string.txt_please_set_start_date));
            } else if (toDate.isEmpty()) {
                showSnackbarMessage(conParent, getString(R.string.txt_please_set_end_date));
            }
        });
        dialog.show();
    }
}
