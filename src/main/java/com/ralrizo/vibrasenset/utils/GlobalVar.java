/*
 * Holds app-wide constants and shared static state: string flags, an email-shape pattern, the
 * currently connected BLE device, mutable email and serial fields, and groups of string keys and
 * numeric limits in nested interfaces. Loading the class also loads the native library, which
 * supplies baseUrlFromJNI and keyFromJNI. getServerAddress Base64-decodes the native URL text into
 * a plain string.
 */
package com.ralrizo.vibrasenset.utils;

import android.util.Base64;
import android.util.Log;

import com.clj.fastble.data.BleDevice;

import java.nio.charset.StandardCharsets;
import java.util.regex.Pattern;

public class GlobalVar {

    static {
        // Runs once, on first initialization; if the library cannot be loaded, initialization
        // fails and the static methods and non-constant fields become unusable.
        System.loadLibrary("native-lib");
    }

    public static final String PLATFORM = "android";

    public static final String EMPTY_VALUE = "";
    public static final String FALSE_VALUE = "false";
    public static final String TRUE_VALUE = "true";
    /**
     * Sync states are kept as the strings "1" and "0", not as numbers or booleans.
     */
    public static final String SYNC_VALUE = "1";
    public static final String UNSYNC_VALUE = "0";
    public static final String BASE_URL = "https://api.example/app/v1/";

    /**
     * Public mutable fields that start empty; any code may overwrite them.
     */
    public static String EMAIL = "";
    public static String DEVICE_SERIAL_NUMBER = "";

    /**
     * Null means no device is connected.
     */
    private static BleDevice connectedBleDevice = null;
    public static final Pattern EMAIL_ADDRESS_PATTERN = Pattern.compile("[a-zA-Z0-9\\+\\.\\_\\%\\-\\+]{1,256}\\@[a-zA-Z0-9][a-zA-Z0-9\\-]{0,64}(\\.[a-zA-Z0-9][a-zA-Z0-9\\-]{0,25})+");

    public static BleDevice getConnectedBleDevice() {
        return connectedBleDevice;
    }

    public static void setConnectedBleDevice(BleDevice bleDevice) {
        connectedBleDevice = bleDevice;
    }

    public static void printLog(String key, String val) {
         // Every message is logged at error level.
         Log.e(key, val);
    }

    public static native String baseUrlFromJNI();

    public static String getServerAddress() {

        // Base64.DEFAULT tolerates line breaks in the native text; text that is not valid Base64
        // makes decode throw IllegalArgumentException.
        byte[] baseUrlFromJNIBytes = Base64.decode(baseUrlFromJNI(), Base64.DEFAULT);
        String serverUrl = new String(baseUrlFromJNIBytes, StandardCharsets.UTF_8);
        // Trimming drops whitespace around the decoded URL, such as a trailing newline.
        return serverUrl.trim();
    }

    /**
     * Returned as the native side gives it, with no decoding.
     */
    public native static String keyFromJNI();

    public interface DEVICE_TYPE {
        String VIBRASENSE_T = "vibrasense_t";
    }

    public interface USER_ROLE {
        String DOCTOR = "doctor";
        String MANAGER = "manager";
    }

    public interface TEST_LIMB {
        String HAND = "hand";
        String LEG = "leg";
    }

    public interface TEST_TYPE {
        String COLD = "cold";
        String HOT = "hot";
        String VIBRATION = "vibration";
        String VIBRATION_FOOT = "vibration_foot";
    }

    public interface HISTORY_DASHBOARD {
        String TODAYS_PATIENTS = "Today's\nPatients";
        String PATIENTS = "Patients";
        String TODAYS_TESTS = "Today's\nTests";
        String TESTS = "Tests";
    }

    public interface BODY_SIDE {
        String LEFT = "Left";
        String RIGHT = "Right";
    }

    public interface VPT_PROTOCOL {
        String SIX_POINTS = "six_points";
        String SIX_POINTS_WITH_HAND = "six_points_with_hand";
        String FOUR_POINTS = "four_points";
    }

    public interface AGE_YEAR {
        int AGE_1 = 1;
        int AGE_30 = 30;
        int AGE_150 = 150;
    }

    public interface TEST_HAND_RANGE {
        double VIBRATION = 10.0;
        double WARM = 40.0;
        double COLD =  22.0 ;
    }

    public interface TEST_LEG_RANGE {
        double VIBRATION = 18.0;
        double WARM = 43.0;
        double COLD = 20.0;
    }
}
