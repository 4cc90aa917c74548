/*
 * Prepares the result rows for a test report screen for one patient, doctor and date. The
 * constructor normalises the date, and for a model that is not online it builds rows straight from
 * the local position table. Online reports arrive later: getReports asks the server, and
 * createTestReportList turns the returned tests into rows. Both paths group the rows as foot
 * first, then leg list, then hand list, and publish them through ldReports. The doctor and patient
 * are read from the local database at construction, and getDoctor and getPatient can later replace
 * them with server data without notifying any observer.
 */
package com.ralrizo.vibrasenset.ui.test_report;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.ralrizo.vibrasenset.application.VibrasenseTApp;
import com.ralrizo.vibrasenset.database.DatabaseHandler;
import com.ralrizo.vibrasenset.model.DoctorModel;
import com.ralrizo.vibrasenset.model.GetDoctorRespones;
import com.ralrizo.vibrasenset.model.PatientModel;
import com.ralrizo.vibrasenset.model.PositionDBModel;
import com.ralrizo.vibrasenset.model.RegisterPatientRespones;
import com.ralrizo.vibrasenset.model.TestReportAdapterRowModel;
import com.ralrizo.vibrasenset.model.TestReportDataRespones;
import com.ralrizo.vibrasenset.model.TestReportRequest;
import com.ralrizo.vibrasenset.model.TestReportRespones;
import com.ralrizo.vibrasenset.model.TestReportScreenCreationModel;
import com.ralrizo.vibrasenset.model.TestTypeModel;
import com.ralrizo.vibrasenset.model.TestUploadPatientTestsTestRequest;
import com.ralrizo.vibrasenset.repository.DoctorRepository;
import com.ralrizo.vibrasenset.repository.PatientRepository;
import com.ralrizo.vibrasenset.repository.TestRepository;
import com.ralrizo.vibrasenset.utils.DateUtils;
import com.ralrizo.vibrasenset.utils.GlobalVar;
import com.ralrizo.vibrasenset.utils.PreferenceDoctorUtils;
import com.ralrizo.vibrasenset.utils.PreferenceUtils;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class TestReportViewModel extends ViewModel {

    private final String TAG = TestReportViewModel.class.getSimpleName();
    private MutableLiveData<Boolean> ldLoader;
    private MutableLiveData<Boolean> ldNewTest;
    private MutableLiveData<String> ldSuccessMessage, ldErrorMessage, ldWarningMessage;
    /**
     * Exposed through its getter with no fixed value type.
     */
    private MutableLiveData<Object> ldSuccess;
    private MutableLiveData<List<TestReportAdapterRowModel>> ldReports;
    /**
     * This is the caller's own object, so the date rewrite in the constructor also changes the
     * model the caller holds.
     */
    private TestReportScreenCreationModel model;
    private TestRepository repository;
    private DatabaseHandler databaseHandler;
    private DoctorRepository doctorRepository;

    private PatientRepository patientRepository;
    private PreferenceDoctorUtils doctorUtils;

    private DoctorModel doctorModel;
    private PatientModel patientModel;

    /**
     * The device number with ".jpg" appended, made once at construction.
     */
    private String fileName;

    /**
     * Needs a model with a non-null date, and for an offline model a non-null test type list,
     * since both are dereferenced directly.
     */
    public TestReportViewModel(TestReportScreenCreationModel model) {
        this.model = model;
        // A date containing 'T' is read as "yyyy-MM-dd'T'HH:mm:ss" and cut to "yyyy-MM-dd".
        // Because of this, the database lookups below get a date-only value.
        if (model.getDate().contains("T")) {
            this.model
                    .setDate(DateUtils.changeDateFormat("yyyy-MM-dd'T'HH:mm:ss", "yyyy-MM-dd", model.getDate()));
        }
        ldLoader = new MutableLiveData<>();
        repository = TestRepository.getRepository();
        doctorRepository = DoctorRepository.getRepository();
        patientRepository = PatientRepository.getRepository();
        // Starts out holding the online flag, so observers can tell straight away whether the
        // report comes from the server.
        ldNewTest = new MutableLiveData<>(model.isOnline());
        ldSuccessMessage = new MutableLiveData<>();
        ldSuccess = new MutableLiveData<>();
        ldErrorMessage = new MutableLiveData<>();
        ldWarningMessage = new MutableLiveData<>();
        doctorUtils = PreferenceDoctorUtils.getINSTANCE(PreferenceUtils.getINSTANCE().getPreferences());
        databaseHandler = DatabaseHandler.getInstance(VibrasenseTApp.getInstance());
        // String concatenation turns a null device number into "null.jpg" rather than throwing.
        fileName = doctorUtils.getDeviceNumber() + ".jpg";

        // Keeping three lists fixes the final order as foot, then leg, then hand, whatever the
        // order of the test types.
        List<TestReportAdapterRowModel> listLeg = new ArrayList<>();
        List<TestReportAdapterRowModel> listFoot = new ArrayList<>();
        List<TestReportAdapterRowModel> listHand = new ArrayList<>();

        GlobalVar.printLog(TAG, "model = " + model.toString());


        // An online model gets no local rows here; its list stays empty until getReports posts
        // one.
        if (!model.isOnline()) {
            for (TestTypeModel testTypeModel : model.getTestType()) {
                String testType = testTypeModel.getName();

                GlobalVar.printLog(TAG, "testType = " + testType);

                // Test types with a null or empty name give no row.
                if (testType != null) {
                    if (!testType.isEmpty()) {
                        // The name is compared case-insensitively here.
                        if (testType.equalsIgnoreCase("vibration_foot")) {
                            List<PositionDBModel> positionDBModels = new ArrayList<>();
                            // Left is looked up before Right, so the position list holds the sides
                            // found in that order.
                            PositionDBModel positionDBModel = databaseHandler.getPosition(model.getDate(),
                                    model.getPatientID(), model.getDoctorServerID(), testTypeModel.getName(), "Left");
                            if (positionDBModel != null) {
                                GlobalVar.printLog(TAG, "VIBRATION_FOOT left positionDBModel = " + positionDBModel.toString());
                                positionDBModels.add(positionDBModel);
                            }
                            positionDBModel = databaseHandler.getPosition(model.getDate(),
                                    model.getPatientID(), model.getDoctorServerID(), testTypeModel.getName(), "Right");
                            if (positionDBModel != null) {
                                GlobalVar.printLog(TAG, "VIBRATION_FOOT right positionDBModel = " + positionDBModel.toString());
                                positionDBModels.add(positionDBModel);
                            }
                            // All foot sides go into one row. The left and right values of "0" and
                            // the "false" flag are fillers, and the row carries its data in the
                            // position list. With neither side stored there is no row, as online.
                            TestReportAdapterRowModel rowModel = new TestReportAdapterRowModel(testType, "0", "0", "false", positionDBModels);
                            if (!positionDBModels.isEmpty()) {
                                listFoot.add(rowModel);
                            }
                        } else {
                            // For each other type, one stored row can give up to two rows:
                            // position1 and position2 as left and right for listLeg with flag
                            // "false", and position3 and position4 for listHand with flag "true".
                            TestReportAdapterRowModel rowModel;
                            PositionDBModel positionDBModel = databaseHandler.getPosition(model.getDate(),
                                    model.getPatientID(), model.getDoctorServerID(), testTypeModel.getName());
                            GlobalVar.printLog(TAG, "VIBRATION positionDBModel = " + positionDBModel);
                            if (positionDBModel != null) {

                                String left = positionDBModel.getPosition1();
                                String right = positionDBModel.getPosition2();

                                // && binds tighter than ||, so the row is kept when either side is
                                // non-null, non-empty and not "0". For example, left "0" with
                                // right "12" is kept, while left null with right "" is dropped.
                                if (left != null && !left.isEmpty() && !left.equalsIgnoreCase("0") ||
                                        right != null && !right.isEmpty() && !right.equalsIgnoreCase("0")) {

                                    rowModel =
                                            new TestReportAdapterRowModel(positionDBModel.getTestType(),
                                                    left, right, "false", null);
                                    listLeg.add(rowModel);
                                }

                                // The second pair is tested on its own, so a stored row can give
                                // no row, a listLeg row only, a listHand row only, or both.
                                left = positionDBModel.getPosition3();
                                right = positionDBModel.getPosition4();

                                if (left != null && !left.isEmpty() && !left.equalsIgnoreCase("0") ||
                                        right != null && !right.isEmpty() && !right.equalsIgnoreCase("0")) {

                                    rowModel =
                                            new TestReportAdapterRowModel(positionDBModel.getTestType(),
                                                    left, right, "true", null);
                                    listHand.add(rowModel);
                                }
                            }
                        }
                    }
                }
            }
        }

        List<TestReportAdapterRowModel> list = new ArrayList<>();
        list.addAll(listFoot);
        list.addAll(listLeg);
        list.addAll(listHand);

        // This is the starting value that observers see; getReports later replaces it as a whole.
        ldReports = new MutableLiveData<>(list);

        // Local copies of the doctor and patient; getDoctor and getPatient may overwrite them
        // later.
        doctorModel = databaseHandler.getDoctor(model.getDoctorServerID());
        patientModel = databaseHandler.getPatient(model.getPatientID(), model.getDoctorServerID());
    }


    /**
     * Replaces doctorModel only when the HTTP call succeeds and the body's status is true. A
     * failure or a false status keeps the earlier value, and nothing is posted, so callers see the
     * change only by calling getDoctorModel after the response has arrived.
     */
    public void getDoctor(String docServerID) {

        doctorRepository.getDoctor(docServerID, new Callback<GetDoctorRespones>() {
            @Override
            public void onResponse(Call<GetDoctorRespones> call, Response<GetDoctorRespones> response) {
                if (response.isSuccessful()) {
                    GetDoctorRespones respones = response.body();
                    if (respones.isStatus()) {
                        doctorModel = respones.getData();
                    }
                }
            }

            @Override
            public void onFailure(Call<GetDoctorRespones> call, Throwable t) {

            }
        });
    }

    /**
     * Works like getDoctor, but for patientModel: it is replaced only on a successful response
     * whose status is true.
     */
    public void getPatient(String patientId) {

        patientRepository.getPatient(patientId, new Callback<RegisterPatientRespones>() {
            @Override
            public void onResponse(Call<RegisterPatientRespones> call, Response<RegisterPatientRespones> response) {
                if (response.isSuccessful()) {
                    RegisterPatientRespones respones = response.body();
                    if (respones.isStatus()) {
                        patientModel = respones.getData();
                    }
                }
            }

            @Override
            public void onFailure(Call<RegisterPatientRespones> call, Throwable t) {

            }
        });
    }

    /**
     * Builds the request from the argument, not from the stored model, so the date is date-only
     * only if the caller passes the same normalised object.
     */
    public void getReports(TestReportScreenCreationModel model) {

        ldLoader.postValue(true);
        TestReportRequest request = new TestReportRequest(model.getPatientID(),
                model.getDoctorServerID(),
                model.getDate(),
                model.getTestType());

        repository.getTest(request, new Callback<TestReportRespones>() {
            @Override
            public void onResponse(Call<TestReportRespones> call, Response<TestReportRespones> response) {

                // The loader is turned off before any result or message is set.
                ldLoader.postValue(false);

                if (response.isSuccessful()) {
                    TestReportRespones respones = response.body();
                    if (respones.isStatus()) {
                        List<TestReportDataRespones> list = respones.getData();
                        if (list != null) {
                            if (list.size() > 0) {
                                // Only the first data entry's tests are used; later entries are
                                // ignored.
                                List<TestUploadPatientTestsTestRequest> tests = list.get(0).getTests();
                                if (tests != null) {
                                    if (tests.size() > 0) {
                                        createTestReportList(tests);
                                    } else {
                                        // A null or empty result at any level clears the list and
                                        // sets the same warning. setValue must run on the main
                                        // thread, so this callback is expected to be delivered
                                        // there.
                                        ldReports.postValue(new ArrayList<>());
                                        ldWarningMessage.setValue("No Data Found.");
                                    }
                                } else {
                                    ldReports.postValue(new ArrayList<>());
                                    ldWarningMessage.setValue("No Data Found.");
                                }
                            } else {
                                ldReports.postValue(new ArrayList<>());
                                ldWarningMessage.setValue("No Data Found.");
                            }
                        } else {
                            ldReports.postValue(new ArrayList<>());
                            ldWarningMessage.setValue("No Data Found.");
                        }
                    } else {
                        // A false status shows the server's message as a warning and leaves the
                        // current list unchanged.
                        ldWarningMessage.setValue(respones.getMessage());
                    }
                } else {
                    // An HTTP error keeps the current rows and shows a fixed error message.
                    ldErrorMessage.setValue("Something went wrong, Please try again later.");
                }
            }

            @Override
            public void onFailure(Call<TestReportRespones> call, Throwable t) {
                ldLoader.postValue(false);
                ldErrorMessage.setValue("Something went wrong, Please try again later.");
            }
        });
    }

    /**
     * Works in two passes. The first collects every vibration_foot test into a single foot row,
     * and the second builds listLeg and listHand rows from the other tests, using the same
     * non-empty, non-"0" rule as the constructor. For example, the tests [vibration_foot Left,
     * vibration_foot Right, X with position1 "5" and the rest "0"] give one foot row holding two
     * entries and one listLeg row for X.
     */
    private void createTestReportList(List<TestUploadPatientTestsTestRequest> tests) {

        List<PositionDBModel> positionDBModels = new ArrayList<>();
        List<TestReportAdapterRowModel> listLeg = new ArrayList<>();
        List<TestReportAdapterRowModel> listFoot = new ArrayList<>();
        List<TestReportAdapterRowModel> listHand = new ArrayList<>();
        for (int i = 0; i < tests.size(); i++) {
            TestUploadPatientTestsTestRequest testModel = tests.get(i);
            // Each test must have a non-null test type, because it is compared without a check.
            if (testModel.getTestType().equalsIgnoreCase("vibration_foot")) {
                PositionDBModel positionDBModel = new PositionDBModel();
                // The server's leg type becomes the body side, matching how local foot rows carry
                // their side.
                positionDBModel.setBodySide(testModel.getLegType());
                positionDBModel.setTestType(testModel.getTestType());
                positionDBModel.setTestDate(testModel.getTestDate());
                positionDBModel.setAvg(testModel.getAvg());
                positionDBModel.setPosition1(testModel.getPosition1());
                positionDBModel.setPosition2(testModel.getPosition2());
                positionDBModel.setPosition3(testModel.getPosition3());
                positionDBModel.setPosition4(testModel.getPosition4());
                positionDBModel.setPosition5(testModel.getPosition5());
                positionDBModel.setPosition6(testModel.getPosition6());

                positionDBModels.add(positionDBModel);
            }
        }
        // A foot row is made only if at least one foot test came back.
        if (!positionDBModels.isEmpty()) {
            TestReportAdapterRowModel rowModel = new TestReportAdapterRowModel("vibration_foot",
                    "0", "0", "false", positionDBModels);
            listFoot.add(rowModel);
        }
        for (int i = 0; i < tests.size(); i++) {
            TestUploadPatientTestsTestRequest testModel = tests.get(i);
            if (testModel != null) {
                if (!testModel.getTestType().equalsIgnoreCase("vibration_foot")) {

                    String left = testModel.getPosition1();
                    String right = testModel.getPosition2();

                    // Same rule as the local path: keep the pair if either side holds a value
                    // other than empty or "0".
                    if (left != null && !left.isEmpty() && !left.equalsIgnoreCase("0") ||
                            right != null && !right.isEmpty() && !right.equalsIgnoreCase("0")) {

                        TestReportAdapterRowModel rowModel = new TestReportAdapterRowModel(testModel.getTestType(),
                                left, right, "false", null);
                        listLeg.add(rowModel);
                    }

                    left = testModel.getPosition3();
                    right = testModel.getPosition4();

                    if (left != null && !left.isEmpty() && !left.equalsIgnoreCase("0") ||
                            right != null && !right.isEmpty() && !right.equalsIgnoreCase("0")) {
                        TestReportAdapterRowModel rowModel = new TestReportAdapterRowModel(testModel.getTestType(),
                                left, right, "true", null);
                        listHand.add(rowModel);
                    }
                }
            }
        }

        List<TestReportAdapterRowModel> list = new ArrayList<>();
        if (!listFoot.isEmpty()) {
            list.addAll(listFoot);
        }

        list.addAll(listLeg);
        list.addAll(listHand);

        // posts a fresh list, replacing whatever rows the screen held before.
        ldReports.postValue(list);
    }

    /**
     * Lets the screen show or hide the loader around its own work through the same LiveData.
     */
    public void startLoader() {
        ldLoader.postValue(true);
    }

    public void stopLoader() {
        ldLoader.postValue(false);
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

    public MutableLiveData<Object> getLdSuccess() {
        return ldSuccess;
    }

    public MutableLiveData<List<TestReportAdapterRowModel>> getLdReports() {
        return ldReports;
    }

    public MutableLiveData<Boolean> getLdNewTest() {
        return ldNewTest;
    }

    /**
     * Returns whichever doctor is held right now, from the local database or a later successful
     * getDoctor.
     */
    public DoctorModel getDoctorModel() {
        return doctorModel;
    }

    public PatientModel getPatientModel() {
        return patientModel;
    }

    /**
     * This is the device-number name made in the constructor.
     */
    public String getFileName() {
        return fileName;
    }
}
