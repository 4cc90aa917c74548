/*
 * Request body asking for dashboard counts for one organization and doctor, filtered by test
 * types; only serialization reads it.
 */
package com.ralrizo.vibrasenset.model;

import java.util.List;

public class HistoryDashboardRequest {

    private String orgId;
    private String doctorId;
    private List<TestTypeModel> testTypes;

    public HistoryDashboardRequest(String orgId, String doctorId, List<TestTypeModel> testTypes) {
        this.orgId = orgId;
        this.doctorId = doctorId;
        this.testTypes = testTypes;
    }
}
