/*
 * Response base holding a status flag and message; with no setters, both fields are filled
 * reflectively.
 */
package com.ralrizo.vibrasenset.model;

public class BaseModel {

    private boolean status;
    private String message;

    public String getMessage() {
        return message;
    }

    public boolean isStatus() {
        return status;
    }
}
