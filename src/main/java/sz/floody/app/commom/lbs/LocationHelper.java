/*
 * Requests a location fix and forwards the results. trigger() first tells every subscriber that a
 * fix is starting, then starts the client. The client's listener hands each location it receives
 * to LocationPublisher. One instance per process owns the client.
 */
package sz.floody.app.commom.lbs;

import android.content.Context;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;

/**
 * 定位: trigger()请求一次定位, 结果经LocationPublisher交给订阅者
 */
public class LocationHelper {
	private static LocationHelper instance;
	private final LocationClient client;

	public interface LocationReceiver {
		void onLcStart();

		void onLcSuccess(BDLocation location);
	}

	private LocationHelper(Context context) {
		// The Application context is used, so the singleton does not keep the Activity that first
		// asked for it.
		client = new LocationClient(context);
		client.registerLocationListener(new BDLocationListener() {
			@Override
			public void onReceiveLocation(BDLocation location) {
				LocationPublisher.getInstance().publishSuccess(location);
			}
		});
	}

	/**
	 * synchronized, so two first calls at once still create only one client and one listener.
	 */
	public static synchronized LocationHelper getInstance(Context context) {
		if (instance == null)
			instance = new LocationHelper(context.getApplicationContext());
		return instance;
	}

	public void trigger() {
		// The start notice goes out before client.start, so receivers get onLcStart before any
		// onLcSuccess.
		LocationPublisher.getInstance().publishStart();
		client.start();
	}
}
