/*
 * Stand-in for FastBle's BleDevice (com.clj.fastble, not served by any registry these machines
 * reach): a found or connected Bluetooth LE device, with its advertised name and address.
 */
package com.clj.fastble.data;

import android.bluetooth.BluetoothDevice;

public class BleDevice {

    private final BluetoothDevice device;

    public BleDevice(BluetoothDevice device) {
        this.device = device;
    }

    public BluetoothDevice getDevice() {
        return device;
    }

    public String getName() {
        return device.getName();
    }

    public String getMac() {
        return device.getAddress();
    }
}
