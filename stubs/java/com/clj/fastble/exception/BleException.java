/*
 * Stand-in for FastBle's BleException (com.clj.fastble, not served): the reason a Bluetooth step
 * failed, handed to the failure callbacks.
 */
package com.clj.fastble.exception;

public class BleException {

    private final String description;

    public BleException(String description) {
        this.description = description;
    }

    public String getDescription() {
        return description;
    }
}
