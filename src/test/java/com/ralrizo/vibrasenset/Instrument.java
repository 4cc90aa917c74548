package com.ralrizo.vibrasenset;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.location.LocationManager;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothDevice;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

/**
 * The measuring instrument, played through Robolectric's Bluetooth shadows: it advertises its
 * name, accepts the app's connection with the instrument's service, and sends readings as the
 * 40-byte frames the app decodes.
 */
class Instrument {

    static final UUID SERVICE = UUID.fromString("d973f2e0-b19e-11e2-9e96-0800200c9a66");
    static final UUID NOTIFY = UUID.fromString("d973f2e1-b19e-11e2-9e96-0800200c9a66");

    final BluetoothDevice device;
    /**
     * Readings arrive as notifications on this one characteristic of the service.
     */
    final BluetoothGattCharacteristic characteristic = new BluetoothGattCharacteristic(NOTIFY, BluetoothGattCharacteristic.PROPERTY_NOTIFY, 0);
    private final BluetoothGattService service = new BluetoothGattService(SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);

    /** Bluetooth and GPS on, the permissions granted, and an instrument with this name in range. */
    Instrument(String name, String mac) {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        device = ShadowBluetoothDevice.newInstance(mac);
        shadowOf(device).setName(name);
        // Every instrument adds its result to the one default scanner, so all instruments made in
        // a test are in range together.
        shadowOf(adapter.getBluetoothLeScanner()).addScanResult(new ScanResult(device, null, -50, 0));
        service.addCharacteristic(characteristic);
    }

    private BluetoothGatt gatt() {
        List<BluetoothGatt> gatts = shadowOf(device).getBluetoothGatts();
        // The app may connect more than once; the latest Gatt is the live connection.
        return gatts.get(gatts.size() - 1);
    }

    /** Accepts the connection the app asked for, offering the instrument's service. */
    void acceptConnection() {
        // Waits until the app has asked to connect, which creates the Gatt.
        AppTestCase.waitUntil(() -> !shadowOf(device).getBluetoothGatts().isEmpty());
        BluetoothGatt gatt = gatt();
        shadowOf(gatt).addDiscoverableService(service);
        shadowOf(gatt).allowCharacteristicNotification(characteristic);
        shadowOf(gatt).notifyConnection(device.getAddress());
    }

    /** Drops the connection, as when the instrument is switched off. */
    void disconnect() {
        shadowOf(gatt()).notifyDisconnection(device.getAddress());
    }

    /**
     * Sends a frame as the instrument does, in notifications of at most 20 bytes that arrive on a
     * Bluetooth thread, all before the main thread takes in the first.
     */
    void send(byte[] frame) {
        BluetoothGatt gatt = gatt();
        Thread bluetooth = new Thread(() -> {
            // A 40-byte frame goes out as two 20-byte notifications.
            for (int from = 0; from < frame.length; from += 20) {
                shadowOf(gatt).getGattCallback().onCharacteristicChanged(gatt, characteristic, Arrays.copyOfRange(frame, from, Math.min(frame.length, from + 20)));
            }
        });
        bluetooth.start();
        try {
            // Joining before idling makes every chunk arrive before the main thread handles any.
            bluetooth.join();
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * A reading: calibration x (1-9999), the test type code (1 vibration, 2 hot, 3 cold) and the
     * values P1, P2, ... Each group is 1000 + value * (x / 10 + 10 + x % 10), as ASCII digits
     * padded with 0x00 to 4 bytes.
     */
    static byte[] frame(int x, int code, int... values) {
        byte[] frame = new byte[40];
        // Example: x = 1234 gives d = 123 + 10 + 4 = 137, so a value of 40 is sent as 1000 + 40 *
        // 137 = 6480.
        int d = x / 10 + 10 + x % 10;
        put(frame, 0, x);
        // Values start at byte 4, four bytes each, so at most eight fit before the code at byte
        // 36, and each group must stay within four digits.
        for (int i = 0; i < values.length; i++) put(frame, 4 + 4 * i, 1000 + values[i] * d);
        put(frame, 36, 1000 + code * d);
        return frame;
    }

    private static void put(byte[] frame, int at, int value) {
        byte[] digits = String.valueOf(value).getBytes(StandardCharsets.US_ASCII);
        // Fewer than four digits leave the rest of the group as the array's zero bytes.
        System.arraycopy(digits, 0, frame, at, digits.length);
    }
}
