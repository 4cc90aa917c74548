/*
 * Shows four count tiles for the saved doctor in a two-column grid, and two buttons that open the
 * search by name and the saved records screens. On create it asks the view model for the counts
 * only when InternetConnectionUtils reports a connection; otherwise it shows a snackbar and sends
 * nothing. The view model answers through LiveData: the loader flag opens or closes a loading
 * dialog, failures and server refusals open dialogs, and a result rebuilds the tiles.
 */
package com.ralrizo.vibrasenset.ui.history_dashboard;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ralrizo.vibrasenset.R;
import com.ralrizo.vibrasenset.base.BaseActivity;
import com.ralrizo.vibrasenset.model.HistoryDashboardModel;
import com.ralrizo.vibrasenset.ui.history_byname.SearchHistoryByNameActivity;
import com.ralrizo.vibrasenset.ui.history_savehistory.SaveRecordsHistoryActivity;
import com.ralrizo.vibrasenset.utils.GlobalVar;
import com.ralrizo.vibrasenset.utils.InternetConnectionUtils;

import java.util.ArrayList;

/**
 * History home: the doctor's patient and test counts from the server, and the ways into the search
 * by name and the saved records by date.
 */
public class HistoryDashboardActivity extends BaseActivity {

    private HistoryDashboardViewModel viewModel;
    private ConstraintLayout conParent;
    private AppCompatImageButton ivBack;
    private RecyclerView rvDashboardOption;
    private AppCompatButton btnSearch, btnReport;
    private HistoryDashboardAdapter adapter;
    /**
     * Shared with the adapter, which keeps this same list, so clearing it here empties the grid's
     * rows.
     */
    private ArrayList<HistoryDashboardModel> list;

    public static Intent getIntent(Context context) {
        return new Intent(context, HistoryDashboardActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Uses viewModel, which only setUpViewModelAndObserver assigns, so that method must have
        // run inside super.onCreate before this call.
        getHistoryDashboard();
    }

    @Override
    protected int getLayoutResourceId() {
        return R.layout.activity_history_dashboard;
    }

    @Override
    protected void getRef() {
        conParent = findViewById(R.id.conParent);
        ivBack = findViewById(R.id.ivBack);
        rvDashboardOption = findViewById(R.id.rvDashboardOption);
        btnSearch = findViewById(R.id.btnSearch);
        btnReport = findViewById(R.id.btnReport);

        list = new ArrayList<>();
        adapter = new HistoryDashboardAdapter(list);
        // Two columns, so the four tiles fill two rows.
        rvDashboardOption.setLayoutManager(new GridLayoutManager(this, 2));
        rvDashboardOption.setAdapter(adapter);
    }

    @Override
    protected void setUpViewModelAndObserver() {
        viewModel = ViewModelProviders.of(this).get(HistoryDashboardViewModel.class);

        viewModel.getLdLoader().observe(this, flag -> {
            if (flag) {
                showBaseDialog(getString(R.string.txt_loading), "", R.drawable.ic_loading_data, "loading");
            } else {
                dismissBaseDialog();
            }
        });

        viewModel.getLdErrorMessage().observe(this, message -> showBaseDialog(message, getString(R.string.txt_retry), R.drawable.ic_error, "error"));

        viewModel.getLdWarningMessage().observe(this, message -> showBaseDialog(message, getString(R.string.txt_ok), R.drawable.ic_error, "warning"));

        // Tiles go in a fixed order: today's patients, all patients, today's tests, all tests.
        viewModel.getLdSuccess().observe(this, data -> {
            ArrayList<HistoryDashboardModel> counts = new ArrayList<>();
            counts.add(new HistoryDashboardModel(GlobalVar.HISTORY_DASHBOARD.TODAYS_PATIENTS, data.getTodaysPatients()));
            counts.add(new HistoryDashboardModel(GlobalVar.HISTORY_DASHBOARD.PATIENTS, data.getTotalPatients()));
            counts.add(new HistoryDashboardModel(GlobalVar.HISTORY_DASHBOARD.TODAYS_TESTS, data.getTodaysReports()));
            counts.add(new HistoryDashboardModel(GlobalVar.HISTORY_DASHBOARD.TESTS, data.getTotalReports()));
            // The list is emptied first, and addData then appends and redraws, so a second result
            // after a retry leaves four tiles, not eight.
            list.clear();
            adapter.addData(counts);
        });
    }

    @Override
    protected void addListener() {
        ivBack.setOnClickListener(view -> finish());

        btnSearch.setOnClickListener(view -> startActivity(SearchHistoryByNameActivity.getIntent(this)));

        btnReport.setOnClickListener(view -> startActivity(SaveRecordsHistoryActivity.getIntent(this)));
    }

    /**
     * Without a connection no request is made and the loader is never shown, so only the snackbar
     * tells the user.
     */
    private void getHistoryDashboard() {
        if (InternetConnectionUtils.checkConnection()) {
            viewModel.getHistoryDashboard();
        } else {
            showSnackbarMessage(conParent, getString(R.string.txt_no_internet_access));
        }
    }

    /**
     * Retry from the error dialog asks for the counts again.
     */
    @Override
    public void onOkClicked() {
        getHistoryDashboard();
    }

    /**
     * The warning holds the server's message for a refused request; nothing is requested again
     * after it.
     */
    @Override
    public void onWarningClicked() {

    }
}
