/*
 * Holds one upload entry's title, status text and sync flag; all three are set only by the
 * constructor and read back through getters.
 */
package com.ralrizo.vibrasenset.model;

public class UploadDataModel {
    private String title;
    private String status;

    public boolean isSync() {
        return isSync;
    }

    private boolean isSync;

    public UploadDataModel(String title, String status, boolean isSync) {
        this.title = title;
        this.status = status;
        this.isSync = isSync;
    }

    public String getTitle() {
        return title;
    }

    public String getStatus() {
        return status;
    }
}
