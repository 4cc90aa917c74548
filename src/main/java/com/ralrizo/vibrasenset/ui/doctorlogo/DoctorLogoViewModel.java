/*
 * Holds the state for the logo screen: LiveData for the loader, messages and a success flag, plus
 * a logo file name built once from the device number stored in preferences. downloadLogo fetches
 * an image through DoctorRepository and toggles the loader around the request. On a successful
 * response it streams the body into the reports folder under the app's files directory and posts
 * whether the write succeeded. An unsuccessful response and a network failure both post the same
 * error text.
 */
package com.ralrizo.vibrasenset.ui.doctorlogo;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.ralrizo.vibrasenset.application.VibrasenseTApp;
import com.ralrizo.vibrasenset.database.DatabaseHandler;
import com.ralrizo.vibrasenset.repository.DoctorRepository;
import com.ralrizo.vibrasenset.utils.GlobalVar;
import com.ralrizo.vibrasenset.utils.PreferenceDoctorUtils;
import com.ralrizo.vibrasenset.utils.PreferenceUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class DoctorLogoViewModel extends ViewModel {

    private final String TAG = DoctorLogoViewModel.class.getSimpleName();
    private MutableLiveData<Boolean> ldLoader;
    private MutableLiveData<String> ldSuccessMessage;
    private MutableLiveData<String> ldErrorMessage;
    private MutableLiveData<String> ldWarningMessage;
    private MutableLiveData<Boolean> ldSuccess;
    private DoctorRepository repository;
    private DatabaseHandler databaseHandler;
    private PreferenceUtils preferenceUtils;
    private PreferenceDoctorUtils preferenceDoctorUtils;
    /**
     * Fixed at construction as the device number plus ".jpg"; "A17" gives "A17.jpg". The activity
     * reads it both when loading and when saving.
     */
    private String fileName;

    public DoctorLogoViewModel() {
        ldLoader = new MutableLiveData<>();
        ldSuccessMessage = new MutableLiveData<>();
        ldErrorMessage = new MutableLiveData<>();
        ldWarningMessage = new MutableLiveData<>();
        ldSuccess = new MutableLiveData<>();
        repository = DoctorRepository.getRepository();
        databaseHandler = DatabaseHandler.getInstance(VibrasenseTApp.getInstance());
        preferenceUtils = PreferenceUtils.getINSTANCE();
        preferenceDoctorUtils = PreferenceDoctorUtils.getINSTANCE(preferenceUtils.getPreferences());

        fileName = preferenceDoctorUtils.getDeviceNumber() + ".jpg";
    }

    /**
     * The loader is posted true before the request and false as the first step of either callback,
     * so the dialog closes before the result or error arrives. The parameter names the file to
     * write and is separate from the fileName field.
     */
    public void    downloadLogo(String fileName) {
        ldLoader.postValue(true);
        String url= "https://picsum.photos/200/300";
        repository.getDoctorLogo(url, new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                ldLoader.postValue(false);
                if (response.isSuccessful()) {
                    // ldSuccess carries the result of the disk write, so true means the bytes were
                    // saved, not just that the server answered.
                    boolean writtenToDisk =  saveImageToDisk(response.body(), fileName);
                    ldSuccess.postValue(writtenToDisk);
                } else {
                    // setValue has to run on the main thread, and it relies on Retrofit delivering
                    // Android callbacks there by default.
                    ldErrorMessage.setValue("Something went wrong, Please try again later.");
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                ldLoader.postValue(false);
                ldErrorMessage.setValue("Something went wrong, Please try again later.");
                GlobalVar.printLog(TAG, "onFailure: " + t.getMessage());
            }
        });
    }

    /**
     * Streams the body to RalrizoReports/fileName in 4 KB chunks. Returns false on any I/O error,
     * and a partly written file is left behind.
     */
    private boolean saveImageToDisk(ResponseBody body, String fileName) {

        try {
            File documentsDir = new File(VibrasenseTApp.getInstance().getFilesDir(), "RalrizoReports");

            if (!documentsDir.exists()) {
                documentsDir.mkdirs();
            }

            File imageFile = new File(documentsDir, fileName);

            InputStream inputStream = null;
            OutputStream outputStream = null;

            // The inner try handles copy failures and closes the streams in its finally block. The
            // outer try catches what folder creation or those close calls throw.
            try {
                byte[] fileReader = new byte[4096];
                inputStream = body.byteStream();
                outputStream = new FileOutputStream(imageFile);

                // The loop ends only when read returns -1. Each pass writes exactly the count
                // read, so a 10,000-byte body is written as 4096, 4096 and 1808 bytes.
                while (true) {
                    int read = inputStream.read(fileReader);
                    if (read == -1) {
                        break;
                    }
                    outputStream.write(fileReader, 0, read);
                }

                // The stream is flushed before returning true, and the finally block then closes
                // both streams on the success path as well.
                outputStream.flush();
                return true;

            } catch (Exception e) {
                GlobalVar.printLog(TAG, "Error saving image: " + e.getMessage());
                return false;
            } finally {
                if (inputStream != null) {
                    inputStream.close();
                }
                if (outputStream != null) {
                    outputStream.close();
                }
            }
        } catch (Exception e) {
            GlobalVar.printLog(TAG, "Error: " + e.getMessage());
            return false;
        }

    }


    /**
     * The getters return the mutable LiveData objects themselves; the activity only observes them.
     */
    public MutableLiveData<Boolean> getLdLoader() {
        return ldLoader;
    }

    public MutableLiveData<String> getLdSuccessMessage() {
        return ldSuccessMessage;
    }

    public MutableLiveData<String> getLdErrorMessage() {
        return ldErrorMessage;
    }

    public MutableLiveData<Boolean> getLdSuccess() {
        return ldSuccess;
    }

    public MutableLiveData<String> getLdWarningMessage() {
        return ldWarningMessage;
    }

    public String getFileName() {
        return fileName;
    }
}
