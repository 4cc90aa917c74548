/*
 * Shows a static about screen: it fills in the BaseActivity hooks to supply the layout, look up
 * the back button and the text view, put a fixed paragraph into that view, and wire the back
 * button. It has no view model or observers, and the warning hook does nothing.
 */
package com.ralrizo.vibrasenset.ui.about_us;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.AppCompatTextView;

import com.ralrizo.vibrasenset.R;
import com.ralrizo.vibrasenset.base.BaseActivity;

public class AboutUsActivity extends BaseActivity {

    private AppCompatImageButton ivBack;
    private AppCompatTextView txtAboutUs;
    /**
     * Written into the text view each time getRef runs, replacing whatever text the layout gives
     * that view.
     */
    private final String txtAbout = "Examplecorp Medical Inc is a company incorporated in India on 9th February 2019. We are a " +
            "multi-disciplinary team of engineers and medical professionals who are passionate about solving large-scale healthcare problems" +
            " using technology. With our innovative solutions we want to transform healthcare delivery. " +
            "'Examplecorp' in Sanskrit means 'To take care'. We remain dedicated to this mission of taking care of the health of our consumers." +
            " We measure our impact in the number of lives we have touched or saved.";

    /**
     * Callers start this screen through this factory rather than building the intent themselves.
     */
    public static Intent getIntent(Context context) {
        return new Intent(context, AboutUsActivity.class);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected int getLayoutResourceId() {
        return R.layout.activity_about_us;
    }

    @Override
    protected void getRef() {
        ivBack = findViewById(R.id.ivBack);
        txtAboutUs = findViewById(R.id.tvAboutUs);
        // The view must already be found above, or setText would run on null.
        txtAboutUs.setText(txtAbout);
    }

    @Override
    protected void setUpViewModelAndObserver() {

    }

    @Override
    protected void addListener() {
        // Back button behaves the same as the system back action.
        ivBack.setOnClickListener(v -> {
            onBackPressed();
        });
    }

    @Override
    public void onWarningClicked() {

    }
}
