/*
 * Holds the state of the doctor create/edit form, talks to the server through DoctorRepository and
 * publishes results as LiveData for the screen to observe. A non-empty server ID at construction
 * means edit mode: checkUser then updates the existing doctor, otherwise it registers a new one.
 * An update made offline is saved locally as unsynced and still reported as success, while
 * registration needs a connection. getUser shows the locally stored doctor first and replaces it
 * with the server's copy when that arrives.
 */
package com.ralrizo.vibrasenset.ui.doctor;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.ralrizo.vibrasenset.R;
import com.ralrizo.vibrasenset.application.VibrasenseTApp;
import com.ralrizo.vibrasenset.database.DatabaseHandler;
import com.ralrizo.vibrasenset.model.DoctorModel;
import com.ralrizo.vibrasenset.model.GetDoctorRespones;
import com.ralrizo.vibrasenset.model.RegisterDoctorRespones;
import com.ralrizo.vibrasenset.repository.DoctorRepository;
import com.ralrizo.vibrasenset.utils.GlobalVar;
import com.ralrizo.vibrasenset.utils.InternetConnectionUtils;
import com.ralrizo.vibrasenset.utils.PreferenceDoctorUtils;
import com.ralrizo.vibrasenset.utils.PreferenceUtils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class CreateOrUpdateDoctorViewModel extends ViewModel {
    private MutableLiveData<Boolean> ldLoader;
    private MutableLiveData<String> ldSuccessMessage;
    private MutableLiveData<String> ldErrorMessage;
    private MutableLiveData<String> ldWarningMessage;
    private MutableLiveData<DoctorModel> ldSuccess;
    private MutableLiveData<DoctorModel> ldUser;
    private MutableLiveData<Boolean> ldEditMode;
    private DoctorRepository repository;
    private PreferenceDoctorUtils doctorUtils;
    private DatabaseHandler databaseHandler;
    private String serverId;

    /**
     * Both null and an empty string give create mode.
     */
    public CreateOrUpdateDoctorViewModel(String serverId) {
        this.serverId = serverId;
        if (serverId != null && !serverId.isEmpty()) {
            ldEditMode = new MutableLiveData<>(true);
        } else {
            ldEditMode = new MutableLiveData<>(false);
        }
        ldLoader = new MutableLiveData<>();
        ldSuccessMessage = new MutableLiveData<>();
        ldSuccess = new MutableLiveData<>();
        ldErrorMessage = new MutableLiveData<>();
        ldWarningMessage = new MutableLiveData<>();
        ldUser = new MutableLiveData<>();
        repository = DoctorRepository.getRepository();
        doctorUtils =
                PreferenceDoctorUtils.getINSTANCE(PreferenceUtils.getINSTANCE().getPreferences());
        databaseHandler = DatabaseHandler.getInstance(VibrasenseTApp.getInstance());
    }

    /**
     * Must run on the main thread, because the offline register path calls setValue directly on
     * the caller's thread.
     */
    public void checkUser(DoctorModel doctorModel) {
        if (serverId != null && !serverId.isEmpty()) {
            updateDoctor(doctorModel);
        } else {
            doctorModel.setId(null);
            registerDoctor(doctorModel);
        }
    }

    private void updateDoctor(final DoctorModel doctorModel) {
        // postValue delivers only the latest value once the main thread runs, so in the offline
        // branch observers may see only the final false.
        ldLoader.postValue(true);
        if (InternetConnectionUtils.checkConnection()) {
            repository.updateDoctor(doctorModel, new Callback<RegisterDoctorRespones>() {
                @Override
                public void onResponse(Call<RegisterDoctorRespones> call,
                                       Response<RegisterDoctorRespones> response) {
                    ldLoader.postValue(false);
                    // There are three outcomes. An HTTP success with a true status saves and
                    // reports success. An HTTP success with a false status shows the server's
                    // message as a warning. Any other HTTP result, or a failed call, shows the
                    // fixed error text.
                    if (response.isSuccessful()) {
                        RegisterDoctorRespones body = response.body();
                        if (body.isStatus()) {
                            ldSuccessMessage.postValue(body.getData().getMessage());
                            // The doctor is marked synced and written to preferences and the local
                            // database before ldSuccess is posted, so the dashboard's
                            // checkUnSyncData no longer counts this doctor as pending.
                            doctorModel.setUploadStatus(GlobalVar.SYNC_VALUE);
                            doctorUtils.setDoctor(doctorModel);
                            databaseHandler.updateDoctor(doctorModel);
                            ldSuccess.postValue(doctorModel);
                        } else {
                            // setValue is usable here because Retrofit delivers callbacks on the
                            // Android main thread.
                            ldWarningMessage.setValue(body.getMessage());
                        }
                    } else {
                        ldErrorMessage.setValue("Something went wrong, Please try again later.");
                    }
                }

                @Override
                public void onFailure(Call<RegisterDoctorRespones> call, Throwable t) {
                    ldLoader.postValue(false);
                    ldErrorMessage.setValue("Something went wrong, Please try again later.");
                }
            });
        } else {
            // Offline, the edit is saved locally marked UNSYNC_VALUE and reported through
            // ldSuccess like an online save. The dashboard's checkUnSyncData then reports data
            // pending until the edit is uploaded.
            doctorModel.setUploadStatus(GlobalVar.UNSYNC_VALUE);
            doctorUtils.setDoctor(doctorModel);
            databaseHandler.updateDoctor(doctorModel);
            ldLoader.postValue(false);
            ldSuccess.postValue(doctorModel);
        }
    }

    private void registerDoctor(final DoctorModel doctorModel) {
        ldLoader.postValue(true);
        if (InternetConnectionUtils.checkConnection()) {
            repository.registerDoctor(doctorModel, new Callback<RegisterDoctorRespones>() {
                @Override
                public void onResponse(Call<RegisterDoctorRespones> call,
                                       Response<RegisterDoctorRespones> response) {
                    ldLoader.postValue(false);
                    if (response.isSuccessful()) {
                        RegisterDoctorRespones body = response.body();
                        if (body.isStatus()) {
                            ldSuccessMessage.postValue(body.getData().getMessage());
                            // Unlike updateDoctor, a registration success only marks the model
                            // synced and posts it; nothing is stored in preferences or the local
                            // database here.
                            doctorModel.setUploadStatus(GlobalVar.SYNC_VALUE);
                            ldSuccess.postValue(doctorModel);
                        } else {
                            ldWarningMessage.setValue(body.getMessage());
                        }
                    } else {
                        ldErrorMessage.setValue("Something went wrong, Please try again later.");
                    }
                }

                @Override
                public void onFailure(Call<RegisterDoctorRespones> call, Throwable t) {
                    ldLoader.postValue(false);
                    ldErrorMessage.setValue("Something went wrong, Please try again later.");
                }
            });
        } else {
            // Registration has no offline fallback: the loader is cleared and a no-internet
            // warning is shown, with nothing saved.
            ldLoader.postValue(false);
            ldWarningMessage.setValue(VibrasenseTApp.getInstance().getString(R.string.txt_no_internet_access));
        }
    }

    /**
     * Posts the local copy first, or null in create mode, so the form fills at once. In edit mode
     * with a connection, a successful reply with a true status replaces it; a failed call or false
     * status leaves the local copy in place.
     */
    public void getUser() {
        DoctorModel doctorModel = null;
        if (serverId != null && !serverId.isEmpty()) {
            doctorModel = databaseHandler.getDoctor(serverId);
        }
        ldUser.postValue(doctorModel);
        if (InternetConnectionUtils.checkConnection()) {
            if (serverId != null && !serverId.isEmpty()) {
                repository.getDoctor(serverId, new Callback<GetDoctorRespones>() {
                    @Override
                    public void onResponse(Call<GetDoctorRespones> call, Response<GetDoctorRespones> response) {
                        if (response.isSuccessful()) {
                            GetDoctorRespones doctorRespones = response.body();
                            if (doctorRespones.isStatus()) {
                                ldUser.postValue(doctorRespones.getData());
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<GetDoctorRespones> call, Throwable t) {
                    }
                });
            }
        }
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

    public MutableLiveData<String> getLdWarningMessage() {
        return ldWarningMessage;
    }

    public MutableLiveData<DoctorModel> getLdSuccess() {
        return ldSuccess;
    }

    public MutableLiveData<Boolean> getLdEditMode() {
        return ldEditMode;
    }

    public MutableLiveData<DoctorModel> getLdUser() {
        return ldUser;
    }

    public String getServerId() {
        return serverId;
    }
}
