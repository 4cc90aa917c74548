/*
 * Fetches one page of a doctor's test history filtered by patient name and reports the outcome
 * through LiveData that the activity observes. getHistoryByName looks up the signed-in doctor in
 * the local database, using the server ID kept in preferences. It then builds the request and
 * hands it to the repository with a callback. The callback clears the loader flag first in both
 * the response and the failure paths. It then reports the list of rows, the server's warning
 * message or a generic error.
 */
package com.ralrizo.vibrasenset.ui.history_byname;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.ralrizo.vibrasenset.application.VibrasenseTApp;
import com.ralrizo.vibrasenset.database.DatabaseHandler;
import com.ralrizo.vibrasenset.model.DoctorModel;
import com.ralrizo.vibrasenset.model.HistoryByNameDataContainerRespones;
import com.ralrizo.vibrasenset.model.HistoryByNameDataRespones;
import com.ralrizo.vibrasenset.model.HistoryByNameRequest;
import com.ralrizo.vibrasenset.model.HistoryByNameRespones;
import com.ralrizo.vibrasenset.model.TestTypeModel;
import com.ralrizo.vibrasenset.repository.HistoryRepository;
import com.ralrizo.vibrasenset.utils.PreferenceDoctorUtils;
import com.ralrizo.vibrasenset.utils.PreferenceUtils;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SearchHistoryByNameViewModel extends ViewModel {
    private final String TAG = SearchHistoryByNameViewModel.class.getSimpleName();

    //..LiveData
    private MutableLiveData<Boolean> ldLoader;
    private MutableLiveData<String> ldSuccessMessage;
    private MutableLiveData<String> ldErrorMessage;
    private MutableLiveData<String> ldWarningMessage;
    /**
     * Carries the rows of one page only; the activity appends them to what it already shows.
     */
    private MutableLiveData<List<HistoryByNameDataRespones>> ldSuccess;

    //..repository and data sources
    private HistoryRepository repository;
    private DatabaseHandler databaseHandler;
    private PreferenceUtils preferenceUtils;
    /**
     * The doctor preferences hold the server ID, and the database maps that ID to the doctor
     * record whose org and doctor IDs go into each request.
     */
    private PreferenceDoctorUtils preferenceDoctorUtils;

    public SearchHistoryByNameViewModel() {
        ldLoader = new MutableLiveData<>();
        ldSuccessMessage = new MutableLiveData<>();
        ldErrorMessage = new MutableLiveData<>();
        ldWarningMessage = new MutableLiveData<>();
        ldSuccess = new MutableLiveData<>();

        repository = HistoryRepository.getRepository();
        databaseHandler = DatabaseHandler.getInstance(VibrasenseTApp.getInstance());
        preferenceUtils = PreferenceUtils.getINSTANCE();
        preferenceDoctorUtils = PreferenceDoctorUtils.getINSTANCE(preferenceUtils.getPreferences());
    }

    public void getHistoryByName(String name, String pageIndex) {
        // Set before the doctor lookup and the call; every callback path below posts false.
        ldLoader.postValue(true);
        // The request needs the org ID and doctor ID of whichever doctor the stored server ID maps
        // to.
        DoctorModel doctorModel = databaseHandler.getDoctor(preferenceDoctorUtils.getServerID());
        // No test types are chosen for this search, so the list is sent empty.
        List<TestTypeModel> list = new ArrayList<>();

        HistoryByNameRequest request = new HistoryByNameRequest(
                doctorModel.getOrgId(),
                doctorModel.getId(),
                "" + pageIndex,
                name,
                list);

        repository.getHistoryByName(request, new Callback<HistoryByNameRespones>() {
            @Override
            public void onResponse(Call<HistoryByNameRespones> call, Response<HistoryByNameRespones> response) {
                // Cleared before any checks, so the loading dialog closes whatever the outcome.
                ldLoader.postValue(false);
                if (response.isSuccessful()) {
                    HistoryByNameRespones body = response.body();
                    // A 2xx reply can still carry status false; in that case the server's own
                    // message is shown as a warning instead of rows.
                    if (body.isStatus()) {
                        HistoryByNameDataContainerRespones res = body.getData();
                        List<HistoryByNameDataRespones> list = res.getTests();
                        // A null list and an empty list are handled the same way.
                        if (list != null && list.size() > 0) {
                            ldSuccess.postValue(list);
                        } else {
                            // Posting an empty list still notifies observers, so the activity's
                            // addData runs and simply adds nothing.
                            ldSuccess.postValue(new ArrayList<>());
                            ldSuccessMessage.setValue("No Data Found.");
                        }

                    } else {
                        ldWarningMessage.setValue(body.getMessage());
                    }
                } else {
                    // A non-2xx HTTP reply gets a fixed generic error instead of the server's
                    // body.
                    ldErrorMessage.setValue("Something went wrong, Please try again later.");
                }
            }

            @Override
            public void onFailure(Call<HistoryByNameRespones> call, Throwable t) {
                ldLoader.postValue(false);
                // Network or parse failures end the same way as a non-2xx reply.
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

    public MutableLiveData<List<HistoryByNameDataRespones>> getLdSuccess() {
        return ldSuccess;
    }

    public MutableLiveData<String> getLdWarningMessage() {
        return ldWarningMessage;
    }

    /**
     * The activity passes this to the report screen; it is the same stored server ID used for the
     * doctor lookup in getHistoryByName.
     */
    public String getDoctorId() {
        return preferenceDoctorUtils.getServerID();
    }
}
