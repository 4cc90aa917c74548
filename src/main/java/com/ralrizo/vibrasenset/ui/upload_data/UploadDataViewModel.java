/*
 * Counts are read from the local table for the doctor stored under the saved server id: the doctor
 * as one or zero, and patients and test rows by their unsynced counts. A run chains its requests
 * through network callbacks, so each one starts only after the one before it was accepted, and
 * patients go strictly one after another. Every branch of a run, including one with nothing to
 * send, ends in stopUpload, which lowers the loader and recounts so the screen shows what is still
 * left.
 */
package com.ralrizo.vibrasenset.ui.upload_data;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.ralrizo.vibrasenset.R;
import com.ralrizo.vibrasenset.application.VibrasenseTApp;
import com.ralrizo.vibrasenset.database.DatabaseHandler;
import com.ralrizo.vibrasenset.model.DoctorModel;
import com.ralrizo.vibrasenset.model.PatientModel;
import com.ralrizo.vibrasenset.model.PositionDBModel;
import com.ralrizo.vibrasenset.model.RegisterDoctorRespones;
import com.ralrizo.vibrasenset.model.RegisterPatientRespones;
import com.ralrizo.vibrasenset.model.TestUploadPatientTestsRequest;
import com.ralrizo.vibrasenset.model.TestUploadPatientTestsTestRequest;
import com.ralrizo.vibrasenset.model.TestUploadRequest;
import com.ralrizo.vibrasenset.model.TestUploadRespones;
import com.ralrizo.vibrasenset.model.UploadDataModel;
import com.ralrizo.vibrasenset.repository.DoctorRepository;
import com.ralrizo.vibrasenset.repository.PatientRepository;
import com.ralrizo.vibrasenset.repository.TestRepository;
import com.ralrizo.vibrasenset.utils.GlobalVar;
import com.ralrizo.vibrasenset.utils.PreferenceDoctorUtils;
import com.ralrizo.vibrasenset.utils.PreferenceUtils;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Counts what is still unsynced locally and uploads it in order: doctor, patients, tests. Each
 * part the server accepts is marked synced at once; the first refusal or failure stops the run.
 */
public class UploadDataViewModel extends ViewModel {
    /**
     * Only used to tag the log line written when a run stops.
     */
    private final String TAG = UploadDataViewModel.class.getSimpleName();

    private MutableLiveData<Boolean> ldLoader = new MutableLiveData<>();
    private MutableLiveData<String> ldErrorMessage = new MutableLiveData<>();
    private MutableLiveData<String> ldWarningMessage = new MutableLiveData<>();
    /**
     * Holds the three rows in the order doctor, patients, tests.
     */
    private MutableLiveData<List<UploadDataModel>> ldUnSyncData = new MutableLiveData<>();
    /**
     * Sum of the three counts, where the doctor adds at most one.
     */
    private MutableLiveData<Integer> ldUnSyncCount = new MutableLiveData<>();

    private DoctorRepository doctorRepository = DoctorRepository.getRepository();
    private PatientRepository patientRepository = PatientRepository.getRepository();
    private TestRepository testRepository = TestRepository.getRepository();
    private DatabaseHandler databaseHandler = DatabaseHandler.getInstance(VibrasenseTApp.getInstance());
    private PreferenceDoctorUtils preferenceDoctorUtils = PreferenceDoctorUtils.getINSTANCE(PreferenceUtils.getINSTANCE().getPreferences());

    /**
     * One row each for doctor, patients and tests; the count is the number of unsynced rows.
     */
    public void getUnSyncData() {
        String serverId = preferenceDoctorUtils.getServerID();
        // Either one or zero: the doctor is a single row that is either waiting or not.
        int doctorCount = getUnSyncDoctor() != null ? 1 : 0;
        int patientCount = databaseHandler.getUnSyncPatientsCount(serverId);
        int positionCount = databaseHandler.getUnSyncPositionsCount(serverId);

        List<UploadDataModel> list = new ArrayList<>();
        list.add(createRow(R.string.txt_doctor_data, doctorCount));
        list.add(createRow(R.string.txt_patients_data, patientCount));
        list.add(createRow(R.string.txt_tests_data, positionCount));
        // postValue lets a recount run off the main thread; the observers see both values on a
        // later main-thread pass.
        ldUnSyncData.postValue(list);
        ldUnSyncCount.postValue(doctorCount + patientCount + positionCount);
    }

