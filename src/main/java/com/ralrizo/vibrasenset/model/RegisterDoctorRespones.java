/*
 * Registration response whose data wraps a further message besides BaseModel's own.
 */
package com.ralrizo.vibrasenset.model;

public class RegisterDoctorRespones extends BaseModel {
    private RegisterDoctorDataRespones data;

    public RegisterDoctorDataRespones getData() {
        return data;
    }
}
