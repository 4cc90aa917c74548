/*
 * Report response whose data is a list of TestReportDataRespones entries.
 */
package com.ralrizo.vibrasenset.model;

import java.util.List;

public class TestReportRespones extends BaseModel {
    private List<TestReportDataRespones> data;

    public List<TestReportDataRespones> getData() {
        return data;
    }
}
