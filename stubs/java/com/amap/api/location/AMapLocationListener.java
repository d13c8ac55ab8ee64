// Stand-in for AMap's location callback (see AMapLocationClient in this folder).
package com.amap.api.location;

public interface AMapLocationListener {
    void onLocationChanged(AMapLocation location);
}
