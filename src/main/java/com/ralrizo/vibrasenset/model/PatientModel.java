/*
 * Carries one patient as plain String fields behind getters and setters, with no checks, so weight
 * and dates stay text. The upload screen reads the unsynced rows for the saved doctor from the
 * local table and sends each one as is. A row with no server id is registered and any other is
 * updated. Once the server accepts a row, it is marked synced by its patientId and doctorId.
 */
package com.ralrizo.vibrasenset.model;

/**
 * Patient record: the body and data of the patient calls, and a row of the local patient table.
 */
public class PatientModel {

    /**
     * Null until the server has the patient; the upload uses that null to choose registration over
     * update.
     */
    private String id;
    /**
     * Transient, so Gson leaves it out of request bodies and never fills it.
     */
    private transient String localId;
    private String doctorId;
    /**
     * With doctorId, the pair the upload uses to mark this row synced; both are separate from id.
     */
    private String patientId;
    private String name;
    private String doe;
    private String gender;
    private String weight;
    private String city;
    private String dateOfBirth;
    private String ulcerHistory;
    private String underMedication;
    private String medicationMessage;
    /**
     * Set to GlobalVar.SYNC_VALUE through the local table once the server accepts this patient.
     */
    private String uploadStatus;
    private String diabetesType;
    /**
     * Kept as text like every other field; no year range is checked.
     */
    private String diabetesYear;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setLocalId(String localId) {
        this.localId = localId;
    }

    public String getDoctorId() {
        return doctorId;
    }

    public void setDoctorId(String doctorId) {
        this.doctorId = doctorId;
    }

    public String getPatientId() {
        return patientId;
    }

    public void setPatientId(String patientId) {
        this.patientId = patientId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDoe() {
        return doe;
    }

    public void setDoe(String doe) {
        this.doe = doe;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public String getWeight() {
        return weight;
    }

    public void setWeight(String weight) {
        this.weight = weight;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getDateOfBirth() {
        return dateOfBirth;
    }

    public void setDateOfBirth(String dateOfBirth) {
        this.dateOfBirth = dateOfBirth;
    }

    public String getUlcerHistory() {
        return ulcerHistory;
    }

    public void setUlcerHistory(String ulcerHistory) {
        this.ulcerHistory = ulcerHistory;
    }

    public String getUnderMedication() {
        return underMedication;
    }

    public void setUnderMedication(String underMedication) {
        this.underMedication = underMedication;
    }

    public String getMedicationMessage() {
        return medicationMessage;
    }

    public void setMedicationMessage(String medicationMessage) {
        this.medicationMessage = medicationMessage;
    }

    public String getUploadStatus() {
        return uploadStatus;
    }

    public void setUploadStatus(String uploadStatus) {
        this.uploadStatus = uploadStatus;
    }

    public String getDiabetesType() {
        return diabetesType;
    }

    public void setDiabetesType(String diabetesType) {
        this.diabetesType = diabetesType;
    }

    public String getDiabetesYear() {
        return diabetesYear;
    }

    public void setDiabetesYear(String diabetesYear) {
        this.diabetesYear = diabetesYear;
    }
}
