/*
 * Keeps the current patient's id as a string in the SharedPreferences given to the first
 * getINSTANCE call; arguments on later calls are ignored. getPatientId returns the empty string
 * until setPatientId stores a value, and storing null removes the key, so it reads empty again.
 */
package com.ralrizo.vibrasenset.utils;

import android.content.SharedPreferences;

public class PreferencePatientUtils {

    private static PreferencePatientUtils INSTANCE;
    private final String PATIENT_ID = "patient_id";
    private SharedPreferences preferences;

    private PreferencePatientUtils(SharedPreferences preferences) {
        this.preferences = preferences;
    }

    public static PreferencePatientUtils getINSTANCE(SharedPreferences preferences) {
        if (INSTANCE == null) {
            INSTANCE = new PreferencePatientUtils(preferences);
        }
        return INSTANCE;
    }

    public String getPatientId() {
        return preferences.getString(PATIENT_ID, GlobalVar.EMPTY_VALUE);
    }

    public void setPatientId(String val) {
        final SharedPreferences.Editor editor = preferences.edit();
        // apply makes the new id visible to getPatientId at once, while the disk write happens
        // later.
        editor.putString(PATIENT_ID, val);
        editor.apply();
    }
}
