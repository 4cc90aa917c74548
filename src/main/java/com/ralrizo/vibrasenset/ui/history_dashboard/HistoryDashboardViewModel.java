/*
 * Builds the dashboard request from the locally stored doctor whose server id is saved in
 * preferences and sends it through HistoryRepository. The answer becomes one of three outcomes:
 * counts on success, the server's message when it refuses, or a fixed error text when the call
 * fails. The loader flag is raised before the request and lowered in every branch of the callback.
 */
package com.ralrizo.vibrasenset.ui.history_dashboard;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.ralrizo.vibrasenset.application.VibrasenseTApp;
import com.ralrizo.vibrasenset.database.DatabaseHandler;
import com.ralrizo.vibrasenset.model.DoctorModel;
import com.ralrizo.vibrasenset.model.HistoryDashboardData;
import com.ralrizo.vibrasenset.model.HistoryDashboardRequest;
import com.ralrizo.vibrasenset.model.HistoryDashboardRespones;
import com.ralrizo.vibrasenset.repository.HistoryRepository;
import com.ralrizo.vibrasenset.utils.PreferenceDoctorUtils;
import com.ralrizo.vibrasenset.utils.PreferenceUtils;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Loads the doctor's history counts from the server and reports them, the loader and messages
 * through separate LiveData.
 */
public class HistoryDashboardViewModel extends ViewModel {

    private MutableLiveData<Boolean> ldLoader = new MutableLiveData<>();
    private MutableLiveData<String> ldErrorMessage = new MutableLiveData<>();
    private MutableLiveData<String> ldWarningMessage = new MutableLiveData<>();
    private MutableLiveData<HistoryDashboardData> ldSuccess = new MutableLiveData<>();

    private HistoryRepository repository = HistoryRepository.getRepository();
    private DatabaseHandler databaseHandler = DatabaseHandler.getInstance(VibrasenseTApp.getInstance());
    private PreferenceDoctorUtils preferenceDoctorUtils = PreferenceDoctorUtils.getINSTANCE(PreferenceUtils.getINSTANCE().getPreferences());

    public void getHistoryDashboard() {
        // postValue may be called off the main thread; the observer sees true on a later
        // main-thread pass.
        ldLoader.postValue(true);
        // A doctor row must exist under the saved server id, since its org id and id are read
        // directly.
        DoctorModel doctorModel = databaseHandler.getDoctor(preferenceDoctorUtils.getServerID());
        // The third argument is an empty list here.
        HistoryDashboardRequest request = new HistoryDashboardRequest(doctorModel.getOrgId(), doctorModel.getId(), new ArrayList<>());

        repository.getHistoryDashboard(request, new Callback<HistoryDashboardRespones>() {
            @Override
            public void onResponse(Call<HistoryDashboardRespones> call, Response<HistoryDashboardRespones> response) {
                ldLoader.postValue(false);
                // isSuccessful means an HTTP code from 200 to 299; any other code leads to the
                // fixed error text, not to the body's message.
                if (response.isSuccessful()) {
                    HistoryDashboardRespones body = response.body();
                    // A 2xx body with status false is a refusal and shows the server's own message
                    // as a warning.
                    if (body.isStatus()) {
                        ldSuccess.postValue(body.getData());
                    } else {
                        ldWarningMessage.setValue(body.getMessage());
                    }
                } else {
                    ldErrorMessage.setValue("Something went wrong, Please try again later.");
                }
            }

            @Override
            public void onFailure(Call<HistoryDashboardRespones> call, Throwable t) {
                // Reached when no usable response arrives, for example with no network or a body
                // that cannot be converted.
                ldLoader.postValue(false);
                ldErrorMessage.setValue("Something went wrong, Please try again later.");
            }
        });
    }

    public MutableLiveData<Boolean> getLdLoader() {
        return ldLoader;
    }

    public MutableLiveData<String> getLdErrorMessage() {
        return ldErrorMessage;
    }

    public MutableLiveData<String> getLdWarningMessage() {
        return ldWarningMessage;
    }

    public MutableLiveData<HistoryDashboardData> getLdSuccess() {
        return ldSuccess;
    }
}
