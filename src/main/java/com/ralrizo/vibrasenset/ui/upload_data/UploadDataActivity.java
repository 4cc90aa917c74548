package com.ralrizo.vibrasenset.ui.upload_data;

import android.content.Context;
import android.content.Intent;

import com.ralrizo.vibrasenset.R;
import com.ralrizo.vibrasenset.base.BaseActivity;

public class UploadDataActivity extends BaseActivity {

    public static Intent getIntent(Context context) {
        return new Intent(context, UploadDataActivity.class);
    }

    @Override
    protected int getLayoutResourceId() {
        return R.layout.activity_upload_data;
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
