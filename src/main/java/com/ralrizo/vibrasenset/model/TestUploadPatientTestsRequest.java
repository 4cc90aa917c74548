/*
 * One patient's batch within a test upload: patient ID, test date and the test rows for it.
 * TestUploadRequest groups several of these under one doctor; the tests list is kept by reference,
 * not copied.
 */
package com.ralrizo.vibrasenset.model;

import java.util.List;

public class TestUploadPatientTestsRequest {

    private String patientId;
    private String testDate;
    private List<TestUploadPatientTestsTestRequest> tests;

    public TestUploadPatientTestsRequest(String patientId, String testDate, List<TestUploadPatientTestsTestRequest> tests) {
        this.patientId = patientId;
        this.testDate = testDate;
        this.tests = tests;
    }

    public String getPatientId() {
        return patientId;
    }

    public String getTestDate() {
        return testDate;
    }

    public List<TestUploadPatientTestsTestRequest> getTests() {
        return tests;
    }
}
