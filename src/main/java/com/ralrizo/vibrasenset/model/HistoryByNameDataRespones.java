package com.ralrizo.vibrasenset.model;

import java.util.List;

/**
 * One history row from the server: a patient's report of one test date, with its test types.
 */
public class HistoryByNameDataRespones {
    private String name;
    private String patientId;
    private String testDate;
    /**
     * Filled by Gson; stays null when the response has no testTypes, and the getter hands out the
     * list itself.
     */
    private List<TestTypeModel> testTypes;

    public String getName() {
        return name;
    }

    public String getPatientId() {
        return patientId;
    }

    public String getTestDate() {
        return testDate;
    }

    public List<TestTypeModel> getTestTypes() {
        return testTypes;
    }
}
