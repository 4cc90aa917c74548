/*
 * One test result row sent in an upload and returned again inside TestReportDataRespones: legType,
 * test type, date, an average and six position readings, all as strings. Values are set once in
 * the constructor and only read back afterwards.
 */
package com.ralrizo.vibrasenset.model;

public class TestUploadPatientTestsTestRequest {

    private String legType;
    private String testType;
    private String testDate;
    /**
     * Supplied by the caller; nothing here computes it from the six positions.
     */
    private String avg;
    private String position1;
    private String position2;
    private String position3;
    private String position4;
    private String position5;
    private String position6;

    /**
     * Ten String parameters in a fixed order, so a swapped argument compiles silently and sends
     * the wrong field.
     */
    public TestUploadPatientTestsTestRequest(String legType, String testType, String testDate, String avg, String position1, String position2, String position3, String position4, String position5, String position6) {
        this.legType = legType;
        this.testType = testType;
        this.testDate = testDate;
        this.avg = avg;
        this.position1 = position1;
        this.position2 = position2;
        this.position3 = position3;
        this.position4 = position4;
        this.position5 = position5;
        this.position6 = position6;
    }

    public String getLegType() {
        return legType;
    }

    public String getTestType() {
        return testType;
    }

    public String getTestDate() {
        return testDate;
    }

    public String getAvg() {
        return avg;
    }

    public String getPosition1() {
        return position1;
    }

    public String getPosition2() {
        return position2;
    }

    public String getPosition3() {
        return position3;
    }

    public String getPosition4() {
        return position4;
    }

    public String getPosition5() {
        return position5;
    }

    public String getPosition6() {
        return position6;
    }

    /**
     * Prints every field with quotes, for logging a row before upload.
     */
    @Override
    public String toString() {
        return "TestUploadPatientTestsTestRequest{" + "legType='" + legType + '\'' + ", testType='" + testType + '\'' + ", testDate='" + testDate + '\'' + ", avg='" + avg + '\'' + ", position1='" + position1 + '\'' + ", position2='" + position2 + '\'' + ", position3='" + position3 + '\'' + ", position4='" + position4 + '\'' + ", position5='" + position5 + '\'' + ", position6='" + position6 + '\'' + '}';
    }
}
