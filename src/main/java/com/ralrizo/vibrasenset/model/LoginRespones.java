/*
 * Login response whose data carries a DoctorModel alongside status and message.
 */
package com.ralrizo.vibrasenset.model;

public class LoginRespones extends BaseModel {

    private DoctorModel data;

    public DoctorModel getData() {
        return data;
    }

}
