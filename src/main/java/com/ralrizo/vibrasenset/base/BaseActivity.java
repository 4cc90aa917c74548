/*
 * Abstract base for screens: onCreate sets the subclass layout, creates one BaseActivityDialog and
 * then calls getRef, setUpViewModelAndObserver and addListener in that order, so views are bound
 * before observers and listeners touch them. A partial wake lock is acquired in onResume and
 * released in onPause, and window flags keep the screen on and turn it on over the keyguard.
 * Dialog show and loader dismiss requests are posted to the main looper with the same 5 ms delay,
 * so they run in request order from any thread; onDestroy dismisses and clears the dialog.
 */
package com.ralrizo.vibrasenset.base;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.ralrizo.vibrasenset.utils.BaseActivityDialog;
import com.ralrizo.vibrasenset.utils.GlobalVar;
import com.google.android.material.snackbar.Snackbar;

public abstract class BaseActivity extends AppCompatActivity implements BaseActivityDialog.BaseActivityDialogListener {

    private final String TAG = BaseActivity.class.getSimpleName();
    private PowerManager.WakeLock wl;
    private BaseActivityDialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutResourceId());

        // Created before the subclass hooks so that they can already call showBaseDialog.
        createBaseDialog();

        getRef();
        setUpViewModelAndObserver();
        addListener();

        PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
        // onResume acquires this lock with no timeout, so only the release in onPause frees it.
        wl = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "VIBRASENSELITE:BaseActivity");

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
    }

    private void createBaseDialog() {
        dialog = new BaseActivityDialog(BaseActivity.this, BaseActivity.this);
    }

    /**
     * Any existing dialog is dismissed before being reconfigured, so one BaseActivityDialog
     * instance is reused for every message rather than stacking new ones.
     */
    public void showBaseDialog(String message, String btnText, int centerImage, String dialogType) {
        Handler handler = new Handler(Looper.getMainLooper());
        handler.postDelayed(() -> {
            if (dialog != null) {
                dialog.dismissBaseDialog();
            }
            dialog.setupBaseDialog(message, btnText, centerImage, dialogType);
            dialog.showBaseDialog();
        }, 5);
    }

    /**
     * Hides the loader. Posted with the same 5 ms delay as showBaseDialog, so it runs after a
     * loader show asked for before it; a warning or error asked for before it stays.
     */
    public void dismissBaseDialog() {
        new Handler(Looper.getMainLooper()).postDelayed(() -> dialog.dismissLoader(), 5);
    }

    @Override
    protected void onDestroy() {
        if (dialog != null) {
            dialog.dismissBaseDialog();
            dialog.clearBaseDialog();
        }
        super.onDestroy();
    }

    protected abstract int getLayoutResourceId();

    /**
     * Called right after the layout is set, before the observer and listener hooks.
     */
    protected abstract void getRef();

    protected abstract void addListener();

    protected abstract void setUpViewModelAndObserver();

    protected void showToastMessage(String message) {
        hideKeyboard();
        Toast.makeText(BaseActivity.this, message, Toast.LENGTH_LONG).show();
    }

    protected void showSnackbarMessage(View v, String message) {
        hideKeyboard();
        Snackbar.make(v, message, Snackbar.LENGTH_LONG).show();
    }

    /**
     * Only logs; subclasses override it to react to this BaseActivityDialog callback.
     */
    @Override
    public void onDismissBaseDialog() {
        GlobalVar.printLog(TAG, "dismissBaseDialog");
    }

    @Override
    public void onOkClicked() {
        GlobalVar.printLog(TAG, "dismissBaseDialog");
    }

    /**
     * Uses the focused view's window token; with no focused view it does nothing, and any
     * exception is logged and swallowed.
     */
    protected void hideKeyboard() {
        try {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

            if (getCurrentFocus() != null) {
                imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
            }
        } catch (Exception e) {
            GlobalVar.printLog(TAG, "Failed to add fragment to back stack");
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        wl.acquire();
    }

    @Override
    protected void onPause() {
        super.onPause();
        wl.release();
    }
}
