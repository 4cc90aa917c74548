/*
 * Request body for a paged history query bounded by fromDate and toDate for an organization,
 * doctor and set of test types. Dates and page index are strings passed through unchanged, so
 * their format is whatever the caller supplies.
 */
package com.ralrizo.vibrasenset.model;

import java.util.List;

public class HistorySaveRecordRequest {
    private String orgId;
    private String doctorId;
    private String pageIndex;
    private String fromDate;
    private String toDate;
    private List<TestTypeModel> testTypes;

    public HistorySaveRecordRequest(String orgId, String doctorId, String pageIndex, String fromDate, String toDate, List<TestTypeModel> testTypes) {
        this.orgId = orgId;
        this.doctorId = doctorId;
        this.pageIndex = pageIndex;
        this.fromDate = fromDate;
        this.toDate = toDate;
        this.testTypes = testTypes;
    }
}
