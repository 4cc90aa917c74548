/*
 * Payload of a doctor registration response holding only a message string.
 */
package com.ralrizo.vibrasenset.model;

public class RegisterDoctorDataRespones {
    private String message;

    public String getMessage() {
        return message;
    }
}
