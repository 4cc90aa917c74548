/*
 * One display row of a test report: a test type, left and right values, an isHand string and the
 * per-position readings for that test. Values stay as the strings given to the constructor, and
 * the positions list reference is stored and returned as is, so later changes to that list show
 * through the row.
 */
package com.ralrizo.vibrasenset.model;

import java.util.List;

public class TestReportAdapterRowModel {
    private String testType;
    private String leftValue;
    private String rightValue;
    /**
     * A string rather than a boolean, so callers compare its text.
     */
    private String isHand;

    private List<PositionDBModel> positions;

    public TestReportAdapterRowModel(String testType, String leftValue, String rightValue, String isHand, List<PositionDBModel> positions) {
        this.testType = testType;
        this.leftValue = leftValue;
        this.rightValue = rightValue;
        this.isHand = isHand;
        this.positions = positions;
    }

    public String getTestType() {
        return testType;
    }

    public String getLeftValue() {
        return leftValue;
    }

    public String getRightValue() {
        return rightValue;
    }

    public String getIsHand() {
        return isHand;
    }

    public List<PositionDBModel> getPositions() {
        return positions;
    }

    /**
     * Includes the positions list's own toString, for logging a whole row.
     */
    @Override
    public String toString() {
        return "TestReportAdapterRowModel{" + "testType='" + testType + '\'' + ", leftValue='" + leftValue + '\'' + ", rightValue='" + rightValue + '\'' + ", isHand='" + isHand + '\'' + ", positions=" + positions + '}';
    }
}
