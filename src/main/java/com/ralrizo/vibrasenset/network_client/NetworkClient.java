package com.ralrizo.vibrasenset.network_client;

import android.os.Handler;
import android.os.Looper;

import com.ralrizo.vibrasenset.utils.GlobalVar;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Builds the Retrofit service once, on the base URL given by the system property
 * "vibrasense.base_url", or GlobalVar.BASE_URL when it is not set. Callbacks arrive on the main
 * thread.
 */
public class NetworkClient {

    private static NetworkAPIInterface networkService;

    private NetworkClient() {
    }

    public static NetworkAPIInterface getNetworkService() {
        // Built on the first call and reused after, so setting the base URL property later changes
        // nothing.
        if (networkService == null) {
            // Posting callbacks to the main looper lets them call LiveData.setValue, which must
            // run on the main thread.
            Retrofit retrofit = new Retrofit.Builder()
                    .baseUrl(System.getProperty("vibrasense.base_url", GlobalVar.BASE_URL))
                    .addConverterFactory(GsonConverterFactory.create())
                    .callbackExecutor(new Handler(Looper.getMainLooper())::post)
                    .build();
            networkService = retrofit.create(NetworkAPIInterface.class);
        }
        return networkService;
    }
}
