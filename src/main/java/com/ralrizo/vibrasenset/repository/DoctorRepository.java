/*
 * Wraps the doctor endpoints behind one shared instance: each method fetches the service from
 * NetworkClient and enqueues the call, passing the caller's callback straight through. Methods
 * return at once, and results or failures reach the caller only through that callback.
 */
package com.ralrizo.vibrasenset.repository;

import com.ralrizo.vibrasenset.model.DoctorModel;
import com.ralrizo.vibrasenset.model.GetDoctorRespones;
import com.ralrizo.vibrasenset.model.RegisterDoctorRespones;
import com.ralrizo.vibrasenset.network_client.NetworkClient;

import okhttp3.ResponseBody;

public class DoctorRepository {

    /**
     * Created on the first getRepository call and reused for every later one.
     */
    private static DoctorRepository REPOSITORY_INSTANCE;

    private DoctorRepository(){

    }

    /**
     * Below Method is used for get the single object of APIService Repository
     *
     * @return REPOSITORY_INSTANCE
     */
    public static DoctorRepository getRepository(){
        // Lazy creation means no repository exists until something asks for it.
        if(REPOSITORY_INSTANCE == null) {
            REPOSITORY_INSTANCE = new DoctorRepository();
        }
        return REPOSITORY_INSTANCE;
    }

    public void registerDoctor(DoctorModel registerDoctorRequest, retrofit2.Callback<RegisterDoctorRespones> registerDoctorResponesCallback) {
        NetworkClient.getNetworkService().registerDoctor(registerDoctorRequest).enqueue(registerDoctorResponesCallback);
    }

    public void updateDoctor(DoctorModel registerDoctorRequest, retrofit2.Callback<RegisterDoctorRespones> registerDoctorResponesCallback) {
        NetworkClient.getNetworkService().updateDoctor(registerDoctorRequest).enqueue(registerDoctorResponesCallback);
    }

    public void getDoctor(String userId, retrofit2.Callback<GetDoctorRespones> getDoctorResponesCallback) {
        NetworkClient.getNetworkService().getDoctor(userId).enqueue(getDoctorResponesCallback);
    }

    /**
     * The argument is the full image address, not a path, and the callback receives a streamed
     * body that it must consume.
     */
    public void getDoctorLogo(String imageLogo, retrofit2.Callback<ResponseBody> responseBodyCallback){
        NetworkClient.getNetworkService().downloadDoctorLogoImage(imageLogo).enqueue(responseBodyCallback);
    }
}
