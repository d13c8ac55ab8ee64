/*
 * Fixed list of eleven key names in one shared array. final fixes only the array reference, so any
 * caller can still overwrite its elements.
 */
package com.megvii.lv5;

public class SystemPropertyKeys {
    public static final String[] keys = new String[] {
        "RO_SECURE",
        "RO_HARDWARE",
        "RO_BUILD_FLAVOR",
        "RO_BUILD_TAGS",
        "RO_BUILD_TYPE",
        "RO_PRODUCT_MODEL",
        "RO_PRODUCT_MANUFACTURER",
        "RO_PRODUCT_BOARD",
        "RO_BOARD_PLATFORM",
        "GSM_VERSION_BASEBAND",
        "RO_Build_FINGERPRINT"
    };
}
