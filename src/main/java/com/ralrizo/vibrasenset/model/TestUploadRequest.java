/*
 * Top-level upload body: a doctor ID and one TestUploadPatientTestsRequest per patient batch, read
 * only through serialization.
 */
package com.ralrizo.vibrasenset.model;

import java.util.List;

public class TestUploadRequest {
    private String doctorId;
    private List<TestUploadPatientTestsRequest> patientTests;

    public TestUploadRequest(String doctorId, List<TestUploadPatientTestsRequest> patientTests) {
        this.doctorId = doctorId;
        this.patientTests = patientTests;
    }
}
