/*
 * Login request body; Gson writes deviceId as deviceNumber and userId as email, and the
 * constructor replaces the default platform value with its argument.
 */
package com.ralrizo.vibrasenset.model;

import com.google.gson.annotations.SerializedName;

public class LoginRequest {

    @SerializedName("deviceNumber")
    private String deviceId;
    @SerializedName("email")
    private String userId;
    private String platform = "android";

    public LoginRequest(String deviveId, String userId, String platform) {
        this.deviceId = deviveId;
        this.userId = userId;
        this.platform = platform;
    }
}
