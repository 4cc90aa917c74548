/*
 * Upload response whose data wraps a TestUploadDataRespones message.
 */
package com.ralrizo.vibrasenset.model;

public class TestUploadRespones extends BaseModel {

    private TestUploadDataRespones data;

    public TestUploadDataRespones getData() {
        return data;
    }
}
