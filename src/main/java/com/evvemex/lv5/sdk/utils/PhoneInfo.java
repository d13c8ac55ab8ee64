/*
 * A value object of ten strings and one int, filled by a single constructor whose argument order
 * must match its parameters exactly. Since most parameters are String, swapping two of them still
 * compiles and quietly stores values in the wrong fields. The fields are private with no getters,
 * so nothing in this file reads them back.
 */
package com.evvemex.lv5.sdk.utils;

import java.io.Serializable;

/**
 * Device details that the delta assemblers in NDKUtils carry. Set only in the constructor.
 */
public class PhoneInfo implements Serializable {
    private String osType;
    private String osVersion;
    private String model;
    private String brand;
    private String sdkVersion;
    private String abi;
    private String exposureHigh;
    private String exposureLow;
    private String deviceId;
    private int batteryStatus;
    private String installId;

    public PhoneInfo(String osType, String osVersion, String model, String brand, String sdkVersion, String abi,
                     String exposureHigh, String exposureLow, String deviceId, int batteryStatus, String installId) {
        this.osType = osType;
        this.osVersion = osVersion;
        this.model = model;
        this.brand = brand;
        this.sdkVersion = sdkVersion;
        this.abi = abi;
        this.exposureHigh = exposureHigh;
        this.exposureLow = exposureLow;
        this.deviceId = deviceId;
        this.batteryStatus = batteryStatus;
        this.installId = installId;
    }
}