    /**
     * A row is synced only when its count is zero: count 0 gives the sync text and true, count 3
     * gives the unsync text and false, and the number itself is not shown in the row.
     */
    private UploadDataModel createRow(int title, int unSyncCount) {
        VibrasenseTApp app = VibrasenseTApp.getInstance();
        boolean isSync = unSyncCount == 0;
        return new UploadDataModel(app.getString(title),
                app.getString(isSync ? R.string.txt_sync_capital : R.string.txt_unsync_capital), isSync);
    }

    /**
     * Finds the stored doctor by the saved server id, then asks the table for an unsynced doctor
     * with the same email and device number; null means the doctor needs no upload. A stored
     * doctor must exist, since its email is read directly.
     */
    private DoctorModel getUnSyncDoctor() {
        DoctorModel doctorModel = databaseHandler.getDoctor(preferenceDoctorUtils.getServerID());
        return databaseHandler.getUnSyncDoctor(doctorModel.getEmail(), doctorModel.getDeviceNumber());
    }

    public void uploadData() {
        // The loader stays up until stopUpload lowers it at the end of whichever branch the run
        // takes.
        ldLoader.postValue(true);
        uploadDoctor();
    }

    private void uploadDoctor() {
        DoctorModel doctorModel = getUnSyncDoctor();
        // A synced doctor is skipped and the run goes straight to the patients.
        if (doctorModel == null) {
            uploadPatients(databaseHandler.getUnSyncPatients(preferenceDoctorUtils.getServerID()), 0);
            return;
        }
        // The doctor is sent as an update, never registered, on this screen.
        doctorRepository.updateDoctor(doctorModel, new Callback<RegisterDoctorRespones>() {
            @Override
            public void onResponse(Call<RegisterDoctorRespones> call, Response<RegisterDoctorRespones> response) {
                if (response.isSuccessful()) {
                    RegisterDoctorRespones body = response.body();
                    if (body.isStatus()) {
                        // Marked synced before the patients start, so a later refusal does not
                        // resend the doctor on the next run.
                        databaseHandler.updateDoctorUploadStatus(doctorModel.getId(), GlobalVar.SYNC_VALUE);
                        uploadPatients(databaseHandler.getUnSyncPatients(preferenceDoctorUtils.getServerID()), 0);
                    } else {
                        // With status false, the server's message stops the run as a warning and
                        // nothing after the doctor is sent.
                        stopUpload(ldWarningMessage, body.getMessage());
                    }
                } else {
                    stopUpload(ldErrorMessage, "Something went wrong, Please try again later.");
                }
            }

            @Override
            public void onFailure(Call<RegisterDoctorRespones> call, Throwable t) {
                stopUpload(ldErrorMessage, "Something went wrong, Please try again later.");
            }
        });
    }

    /**
     * One patient at a time: added when it has no server id yet, otherwise updated.
     */
    private void uploadPatients(List<PatientModel> patients, int index) {
        // Past the last patient, or at once for an empty list, the run moves on to the tests.
        if (index >= patients.size()) {
            uploadTests();
            return;
        }
        PatientModel patientModel = patients.get(index);
        Callback<RegisterPatientRespones> callback = new Callback<RegisterPatientRespones>() {
            @Override
            public void onResponse(Call<RegisterPatientRespones> call, Response<RegisterPatientRespones> response) {
                if (response.isSuccessful()) {
                    RegisterPatientRespones body = response.body();
                    if (body.isStatus()) {
                        // Marked by the patientId and doctorId pair rather than by id, which is
                        // null in this copy when the patient was just registered.
                        databaseHandler.updatePatientUploadStatus(patientModel.getPatientId(),
                                patientModel.getDoctorId(), GlobalVar.SYNC_VALUE);
                        // The next patient is sent only from this callback, so at most one patient
                        // request is in flight; with three patients, a refusal of the second
                        // leaves the first synced and the third unsent.
                        uploadPatients(patients, index + 1);
                    } else {
                        stopUpload(ldWarningMessage, body.getMessage());
                    }
                } else {
                    stopUpload(ldErrorMessage, "Something went wrong, Please try again later.");
                }
            }

            @Override
            public void onFailure(Call<RegisterPatientRespones> call, Throwable t) {
                stopUpload(ldErrorMessage, "Something went wrong, Please try again later.");
            }
        };
        if (patientModel.getId() == null) {
            patientRepository.registerPatient(patientModel, callback);
        } else {
            patientRepository.updatePatient(patientModel, callback);
        }
    }

