/*
 * Arguments for building a test report screen: patient ID, doctor server ID, an online flag, test
 * types and date. Being Serializable lets it go into an Intent extra or Bundle; serialization
 * fails at runtime if the testType list or its TestTypeModel elements are not serializable. Only
 * date can change after construction.
 */
package com.ralrizo.vibrasenset.model;

import java.io.Serializable;
import java.util.List;

public class TestReportScreenCreationModel implements Serializable {

    private String patientID;
    private String doctorServerID;
    private boolean isOnline;
    private List<TestTypeModel> testType;

    private String date;

    public TestReportScreenCreationModel(String patientID, String doctorServerID, boolean isOnline, List<TestTypeModel> testType, String date) {
        this.patientID = patientID;
        this.doctorServerID = doctorServerID;
        this.isOnline = isOnline;
        this.testType = testType;
        this.date = date;
    }

    public String getPatientID() {
        return patientID;
    }

    public String getDoctorServerID() {
        return doctorServerID;
    }

    public boolean isOnline() {
        return isOnline;
    }

    public List<TestTypeModel> getTestType() {
        return testType;
    }

    public String getDate() {
        return date;
    }

    /**
     * The only setter, letting the same instance be reused with a different date.
     */
    public void setDate(String date) {
        this.date = date;
    }

    @Override
    public String toString() {
        return "TestReportScreenCreationModel{" + "patientID='" + patientID + '\'' + ", doctorServerID='" + doctorServerID + '\'' + ", isOnline=" + isOnline + ", testType=" + testType + ", date='" + date + '\'' + '}';
    }
}
