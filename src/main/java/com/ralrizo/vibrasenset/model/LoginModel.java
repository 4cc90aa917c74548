/*
 * Doctor account fields under mixed-case names with no constructor or accessors, so they are only
 * set or read reflectively; a name-based mapper needs keys matching these exact spellings,
 * including case.
 */
package com.ralrizo.vibrasenset.model;

public class LoginModel {

    private int Id;
    private String docmobileno;
    private String doctornme;
    private String ClinicName;
    private String Qualification;
    private String ocupation;
    private String docmailId;
    private String docdob;
    private String ClinicAddress;
    private Long Credits;
    private String Password;
    private String DeviceNo;
    private String LogoPath;
    private String CreatedDate;
    private String SubStartDate;
    private String SubEndDate;
    private boolean IsDeleted;
    private boolean HasApproved;
    private boolean ShowAIImg;
}
