/*
 * Request body asking for one patient's report under a doctor on a given test date, limited to the
 * listed test types; only serialization reads it.
 */
package com.ralrizo.vibrasenset.model;

import java.util.List;

public class TestReportRequest {

    private String patientId;
    private String doctorId;
    private String testDate;
    private List<TestTypeModel> testTypes;

    public TestReportRequest(String patientId, String doctorId, String testDate, List<TestTypeModel> testTypes) {
        this.patientId = patientId;
        this.doctorId = doctorId;
        this.testDate = testDate;
        this.testTypes = testTypes;
    }

}
