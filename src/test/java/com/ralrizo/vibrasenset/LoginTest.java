package com.ralrizo.vibrasenset;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.widget.EditText;
import android.widget.TextView;

import com.ralrizo.vibrasenset.ui.login.LoginActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

public class LoginTest extends AppTestCase {

    static String snackbarText(Activity activity) {
        TextView[] found = new TextView[1];
        waitUntil(() -> (found[0] = activity.getWindow().getDecorView().findViewById(com.google.android.material.R.id.snackbar_text)) != null);
        return found[0].getText().toString();
    }

    @Test
    public void loginAsksForTheEmailThenTheDeviceNumber() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.btnLogin).performClick();
        assertEquals("Please enter email ID", snackbarText(login));

        login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.etUserId)).setText("rao@clinic.in");
        login.findViewById(R.id.btnLogin).performClick();
        assertEquals("Please enter device number", snackbarText(login));
    }
}
