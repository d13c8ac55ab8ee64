// Stand-in for AMap's location result (see AMapLocationClient in this folder): a platform Location with
// an error code (0 = a fix) and the address parts found by the Geocoder.
package com.amap.api.location;

import android.location.Location;

public class AMapLocation extends Location {

    /** No fix could be had (no enabled provider, no permission, or no fix in time). */
    static final int ERROR_NO_FIX = 12;

    private int errorCode;
    private String province;
    private String city;
    private String district;
    private String address;

    AMapLocation(Location fix) {
        super(fix);
    }

    AMapLocation(int errorCode) {
        super("");
        this.errorCode = errorCode;
    }

    void setAddressParts(String province, String city, String district, String address) {
        this.province = province;
        this.city = city;
        this.district = district;
        this.address = address;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getProvince() {
        return province;
    }

    public String getCity() {
        return city;
    }

    public String getDistrict() {
        return district;
    }

    public String getAddress() {
        return address;
    }
}
