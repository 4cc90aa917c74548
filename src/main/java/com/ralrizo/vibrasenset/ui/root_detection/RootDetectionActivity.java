package com.ralrizo.vibrasenset.ui.root_detection;

import androidx.appcompat.widget.AppCompatTextView;

import com.ralrizo.vibrasenset.R;
import com.ralrizo.vibrasenset.base.BaseActivity;

/**
 * Dead end shown by the splash screen on a rooted device: it only tells the user that the app
 * cannot be used there.
 */
public class RootDetectionActivity extends BaseActivity {

    private AppCompatTextView tvRootLabel;

    @Override
    protected int getLayoutResourceId() {
        return R.layout.activity_root_detection;
    }

    @Override
    protected void getRef() {
        tvRootLabel = findViewById(R.id.tvRootLabel);
    }

    /**
     * No ViewModel, observers or listeners: the screen offers the user no action.
     */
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
