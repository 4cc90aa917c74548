/*
 * Wraps the patient register, update and profile endpoints behind one lazily created shared
 * instance. Every method enqueues its call through NetworkClient and passes the caller's callback
 * along unchanged.
 */
package com.ralrizo.vibrasenset.repository;

import com.ralrizo.vibrasenset.model.PatientModel;
import com.ralrizo.vibrasenset.model.RegisterPatientRespones;
import com.ralrizo.vibrasenset.network_client.NetworkClient;

public class PatientRepository {

    private static PatientRepository REPOSITORY_INSTANCE;

    private PatientRepository(){

    }

    /**
     * Below Method is used for get the single object of APIService Repository
     *
     * @return REPOSITORY_INSTANCE
     */
    public static PatientRepository getRepository(){
        if(REPOSITORY_INSTANCE == null) {
            REPOSITORY_INSTANCE = new PatientRepository();
        }
        return REPOSITORY_INSTANCE;
    }

    public void registerPatient(PatientModel registerPatientRequest, retrofit2.Callback<RegisterPatientRespones> registerPatientResponesCallback){

        // Register and update send the same model type and report through the same reply type.
        NetworkClient.getNetworkService().registerPatient(registerPatientRequest).enqueue(registerPatientResponesCallback);
    }

    public void updatePatient(PatientModel registerPatientRequest, retrofit2.Callback<RegisterPatientRespones> registerPatientResponesCallback){

        NetworkClient.getNetworkService().updatePatient(registerPatientRequest).enqueue(registerPatientResponesCallback);
    }

    /**
     * The id given here is sent as the "patientId" query parameter of patient/profile.
     */
    public void getPatient(String userID, retrofit2.Callback<RegisterPatientRespones> registerPatientResponesCallback){
        NetworkClient.getNetworkService().getPatient(userID).enqueue(registerPatientResponesCallback);
    }

}
