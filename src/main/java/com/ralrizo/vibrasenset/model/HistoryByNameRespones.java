/*
 * Response wrapper whose data holds the counts and tests of a history-by-name search.
 */
package com.ralrizo.vibrasenset.model;

public class HistoryByNameRespones extends BaseModel {
    private HistoryByNameDataContainerRespones data;

    public HistoryByNameDataContainerRespones getData() {
        return data;
    }
}
