/*
 * Builds CreateOrUpdatePatientViewModel with the patient and doctor ids from the launch intent,
 * since that view model has no no-argument constructor.
 */
package com.ralrizo.vibrasenset.ui.patient;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

public class CreateOrUpdatePatientViewModelFactory implements ViewModelProvider.Factory{

    private String patientId;

    private String doctorServerID;

    public CreateOrUpdatePatientViewModelFactory(String patientId, String doctorServerID) {
        this.patientId = patientId;
        this.doctorServerID = doctorServerID;
    }

    @Override
    public <T extends ViewModel> T create(Class<T> modelClass) {
        return (T) new CreateOrUpdatePatientViewModel(patientId, doctorServerID);
    }
}
