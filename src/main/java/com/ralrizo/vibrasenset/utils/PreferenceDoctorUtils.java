/*
 * Stores the signed-in doctor's profile and per-test protocol choices as strings in a
 * SharedPreferences object that the first getINSTANCE caller supplies. setDoctor writes every
 * profile key from a model, or blanks them all when there is no usable model, through eleven
 * separate setter calls that each open their own editor and apply. Profile getters default to the
 * empty string, the intro and per-limb flags default to "false", and the VPT protocol defaults to
 * four_points.
 */
package com.ralrizo.vibrasenset.utils;

import android.content.SharedPreferences;

import com.ralrizo.vibrasenset.model.DoctorModel;

public class PreferenceDoctorUtils {

    /**
     * One process-wide instance, bound to the preferences given on the first call.
     */
    private static PreferenceDoctorUtils INSTANCE;
    /**
     * The key strings are exactly what is on disk; changing one leaves values saved under the old
     * text unreadable through these getters.
     */
    private final String INTRO_KEY = "intro";
    private final String DOCTOR_ID = "doc_id";
    private final String DOCTOR_NAME = "doc_name";
    private final String DOCTOR_EMAIL = "doc_email";
    private final String DOCTOR_CLINIC_NAME = "doc_clinic_name";
    private final String DOCTOR_CLINIC_ADDRESS = "doc_clinic_address";
    private final String DOCTOR_QUALIFICATION = "doc_qualificaion";
    private final String DOCTOR_CONTACT_NUMBER = "doc_contact_number";
    private final String DOCTOR_VPT_PROTOCOL = "doc_vpt_protocol";
    private final String IS_DOCTOR = "is_doc";
    private final String DEVICE_NUMBER = "device_number";
    /**
     * setDoctor writes the doctor's id under both this key and DOCTOR_ID, so the two read the same
     * after it runs.
     */
    private final String SERVER_ID = "server_id";
    private final String ROLE = "role";
    private final String DEVICE_TYPE = "device_type";

    /**
     * Per-limb test flags, read back with "false" as the default, so a key never written reads as
     * "false".
     */
    private final String FOUR_POINT_VPT_HAND = "four_point_vpt_hand";
    private final String FOUR_POINT_VPT_LEG = "four_point_vpt_leg";
    private final String SIX_POINT_VPT_LEG = "six_point_vpt_leg";

    private final String FOUR_POINT_WPT_HAND = "four_point_wpt_hand";
    private final String FOUR_POINT_WPT_LEG = "four_point_wpt_leg";
    private final String FOUR_POINT_CPT_HAND = "four_point_cpt_hand";
    private final String FOUR_POINT_CPT_LEG = "four_point_cpt_leg";

    private SharedPreferences preferences;

    private PreferenceDoctorUtils(SharedPreferences preferences) {
        this.preferences = preferences;
    }

    /**
     * The argument is used only on the first call; later calls return the existing instance
     * whatever preferences they pass.
     */
    public static PreferenceDoctorUtils getINSTANCE(SharedPreferences preferences) {
        if (INSTANCE == null) {
            INSTANCE = new PreferenceDoctorUtils(preferences);
        }
        return INSTANCE;
    }

    public void setDoctor(DoctorModel doctor) {

        // A model with a null id is treated the same as no model. Individual fields of a valid
        // model may be null: putString with null removes that key, so its getter falls back to its
        // empty default.
        if (doctor != null && doctor.getId() != null) {
            setDoctorId(doctor.getId());
            setDoctorName(doctor.getName());
            setDoctorEmail(doctor.getEmail());
            setClinicName(doctor.getClinicName());
            setClinicAddress(doctor.getClinicAddress());
            setQualification(doctor.getQualification());
            setContactNumber(doctor.getMobileNumber());
            setDeviceNumber(doctor.getDeviceNumber());
            // The server id is set to the same value as the doctor id.
            setServerID(doctor.getId());
            setRole(doctor.getUserRole());
            setDeviceType(doctor.getDeviceType());
        } else {

            // Clearing touches only the profile keys; the intro state, the VPT protocol and the
            // per-limb flags survive a change of doctor.
            setDoctorId(GlobalVar.EMPTY_VALUE);
            setDoctorName(GlobalVar.EMPTY_VALUE);
            setDoctorEmail(GlobalVar.EMPTY_VALUE);
            setClinicName(GlobalVar.EMPTY_VALUE);
            setClinicAddress(GlobalVar.EMPTY_VALUE);
            setQualification(GlobalVar.EMPTY_VALUE);
            setContactNumber(GlobalVar.EMPTY_VALUE);
            setDeviceNumber(GlobalVar.EMPTY_VALUE);
            setServerID(GlobalVar.EMPTY_VALUE);
            setRole(GlobalVar.EMPTY_VALUE);
            setDeviceType(GlobalVar.EMPTY_VALUE);
        }
    }

