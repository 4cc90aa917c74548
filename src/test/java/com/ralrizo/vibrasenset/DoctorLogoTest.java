/*
 * Tests the logo screen opened from the dashboard. Its select button starts the system photo
 * picker. The test then plays the picker's answer: a content uri whose stream is an in-memory
 * 30x20 PNG. Expected results are the bytes written unchanged to RalrizoReports/<device
 * number>.jpg under the app's files directory, a success toast, and the screen finishing. The
 * report view model must name the same file, and reopening the screen must show the 30x20 image
 * read back from disk.
 */
package com.ralrizo.vibrasenset;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.ImageView;

import com.ralrizo.vibrasenset.model.TestReportScreenCreationModel;
import com.ralrizo.vibrasenset.ui.dashboard.DoctorDashboardActivity;
import com.ralrizo.vibrasenset.ui.doctorlogo.DoctorLogoActivity;
import com.ralrizo.vibrasenset.ui.test_report.TestReportViewModel;
import com.ralrizo.vibrasenset.utils.PreferenceDoctorUtils;
import com.ralrizo.vibrasenset.utils.PreferenceUtils;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;

/**
 * Job 16: the logo picked in the photo picker is saved under the doctor's device number, where the
 * report reads it, and the logo screen shows it.
 */
public class DoctorLogoTest extends AppTestCase {

    @Test
    public void pickedImageIsSavedUnderTheDeviceNumberAndShown() throws Exception {
        DoctorDashboardActivity dashboard = loggedInDoctor();
        // Dashboard option 4 opens the logo screen.
        DashboardTest.tapOption(dashboard, 4);
        DoctorLogoActivity logo = openNext(dashboard);

        logo.findViewById(R.id.btnSelect).performClick();
        // The picker was started for a result, so its intent is reused below to match the answer
        // to that request.
        Intent picker = shadowOf(logo).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_PICK_IMAGES, picker.getAction());

        // The host's part: the picker hands back a content uri to a 30x20 image.
        ByteArrayOutputStream image = new ByteArrayOutputStream();
        // PNG is lossless and ignores the quality argument, so these bytes are the exact image
        // expected on disk.
        Bitmap.createBitmap(30, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, image);
        Uri uri = Uri.parse("content://media/picker/0/com.android.providers.media.photopicker/media/1");
        // The supplier builds a fresh stream on each open, so every read of the uri gets the full
        // image.
        shadowOf(logo.getContentResolver()).registerInputStreamSupplier(uri, () -> new ByteArrayInputStream(image.toByteArray()));
        shadowOf(logo).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(uri));

        PreferenceDoctorUtils doctor = PreferenceDoctorUtils.getINSTANCE(PreferenceUtils.getINSTANCE().getPreferences());
        File saved = new File(RuntimeEnvironment.getApplication().getFilesDir(), "RalrizoReports/" + doctor.getDeviceNumber() + ".jpg");
        // A byte-for-byte match shows the file is copied as picked, not re-encoded, even though it
        // is named .jpg.
        assertArrayEquals(image.toByteArray(), Files.readAllBytes(saved.toPath()));
        assertEquals("Logo saved successfully", ShadowToast.getTextOfLatestToast());
        assertTrue(logo.isFinishing());
        // The report model is built for the same doctor's server id. Its file name must match the
        // saved logo's name, which is the device number plus .jpg.
        TestReportViewModel report = new TestReportViewModel(new TestReportScreenCreationModel("P1", doctor.getServerID(), true, new ArrayList<>(), "2024-01-01"));
        assertEquals(saved.getName(), report.getFileName());

        // A second, fresh logo screen has to load the image from the saved file.
        DashboardTest.tapOption(dashboard, 4);
        DoctorLogoActivity again = openNext(dashboard);
        BitmapDrawable shown = (BitmapDrawable) ((ImageView) again.findViewById(R.id.ivlogo)).getDrawable();
        // A width of 30 and a height of 20 show that the decoded picture is the one that was
        // picked.
        assertEquals(30, shown.getBitmap().getWidth());
        assertEquals(20, shown.getBitmap().getHeight());
    }
}
