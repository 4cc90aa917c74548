/*
 * Stand-in for FastBle's BleManager (com.clj.fastble, not served by any registry these machines
 * reach), with only the members the app calls. It does the work over android.bluetooth: a
 * BluetoothLeScanner scan for a fixed period, BluetoothDevice.connectGatt then discoverServices,
 * setCharacteristicNotification with its descriptor, and each changed value of the characteristic
 * handed to the newest notify callback. Scan and connection callbacks arrive on the main thread.
 */
package com.clj.fastble;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.clj.fastble.callback.BleGattCallback;
import com.clj.fastble.callback.BleMtuChangedCallback;
import com.clj.fastble.callback.BleNotifyCallback;
import com.clj.fastble.callback.BleScanCallback;
import com.clj.fastble.data.BleDevice;
import com.clj.fastble.exception.BleException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class BleManager {

    private static final String TAG = "BleManager";
    private static final long SCAN_PERIOD = 10000;
    private static final UUID CLIENT_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    private static BleManager instance;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Map<String, BluetoothGatt> connected = new HashMap<>();
    private final Map<String, BleDevice> connectedDevices = new HashMap<>();
    private final Map<String, BleNotifyCallback> notifyCallbacks = new HashMap<>();
    private final Map<String, BleMtuChangedCallback> mtuCallbacks = new HashMap<>();
    private Context context;
    private boolean log;
    private int reConnectCount;
    private long reConnectInterval;
    private long connectOverTime = 10000;
    private int operateTimeout;
    private ScanCallback scanCallback;
    private BleScanCallback bleScanCallback;
    private List<BleDevice> scanResults;
    private final Runnable scanTimeout = this::cancelScan;

    public static BleManager getInstance() {
        if (instance == null) {
            instance = new BleManager();
        }
        return instance;
    }

    public BleManager init(Application application) {
        context = application;
        return this;
    }

    public BleManager enableLog(boolean enable) {
        log = enable;
        return this;
    }

    public BleManager setReConnectCount(int count, long intervalMs) {
        reConnectCount = count;
        reConnectInterval = intervalMs;
        return this;
    }

    public BleManager setConnectOverTime(long ms) {
        connectOverTime = ms;
        return this;
    }

    public BleManager setOperateTimeout(int ms) {
        operateTimeout = ms;
        return this;
    }

    private void log(String message) {
        if (log) Log.i(TAG, message);
    }

    private BluetoothAdapter getAdapter() {
        return BluetoothAdapter.getDefaultAdapter();
    }

    /**
     * Scans for SCAN_PERIOD ms; each result goes to onLeScan and onScanning, and onScanFinished
     * gets every device found.
     */
    public void scan(BleScanCallback callback) {
        cancelScan();
        BluetoothLeScanner scanner = getAdapter().getBluetoothLeScanner();
        bleScanCallback = callback;
        scanResults = new ArrayList<>();
        if (scanner == null) {
            mainHandler.post(() -> callback.onScanStarted(false));
            bleScanCallback = null;
            return;
        }
        mainHandler.post(() -> callback.onScanStarted(true));
        scanCallback = new ScanCallback() {
            @Override
            public void onScanResult(int callbackType, ScanResult result) {
                BleDevice bleDevice = new BleDevice(result.getDevice());
                mainHandler.post(() -> {
                    // Every result is added and passed to both onLeScan and onScanning, repeats
                    // included; FastBle passes a device seen again only to onLeScan and lists each
                    // device once in onScanFinished.
                    if (bleScanCallback != callback) return;
                    scanResults.add(bleDevice);
                    callback.onLeScan(bleDevice);
                    callback.onScanning(bleDevice);
                });
            }

            @Override
            public void onScanFailed(int errorCode) {
                log("scan failed: " + errorCode);
                mainHandler.post(() -> cancelScan());
            }
        };
        scanner.startScan(null, null, scanCallback);
        mainHandler.postDelayed(scanTimeout, SCAN_PERIOD);
    }

    public void cancelScan() {
        if (bleScanCallback == null) return;
        mainHandler.removeCallbacks(scanTimeout);
        BluetoothLeScanner scanner = getAdapter().getBluetoothLeScanner();
        if (scanner != null) scanner.stopScan(scanCallback);
        BleScanCallback callback = bleScanCallback;
        List<BleDevice> found = scanResults;
        bleScanCallback = null;
        scanCallback = null;
        mainHandler.post(() -> callback.onScanFinished(found));
    }

    /**
     * Connects, discovers the services and only then reports success. A connection that fails or
     * does not complete within the connect time is retried reConnectCount times.
     */
    public BluetoothGatt connect(BleDevice bleDevice, BleGattCallback callback) {
        mainHandler.post(callback::onStartConnect);
        return connect(bleDevice, callback, reConnectCount);
    }

    private BluetoothGatt connect(BleDevice bleDevice, BleGattCallback callback, int retriesLeft) {
        String mac = bleDevice.getMac();
        Runnable[] timeout = new Runnable[1];
        BluetoothGattCallback gattCallback = new BluetoothGattCallback() {
            private boolean done;

            private void fail(BluetoothGatt gatt, String reason) {
                if (done) return;
                done = true;
                mainHandler.removeCallbacks(timeout[0]);
                gatt.close();
                log("connect failed: " + reason);
                if (retriesLeft > 0) {
                    mainHandler.postDelayed(() -> connect(bleDevice, callback, retriesLeft - 1), reConnectInterval);
                } else {
                    mainHandler.post(() -> callback.onConnectFail(bleDevice, new BleException(reason)));
                }
            }

            @Override
            public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
                if (newState == BluetoothProfile.STATE_CONNECTED && status == BluetoothGatt.GATT_SUCCESS) {
                    if (!gatt.discoverServices()) fail(gatt, "service discovery did not start");
                } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                    if (connected.get(mac) == gatt) {
                        connected.remove(mac);
                        connectedDevices.remove(mac);
                        gatt.close();
                        mainHandler.post(() -> callback.onDisConnected(false, bleDevice, gatt, status));
                    } else {
                        fail(gatt, "disconnected, status " + status);
                    }
                }
            }

            @Override
            public void onServicesDiscovered(BluetoothGatt gatt, int status) {
                if (done) return;
                if (status != BluetoothGatt.GATT_SUCCESS) {
                    fail(gatt, "service discovery failed, status " + status);
                    return;
                }
                done = true;
                mainHandler.removeCallbacks(timeout[0]);
                connected.put(mac, gatt);
                connectedDevices.put(mac, bleDevice);
                mainHandler.post(() -> callback.onConnectSuccess(bleDevice, gatt, status));
            }

            @Override
            public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, byte[] value) {
                characteristic.setValue(value);
                onCharacteristicChanged(gatt, characteristic);
            }

            @Override
            public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
                BleNotifyCallback notifyCallback = notifyCallbacks.get(mac + characteristic.getUuid());
                // The notify callback runs here on whatever thread the GATT callback uses, while
                // FastBle hands characteristic changes to it through a main-thread handler.
                if (notifyCallback != null) notifyCallback.onCharacteristicChanged(characteristic.getValue());
            }

            @Override
            public void onMtuChanged(BluetoothGatt gatt, int mtu, int status) {
                BleMtuChangedCallback mtuCallback = mtuCallbacks.remove(mac);
                if (mtuCallback == null) return;
                mainHandler.post(() -> {
                    if (status == BluetoothGatt.GATT_SUCCESS) mtuCallback.onMtuChanged(mtu);
                    else mtuCallback.onSetMTUFailure(new BleException("mtu not changed, status " + status));
                });
            }
        };
        BluetoothGatt gatt = bleDevice.getDevice().connectGatt(context, false, gattCallback);
        timeout[0] = () -> gattCallback.onConnectionStateChange(gatt, BluetoothGatt.GATT_FAILURE, BluetoothProfile.STATE_DISCONNECTED);
        mainHandler.postDelayed(timeout[0], connectOverTime);
        return gatt;
    }

    public boolean isConnected(BleDevice bleDevice) {
        return bleDevice != null && connected.containsKey(bleDevice.getMac());
    }

    public List<BleDevice> getAllConnectedDevice() {
        return new ArrayList<>(connectedDevices.values());
    }

    public BluetoothGatt getBluetoothGatt(BleDevice bleDevice) {
        return connected.get(bleDevice.getMac());
    }

    /**
     * Subscribes to the characteristic; from then on each of its values reaches this callback
     * only, until another notify or removeNotifyCallback for the same characteristic.
     */
    public void notify(BleDevice bleDevice, String serviceUuid, String notifyUuid, BleNotifyCallback callback) {
        BluetoothGatt gatt = getBluetoothGatt(bleDevice);
        BluetoothGattService service = gatt == null ? null : gatt.getService(UUID.fromString(serviceUuid));
        BluetoothGattCharacteristic characteristic = service == null ? null : service.getCharacteristic(UUID.fromString(notifyUuid));
        if (characteristic == null || !gatt.setCharacteristicNotification(characteristic, true)) {
            callback.onNotifyFailure(new BleException("this characteristic does not support notify"));
            return;
        }
        BluetoothGattDescriptor descriptor = characteristic.getDescriptor(CLIENT_CONFIG);
        // A characteristic without the client configuration descriptor still subscribes here;
        // FastBle reports onNotifyFailure for it instead.
        if (descriptor != null) {
            descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
            gatt.writeDescriptor(descriptor);
        }
        notifyCallbacks.put(bleDevice.getMac() + characteristic.getUuid(), callback);
        // onNotifySuccess is called at once, before the descriptor write completes; FastBle
        // reports the result only after that write finishes.
        callback.onNotifySuccess();
    }

    public void removeNotifyCallback(BleDevice bleDevice, String characteristicUuid) {
        notifyCallbacks.remove(bleDevice.getMac() + UUID.fromString(characteristicUuid));
    }

    public void setMtu(BleDevice bleDevice, int mtu, BleMtuChangedCallback callback) {
        BluetoothGatt gatt = getBluetoothGatt(bleDevice);
        mtuCallbacks.put(bleDevice.getMac(), callback);
        if (gatt == null || !gatt.requestMtu(mtu)) {
            mtuCallbacks.remove(bleDevice.getMac());
            callback.onSetMTUFailure(new BleException("requestMtu failed"));
            return;
        }
        mainHandler.postDelayed(() -> {
            if (mtuCallbacks.remove(bleDevice.getMac(), callback)) callback.onSetMTUFailure(new BleException("mtu request timed out"));
        }, operateTimeout);
    }
}
