/*
 * Upload response payload holding only a message string.
 */
package com.ralrizo.vibrasenset.model;

public class TestUploadDataRespones {
    private String message;

    public String getMessage() {
        return message;
    }
}
