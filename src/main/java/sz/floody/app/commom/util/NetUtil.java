/*
 * Reports whether the device has an active network that is connected, using App's global context.
 */
package sz.floody.app.commom.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import sz.floody.app.global.App;

public class NetUtil {

	/** 当前是否有可用的网络连接 */
	public static boolean isAvailable() {
		ConnectivityManager cm = (ConnectivityManager) App.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		// With no network, getActiveNetworkInfo returns null and this gives false.
		// HttpErrorPathsTest sets that up to reach the net-unavailable path.
		return info != null && info.isConnected();
	}
}
