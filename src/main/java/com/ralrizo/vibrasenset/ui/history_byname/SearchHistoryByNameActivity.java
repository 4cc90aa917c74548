/*
 * Lets a user search test history by patient name, lists the results page by page and opens the
 * test report for a tapped row. Both searching and paging go through getHistory, which asks the
 * view model for the current name and page index. Results arrive on the ldSuccess LiveData and are
 * appended to the adapter. The activity's list is the same object the adapter fills, so loadMore
 * can count loaded rows from it to decide whether another page is due. A new search clears that
 * list and resets the page index to 0.
 */
package com.ralrizo.vibrasenset.ui.history_byname;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ralrizo.vibrasenset.R;
import com.ralrizo.vibrasenset.base.BaseActivity;
import com.ralrizo.vibrasenset.model.HistoryByNameDataRespones;
import com.ralrizo.vibrasenset.model.TestReportScreenCreationModel;
import com.ralrizo.vibrasenset.ui.test_report.TestReportActivity;
import com.ralrizo.vibrasenset.utils.GlobalVar;
import com.ralrizo.vibrasenset.utils.InternetConnectionUtils;

import java.util.ArrayList;
import java.util.List;

public class SearchHistoryByNameActivity extends BaseActivity implements HistoryAdapter.HistoryAdapterListener {

    private static final String TAG = SearchHistoryByNameActivity.class.getSimpleName();
    private SearchHistoryByNameViewModel viewModel;
    private RecyclerView rvReports;
    private HistoryAdapter adapter;
    private ArrayList<HistoryByNameDataRespones> list;

    private ConstraintLayout conParent;
    private AppCompatButton btnSearch;
    private AppCompatEditText etName;
    private AppCompatImageButton ivBack;

    /**
     * Zero-based page number sent with each request; it only moves forward in loadMore and goes
     * back to 0 on a new search.
     */
    private int pageIndex = 0;
    /**
     * Starts empty, so the fetch made in onCreate asks for page 0 with an empty name before the
     * user has searched.
     */
    private String nameString = "";

    public static Intent getIntent(Context ctx) {
        return new Intent(ctx, SearchHistoryByNameActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getHistory uses viewModel, which is only assigned in setUpViewModelAndObserver, so that
        // method must already have run by this point.
        getHistory();
    }

    @Override
    protected int getLayoutResourceId() {
        return R.layout.activity_search_patient_by_name;
    }

    @Override
    protected void getRef() {
        ivBack = findViewById(R.id.ivBack);
        etName = findViewById(R.id.etName);
        btnSearch = findViewById(R.id.btnSearch);
        conParent = findViewById(R.id.conParent);
        rvReports = findViewById(R.id.rvReport);

        // The adapter is given this same list, so the rows it adds are visible here through
        // list.size().
        list = new ArrayList<>();
        adapter = new HistoryAdapter(this, list,this);
        rvReports.setLayoutManager(new LinearLayoutManager(this));
        rvReports.setAdapter(adapter);
    }

    @Override
    protected void setUpViewModelAndObserver() {
        viewModel = ViewModelProviders.of(this).get(SearchHistoryByNameViewModel.class);

        viewModel.getLdLoader().observe(this, flag -> {
            if (flag) {
                // The view model posts true before each request and false in both its response and
                // failure paths, so this dialog closes once the call ends.
                showBaseDialog(getString(R.string.txt_loading), "", R.drawable.ic_loading_data, "loading");
            } else {
                dismissBaseDialog();
            }
        });

        viewModel.getLdSuccessMessage().observe(this, message -> {
        });
        viewModel.getLdWarningMessage().observe(this, message -> {
            showBaseDialog(message, getString(R.string.txt_ok), R.drawable.ic_error, "warning");
        });

        viewModel.getLdErrorMessage().observe(this, message -> {
            showBaseDialog(message, getString(R.string.txt_retry), R.drawable.ic_error, "error");
        });

        viewModel.getLdSuccess().observe(this, reports -> {
            updateReportList(reports);
        });
    }

    private void updateReportList(List<HistoryByNameDataRespones> reports) {
        // Appends rather than replaces, so each page's rows follow the earlier ones; an empty page
        // adds nothing.
        adapter.addData(reports);
    }

    @Override
    protected void addListener() {

        ivBack.setOnClickListener(view -> {
            finish();
        });
        btnSearch.setOnClickListener(view -> {
            String name = etName.getText().toString();
            // Only an empty field is rejected; a name made of spaces is still sent.
            if (!name.isEmpty()) {
                nameString = name;
                // Clearing the shared list also resets the row count that loadMore relies on.
                adapter.clear();
                // A new search starts again from the first page.
                pageIndex = 0;
                getHistory();
            } else {
                showSnackbarMessage(conParent, getString(R.string.txt_please_enter_name));
            }
        });

    }


    private void getHistory() {
        if (InternetConnectionUtils.checkConnection()) {
            viewModel.getHistoryByName(nameString, "" + pageIndex);
        } else {
            showSnackbarMessage(conParent, getString(R.string.txt_no_internet_access));
        }
    }

    /**
     * Sends the request again with the current name and page index unchanged.
     */
    @Override
    public void onOkClicked() {
        getHistory();
    }

    @Override
    public void onWarningClicked() {

    }

    @Override
    public void onReportClick(int pos, HistoryByNameDataRespones model) {
        moveToNextScreen(model);
    }

    private void moveToNextScreen(HistoryByNameDataRespones model) {
        // Builds the report screen's input from the tapped row's patient ID, test types and test
        // date, plus the stored doctor server ID from the view model.
        TestReportScreenCreationModel creationModel = new TestReportScreenCreationModel(
                model.getPatientId(),
                viewModel.getDoctorId(),
                true,
                model.getTestTypes(),
                model.getTestDate());
        startActivity(TestReportActivity.getIntent(this, creationModel));
    }

    @Override
    public void loadMore() {
        // Fewer than 10 loaded rows means the first page came back short, so there is no further
        // page to ask for.
        if (list.size() > 9) {
            // Only full pages are counted. After page 0 returns 10 rows and page 1 returns 5,
            // there are 15 rows, so totalPage is 1; pageIndex 1 is not below 1, and paging stops.
            // With 20 rows, totalPage is 2, and page 2 is requested.
            int totalPage = list.size() / 10;
            GlobalVar.printLog(TAG, "pageIndex = " + pageIndex);
            GlobalVar.printLog(TAG, "totalPage = " + totalPage);
            GlobalVar.printLog(TAG, "pageIndex < totalPage = " + (pageIndex < totalPage));

            // With 10 rows and pageIndex 0, totalPage is 1, so pageIndex goes to 1; the next page
            // is asked for only once every page asked for so far has come back full.
            if (pageIndex < totalPage) {
                // pageIndex rises before the reply arrives. If the last row is bound again while
                // the page is loading, pageIndex already equals totalPage, so nothing is sent
                // twice.
                pageIndex++;
                getHistory();
            }
        }
    }
}
