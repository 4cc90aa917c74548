/*
 * Today's and overall counts of patients and reports, kept as strings exactly as received, so
 * callers must parse them before doing arithmetic.
 */
package com.ralrizo.vibrasenset.model;

public class HistoryDashboardData {
    private String todaysPatients;
    private String todaysReports;
    private String totalPatients;
    private String totalReports;

    public String getTodaysReports() {
        return todaysReports;
    }

    public String getTodaysPatients() {
        return todaysPatients;
    }

    public String getTotalReports() {
        return totalReports;
    }

    public String getTotalPatients() {
        return totalPatients;
    }
}
