/*
 * Gives the history screens one shared entry point to the three test-history searches. Each method
 * fetches the service from NetworkClient, builds the call from the request object and enqueues it,
 * so results come back only through the callback passed in.
 */
package com.ralrizo.vibrasenset.repository;

import com.ralrizo.vibrasenset.model.HistoryByNameRequest;
import com.ralrizo.vibrasenset.model.HistoryByNameRespones;
import com.ralrizo.vibrasenset.model.HistoryDashboardRequest;
import com.ralrizo.vibrasenset.model.HistoryDashboardRespones;
import com.ralrizo.vibrasenset.model.HistorySaveRecordRequest;
import com.ralrizo.vibrasenset.network_client.NetworkClient;

public class HistoryRepository {

    /**
     * Shared by all callers once created; the private constructor stops any other instance being
     * made.
     */
    private static HistoryRepository REPOSITORY_INSTANCE;
    private HistoryRepository(){

    }

    /**
     * Below Method is used for get the single object of APIService Repository
     *
     * @return REPOSITORY_INSTANCE
     */
    public static HistoryRepository getRepository(){
        if(REPOSITORY_INSTANCE == null) {
            REPOSITORY_INSTANCE = new HistoryRepository();
        }
        return REPOSITORY_INSTANCE;
    }

    /**
     * Dashboard request goes to testhistory/dashboard.
     */
    public void getHistoryDashboard(HistoryDashboardRequest historyDashboardRequest, retrofit2.Callback<HistoryDashboardRespones> callback){
        NetworkClient.getNetworkService().getHistoryDashboard(historyDashboardRequest).enqueue(callback);
    }

    public void getHistoryByName(HistoryByNameRequest historyByNameRequest, retrofit2.Callback<HistoryByNameRespones> callback){
        NetworkClient.getNetworkService().getHistoryByName(historyByNameRequest).enqueue(callback);
    }

    /**
     * Calls the testhistory/search endpoint, and its reply uses the same type as the by-name
     * search, so one callback type serves both.
     */
    public void getHistorySaveRecords(HistorySaveRecordRequest historySaveRecordRequest, retrofit2.Callback<HistoryByNameRespones> callback){
        NetworkClient.getNetworkService().getHistoryRecords(historySaveRecordRequest).enqueue(callback);
    }
}
