/*
 * Holds one measured test as text: up to nine position values, their average, the body side, type
 * and date, and the patient and doctor it belongs to. The upload screen reads every unsynced row
 * for the saved doctor and groups the rows by patientId and testDate into one request. After the
 * server accepts that request, it marks each group synced by date, patient and doctor server id.
 */
package com.ralrizo.vibrasenset.model;

/**
 * One row of the local position table: the values of one test on one body side.
 */
public class PositionDBModel {

    /**
     * Local row id; the upload neither sends it nor matches on it.
     */
    private String id;
    private String patientId;
    /**
     * The doctor's server id, by which the upload selects unsynced rows and marks them synced.
     */
    private String doctorServerId;
    /**
     * The upload sends position1 to position4 for every test, and sends position5 and position6
     * only for vibration_foot tests, putting "0" in their place for any other type.
     */
    private String position1;
    private String position2;
    private String position3;
    private String position4;
    private String position5;
    private String position6;
    private String position7;
    private String position8;
    private String position9;
    private String bodySide;
    private String testDate;
    /**
     * Compared with GlobalVar.TEST_TYPE.VIBRATION_FOOT ignoring case when the upload builds its
     * request, so it must not be null for an unsynced row.
     */
    private String testType;
    private String uploadStatus;
    /**
     * Sent as stored; nothing here computes it from the positions.
     */
    private String avg;

    public void setId(String id) {
        this.id = id;
    }

    public String getPatientId() {
        return patientId;
    }

    public void setPatientId(String patientId) {
        this.patientId = patientId;
    }

    public String getDoctorServerId() {
        return doctorServerId;
    }

    public void setDoctorServerId(String doctorServerId) {
        this.doctorServerId = doctorServerId;
    }

    public String getPosition1() {
        return position1;
    }

    public void setPosition1(String position1) {
        this.position1 = position1;
    }

    public String getPosition2() {
        return position2;
    }

    public void setPosition2(String position2) {
        this.position2 = position2;
    }

    public String getPosition3() {
        return position3;
    }

    public void setPosition3(String position3) {
        this.position3 = position3;
    }

    public String getPosition4() {
        return position4;
    }

    public void setPosition4(String position4) {
        this.position4 = position4;
    }

    public String getPosition5() {
        return position5;
    }

    public void setPosition5(String position5) {
        this.position5 = position5;
    }

    public String getPosition6() {
        return position6;
    }

    public void setPosition6(String position6) {
        this.position6 = position6;
    }

    public String getPosition7() {
        return position7;
    }

    public void setPosition7(String position7) {
        this.position7 = position7;
    }

    public String getPosition8() {
        return position8;
    }

    public void setPosition8(String position8) {
        this.position8 = position8;
    }

    public String getPosition9() {
        return position9;
    }

    public void setPosition9(String position9) {
        this.position9 = position9;
    }

    public String getBodySide() {
        return bodySide;
    }

    public void setBodySide(String bodySide) {
        this.bodySide = bodySide;
    }

    public String getTestDate() {
        return testDate;
    }

    public void setTestDate(String testDate) {
        this.testDate = testDate;
    }

    public String getTestType() {
        return testType;
    }

    public void setTestType(String testType) {
        this.testType = testType;
    }

    public String getUploadStatus() {
        return uploadStatus;
    }

    public void setUploadStatus(String uploadStatus) {
        this.uploadStatus = uploadStatus;
    }

    public String getAvg() {
        return avg;
    }

    public void setAvg(String avg) {
        this.avg = avg;
    }
}
