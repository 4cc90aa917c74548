/*
 * Saves or loads one patient, first in the local database and then through PatientRepository when
 * a connection is available, reporting results only through LiveData. Edit mode is fixed at
 * construction by whether patientId is non-empty, and checkUser routes a save to updateUser or
 * createUser on that basis. Each save or load posts the loader as true, writes or reads locally,
 * and stores the patient id in preferences. It then posts the loader as false along with a result.
 * A server reply with a true status replaces the local row with the server copy marked synced. Any
 * other reply, a network failure or no connection posts the local model instead.
 */
package com.ralrizo.vibrasenset.ui.patient;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.ralrizo.vibrasenset.application.VibrasenseTApp;
import com.ralrizo.vibrasenset.database.DatabaseHandler;
import com.ralrizo.vibrasenset.model.PatientModel;
import com.ralrizo.vibrasenset.model.RegisterPatientRespones;
import com.ralrizo.vibrasenset.repository.PatientRepository;
import com.ralrizo.vibrasenset.utils.GlobalVar;
import com.ralrizo.vibrasenset.utils.InternetConnectionUtils;
import com.ralrizo.vibrasenset.utils.PreferencePatientUtils;
import com.ralrizo.vibrasenset.utils.PreferenceUtils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class CreateOrUpdatePatientViewModel extends ViewModel {

    /**
     * Drives the screen's loading dialog: true when each operation starts and false when it ends.
     */
    private MutableLiveData<Boolean> ldLoader;
    private MutableLiveData<String> ldSuccessMessage;
    private MutableLiveData<String> ldWarningMessage;
    private MutableLiveData<String> ldErrorMessage;
    /**
     * Result of a save: the server copy when the server confirms, otherwise the model that was
     * saved locally.
     */
    private MutableLiveData<PatientModel> ldSuccess;
    private MutableLiveData<Boolean> ldEditMode;
    private MutableLiveData<PatientModel> ldUser;

    /**
     * Taken from the launch intent. patientId decides edit versus create, and together with
     * doctorServerId it selects the local row in getUser.
     */
    private String patientId, doctorServerId;

    private PatientRepository repository;
    private PreferencePatientUtils preferencePatientUtils;
    private DatabaseHandler databaseHandler;


    public CreateOrUpdatePatientViewModel(String patientId, String doctorServerId) {
        this.patientId = patientId;
        this.doctorServerId = doctorServerId;

        if (patientId != null && !patientId.isEmpty()) {
            ldEditMode = new MutableLiveData<>(true);
        } else {
            ldEditMode = new MutableLiveData<>(false);
        }

        ldLoader = new MutableLiveData<>();
        ldSuccessMessage = new MutableLiveData<>();
        ldWarningMessage = new MutableLiveData<>();
        ldSuccess = new MutableLiveData<>();
        ldErrorMessage = new MutableLiveData<>();
        ldUser = new MutableLiveData<>();

        preferencePatientUtils = PreferencePatientUtils.getINSTANCE(
                PreferenceUtils.getINSTANCE().getPreferences());

        databaseHandler = DatabaseHandler.getInstance(VibrasenseTApp.getInstance());

        repository = PatientRepository.getRepository();

    }

    /**
     * Decides by this view model's patientId, not by the model's fields. A create clears the
     * model's id before inserting it.
     */
    public void checkUser(PatientModel patientModel) {

        if (patientId != null && !patientId.isEmpty()) {
            updateUser(patientModel);
        } else {
            patientModel.setId(null);
            createUser(patientModel);
        }
    }

    private void updateUser(PatientModel patientModel) {
        // postValue can be called from any thread, so the same calls also work inside the Retrofit
        // callbacks below.
        ldLoader.postValue(true);

        // The local write comes first, so the change is kept even if no upload happens. The row
        // stays unsynced until a server copy replaces it.
        databaseHandler.updatePatient(patientModel);

        // Stores this patient's code as the current one in preferences.
        preferencePatientUtils.setPatientId(patientModel.getPatientId());

        // Without a connection the save ends here as a local-only change.
        if (InternetConnectionUtils.checkConnection()) {
            repository.updatePatient(patientModel, new Callback<RegisterPatientRespones>() {
                @Override
                public void onResponse(Call<RegisterPatientRespones> call, Response<RegisterPatientRespones> response) {
                    ldLoader.postValue(false);
                    if (response.isSuccessful()) {
                        RegisterPatientRespones patientRespones = response.body();

                        // Only a true status counts as synced. The server copy is written back
                        // with SYNC_VALUE and posted instead of the local model.
                        if (patientRespones.isStatus()) {
                            PatientModel patientModelServer = patientRespones.getData();
                            patientModelServer.setUploadStatus(GlobalVar.SYNC_VALUE);
                            databaseHandler.updatePatient(patientModelServer);
                            ldSuccess.postValue(patientModelServer);
                        } else {
                            ldSuccess.postValue(patientModel);
                        }
                    } else {
                        ldSuccess.postValue(patientModel);
                    }
                }

                @Override
                public void onFailure(Call<RegisterPatientRespones> call, Throwable t) {
                    // A failed call still posts success with the local model, so the screen closes
                    // or moves on either way.
                    ldLoader.postValue(false);
                    ldSuccess.postValue(patientModel);
                }
            });
        } else {
            ldLoader.postValue(false);
            ldSuccess.postValue(patientModel);
        }
    }

    /**
     * Follows the same flow as updateUser, but inserts a new local row and registers the patient
     * on the server. A confirmed server copy is then written with updatePatient.
     */
    private void createUser(PatientModel patientModel) {
        ldLoader.postValue(true);

        databaseHandler.addPatient(patientModel);
        preferencePatientUtils.setPatientId(patientModel.getPatientId());

        if (InternetConnectionUtils.checkConnection()) {
            repository.registerPatient(patientModel, new Callback<RegisterPatientRespones>() {
                @Override
                public void onResponse(Call<RegisterPatientRespones> call, Response<RegisterPatientRespones> response) {
                    ldLoader.postValue(false);
                    if (response.isSuccessful()) {
                        RegisterPatientRespones patientRespones = response.body();

                        if (patientRespones.isStatus()) {
                            PatientModel patientModelServer = patientRespones.getData();
                            patientModelServer.setUploadStatus(GlobalVar.SYNC_VALUE);
                            databaseHandler.updatePatient(patientModelServer);
                            ldSuccess.postValue(patientModelServer);
                        } else {
                            ldSuccess.postValue(patientModel);
                        }
                    } else {
                        ldSuccess.postValue(patientModel);
                    }
                }

                @Override
                public void onFailure(Call<RegisterPatientRespones> call, Throwable t) {
                    ldLoader.postValue(false);
                    ldSuccess.postValue(patientModel);
                }
            });
        } else {
            ldLoader.postValue(false);
            ldSuccess.postValue(patientModel);
        }
    }


    /**
     * Loads the patient from the database by patientId and doctorServerId. If online, it replaces
     * it with the server copy when the reply status is true; every other outcome posts the local
     * copy to ldUser.
     */
    public void getUser() {

        ldLoader.postValue(true);

        PatientModel patientModel = databaseHandler.getPatient(patientId, doctorServerId);

        // Marks this patient as current in preferences as soon as it is read locally.
        preferencePatientUtils.setPatientId(patientModel.getPatientId());

        if (InternetConnectionUtils.checkConnection()) {

            repository.getPatient(patientId, new Callback<RegisterPatientRespones>() {
                @Override
                public void onResponse(Call<RegisterPatientRespones> call, Response<RegisterPatientRespones> response) {
                    ldLoader.postValue(false);
                    if (response.isSuccessful()) {
                        RegisterPatientRespones patientRespones = response.body();

                        if (patientRespones.isStatus()) {
                            PatientModel patientModelServer = patientRespones.getData();
                            patientModelServer.setUploadStatus(GlobalVar.SYNC_VALUE);
                            databaseHandler.updatePatient(patientModelServer);
                            ldUser.postValue(patientModelServer);
                        } else {
                            ldUser.postValue(patientModel);
                        }
                    } else {
                        ldUser.postValue(patientModel);
                    }
                }

                @Override
                public void onFailure(Call<RegisterPatientRespones> call, Throwable t) {
                    ldLoader.postValue(false);
                    ldUser.postValue(patientModel);
                }
            });
        } else {
            ldLoader.postValue(false);
            ldUser.postValue(patientModel);
        }

    }

    /**
     * The getters return the mutable LiveData itself, so the screen observes the same instances
     * the methods above post to.
     */
    public MutableLiveData<Boolean> getLdLoader() {
        return ldLoader;
    }

    public MutableLiveData<String> getLdSuccessMessage() {
        return ldSuccessMessage;
    }

    public MutableLiveData<String> getLdWariningMessage() {
        return ldWarningMessage;
    }

    public MutableLiveData<String> getLdErrorMessage() {
        return ldErrorMessage;
    }

    public MutableLiveData<PatientModel> getLdSuccess() {
        return ldSuccess;
    }

    public MutableLiveData<Boolean> getLdEditMode() {
        return ldEditMode;
    }

    public MutableLiveData<PatientModel> getLdUser() {
        return ldUser;
    }

    public String getPatientId() {
        return patientId;
    }

    public String getDoctorServerId() {
        return doctorServerId;
    }
}
