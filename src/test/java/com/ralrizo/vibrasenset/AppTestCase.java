package com.ralrizo.vibrasenset;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.clj.fastble.BleManager;
import com.ralrizo.vibrasenset.database.DatabaseHandler;
import com.ralrizo.vibrasenset.model.DoctorModel;
import com.ralrizo.vibrasenset.model.RegisterDoctorRespones;
import com.ralrizo.vibrasenset.repository.DoctorRepository;
import com.ralrizo.vibrasenset.ui.dashboard.DoctorDashboardActivity;
import com.ralrizo.vibrasenset.ui.login.LoginActivity;
import com.ralrizo.vibrasenset.utils.GlobalVar;
import com.ralrizo.vibrasenset.utils.PreferenceDoctorUtils;
import com.ralrizo.vibrasenset.utils.PreferencePatientUtils;
import com.ralrizo.vibrasenset.utils.PreferenceUtils;

import backend.BackendServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Runs the app in Robolectric. The app keeps its singletons in static fields, which outlive one
 * test's Application: they are cleared after each test so the next start is a fresh one.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {

    /** The backend stand-in, one for the whole run; the app is pointed at it before its first call. */
    protected static BackendServer server;

    @After
    public void clearSingletons() throws Exception {
        // Both field spellings are tried, and a type with neither is skipped. field.set(null, ...)
        // only works on static fields.
        for (Class<?> type : new Class<?>[]{PreferenceUtils.class, PreferenceDoctorUtils.class, PreferencePatientUtils.class, DatabaseHandler.class, BleManager.class}) {
            for (String name : new String[]{"INSTANCE", "instance"}) {
                try {
                    java.lang.reflect.Field field = type.getDeclaredField(name);
                    field.setAccessible(true);
                    field.set(null, null);
                } catch (NoSuchFieldException ignored) {
                }
            }
        }
        // The connected device is static state too, so it is cleared as well.
        GlobalVar.setConnectedBleDevice(null);
    }

    /**
     * The app is pointed at the stand-in before any test can make its first call, unless a run
     * names a backend of its own with -Dvibrasense.base_url.
     */
    @Before
    public void startServer() {
        // server is static, so one backend serves every test in the JVM. Port 0 takes any free
        // port, and the property is set before the app reads it.
        if (server == null && System.getProperty("vibrasense.base_url") == null) {
            server = BackendServer.start(0);
            System.setProperty("vibrasense.base_url", server.baseUrl());
        }
    }

    /** Signs a doctor up at the backend as the sign-up screen does, and returns what it sent. */
    protected static DoctorModel registerDoctor(String email, String deviceNumber) {
        // The email doubles as org id and org name, so each distinct email is a separate sign-up.
        DoctorModel doctor = new DoctorModel();
        doctor.setOrgId(email);
        doctor.setOrgName(email);
        doctor.setPlatform("android");
        doctor.setUserRole("doctor");
        doctor.setDeviceType("vibrasense_t");
        doctor.setName("Dr Asha Rao");
        doctor.setClinicName("Rao Clinic");
        doctor.setClinicAddress("12 MG Road, Pune");
        doctor.setMobileNumber("9876543210");
        doctor.setEmail(email);
        doctor.setQualification("qualification");
        doctor.setDeviceNumber(deviceNumber);
        doctor.setUploadStatus("0");
        AtomicReference<Response<RegisterDoctorRespones>> reply = new AtomicReference<>();
        DoctorRepository.getRepository().registerDoctor(doctor, new Callback<RegisterDoctorRespones>() {
            @Override
            public void onResponse(Call<RegisterDoctorRespones> call, Response<RegisterDoctorRespones> response) {
                reply.set(response);
            }

            @Override
            public void onFailure(Call<RegisterDoctorRespones> call, Throwable t) {
                throw new AssertionError(t);
            }
        });
        waitUntil(() -> reply.get() != null);
        if (!reply.get().body().isStatus()) throw new AssertionError(reply.get().body().getMessage());
        return doctor;
    }

    /** Logs in from the login screen, as a user does, and returns the dashboard it opens. */
    protected static DoctorDashboardActivity logIn(String email, String deviceNumber) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((android.widget.EditText) login.findViewById(R.id.etUserId)).setText(email);
        ((android.widget.EditText) login.findViewById(R.id.etDeviceId)).setText(deviceNumber);
        login.findViewById(R.id.btnLogin).performClick();
        // peekNextStartedActivity leaves the intent in place so that openNext can take it.
        waitUntil(() -> shadowOf(login).peekNextStartedActivity() != null);
        return openNext(login);
    }

    /** A signed-up doctor, logged in on a fresh app: the dashboard. */
    protected static DoctorDashboardActivity loggedInDoctor() {
        // nanoTime keeps emails unique across tests that share one backend. The device number
        // comes from the same email, so sign-up and login agree.
        String email = "dr" + System.nanoTime() + "@clinic.in";
        registerDoctor(email, "VIBR-" + email.hashCode());
        return logIn(email, "VIBR-" + email.hashCode());
    }

    /** Runs the main looper, its clock too, until the condition holds, for at most ten seconds. */
    protected static void waitUntil(BooleanSupplier condition) {
        // The ten seconds are wall-clock time. Each round advances the looper clock by 10 ms and
        // sleeps 10 ms for background threads.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(10));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** Opens the screen that the activity started last, as the system would. */
    @SuppressWarnings("unchecked")
    protected static <T extends Activity> T openNext(Activity from) {
        // This consumes the intent, so a second call sees the next one or null.
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (intent == null) throw new AssertionError("no screen started from " + from.getClass().getSimpleName());
        try {
            return (T) Robolectric.buildActivity((Class<? extends Activity>) Class.forName(intent.getComponent().getClassName()), intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** The message of the app's dialog (loader, warning or error) once it shows. */
    protected static String dialogMessage() {
        // Also waits for btnOk to be visible, so a dialog shown without that button does not count
        // yet.
        waitUntil(() -> org.robolectric.shadows.ShadowDialog.getLatestDialog() != null && org.robolectric.shadows.ShadowDialog.getLatestDialog().isShowing()
                && org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.btnOk).getVisibility() == View.VISIBLE);
        return ((TextView) org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.tvQuestion)).getText().toString();
    }

    /** The texts a user sees in a view tree, in layout order. */
    protected static List<String> visibleTexts(View view) {
        List<String> texts = new ArrayList<>();
        // A hidden view or ancestor drops the whole subtree.
        if (!view.isShown()) return texts;
        // Empty texts are left out.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(visibleTexts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }
}
