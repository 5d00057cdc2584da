/*
 * Gathers device and install details into a record whose SerializedName annotations give the JSON
 * keys Gson uses. The constructor reads the ANDROID_ID, the Build model and manufacturer, the
 * network operator name, the first install time formatted by MessageUtils, and a device id stored
 * in default shared preferences. The second constructor also adds a Firebase instance id. Source,
 * type and OS version come from field initializers, which run before the constructor body.
 */
package com.ralbetra.browser.via.models;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.google.gson.annotations.SerializedName;
import com.ralbetra.browser.via.utils.MessageUtils;

import java.io.Serializable;

public class DeviceInfo implements Serializable {

    @SerializedName("Source")
    private String source = "Mango";
    @SerializedName("Type")
    private String type = "Android";
    @SerializedName("OSVersion")
    private String osVersion = Build.VERSION.RELEASE;
    @SerializedName("DeviceId")
    private String deviceId;
    @SerializedName("Version")
    private String version;
    @SerializedName("Model")
    private String model;
    @SerializedName("Manufacturer")
    private String manufacturer;
    @SerializedName("Carrier")
    private String carrier;
    @SerializedName("InstalledDate")
    private String installedDate;
    @SerializedName("FirebaseInstanceId")
    private String firebaseInstanceId;
    @SerializedName("MobileId")
    private String mobileId;

    @SuppressLint("HardwareIds")
    public DeviceInfo(Context context) {
        this.deviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        // The version is a fixed literal, not read from the installed package info.
        this.version = "1.22";
        this.model = Build.MODEL;
        this.manufacturer = Build.MANUFACTURER;
        this.carrier = getCarrier(context);
        this.installedDate = getInstalledDate(context);
        // An empty string is stored when the preference key has never been written.
        this.mobileId = PreferenceManager.getDefaultSharedPreferences(context).getString("user_device_id", "");
    }

    /**
     * getNetworkOperatorName returns an empty string when the device is not on a network, so the
     * result can be empty. The fallback text is returned only when the service or the name is
     * null.
     */
    private String getCarrier(Context context) {
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (telephonyManager != null) {
            String carrierName = telephonyManager.getNetworkOperatorName();
            if (carrierName != null) {
                return carrierName;
            }
        }
        return "No value";
    }

    /**
     * Uses the app's own first-install time in milliseconds. If the package lookup fails, the
     * result is an empty string rather than an exception.
     */
    private String getInstalledDate(Context context) {
        try {
            long firstInstallTime = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).firstInstallTime;
            return MessageUtils.formatTimestamp(firstInstallTime, false);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * this(context) runs first, so all the other fields are filled before the Firebase id is set.
     * With the one-argument constructor that id stays null, and Gson leaves null fields out by
     * default.
     */
    public DeviceInfo(Context context, String firebaseInstanceId) {
        this(context);
        this.firebaseInstanceId = firebaseInstanceId;
    }
}
