/*
 * Immutable record of six selection flags, vibration, hot and cold each for hand and leg, plus
 * three completion flags, one per test kind. It is Serializable and every field is a primitive
 * boolean, so Java serialization needs nothing further to pass it between components.
 */
package com.ralrizo.vibrasenset.model;

import java.io.Serializable;

public class TestSelectionModel implements Serializable {
    private boolean vibrationHand;
    private boolean vibrationLeg;
    private boolean hotHand;
    private boolean hotLeg;
    private boolean coldHand;
    private boolean coldLeg;

    /**
     * Completion is tracked per test kind, not per limb, so one flag covers both the hand and leg
     * variants of that kind.
     */
    private boolean isVibrationTestDone;
    private boolean isHotTestDone;
    private boolean isColdTestDone;

    /**
     * Takes nine booleans positionally in field order; swapping two still compiles, so callers
     * must match this order exactly.
     */
    public TestSelectionModel(boolean vibrationHand, boolean vibrationLeg, boolean hotHand, boolean hotLeg, boolean coldHand, boolean coldLeg, boolean isVibrationTestDone, boolean isHotTestDone, boolean isColdTestDone) {
        this.vibrationHand = vibrationHand;
        this.vibrationLeg = vibrationLeg;
        this.hotHand = hotHand;
        this.hotLeg = hotLeg;
        this.coldHand = coldHand;
        this.coldLeg = coldLeg;
        this.isVibrationTestDone = isVibrationTestDone;
        this.isHotTestDone = isHotTestDone;
        this.isColdTestDone = isColdTestDone;
    }

    public boolean isVibrationHand() {
        return vibrationHand;
    }

    public boolean isVibrationLeg() {
        return vibrationLeg;
    }

    public boolean isHotHand() {
        return hotHand;
    }

    public boolean isHotLeg() {
        return hotLeg;
    }

    public boolean isColdHand() {
        return coldHand;
    }

    public boolean isColdLeg() {
        return coldLeg;
    }

    public boolean isVibrationTestDone() {
        return isVibrationTestDone;
    }

    public boolean isHotTestDone() {
        return isHotTestDone;
    }

    public boolean isColdTestDone() {
        return isColdTestDone;
    }

    /**
     * Lists all nine flags, for logging the selection state.
     */
    @Override
    public String toString() {
        return "TestSelectionModel{" + "vibrationHand=" + vibrationHand + ", vibrationLeg=" + vibrationLeg + ", hotHand=" + hotHand + ", hotLeg=" + hotLeg + ", coldHand=" + coldHand + ", coldLeg=" + coldLeg + ", isVibrationTestDone=" + isVibrationTestDone + ", isHotTestDone=" + isHotTestDone + ", isColdTestDone=" + isColdTestDone + '}';
    }
}