    /**
     * All unsynced positions in one request, one entry per patient and test date, with the rows
     * built as the test screens build them.
     */
    private void uploadTests() {
        String serverId = preferenceDoctorUtils.getServerID();
        // A LinkedHashMap keeps the groups in the order their first row is read, so the request
        // lists patients and dates in that order.
        Map<String, TestUploadPatientTestsRequest> groups = new LinkedHashMap<>();
        for (PositionDBModel positionDBModel : databaseHandler.getUnSyncPositions(serverId)) {
            // A newline keeps the two parts of the key apart; rows (P7, d1, left), (P7, d1, right)
            // and (P8, d1, left) give two groups, the first with two tests.
            String key = positionDBModel.getPatientId() + "\n" + positionDBModel.getTestDate();
            if (!groups.containsKey(key)) {
                groups.put(key, new TestUploadPatientTestsRequest(positionDBModel.getPatientId(),
                        positionDBModel.getTestDate(), new ArrayList<>()));
            }
            boolean isFoot = positionDBModel.getTestType().equalsIgnoreCase(GlobalVar.TEST_TYPE.VIBRATION_FOOT);
            groups.get(key).getTests().add(new TestUploadPatientTestsTestRequest(positionDBModel.getBodySide(),
                    positionDBModel.getTestType(), positionDBModel.getTestDate(), positionDBModel.getAvg(),
                    positionDBModel.getPosition1(), positionDBModel.getPosition2(),
                    positionDBModel.getPosition3(), positionDBModel.getPosition4(),
                    isFoot ? positionDBModel.getPosition5() : "0", isFoot ? positionDBModel.getPosition6() : "0"));
        }
        // Nothing to send: the run ends without a request or a message.
        if (groups.isEmpty()) {
            stopUpload(null, null);
            return;
        }
        // The same list goes into the request and the callback, so the callback marks the same
        // patient and date groups that the request carried.
        List<TestUploadPatientTestsRequest> patientTests = new ArrayList<>(groups.values());
        testRepository.uploadTest(new TestUploadRequest(serverId, patientTests), new Callback<TestUploadRespones>() {
            @Override
            public void onResponse(Call<TestUploadRespones> call, Response<TestUploadRespones> response) {
                if (response.isSuccessful()) {
                    TestUploadRespones body = response.body();
                    if (body.isStatus()) {
                        for (TestUploadPatientTestsRequest patientTest : patientTests) {
                            databaseHandler.updatePositionUploadStatus(patientTest.getTestDate(),
                                    patientTest.getPatientId(), serverId, GlobalVar.SYNC_VALUE);
                        }
                        // A fully accepted run ends with no message; the recount inside stopUpload
                        // shows the new state.
                        stopUpload(null, null);
                    } else {
                        stopUpload(ldWarningMessage, body.getMessage());
                    }
                } else {
                    stopUpload(ldErrorMessage, "Something went wrong, Please try again later.");
                }
            }

            @Override
            public void onFailure(Call<TestUploadRespones> call, Throwable t) {
                stopUpload(ldErrorMessage, "Something went wrong, Please try again later.");
            }
        });
    }

    /**
     * Ends a run: hides the loader, shows the message if any, and recounts what is left.
     */
    private void stopUpload(MutableLiveData<String> ldMessage, String message) {
        GlobalVar.printLog(TAG, "upload stopped: " + message);
        ldLoader.postValue(false);
        if (ldMessage != null) {
            // setValue must run on the main thread, where the network callbacks and the button
            // press both arrive.
            ldMessage.setValue(message);
        }
        // Recounting here is what refreshes the rows after both success and failure.
        getUnSyncData();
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

    public MutableLiveData<List<UploadDataModel>> getLdUnSyncData() {
        return ldUnSyncData;
    }

    public MutableLiveData<Integer> getLdUnSyncCount() {
        return ldUnSyncCount;
    }
}
