/*
 * Shows the saved logo image and lets the user replace it with one chosen in the system photo
 * picker. The file name comes from DoctorLogoViewModel, which builds it from the stored device
 * number. Both getLogo and saveImageToDirectory look for that name in a reports folder under the
 * app's files directory. A pick goes from the select button to the launcher callback, which
 * previews the image with Glide, copies it to that file and closes the screen on success. The view
 * model's LiveData drive the loading, warning and error dialogs.
 */
package com.ralrizo.vibrasenset.ui.doctorlogo;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;

import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.PickVisualMediaRequest;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.FileProvider;
import androidx.lifecycle.ViewModelProviders;

import com.ralrizo.vibrasenset.R;
import com.ralrizo.vibrasenset.application.VibrasenseTApp;
import com.ralrizo.vibrasenset.base.BaseActivity;
import com.bumptech.glide.Glide;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

/**
 * Lets the user pick an image from the photo picker and stores it as a logo under the app's
 * private "RalrizoReports" folder, named after the device number.
 */
public class DoctorLogoActivity extends BaseActivity {

    private static final String TAG = DoctorLogoActivity.class.getSimpleName();
    private ConstraintLayout conParent;
    private AppCompatImageButton ivBack;
    private AppCompatButton btnSelect;
    private DoctorLogoViewModel viewModel;

    /**
     * Set once in onCreate from the view model; device number 42, for example, gives "42.jpg". The
     * copy in saveImageToDirectory and the path in shareImage are both built from it.
     */
    private String fileName;
    private AppCompatImageView ivlogo;

    public static Intent getIntent(Context context) {
        return new Intent(context, DoctorLogoActivity.class);
    }

    /**
     * The launcher is registered while the activity is being constructed because
     * registerForActivityResult must be called before the activity starts. The picker returns a
     * null Uri when the user backs out without choosing.
     */
    ActivityResultLauncher<PickVisualMediaRequest> launcher = registerForActivityResult(new ActivityResultContracts.PickVisualMedia(),
            new ActivityResultCallback<Uri>() {
                @Override
                public void onActivityResult(Uri uri) {
                    if (uri == null) {
                        showSnackbarMessage(conParent, "No image Selected");
                    } else {
                        // Handle the selected image URI
                        Glide.with(VibrasenseTApp.getInstance()).load(uri).into(ivlogo);
                        // The copy runs on the main thread; the success toast and finish below
                        // run only when it saved the logo.
                        if (saveImageToDirectory(uri)) {
                            showToastMessage(getString(R.string.txt_logo_save_successfully));
                            finish();
                        } else {
                            showSnackbarMessage(conParent, "Something went wrong, Please try again later.");
                        }
                    }
                }
            });


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // viewModel is read here, so setUpViewModelAndObserver must have assigned it before this
        // point, or this line throws a NullPointerException.
        fileName = viewModel.getFileName();


        // When no logo file exists yet, decodeFile returns null and the image view keeps whatever
        // its layout sets.
        Bitmap logo = getLogo();
        if (logo != null) {
            ivlogo.setImageBitmap(logo);
        }
    }

    @Override
    protected int getLayoutResourceId() {
        return R.layout.activity_doctor_logo;
    }

    @Override
    protected void getRef() {
        conParent = findViewById(R.id.conParent);
        ivBack = findViewById(R.id.ivBack);
        btnSelect = findViewById(R.id.btnSelect);
        ivlogo = findViewById(R.id.ivlogo);
    }

    @Override
    protected void setUpViewModelAndObserver() {
        viewModel = ViewModelProviders.of(this).get(DoctorLogoViewModel.class);

        // A true value shows the loading dialog and a false value dismisses it, so each show needs
        // a matching false post.
        viewModel.getLdLoader().observe(this, flag -> {
            if (flag) {
                showBaseDialog(getString(R.string.txt_loading), "", R.drawable.ic_loading_data, "loading");
            } else {
                dismissBaseDialog();
            }
        });
        viewModel.getLdSuccessMessage().observe(this, message -> {
        });
        viewModel.getLdWarningMessage().observe(this, message -> {
            showBaseDialog(message, getString(R.string.txt_ok), R.drawable.ic_error, "warning");
        });
        viewModel.getLdErrorMessage().observe(this, message -> {
            showBaseDialog(message, getString(R.string.txt_retry), R.drawable.ic_error, "error");
        });
        viewModel.getLdSuccess().observe(this, flag -> {
        });

    }

    /**
     * Copies the picked image byte for byte, in 1 KB chunks, into RalrizoReports/fileName and
     * overwrites any existing logo with that name. Returns false when the copy fails.
     */
    private boolean saveImageToDirectory(Uri imageUri) {
        try {

            // Open the selected image
            InputStream inputStream = getContentResolver().openInputStream(imageUri);

            // Create the destination directory
            File documentsDir = new File(VibrasenseTApp.getInstance().getFilesDir(), "RalrizoReports");

            // When the folder is missing, mkdirs creates it together with any missing parent
            // folders.
            if (!documentsDir.exists()) {
                documentsDir.delete();
                documentsDir.mkdirs();
            }

            // Create the target file in the app's directory
            File file = new File(documentsDir, fileName);

            // Copy the contents of the selected image to the new file
            FileOutputStream outputStream = new FileOutputStream(file);
            byte[] buffer = new byte[1024];
            int len;
            // read returns -1 only at the end of the stream. Each pass writes just the len bytes
            // read, so a final chunk of 300 bytes is written as 300 and not padded to 1024.
            while ((len = inputStream.read(buffer)) != -1) {
                outputStream.write(buffer, 0, len);
            }

            // Close streams
            outputStream.close();
            inputStream.close();
            return true;

        } catch (Exception e) {
            // Any exception thrown while opening, creating or copying ends here and returns false,
            // which the launcher callback turns into a snackbar.
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Shares the saved logo as a FileProvider content URI whose authority is the package name plus
     * ".provider". The read grant flag lets the app chosen in the chooser open that URI.
     */
    private void shareImage() {

        File imageFile = new File(VibrasenseTApp.getInstance().getFilesDir(), "RalrizoReports/" + fileName);
        Uri imageUri = FileProvider.getUriForFile(
                this,
                getPackageName() + ".provider",
                imageFile
        );

        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("image/*");
        shareIntent.putExtra(Intent.EXTRA_STREAM, imageUri);
        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

        startActivity(Intent.createChooser(shareIntent, "Share Image"));
    }

    @Override
    protected void addListener() {
        ivBack.setOnClickListener(v -> finish());
        // Limits the picker to images, so videos are not offered for selection.
        btnSelect.setOnClickListener(v -> {
            launcher.launch(new PickVisualMediaRequest.Builder()
                    .setMediaType(ActivityResultContracts.PickVisualMedia.ImageOnly.INSTANCE)
                    .build());
        });
    }


    @Override
    public void onWarningClicked() {

    }


    @Override
    public void onOkClicked() {
    }


    /**
     * Makes sure the folder exists, then decodes the logo file named by the view model. It returns
     * null when the file is absent or cannot be decoded as an image.
     */
    private Bitmap getLogo() {
        File documentsDir = new File(VibrasenseTApp.getInstance().getFilesDir(), "RalrizoReports");
        if (!documentsDir.exists()) {
            documentsDir.delete();
            documentsDir.mkdirs();
        }

        File file = new File(documentsDir, viewModel.getFileName());
        return BitmapFactory.decodeFile(file.getAbsolutePath());
    }


}
