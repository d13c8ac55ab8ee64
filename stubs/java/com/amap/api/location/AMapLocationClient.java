// Stand-in for AMap's location client (the vendor's location servers can't be had): a fix comes from the
// platform LocationManager - the newest last known fix of the enabled providers, else the first update they
// send within 30 s - and its address parts from the platform Geocoder. errorCode is 0 with a fix and 12
// without one. Results reach the listener through the main thread's Handler.
package com.amap.api.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

public class AMapLocationClient {

    private static final long TIMEOUT_MS = 30_000L;

    private static boolean privacyShown;
    private static boolean privacyAgreed;

    private final Context context;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Runnable timeout = () -> {
        stop();
        deliver(null);
    };
    private AMapLocationClientOption option = new AMapLocationClientOption();
    private AMapLocationListener listener;
    private LocationListener updates;

    /** The privacy terms must be shown (contained and displayed) and agreed before a client is made. */
    public static void updatePrivacyShow(Context context, boolean isContains, boolean isShow) {
        privacyShown = isContains && isShow;
    }

    public static void updatePrivacyAgree(Context context, boolean isAgree) {
        privacyAgreed = isAgree;
    }

    public AMapLocationClient(Context context) throws Exception {
        if (!privacyShown || !privacyAgreed) {
            throw new Exception("The privacy terms have not been shown and agreed to.");
        }
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public void setLocationOption(AMapLocationClientOption option) {
        this.option = option;
    }

    public void setLocationListener(AMapLocationListener listener) {
        this.listener = listener;
    }

    public void startLocation() {
        stop();
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        try {
            List<String> providers = manager.getProviders(true);
            Location newest = null;
            for (String provider : providers) {
                Location fix = manager.getLastKnownLocation(provider);
                if (usable(fix) && (newest == null || fix.getTime() > newest.getTime())) {
                    newest = fix;
                }
            }
            if (newest != null) {
                deliver(newest);
                if (option.onceLocation) {
                    return;
                }
            }
            if (providers.isEmpty()) {
                deliver(null);
                return;
            }
            updates = fix -> {
                if (usable(fix)) {
                    if (option.onceLocation) {
                        stop();
                    }
                    deliver(fix);
                }
            };
            for (String provider : providers) {
                // Updates are asked for every 1000 ms here, whatever the option holds, whereas
                // AMap's client repeats at the option's interval (2000 ms by default).
                manager.requestLocationUpdates(provider, 1000L, 0f, updates, Looper.getMainLooper());
            }
            if (option.onceLocation) {
                mainHandler.postDelayed(timeout, TIMEOUT_MS);
            }
        } catch (SecurityException e) {
            stop();
            deliver(null);
        }
    }

    /** Stops any fix under way; the client delivers nothing more. */
    public void onDestroy() {
        stop();
        listener = null;
    }

    private boolean usable(Location fix) {
        return fix != null && (option.mockEnable || !fix.isMock());
    }

    private void stop() {
        mainHandler.removeCallbacks(timeout);
        if (updates != null) {
            ((LocationManager) context.getSystemService(Context.LOCATION_SERVICE)).removeUpdates(updates);
            updates = null;
        }
    }

    private void deliver(Location fix) {
        // A fix keeps the platform's own coordinates, whereas AMap's client reports them in GCJ-02
        // inside mainland China.
        AMapLocation location = fix == null
                ? new AMapLocation(AMapLocation.ERROR_NO_FIX) : new AMapLocation(fix);
        if (fix != null && option.needAddress && Geocoder.isPresent()) {
            try {
                List<Address> found = new Geocoder(context, Locale.getDefault())
                        .getFromLocation(fix.getLatitude(), fix.getLongitude(), 1);
                if (found != null && !found.isEmpty()) {
                    Address a = found.get(0);
                    location.setAddressParts(a.getAdminArea(),
                            a.getLocality() != null ? a.getLocality() : a.getSubAdminArea(),
                            a.getSubLocality(),
                            a.getMaxAddressLineIndex() >= 0 ? a.getAddressLine(0) : null);
                }
            } catch (IOException | IllegalArgumentException e) {
                // No address parts: the fix is still delivered.
            }
        }
        AMapLocationListener target = listener;
        if (target != null) {
            mainHandler.post(() -> target.onLocationChanged(location));
        }
    }
}
