/*
 * Fetches one page of saved records for the doctor whose server ID is stored in preferences, and
 * publishes the outcome through LiveData for SaveRecordsHistoryActivity. getHistory looks the
 * doctor up in the local database and builds a request from it with the given page and range. The
 * repository's callback then turns the reply into a page list and patient and test counts, or into
 * a warning or error message. The loader flag is raised before the call and lowered on every
 * callback path.
 */
package com.ralrizo.vibrasenset.ui.history_savehistory;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.ralrizo.vibrasenset.application.VibrasenseTApp;
import com.ralrizo.vibrasenset.database.DatabaseHandler;
import com.ralrizo.vibrasenset.model.DoctorModel;
import com.ralrizo.vibrasenset.model.HistoryByNameDataContainerRespones;
import com.ralrizo.vibrasenset.model.HistoryByNameDataRespones;
import com.ralrizo.vibrasenset.model.HistoryByNameRespones;
import com.ralrizo.vibrasenset.model.HistorySaveRecordRequest;
import com.ralrizo.vibrasenset.model.TestTypeModel;
import com.ralrizo.vibrasenset.repository.HistoryRepository;
import com.ralrizo.vibrasenset.utils.PreferenceDoctorUtils;
import com.ralrizo.vibrasenset.utils.PreferenceUtils;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SaveRecordsHistoryViewModel extends ViewModel {
    private final String TAG = SaveRecordsHistoryViewModel.class.getSimpleName();
    // dialog
    private MutableLiveData<Boolean> ldLoader = new MutableLiveData<>();

    // messages
    private MutableLiveData<String> ldSuccessMessage = new MutableLiveData<>();
    private MutableLiveData<String> ldErrorMessage = new MutableLiveData<>();
    private MutableLiveData<String> ldWarningMessage = new MutableLiveData<>();

    // data from API
    private MutableLiveData<String> ldPatientCount = new MutableLiveData<>("0");
    private MutableLiveData<String> ldTestCount = new MutableLiveData<>("0");
    /**
     * Holds only the latest page, never the rows gathered so far. The activity does the appending.
     */
    private MutableLiveData<List<HistoryByNameDataRespones>> ldSuccess = new MutableLiveData<>();

    private HistoryRepository repository;
    private DatabaseHandler databaseHandler;
    private PreferenceUtils preferenceUtils;
    private PreferenceDoctorUtils preferenceDoctorUtils;

    /**
     * preferenceDoctorUtils is built from preferenceUtils' preferences, so preferenceUtils must be
     * obtained first.
     */
    public SaveRecordsHistoryViewModel() {
        this.repository = HistoryRepository.getRepository();
        databaseHandler = DatabaseHandler.getInstance(VibrasenseTApp.getInstance());
        preferenceUtils = PreferenceUtils.getINSTANCE();
        preferenceDoctorUtils = PreferenceDoctorUtils.getINSTANCE(preferenceUtils.getPreferences());
    }

    public void getHistory(String fromDate, String toDate, String pageIndex) {
        ldLoader.postValue(true);
        // The doctor record is found by the server ID kept in preferences; the request needs its
        // org ID and local ID.
        DoctorModel doctorModel = databaseHandler.getDoctor(preferenceDoctorUtils.getServerID());
        // Every request sends an empty test type list.
        List<TestTypeModel> list = new ArrayList<>();
        HistorySaveRecordRequest request = new HistorySaveRecordRequest(doctorModel.getOrgId(), doctorModel.getId(), "" + pageIndex, fromDate, toDate, list);

        repository.getHistorySaveRecords(request, new Callback<HistoryByNameRespones>() {
            @Override
            public void onResponse(Call<HistoryByNameRespones> call, Response<HistoryByNameRespones> response) {
                ldLoader.postValue(false);
                // A non-2xx HTTP status skips body parsing and shows the generic error.
                if (response.isSuccessful()) {
                    HistoryByNameRespones body = response.body();

                    // A reply whose status flag is false shows the server's own message as a
                    // warning. The list and counts stay unchanged.
                    if (body.isStatus()) {
                        HistoryByNameDataContainerRespones res = body.getData();
                        List<HistoryByNameDataRespones> list = res.getTests();

                        ldPatientCount.postValue(res.getPatientCount());
                        ldTestCount.postValue(res.getTestCount());

                        // A null or empty page still posts an empty list so the observer runs, and
                        // also posts a "No Data Found." toast text.
                        if (list != null && list.size() > 0) {
                            ldSuccess.postValue(list);
                        } else {
                            ldSuccess.postValue(new ArrayList<>());
                            ldSuccessMessage.setValue("No Data Found.");
                        }
                    } else {
                        ldWarningMessage.setValue(body.getMessage());
                    }
                } else {
                    ldErrorMessage.setValue("Something went wrong, Please try again later.");
                }

            }

            @Override
            public void onFailure(Call<HistoryByNameRespones> call, Throwable t) {
                // A transport failure is handled like a non-2xx response: the loader is hidden and
                // the generic error is shown.
                ldLoader.postValue(false);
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

    public MutableLiveData<String> getLdPatientCount() {
        return ldPatientCount;
    }

    public MutableLiveData<String> getLdTestCount() {
        return ldTestCount;
    }

    /**
     * Returns the stored server ID, not the local doctor ID that getHistory puts in the request.
     */
    public String getDoctorId() {
        return preferenceDoctorUtils.getServerID();
    }
}
