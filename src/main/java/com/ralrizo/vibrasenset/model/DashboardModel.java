/*
 * Immutable pair of a dashboard option's title and its image, the image kept as an int reference
 * set once in the constructor.
 */
package com.ralrizo.vibrasenset.model;

public class DashboardModel {

    private String title;
    private int dashboardOptionImage;

    public DashboardModel(String title, int dashboardOptionImage) {
        this.title = title;
        this.dashboardOptionImage = dashboardOptionImage;
    }

    public String getTitle() {
        return title;
    }

    public int getDashboardOptionImage() {
        return dashboardOptionImage;
    }
}
