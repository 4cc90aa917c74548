/*
 * Response wrapper whose data carries the HistoryDashboardData counts.
 */
package com.ralrizo.vibrasenset.model;

public class HistoryDashboardRespones extends BaseModel {
    private HistoryDashboardData data;

    public HistoryDashboardData getData() {
        return data;
    }
}
