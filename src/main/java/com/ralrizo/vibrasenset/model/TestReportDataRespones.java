/*
 * One report entry from the server: doctor, patient, test date, whether it holds multiple tests,
 * its test types and the individual results, which reuse the upload row type
 * TestUploadPatientTestsTestRequest. With no setters, fields are filled reflectively.
 */
package com.ralrizo.vibrasenset.model;

import java.util.List;

public class TestReportDataRespones {
    private String doctorId;
    private String patientId;
    private String testDate;
    private boolean isMultipleTest;
    private List<TestTypeModel> testTypes;
    private List<TestUploadPatientTestsTestRequest> tests;

    public String getDoctorId() {
        return doctorId;
    }

    public String getPatientId() {
        return patientId;
    }

    public String getTestDate() {
        return testDate;
    }

    public boolean isMultipleTest() {
        return isMultipleTest;
    }

    public List<TestTypeModel> getTestTypes() {
        return testTypes;
    }

    public List<TestUploadPatientTestsTestRequest> getTests() {
        return tests;
    }
}
