/*
 * Routes test uploads and report fetches through one shared instance. Each method builds the call
 * from the request object, enqueues it and returns at once, so the caller learns the result only
 * in its callback.
 */
package com.ralrizo.vibrasenset.repository;

import com.ralrizo.vibrasenset.model.TestReportRequest;
import com.ralrizo.vibrasenset.model.TestReportRespones;
import com.ralrizo.vibrasenset.model.TestUploadRequest;
import com.ralrizo.vibrasenset.model.TestUploadRespones;
import com.ralrizo.vibrasenset.network_client.NetworkClient;

public class TestRepository {

    /**
     * Set once by getRepository and then returned to every caller.
     */
    private static TestRepository REPOSITORY_INSTANCE;

    private TestRepository(){

    }

    /**
     * Below Method is used for get the single object of APIService Repository
     *
     * @return REPOSITORY_INSTANCE
     */
    public static TestRepository getRepository(){
        if(REPOSITORY_INSTANCE == null) {
            REPOSITORY_INSTANCE = new TestRepository();
        }
        return REPOSITORY_INSTANCE;
    }

    public void uploadTest(TestUploadRequest testUploadRequest, retrofit2.Callback<TestUploadRespones> testUploadResponesCallback){
        NetworkClient.getNetworkService().uploadTest(testUploadRequest).enqueue(testUploadResponesCallback);
    }

    /**
     * Despite the name, this fetches a report: it posts the request to testhistory/report.
     */
    public void getTest(TestReportRequest testReportRequest, retrofit2.Callback<TestReportRespones> testReportResponesCallback){
        NetworkClient.getNetworkService().getTest(testReportRequest).enqueue(testReportResponesCallback);
    }
}
