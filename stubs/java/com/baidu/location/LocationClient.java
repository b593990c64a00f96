/* Stand-in for Baidu's location SDK, a device location service that cannot run here: it takes the fix that Android's own LocationManager knows. */
package com.baidu.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

public class LocationClient {
    private final LocationManager mManager;
    private BDLocationListener mListener;

    public LocationClient(Context context) {
        mManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    public void registerLocationListener(BDLocationListener listener) {
        mListener = listener;
    }

    /** Hands the listener the last fix known to an enabled provider; none without one, or without the location permission. */
    public void start() {
        try {
            // Gives at most one fix, right away on the caller's thread; Baidu's client keeps
            // sending fixes after start.
            for (String provider : mManager.getProviders(true)) {
                Location fix = mManager.getLastKnownLocation(provider);
                if (fix != null) {
                    mListener.onReceiveLocation(new BDLocation(fix.getLatitude(), fix.getLongitude()));
                    return;
                }
            }
        } catch (SecurityException e) {
            // 没有定位权限
        }
    }
}
