/* Stand-in for Baidu's location SDK, a device location service that cannot run here: it takes the fix that Android's own LocationManager knows. */
package com.baidu.location;

public interface BDLocationListener {
    void onReceiveLocation(BDLocation location);
}
