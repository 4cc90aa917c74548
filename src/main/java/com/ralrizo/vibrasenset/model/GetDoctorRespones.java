/*
 * Response carrying a DoctorModel in data alongside BaseModel's status and message.
 */
package com.ralrizo.vibrasenset.model;

public class GetDoctorRespones extends BaseModel {

    private DoctorModel data;

    public DoctorModel getData() {
        return data;
    }

}
