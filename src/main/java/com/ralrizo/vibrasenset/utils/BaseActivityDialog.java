/*
 * Wraps a non-cancelable, full-width Android Dialog that shows a message, a center image and
 * either an OK button or a progress spinner, in one of three modes: loading, error or warning. The
 * constructor builds the dialog at once, looks up its views and wires the click handlers.
 * setupBaseDialog fills the content and stores the mode, and the OK handler reads that stored
 * mode, so setupBaseDialog must run before the button can be pressed. Both the close icon and the
 * OK button dismiss the dialog first and then report to the listener. dismissLoader closes the
 * dialog only when the last mode set was loading.
 */
package com.ralrizo.vibrasenset.utils;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;

import com.ralrizo.vibrasenset.R;
import com.bumptech.glide.Glide;
import com.google.android.material.progressindicator.CircularProgressIndicator;

public class BaseActivityDialog {

    private Context context;
    private Dialog dialog;
    private BaseActivityDialogListener listener;
    /**
     * Set by setupBaseDialog and read by the OK click handler and by dismissLoader; dismissLoader
     * compares from the constant side, so a null value there just means not loading.
     */
    private String dialogType;
    /**
     * Takes the OK button's place while loading; the button is made INVISIBLE rather than GONE, so
     * its slot in the layout keeps its space.
     */
    private CircularProgressIndicator indicatorUpdate;
    private AppCompatImageView ivCenter, ivClose;
    private AppCompatTextView tvMessage;
    private AppCompatButton btnOk;

    /**
     * Everything is built here but nothing is shown until showBaseDialog, so the context must
     * already be able to create a Dialog.
     */
    public BaseActivityDialog(Context context, BaseActivityDialogListener listener) {
        this.context = context;
        this.listener = listener;
        this.dialog = createDialog();
    }

    private Dialog createDialog() {
        final Dialog dialog = new Dialog(context, R.style.full_screen_dialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Back presses and outside touches cannot close it; only the two controls or the dismiss
        // methods can.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setContentView(R.layout.dialog_base_activity);
        // Views exist only after setContentView, and addListener needs them to attach its
        // handlers, so this order is fixed.
        getReference(dialog);
        addListener();

        Window window = dialog.getWindow();
        // A dialog without a window is treated as a programming error rather than skipped.
        if (window == null) throw new AssertionError();
        WindowManager.LayoutParams wlp = window.getAttributes();
        wlp.gravity = Gravity.CENTER;
        // A transparent window background lets the layout's own shape show; the width fills the
        // screen and the height wraps the content.
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        window.setAttributes(wlp);
        return dialog;
    }

    /**
     * centerImage is a resource id loaded through Glide. The type is matched case-insensitively,
     * so "Loading" counts as loading; a type that matches none of the three leaves visibility as
     * the layout or an earlier call set it.
     */
    public void setupBaseDialog(String message, String btnOkText, int centerImage, String dialogType) {

        this.dialogType = dialogType;

        tvMessage.setText(message);
        btnOk.setText(btnOkText);
        Glide.with(context).load(centerImage).into(ivCenter);

        if (dialogType.equalsIgnoreCase(BaseDialogType.LOADING)) {

            btnOk.setVisibility(View.INVISIBLE);
            indicatorUpdate.setVisibility(View.VISIBLE);
            ivClose.setVisibility(View.GONE);

        } else if (dialogType.equalsIgnoreCase(BaseDialogType.ERROR)) {

            // An error offers both ways out: the OK button and the close icon.
            btnOk.setVisibility(View.VISIBLE);
            indicatorUpdate.setVisibility(View.INVISIBLE);
            ivClose.setVisibility(View.VISIBLE);

        } else if (dialogType.equalsIgnoreCase(BaseDialogType.WARNING)) {

            // A warning has no close icon, so OK, which routes to onWarningClicked, is the only
            // way out.
            btnOk.setVisibility(View.VISIBLE);
            indicatorUpdate.setVisibility(View.INVISIBLE);
            ivClose.setVisibility(View.GONE);

        }
    }

    /**
     * Swaps only the OK button and the spinner; the message, image and close icon stay as they
     * are.
     */
    public void updateButtonOrProgressState(boolean isUpdateLoading) {
        if (isUpdateLoading) {
            btnOk.setVisibility(View.INVISIBLE);
            indicatorUpdate.setVisibility(View.VISIBLE);
        } else {
            btnOk.setVisibility(View.VISIBLE);
            indicatorUpdate.setVisibility(View.INVISIBLE);
        }
    }

    private void addListener() {

        ivClose.setOnClickListener(v -> {
            // With a null listener, taps do nothing at all, not even close the dialog.
            if (listener != null) {
                // The dialog is already closed when the callback runs.
                dialog.dismiss();
                listener.onDismissBaseDialog();
            }
        });

        btnOk.setOnClickListener(v -> {
            if (listener != null) {
                dialog.dismiss();
                // A warning's OK goes to onWarningClicked, and every other type to onOkClicked.
                if (dialogType.equalsIgnoreCase(BaseDialogType.WARNING)) {
                    listener.onWarningClicked();
                } else
                    listener.onOkClicked();
            }
        });
    }

    private void getReference(Dialog dialog) {
        // The message goes into tvQuestion and the center image into ivInfo.
        indicatorUpdate = dialog.findViewById(R.id.cpiUpdateLoader);
        ivClose = dialog.findViewById(R.id.ivClose);
        ivCenter = dialog.findViewById(R.id.ivInfo);
        tvMessage = dialog.findViewById(R.id.tvQuestion);
        btnOk = dialog.findViewById(R.id.btnOk);
    }

    public void showBaseDialog() {
        dialog.show();
    }

    public void dismissBaseDialog() {
        // Calling this on a dialog that is not showing does nothing.
        if (dialog.isShowing()) dialog.dismiss();
    }

    public void dismissLoader() {
        if (BaseDialogType.LOADING.equalsIgnoreCase(dialogType)) dismissBaseDialog();
    }

    /**
     * After this, every method that touches the dialog throws NullPointerException, so call it
     * only when the object is finished with.
     */
    public void clearBaseDialog() {
        dialog = null;
    }

    public interface BaseDialogType {
        String LOADING = "loading";
        String ERROR = "error";
        String WARNING = "warning";
    }

    public interface BaseActivityDialogListener {
        void onDismissBaseDialog();
        void onOkClicked();
        void onWarningClicked();
    }
}