    /**
     * Reads "false" until setIntroState stores something else.
     */
    public String getIntroState() {
        return preferences.getString(INTRO_KEY, GlobalVar.FALSE_VALUE);
    }

    public void setIntroState(String val) {
        // apply updates the in-memory copy at once and writes to disk later, so the matching
        // getter sees the new value immediately. Every setter below follows this pattern.
        final SharedPreferences.Editor editor = preferences.edit();
        editor.putString(INTRO_KEY, val);
        editor.apply();
    }

    /**
     * Profile getters like this one return the empty string both for a never-set key and after
     * setDoctor cleared it.
     */
    public String getDoctorName() {
        return preferences.getString(DOCTOR_NAME, GlobalVar.EMPTY_VALUE);
    }

    public void setDoctorName(String val) {
        final SharedPreferences.Editor editor = preferences.edit();
        editor.putString(DOCTOR_NAME, val);
        editor.apply();
    }

    public String getClinicName() {
        return preferences.getString(DOCTOR_CLINIC_NAME, GlobalVar.EMPTY_VALUE);
    }

    public void setClinicName(String val) {
        final SharedPreferences.Editor editor = preferences.edit();
        editor.putString(DOCTOR_CLINIC_NAME, val);
        editor.apply();
    }

    public String getClinicAddress() {
        return preferences.getString(DOCTOR_CLINIC_ADDRESS, GlobalVar.EMPTY_VALUE);
    }

    public void setClinicAddress(String val) {
        final SharedPreferences.Editor editor = preferences.edit();
        editor.putString(DOCTOR_CLINIC_ADDRESS, val);
        editor.apply();
    }

    public String getQualification() {
        return preferences.getString(DOCTOR_QUALIFICATION, GlobalVar.EMPTY_VALUE);
    }

    public void setQualification(String val) {
        final SharedPreferences.Editor editor = preferences.edit();
        editor.putString(DOCTOR_QUALIFICATION, val);
        editor.apply();
    }

    public String getContactNumber() {
        return preferences.getString(DOCTOR_CONTACT_NUMBER, GlobalVar.EMPTY_VALUE);
    }

    public void setContactNumber(String val) {
        final SharedPreferences.Editor editor = preferences.edit();
        editor.putString(DOCTOR_CONTACT_NUMBER, val);
        editor.apply();
    }

    /**
     * Filled from the model's device number by setDoctor.
     */
    public String getDeviceNumber() {
        return preferences.getString(DEVICE_NUMBER, GlobalVar.EMPTY_VALUE);
    }

    public void setDeviceNumber(String val) {
        final SharedPreferences.Editor editor = preferences.edit();
        editor.putString(DEVICE_NUMBER, val);
        editor.apply();
    }

    /**
     * Filled from the model's device type by setDoctor.
     */
    public String getDeviceType() {
        return preferences.getString(DEVICE_TYPE, GlobalVar.EMPTY_VALUE);
    }

    public void setDeviceType(String val) {
        final SharedPreferences.Editor editor = preferences.edit();
        editor.putString(DEVICE_TYPE, val);
        editor.apply();
    }

    /**
     * Filled from the model's user role by setDoctor; the value is not checked against the
     * USER_ROLE constants.
     */
    public String getRole() {
        return preferences.getString(ROLE, GlobalVar.EMPTY_VALUE);
    }

    public void setRole(String val) {
        final SharedPreferences.Editor editor = preferences.edit();
        editor.putString(ROLE, val);
        editor.apply();
    }

    public String getServerID() {
        return preferences.getString(SERVER_ID, GlobalVar.EMPTY_VALUE);
    }

    public void setServerID(String val) {
        final SharedPreferences.Editor editor = preferences.edit();
        editor.putString(SERVER_ID, val);
        editor.apply();
    }

    public String getDoctorEmail() {
        return preferences.getString(DOCTOR_EMAIL, GlobalVar.EMPTY_VALUE);
    }

