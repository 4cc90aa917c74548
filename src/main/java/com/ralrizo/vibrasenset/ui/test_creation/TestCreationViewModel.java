/*
 * Builds a test-upload request from position readings stored on the device and sends it through
 * TestRepository, with the result reported through LiveData. For each test type on the screen
 * model, createTestUploadRequest reads rows from DatabaseHandler by date, patient, doctor server
 * ID, type name and body side. It then wraps them into one patient entry under the doctor's server
 * ID. uploadTest posts the loader as true, sends the request, then posts the loader as false.
 * Every outcome posts the same screen model to ldSuccess, whether the call succeeds, the body
 * status is false, the HTTP status is an error or the call fails, so observers move on in each
 * case.
 */
package com.ralrizo.vibrasenset.ui.test_creation;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.ralrizo.vibrasenset.application.VibrasenseTApp;
import com.ralrizo.vibrasenset.database.DatabaseHandler;
import com.ralrizo.vibrasenset.model.PositionDBModel;
import com.ralrizo.vibrasenset.model.TestReportScreenCreationModel;
import com.ralrizo.vibrasenset.model.TestUploadPatientTestsRequest;
import com.ralrizo.vibrasenset.model.TestUploadPatientTestsTestRequest;
import com.ralrizo.vibrasenset.model.TestUploadRequest;
import com.ralrizo.vibrasenset.model.TestUploadRespones;
import com.ralrizo.vibrasenset.repository.TestRepository;
import com.ralrizo.vibrasenset.utils.PreferenceDoctorUtils;
import com.ralrizo.vibrasenset.utils.PreferenceUtils;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class TestCreationViewModel extends ViewModel {
    private final String TAG = TestCreationViewModel.class.getSimpleName();
    /**
     * Set to true before the upload starts and to false in both callback paths; postValue can be
     * called from any thread.
     */
    private MutableLiveData<Boolean> ldLoader = new MutableLiveData<>();
    private MutableLiveData<String> ldSuccessMessage = new MutableLiveData<>();
    private MutableLiveData<String> ldErrorMessage = new MutableLiveData<>();
    private MutableLiveData<String> ldWarningMessage = new MutableLiveData<>();
    /**
     * Carries the same screen model that was passed to uploadTest back to the observer once the
     * upload completes or fails.
     */
    private MutableLiveData<TestReportScreenCreationModel> ldSuccess = new MutableLiveData<>();
    private TestRepository repository = TestRepository.getRepository();
    private DatabaseHandler databaseHandler = DatabaseHandler.getInstance(VibrasenseTApp.getInstance());
    private PreferenceUtils preferenceUtils= PreferenceUtils.getINSTANCE();
    private PreferenceDoctorUtils preferenceDoctorUtils = PreferenceDoctorUtils.getINSTANCE(preferenceUtils.getPreferences());
    /**
     * The request is built on the calling thread before the network call, so the database reads
     * happen on that thread.
     */
    public void uploadTest(TestReportScreenCreationModel screenCreationModel) {
        ldLoader.postValue(true);
        TestUploadRequest request = createTestUploadRequest(screenCreationModel);
        repository.uploadTest(request, new Callback<TestUploadRespones>() {
            @Override
            public void onResponse(Call<TestUploadRespones> call, Response<TestUploadRespones> response) {
                ldLoader.postValue(false);
                // All three branches below post the same value; the server's status flag does not
                // change what observers receive.
                if(response.isSuccessful()){
                    // A successful response with an empty body leaves body null here.
                    TestUploadRespones body = response.body();
                    if(body.isStatus()){
                        ldSuccess.postValue(screenCreationModel);
                    }else{
                        ldSuccess.postValue(screenCreationModel);
                    }
                }else{
                    ldSuccess.postValue(screenCreationModel);

                }
            }

            @Override
            public void onFailure(Call<TestUploadRespones> call, Throwable t) {
                ldLoader.postValue(false);
                // A network failure also posts the model, so observers cannot tell a failure from
                // a success through ldSuccess.
                ldSuccess.postValue(screenCreationModel);

            }
        });
    }
    /**
     * For each test type, "vibration_foot" (ignoring case) adds up to two entries, Left then
     * Right, each with six positions. Other types add at most one Left entry. For example, types
     * [vibration_foot, X] with all rows stored give three entries: vibration_foot Left,
     * vibration_foot Right, X Left.
     */
    private TestUploadRequest createTestUploadRequest(TestReportScreenCreationModel screenCreationModel){
        List<TestUploadPatientTestsTestRequest> listTest = new ArrayList<>();
        for (int i = 0; i < screenCreationModel.getTestType().size(); i++) {
            PositionDBModel positionDBModel;
            if(screenCreationModel.getTestType().get(i).getName().equalsIgnoreCase("vibration_foot")){
                positionDBModel = databaseHandler.getPosition(screenCreationModel.getDate(),screenCreationModel.getPatientID(),
                        screenCreationModel.getDoctorServerID(),
                        screenCreationModel.getTestType().get(i).getName(),"Left");
                // A side with no stored row is skipped, so a vibration_foot test can upload only
                // one side or none.
                if(positionDBModel != null){
                    TestUploadPatientTestsTestRequest testRequest = new TestUploadPatientTestsTestRequest(positionDBModel.getBodySide(),
                            positionDBModel.getTestType(),positionDBModel.getTestDate(),positionDBModel.getAvg(),
                            positionDBModel.getPosition1(),positionDBModel.getPosition2(),positionDBModel.getPosition3(),
                            positionDBModel.getPosition4(),positionDBModel.getPosition5(),positionDBModel.getPosition6());
                    listTest.add(testRequest);
                }
                positionDBModel = databaseHandler.getPosition(screenCreationModel.getDate(),screenCreationModel.getPatientID(),
                        screenCreationModel.getDoctorServerID(),
                        screenCreationModel.getTestType().get(i).getName(),"Right");
                if(positionDBModel != null) {
                    TestUploadPatientTestsTestRequest testRequest = new TestUploadPatientTestsTestRequest(positionDBModel.getBodySide(),
                            positionDBModel.getTestType(), positionDBModel.getTestDate(), positionDBModel.getAvg(),
                            positionDBModel.getPosition1(), positionDBModel.getPosition2(), positionDBModel.getPosition3(),
                            positionDBModel.getPosition4(), positionDBModel.getPosition5(), positionDBModel.getPosition6());
                    listTest.add(testRequest);
                }
            }else{
                // Every other test type is read for the Left side only, with four positions, and
                // "0" is sent for positions 5 and 6; a type with no stored row is skipped.
                positionDBModel = databaseHandler.getPosition(screenCreationModel.getDate(),screenCreationModel.getPatientID(),
                        screenCreationModel.getDoctorServerID(),
                        screenCreationModel.getTestType().get(i).getName(),"Left");
                if(positionDBModel != null){
                    TestUploadPatientTestsTestRequest testRequest = new TestUploadPatientTestsTestRequest(positionDBModel.getBodySide(),
                            positionDBModel.getTestType(),positionDBModel.getTestDate(),positionDBModel.getAvg(),
                            positionDBModel.getPosition1(),positionDBModel.getPosition2(),positionDBModel.getPosition3(),
                            positionDBModel.getPosition4(),"0","0");
                    listTest.add(testRequest);
                }
            }
        }
        // All collected entries go under a single patient and date; an empty list is still wrapped
        // and sent.
        TestUploadPatientTestsRequest patientTestsRequest = new TestUploadPatientTestsRequest(
                screenCreationModel.getPatientID(),screenCreationModel.getDate(),listTest);
        List<TestUploadPatientTestsRequest> list = new ArrayList<>();
        list.add(patientTestsRequest);
        // The top-level request pairs the doctor's server ID with a one-element patient list.
        return new TestUploadRequest(screenCreationModel.getDoctorServerID(),list);
    }

    /**
     * The getters return the mutable LiveData itself, so callers can also set values on it.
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

    public MutableLiveData<TestReportScreenCreationModel> getLdSuccess() {
        return ldSuccess;
    }

    public MutableLiveData<String> getLdWarningMessage() {
        return ldWarningMessage;
    }
}
