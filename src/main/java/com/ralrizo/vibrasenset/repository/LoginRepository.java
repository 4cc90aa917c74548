/*
 * Sends doctor login requests through one shared instance, enqueuing each call and leaving the
 * outcome to the caller's callback.
 */
package com.ralrizo.vibrasenset.repository;

import com.ralrizo.vibrasenset.model.LoginRequest;
import com.ralrizo.vibrasenset.model.LoginRespones;
import com.ralrizo.vibrasenset.network_client.NetworkClient;

public class LoginRepository {

    private static LoginRepository REPOSITORY_INSTANCE;

    private LoginRepository(){        }

    /**
     * Below Method is used for get the single object of APIService Repository
     *
     * @return REPOSITORY_INSTANCE
     */
    public static LoginRepository getRepository(){
        if(REPOSITORY_INSTANCE == null) {
            REPOSITORY_INSTANCE = new LoginRepository();
        }
        return REPOSITORY_INSTANCE;
    }

    public void authenticateUser(LoginRequest loginRequest, retrofit2.Callback<LoginRespones> callback){

        // Returns before the server answers; success and failure are both reported to the
        // callback.
        NetworkClient.getNetworkService().authenticateUser(loginRequest).enqueue(callback);
    }
}
