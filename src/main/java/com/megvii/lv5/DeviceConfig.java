/*
 * Defaults: config 0, mirrored front image, low light off.
 */
package com.megvii.lv5;

/**
 * Per-device camera settings sent with each delta info: the config id, whether the front camera
 * image is mirrored (1) or not (0), and whether low-light mode is on.
 */
public class DeviceConfig {
    public int configId = 0;
    public int mirror = 1;
    public boolean lowLight = false;
}
