/*
 * Runs the login request for LoginActivity and reports its outcome through LiveData streams: a
 * loader flag, warning and error messages, and the logged-in doctor. On an accepted login it saves
 * the doctor to the local database and to preferences, sets the global email and device number,
 * and re-keys the local database with a key derived from the doctor before posting success. A
 * login the server refuses becomes a warning carrying the server's message, while HTTP failures
 * and transport errors become the same generic error text.
 */
package com.ralrizo.vibrasenset.ui.login;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.ralrizo.vibrasenset.application.VibrasenseTApp;
import com.ralrizo.vibrasenset.database.DatabaseHandler;
import com.ralrizo.vibrasenset.model.DoctorModel;
import com.ralrizo.vibrasenset.model.LoginRequest;
import com.ralrizo.vibrasenset.model.LoginRespones;
import com.ralrizo.vibrasenset.repository.LoginRepository;
import com.ralrizo.vibrasenset.utils.CryptUtil;
import com.ralrizo.vibrasenset.utils.GlobalVar;
import com.ralrizo.vibrasenset.utils.PreferenceDoctorUtils;
import com.ralrizo.vibrasenset.utils.PreferenceUtils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class LoginViewModel extends ViewModel {
    private final String TAG = LoginViewModel.class.getSimpleName();
    /**
     * Each stream is created once in the constructor and returned as-is by its getter, so the
     * activity observes these same instances.
     */
    private MutableLiveData<Boolean>  ldLoader;
    private MutableLiveData<String>   ldSuccessMessage;
    private MutableLiveData<String>   ldErrorMessage;
    private MutableLiveData<String>   ldWarningMessage;
    private MutableLiveData<DoctorModel> ldSuccess;


    private LoginRepository repository;
    private DatabaseHandler dBHandler;
    private PreferenceUtils preferenceUtils;
    private PreferenceDoctorUtils preferenceDoctorUtils;

    public LoginViewModel(){
        ldLoader = new MutableLiveData<>();
        ldSuccessMessage = new MutableLiveData<>();
        ldErrorMessage = new MutableLiveData<>();
        ldWarningMessage = new MutableLiveData<>();
        ldSuccess = new MutableLiveData<>();

        // Dependencies come from singletons; preferenceDoctorUtils is built on the same
        // preferences object that preferenceUtils holds.
        repository =  LoginRepository.getRepository();
        dBHandler = DatabaseHandler.getInstance(VibrasenseTApp.getInstance());
        preferenceUtils = PreferenceUtils.getINSTANCE();
        preferenceDoctorUtils = PreferenceDoctorUtils.getINSTANCE(preferenceUtils.getPreferences());
    }

    public void authenticateUser(String deviveId, String userId){
        // The loader is raised before the call so the loading dialog appears at once; every
        // callback path lowers it before reporting a result. The platform field is fixed to
        // "android".
        ldLoader.postValue(true);
        LoginRequest request = new LoginRequest(deviveId, userId, "android");

        repository.authenticateUser(request, new Callback<LoginRespones>() {
            @Override
            public void onResponse(Call<LoginRespones> call, Response<LoginRespones> response) {
                ldLoader.postValue(false);
                // isSuccessful covers the HTTP status; the body's own status flag then separates
                // an accepted login from one the server refused.
                if (response.isSuccessful()){
                    LoginRespones loginRespones = response.body();
                    if (loginRespones.isStatus()){
                        DoctorModel doctorModel = loginRespones.getData();
                        // Upsert keyed by email: a doctor already stored under that email is
                        // updated, otherwise a new record is added.
                        if (dBHandler.isDoctorExits(doctorModel.getEmail())){
                            dBHandler.updateDoctor(doctorModel);
                        } else {
                            dBHandler.addDoctor(doctorModel);
                        }

                        // Preferences are written first because the two globals below are read
                        // back from them rather than from doctorModel.
                        preferenceDoctorUtils.setDoctor(doctorModel);
                        GlobalVar.EMAIL = preferenceDoctorUtils.getDoctorEmail();
                        GlobalVar.DEVICE_SERIAL_NUMBER = preferenceDoctorUtils.getDeviceNumber();
                        // Re-key the database from the default key to one derived from the logged-in doctor
                        String oldPassword = CryptUtil.getKEY(GlobalVar.keyFromJNI());
                        // The new key is derived from the mobile number, device number and native
                        // key concatenated in that order, so a change to any part or to the order
                        // gives a different key.
                        String loginUserPassword = CryptUtil.getKEY(doctorModel.getMobileNumber()+doctorModel.getDeviceNumber()+GlobalVar.keyFromJNI());
                        encryptDatabase(loginUserPassword, oldPassword);
                        // Success is posted only after re-keying, so the activity navigates only
                        // once the database has been switched to the new key.
                        ldSuccess.postValue(doctorModel);
                    } else {
                        // A refused login shows the server's message as a warning and leaves the
                        // local database and preferences untouched.
                        ldWarningMessage.setValue(loginRespones.getMessage());
                    }

                } else {
                    ldErrorMessage.setValue("Something went wrong, Please try again later.");
                }
            }

            @Override
            public void onFailure(Call<LoginRespones> call, Throwable t) {
                ldLoader.postValue(false);
                // Network and conversion failures get the same generic text as a non-successful
                // HTTP response.
                ldErrorMessage.setValue("Something went wrong, Please try again later.");
            }
        });
    }

    public MutableLiveData<Boolean> getLdLoader() {
        return ldLoader;
    }

    public MutableLiveData<String> getLdSuccessMessage() {
        return ldSuccessMessage;
    }

    public MutableLiveData<String> getLdErrorMessage() {
        return ldErrorMessage;
    }

    public MutableLiveData<DoctorModel> getLdSuccess() {
        return ldSuccess;
    }

    public MutableLiveData<String> getLdWarningMessage() {
        return ldWarningMessage;
    }

    private void encryptDatabase(String loginPassword, String oldDatabasePassword) {

        // Re-keys through the database handler, and only once that call returns is the encrypted
        // flag written to preferences as the string "true".
        dBHandler.encryptDBWithLoginUser(loginPassword, oldDatabasePassword);
        preferenceUtils.setDatabaseEncryptedFlag("true");
    }
}
