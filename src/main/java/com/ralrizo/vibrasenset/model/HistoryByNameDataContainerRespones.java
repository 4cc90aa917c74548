/*
 * Payload of a history-by-name response: patient and test counts kept as strings plus the list of
 * matching test entries, all set reflectively since there are no setters.
 */
package com.ralrizo.vibrasenset.model;

import java.util.List;

public class HistoryByNameDataContainerRespones {
    private String patientCount;
    private String testCount;
    private List<HistoryByNameDataRespones> tests;

    public String getPatientCount() {
        return patientCount;
    }

    public String getTestCount() {
        return testCount;
    }

    public List<HistoryByNameDataRespones> getTests() {
        return tests;
    }
}
