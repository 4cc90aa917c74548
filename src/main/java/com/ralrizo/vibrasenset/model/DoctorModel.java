/*
 * Carries one doctor as plain String fields behind getters and setters, with no checks or
 * conversion, so credits and the subscription dates stay text. Gson fills it from the doctor calls
 * and sends it in them. The upload screen reads it back from the local table: it finds the
 * unsynced doctor by email and device number, and once the server accepts that doctor it marks the
 * row synced by id.
 */
package com.ralrizo.vibrasenset.model;

/**
 * Doctor record: the body and data of the doctor calls, and a row of the local doctor table.
 */
public class DoctorModel {

    /**
     * The id the history and upload code send and match on: the dashboard request passes it as the
     * doctor id, and the upload marks the local row synced by it.
     */
    private String id;
    /**
     * Transient, so Gson leaves it out of every request body and never fills it from a response.
     */
    private transient String localId;
    /**
     * Sent with id in the history dashboard request.
     */
    private String orgId;
    private String orgName;
    private String name;
    private String clinicName;
    private String clinicAddress;
    private String mobileNumber;
    /**
     * Together with deviceNumber, the key the upload screen uses to look up this doctor's unsynced
     * row.
     */
    private String email;
    private String qualification;
    private String deviceNumber;
    private String platform;
    private String userRole;
    private String deviceType;
    private String subStartDate;
    private String subEndDate;
    private String credits;
    private String logoPath;
    /**
     * Written as GlobalVar.SYNC_VALUE through the local table once the server accepts this doctor
     * on the upload screen.
     */
    private String uploadStatus;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setLocalId(String localId) {
        this.localId = localId;
    }

    public String getOrgId() {
        return orgId;
    }

    public void setOrgId(String orgId) {
        this.orgId = orgId;
    }

    public String getOrgName() {
        return orgName;
    }

    public void setOrgName(String orgName) {
        this.orgName = orgName;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getClinicName() {
        return clinicName;
    }

    public void setClinicName(String clinicName) {
        this.clinicName = clinicName;
    }

    public String getClinicAddress() {
        return clinicAddress;
    }

    public void setClinicAddress(String clinicAddress) {
        this.clinicAddress = clinicAddress;
    }

    public String getMobileNumber() {
        return mobileNumber;
    }

    public void setMobileNumber(String mobileNumber) {
        this.mobileNumber = mobileNumber;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getQualification() {
        return qualification;
    }

    public void setQualification(String qualification) {
        this.qualification = qualification;
    }

    public String getDeviceNumber() {
        return deviceNumber;
    }

    public void setDeviceNumber(String deviceNumber) {
        this.deviceNumber = deviceNumber;
    }

    public String getPlatform() {
        return platform;
    }

    public void setPlatform(String platform) {
        this.platform = platform;
    }

    public String getUserRole() {
        return userRole;
    }

    public void setUserRole(String userRole) {
        this.userRole = userRole;
    }

    public String getDeviceType() {
        return deviceType;
    }

    public void setDeviceType(String deviceType) {
        this.deviceType = deviceType;
    }

    public String getSubStartDate() {
        return subStartDate;
    }

    public void setSubStartDate(String subStartDate) {
        this.subStartDate = subStartDate;
    }

    public String getSubEndDate() {
        return subEndDate;
    }

    public void setSubEndDate(String subEndDate) {
        this.subEndDate = subEndDate;
    }

    public String getCredits() {
        return credits;
    }

    public void setCredits(String credits) {
        this.credits = credits;
    }

    public String getLogoPath() {
        return logoPath;
    }

    public void setLogoPath(String logoPath) {
        this.logoPath = logoPath;
    }

    public String getUploadStatus() {
        return uploadStatus;
    }

    public void setUploadStatus(String uploadStatus) {
        this.uploadStatus = uploadStatus;
    }
}
