/*
 * Patient registration response whose data carries a PatientModel.
 */
package com.ralrizo.vibrasenset.model;

public class RegisterPatientRespones extends BaseModel {
    private PatientModel data;

    public PatientModel getData() {
        return data;
    }
}
