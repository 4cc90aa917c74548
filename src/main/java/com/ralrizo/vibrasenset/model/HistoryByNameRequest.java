/*
 * Request body for a paged history search by patient name, scoped to an organization, doctor and
 * test types; it has no getters, so only serialization reads its fields.
 */
package com.ralrizo.vibrasenset.model;

import java.util.List;

public class HistoryByNameRequest {

    private String orgId;
    private String doctorId;
    private String pageIndex;
    private String patientName;
    private List<TestTypeModel> testTypes;

    public HistoryByNameRequest(String orgId, String doctorId, String pageIndex, String patientName, List<TestTypeModel> testTypes) {
        this.orgId = orgId;
        this.doctorId = doctorId;
        this.pageIndex = pageIndex;
        this.patientName = patientName;
        this.testTypes = testTypes;
    }
}
