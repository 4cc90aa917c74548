/*
 * Checks a patient login against the local database and reports the result through LiveData that
 * PatientLoginActivity observes. authenticateUser shows the loader, then looks the patient up by
 * ID, birth date string and the logged-in doctor's server ID. If no patient is found it posts an
 * error; otherwise it saves the patient id and posts on ldSuccess.
 */
package com.ralrizo.vibrasenset.ui.patient_login;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.ralrizo.vibrasenset.application.VibrasenseTApp;
import com.ralrizo.vibrasenset.database.DatabaseHandler;
import com.ralrizo.vibrasenset.model.PatientDBModel;
import com.ralrizo.vibrasenset.model.PatientModel;
import com.ralrizo.vibrasenset.utils.PreferenceDoctorUtils;
import com.ralrizo.vibrasenset.utils.PreferencePatientUtils;
import com.ralrizo.vibrasenset.utils.PreferenceUtils;

public class PatientLoginViewModel extends ViewModel {

    private final String TAG = PatientLoginViewModel.class.getSimpleName();
    private MutableLiveData<Boolean> ldLoader=new MutableLiveData<>();
    private MutableLiveData<String> ldSuccessMessage=new MutableLiveData<>();
    private MutableLiveData<String> ldErrorMessage=new MutableLiveData<>();
    private MutableLiveData<PatientDBModel> ldSuccess=new MutableLiveData<>();

    private DatabaseHandler databaseHandler;

    private PreferencePatientUtils preferencePatientUtils;
    private PreferenceDoctorUtils preferenceDoctorUtils;

    public PatientLoginViewModel() {
        this.databaseHandler = DatabaseHandler.getInstance(VibrasenseTApp.getInstance());
        this.preferenceDoctorUtils = PreferenceDoctorUtils.getINSTANCE(PreferenceUtils.getINSTANCE().getPreferences());
        this.preferencePatientUtils = PreferencePatientUtils.getINSTANCE(PreferenceUtils.getINSTANCE().getPreferences());
    }

    public void authenticateUser(String patientId, String date) {


            // The query runs on the calling thread; postValue passes each update to the main
            // thread, where the observers run.
            ldLoader.postValue(true);

            PatientModel patientModel = databaseHandler.getPatient(patientId,date, preferenceDoctorUtils.getServerID());
            if(patientModel == null) {
                ldErrorMessage.postValue("Patient Not Found.");
                // Both branches end by hiding the loader, so the loading dialog closes whether or
                // not the patient was found.
                ldLoader.postValue(false);
            }
            else {
                // The id is saved before success is signalled, because the dashboard opened on
                // success reads the patient id from preferences to load its data.
                preferencePatientUtils.setPatientId(patientId);
                ldLoader.postValue(false);
                // Null is posted only as a signal: the activity's observer ignores the value and
                // simply moves to the next screen.
                ldSuccess.postValue(null);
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

    public MutableLiveData<PatientDBModel> getLdSuccess() {
        return ldSuccess;
    }
}