    public void setDoctorEmail(String val) {
        final SharedPreferences.Editor editor = preferences.edit();
        editor.putString(DOCTOR_EMAIL, val);
        editor.apply();
    }

    public String getDoctorId() {
        return preferences.getString(DOCTOR_ID, GlobalVar.EMPTY_VALUE);
    }

    public void setDoctorId(String val) {
        final SharedPreferences.Editor editor = preferences.edit();
        editor.putString(DOCTOR_ID, val);
        editor.apply();
    }

    /**
     * Defaults to four_points, and setDoctor never writes this key, so it keeps that default until
     * set directly.
     */
    public String getDoctorVPTProtocol() {
        return preferences.getString(DOCTOR_VPT_PROTOCOL, GlobalVar.VPT_PROTOCOL.FOUR_POINTS);
    }

    /**
     * Any string is stored as given; it is not checked against the three VPT_PROTOCOL names.
     */
    public void setDoctorVPTProtocol(String vptProtocol) {
        final SharedPreferences.Editor editor = preferences.edit();
        editor.putString(DOCTOR_VPT_PROTOCOL, vptProtocol);
        editor.apply();
    }

    /**
     * Reads "false" until set; the setter stores whatever string it receives.
     */
    public String getFourPointVPTHandProtocol() {
        return preferences.getString(FOUR_POINT_VPT_HAND, GlobalVar.FALSE_VALUE);
    }

    public void setFourPointVPTHandProtocol(String vptProtocol) {
        final SharedPreferences.Editor editor = preferences.edit();
        editor.putString(FOUR_POINT_VPT_HAND, vptProtocol);
        editor.apply();
    }


    public String getFourPointVPTLegProtocol() {
        return preferences.getString(FOUR_POINT_VPT_LEG, GlobalVar.FALSE_VALUE);
    }

    public void setFourPointVPTLegProtocol(String vptProtocol) {
        final SharedPreferences.Editor editor = preferences.edit();
        editor.putString(FOUR_POINT_VPT_LEG, vptProtocol);
        editor.apply();
    }

    /**
     * The leg is the only limb with a six-point flag here; the other flags are all four-point.
     */
    public String getSixPointVPTLegProtocol() {
        return preferences.getString(SIX_POINT_VPT_LEG, GlobalVar.FALSE_VALUE);
    }

    public void setSixPointVPTLegProtocol(String vptProtocol) {
        final SharedPreferences.Editor editor = preferences.edit();
        editor.putString(SIX_POINT_VPT_LEG, vptProtocol);
        editor.apply();
    }

    /**
     * Same default and storage rules as the VPT flags, under its own key.
     */
    public String getFourPointWPTHandProtocol() {
        return preferences.getString(FOUR_POINT_WPT_HAND, GlobalVar.FALSE_VALUE);
    }

    public void setFourPointWPTHandProtocol(String vptProtocol) {
        final SharedPreferences.Editor editor = preferences.edit();
        editor.putString(FOUR_POINT_WPT_HAND, vptProtocol);
        editor.apply();
    }

    public String getFourPointWPTLegProtocol() {
        return preferences.getString(FOUR_POINT_WPT_LEG, GlobalVar.FALSE_VALUE);
    }

    public void setFourPointWPTLegProtocol(String vptProtocol) {
        final SharedPreferences.Editor editor = preferences.edit();
        editor.putString(FOUR_POINT_WPT_LEG, vptProtocol);
        editor.apply();
    }

    /**
     * Same default and storage rules as the other per-limb flags, under its own key.
     */
    public String getFourPointCPTHandProtocol() {
        return preferences.getString(FOUR_POINT_CPT_HAND, GlobalVar.FALSE_VALUE);
    }

    public void setFourPointCPTHandProtocol(String vptProtocol) {
        final SharedPreferences.Editor editor = preferences.edit();
        editor.putString(FOUR_POINT_CPT_HAND, vptProtocol);
        editor.apply();
    }

    public String getFourPointCPTLegProtocol() {
        return preferences.getString(FOUR_POINT_CPT_LEG, GlobalVar.FALSE_VALUE);
    }

    public void setFourPointCPTLegProtocol(String vptProtocol) {
        final SharedPreferences.Editor editor = preferences.edit();
        editor.putString(FOUR_POINT_CPT_LEG, vptProtocol);
        editor.apply();
    }
}
