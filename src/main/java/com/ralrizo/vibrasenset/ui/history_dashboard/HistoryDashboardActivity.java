package com.ralrizo.vibrasenset.ui.history_dashboard;

import android.content.Context;
import android.content.Intent;

import com.ralrizo.vibrasenset.R;
import com.ralrizo.vibrasenset.base.BaseActivity;

public class HistoryDashboardActivity extends BaseActivity {

    public static Intent getIntent(Context context) {
        return new Intent(context, HistoryDashboardActivity.class);
    }

    @Override
    protected int getLayoutResourceId() {
        return R.layout.activity_history_dashboard;
    }

    @Override
    protected void getRef() {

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
}
