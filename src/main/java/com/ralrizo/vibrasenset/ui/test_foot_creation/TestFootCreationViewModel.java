/*
 * Sends one patient's stored test results for a single date to the server through the test
 * repository. uploadTest turns the loader on and calls createTestUploadRequest. That method reads
 * the saved position rows from the local database for each test type listed in the screen model
 * and wraps them in a request keyed by doctor and patient. The request then goes to the
 * repository's callback-based upload, and the callback turns the loader off and posts the same
 * screen model to ldSuccess. The screen watches the LiveData fields through the getters.
 */
package com.ralrizo.vibrasenset.ui.test_foot_creation;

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
import com.ralrizo.vibrasenset.utils.GlobalVar;
import com.ralrizo.vibrasenset.utils.PreferenceDoctorUtils;
import com.ralrizo.vibrasenset.utils.PreferenceUtils;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class TestFootCreationViewModel extends ViewModel {

    private final String TAG = TestFootCreationViewModel.class.getSimpleName();

    /**
     * Turned on when an upload starts and off when its callback runs, in both the response and the
     * failure paths.
     */
    private MutableLiveData<Boolean> ldLoader = new MutableLiveData<>();
    private MutableLiveData<String> ldSuccessMessage = new MutableLiveData<>();
    private MutableLiveData<String> ldErrorMessage = new MutableLiveData<>();
    private MutableLiveData<String> ldWarningMessage = new MutableLiveData<>();
    /**
     * Carries the screen model forward once the upload call has finished, whatever the outcome.
     */
    private MutableLiveData<TestReportScreenCreationModel> ldSuccess = new MutableLiveData<>();
    private TestRepository repository;

    private DatabaseHandler databaseHandler;

    private PreferenceUtils preferenceUtils;
    private PreferenceDoctorUtils preferenceDoctorUtils;

    /**
     * Takes the shared repository, database handler and preference singletons; the doctor
     * preference utils is built on the preferences object that PreferenceUtils holds.
     */
    public TestFootCreationViewModel() {
        repository = TestRepository.getRepository();
        databaseHandler = DatabaseHandler.getInstance(VibrasenseTApp.getInstance());
        preferenceUtils = PreferenceUtils.getINSTANCE();
        preferenceDoctorUtils = PreferenceDoctorUtils
                .getINSTANCE(preferenceUtils.getPreferences());
    }

    public void uploadTest(TestReportScreenCreationModel screenCreationModel) {
        // postValue works from any thread; the loader is turned on before the request is built
        // because building it runs database lookups on the calling thread.
        ldLoader.postValue(true);
        TestUploadRequest uploadRequest = createTestUploadRequest(screenCreationModel);
        // The upload runs through the repository, and its outcome comes back only through this
        // callback.
        repository.uploadTest(uploadRequest, new Callback<TestUploadRespones>() {
            @Override
            public void onResponse(Call<TestUploadRespones> call,
                                   Response<TestUploadRespones> response) {
                // The loader is turned off first in each outcome, before the result is posted.
                ldLoader.postValue(false);
                if (response.isSuccessful()) {
                    TestUploadRespones respones = response.body();
                    // Each branch, whether the status is accepted or rejected or the HTTP response
                    // is an error, posts the same screen model, so the screen moves on whatever
                    // the server answered.
                    if (respones.isStatus()) {
                        ldSuccess.postValue(screenCreationModel);
                    } else {
                        ldSuccess.postValue(screenCreationModel);
                    }
                } else {
                    ldSuccess.postValue(screenCreationModel);
                }
            }

            @Override
            public void onFailure(Call<TestUploadRespones> call, Throwable t) {
                // A network failure also turns the loader off and moves the screen on with the
                // same model.
                ldLoader.postValue(false);
                ldSuccess.postValue(screenCreationModel);
            }
        });
    }

    /**
     * For each test type, looks up stored rows by date, patient id, doctor server id and test
     * name. vibration_foot keeps separate Left and Right rows, so it needs two lookups, and every
     * other type needs one. A missing row is skipped, so the list can be shorter than the type
     * list or empty, and it is still sent. For example, the types [vibration_foot, X] with only
     * the Left foot row and the X row stored give two entries, Left then X.
     */
    private TestUploadRequest
    createTestUploadRequest(TestReportScreenCreationModel creationModel) {

        GlobalVar.printLog(TAG, "createTestUploadRequest");

        GlobalVar.printLog(TAG, "screenCreationModel = " + creationModel);

        GlobalVar.printLog(TAG, "test list " + creationModel.getTestType());
        /*querying the position table*/
        List<TestUploadPatientTestsTestRequest> listTest = new ArrayList<>();
        for (int i = 0; i < creationModel.getTestType().size(); i++) {

            PositionDBModel positionDBModel;
            // The match is exact and case-sensitive, so any other spelling of the name takes the
            // single-row path below.
            if (creationModel.getTestType().get(i).getName()
                    .equals("vibration_foot")) {

                GlobalVar.printLog(TAG, "VIBRATION_FOOT");

                // The five-argument lookup adds the body side.
                positionDBModel = databaseHandler
                        .getPosition(creationModel.getDate(),
                                creationModel.getPatientID(),
                                creationModel.getDoctorServerID(),
                                creationModel.getTestType().get(i).getName(),
                                "Left");

                // A null result means no row is stored for this side, and nothing is added.
                if (positionDBModel != null) {
                    GlobalVar.printLog(TAG, "left positionDBModel = " + positionDBModel.toString());

                    // Copies, in order, the body side, test type, date, average and the six
                    // position values.
                    TestUploadPatientTestsTestRequest
                            testRequest = new TestUploadPatientTestsTestRequest(positionDBModel.getBodySide(),
                            positionDBModel.getTestType(),
                            positionDBModel.getTestDate(),
                            positionDBModel.getAvg(),
                            positionDBModel.getPosition1(),
                            positionDBModel.getPosition2(),
                            positionDBModel.getPosition3(),
                            positionDBModel.getPosition4(),
                            positionDBModel.getPosition5(),
                            positionDBModel.getPosition6());
                    listTest.add(testRequest);

                    GlobalVar.printLog(TAG,"left add = "+testRequest);
                }

                // Right is queried after Left, so when both exist the left entry comes first in
                // the list.
                positionDBModel = databaseHandler
                        .getPosition(creationModel.getDate(),
                                creationModel.getPatientID(),
                                creationModel.getDoctorServerID(),
                                creationModel.getTestType().get(i).getName(),
                                "Right");

                if (positionDBModel != null) {
                    GlobalVar.printLog(TAG, "right positionDBModel = " + positionDBModel.toString());

                    TestUploadPatientTestsTestRequest testRequest = new TestUploadPatientTestsTestRequest(positionDBModel.getBodySide(),
                            positionDBModel.getTestType(),
                            positionDBModel.getTestDate(),
                            positionDBModel.getAvg(),
                            positionDBModel.getPosition1(),
                            positionDBModel.getPosition2(),
                            positionDBModel.getPosition3(),
                            positionDBModel.getPosition4(),
                            positionDBModel.getPosition5(),
                            positionDBModel.getPosition6());

                    listTest.add(testRequest);

                    GlobalVar.printLog(TAG,"right add = "+testRequest);
                }

            } else {
                GlobalVar.printLog(TAG, "NOT VIBRATION_FOOT");

                // Types without sides use the four-argument lookup, which returns one row or null.
                positionDBModel = databaseHandler.getPosition(creationModel.getDate(),
                        creationModel.getPatientID(),
                        creationModel.getDoctorServerID(),
                        creationModel.getTestType().get(i).getName());

                GlobalVar.printLog(TAG, "positionDBModel = " + positionDBModel);

                if (positionDBModel != null) {
                    TestUploadPatientTestsTestRequest testRequest = new TestUploadPatientTestsTestRequest(positionDBModel.getBodySide(),
                            positionDBModel.getTestType(),
                            positionDBModel.getTestDate(),
                            positionDBModel.getAvg(),
                            positionDBModel.getPosition1(),
                            positionDBModel.getPosition2(),
                            positionDBModel.getPosition3(),
                            positionDBModel.getPosition4(),
                            positionDBModel.getPosition5(),
                            positionDBModel.getPosition6());

                    listTest.add(testRequest);

                    GlobalVar.printLog(TAG, " add = " + testRequest);
                }
            }
        }

        /*creating the request model for  uploading to the server */
        TestUploadPatientTestsRequest patientTestsRequest = new TestUploadPatientTestsRequest(creationModel.getPatientID(),
                creationModel.getDate(),
                listTest);

        // The request expects a list of patient entries, but this one always holds exactly one.
        List<TestUploadPatientTestsRequest> patientTestsRequests = new ArrayList<>();
        patientTestsRequests.add(patientTestsRequest);
        // The doctor server id sits at the top level of the request, above the patient entries.
        return new TestUploadRequest(creationModel.getDoctorServerID(),
                patientTestsRequests);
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

    public MutableLiveData<TestReportScreenCreationModel> getLdSuccess() {
        return ldSuccess;
    }

    public MutableLiveData<String> getLdWarningMessage() {
        return ldWarningMessage;
    }
}
