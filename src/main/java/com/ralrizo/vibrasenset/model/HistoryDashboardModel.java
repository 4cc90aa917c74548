package com.ralrizo.vibrasenset.model;

/**
 * One tile of the history dashboard: a count and its title.
 */
public class HistoryDashboardModel {

    private String title;
    /**
     * Kept as text; the adapter appends an empty string, so a null count shows as the word null.
     */
    private String count;

    public HistoryDashboardModel(String title, String count) {
        this.title = title;
        this.count = count;
    }

    public String getTitle() {
        return title;
    }

    public String getCount() {
        return count;
    }
}
