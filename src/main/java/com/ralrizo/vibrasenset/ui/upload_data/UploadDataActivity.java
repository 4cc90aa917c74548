/*
 * Lists three sync rows, for the doctor, the patients and the tests, with a total of unsynced rows
 * and an upload button. The counts come from the local table on create, so they show without a
 * connection. Uploading checks for a connection first and otherwise only shows a snackbar. Each
 * time the view model recounts, after any upload run ends, the rows and the total are replaced.
 */
package com.ralrizo.vibrasenset.ui.upload_data;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ralrizo.vibrasenset.R;
import com.ralrizo.vibrasenset.base.BaseActivity;
import com.ralrizo.vibrasenset.model.UploadDataModel;
import com.ralrizo.vibrasenset.utils.InternetConnectionUtils;

import java.util.ArrayList;

/**
 * Shows whether the doctor, patients and tests are synced, with the count of unsynced rows, and
 * uploads what is left. This is the only screen that marks local data synced.
 */
public class UploadDataActivity extends BaseActivity {

    private UploadDataViewModel viewModel;
    private ConstraintLayout conParent;
    private AppCompatImageButton ivBack;
    private AppCompatTextView tvUnsyncDataCount;
    private RecyclerView rvUnsyncData;
    private AppCompatButton btnUpload;
    private UploadDataAdapter adapter;
    private ArrayList<UploadDataModel> list;

    public static Intent getIntent(Context context) {
        return new Intent(context, UploadDataActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Uses viewModel, assigned only in setUpViewModelAndObserver, so that method must already
        // have run inside super.onCreate.
        viewModel.getUnSyncData();
    }

    @Override
    protected int getLayoutResourceId() {
        return R.layout.activity_upload_data;
    }

    @Override
    protected void getRef() {
        conParent = findViewById(R.id.conParent);
        ivBack = findViewById(R.id.ivBack);
        tvUnsyncDataCount = findViewById(R.id.tvUnsyncDataCount);
        rvUnsyncData = findViewById(R.id.rvUnsyncData);
        btnUpload = findViewById(R.id.btnUpload);

        list = new ArrayList<>();
        adapter = new UploadDataAdapter(this, list);
        rvUnsyncData.setLayoutManager(new LinearLayoutManager(this));
        rvUnsyncData.setAdapter(adapter);
    }

    @Override
    protected void setUpViewModelAndObserver() {
        viewModel = ViewModelProviders.of(this).get(UploadDataViewModel.class);

        viewModel.getLdLoader().observe(this, flag -> {
            if (flag) {
                showBaseDialog(getString(R.string.txt_loading), "", R.drawable.ic_loading_data, "loading");
            } else {
                dismissBaseDialog();
            }
        });

        viewModel.getLdErrorMessage().observe(this, message -> showBaseDialog(message, getString(R.string.txt_retry), R.drawable.ic_error, "error"));

        viewModel.getLdWarningMessage().observe(this, message -> showBaseDialog(message, getString(R.string.txt_ok), R.drawable.ic_error, "warning"));

        // clear then addData, so each recount replaces the three rows instead of adding three
        // more.
        viewModel.getLdUnSyncData().observe(this, rows -> {
            adapter.clear();
            adapter.addData(rows);
        });

        // For example, a synced doctor, two unsynced patients and three unsynced tests show the
        // label followed by " : 5".
        viewModel.getLdUnSyncCount().observe(this, count -> tvUnsyncDataCount.setText(getString(R.string.txt_unsync_data) + " : " + count));
    }

    @Override
    protected void addListener() {
        ivBack.setOnClickListener(view -> finish());

        // Each press starts a new run from the doctor; parts marked synced by earlier runs are
        // skipped.
        btnUpload.setOnClickListener(view -> uploadData());
    }

    private void uploadData() {
        // Without a connection no request is made and the loader is not shown.
        if (InternetConnectionUtils.checkConnection()) {
            viewModel.uploadData();
        } else {
            showSnackbarMessage(conParent, getString(R.string.txt_no_internet_access));
        }
    }

    /**
     * Retry from the error dialog uploads again what is still unsynced.
     */
    @Override
    public void onOkClicked() {
        uploadData();
    }

    /**
     * A warning holds the server's message for a refused part; the run has already stopped and
     * nothing is retried.
     */
    @Override
    public void onWarningClicked() {

    }
}
