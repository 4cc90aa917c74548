/*
 * Shows the contact screen, whose content comes from its layout; the code only supplies that
 * layout and makes the back button close the screen. The view model and warning hooks are left
 * empty.
 */
package com.ralrizo.vibrasenset.ui.contact_us;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.widget.AppCompatImageButton;

import com.ralrizo.vibrasenset.R;
import com.ralrizo.vibrasenset.base.BaseActivity;

public class ContactUsActivity extends BaseActivity {

    private AppCompatImageButton ivback;

    public static Intent getIntent(Context context) {
        return new Intent(context, ContactUsActivity.class);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected int getLayoutResourceId() {
        return R.layout.activity_contact_us;
    }

    @Override
    protected void getRef() {
        // Looks up the view id ivBack, the same id the about screen uses.
        ivback = findViewById(R.id.ivBack);
    }

    @Override
    protected void setUpViewModelAndObserver() {

    }

    @Override
    protected void addListener() {
        // Tapping back runs the same action as the system back key.
        ivback.setOnClickListener(v -> {
            onBackPressed();
        });
    }

    @Override
    public void onWarningClicked() {

    }
}
