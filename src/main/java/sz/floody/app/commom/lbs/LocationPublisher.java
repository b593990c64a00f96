/*
 * Hands location events to every registered LocationReceiver, in registration order.
 * LocationHelper calls the package-private publish methods; other code only subscribes and
 * unsubscribes.
 */
package sz.floody.app.commom.lbs;

import com.baidu.location.BDLocation;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import sz.floody.app.commom.lbs.LocationHelper.LocationReceiver;

/**
 * 定位结果的发布者: 把每次定位交给所有订阅者
 */
public class LocationPublisher {
	private static final LocationPublisher instance = new LocationPublisher();
	/**
	 * The list is copy-on-write, so a receiver may unsubscribe during a publish. The loop runs
	 * over a snapshot and does not fail.
	 */
	private final List<LocationReceiver> receivers = new CopyOnWriteArrayList<LocationReceiver>();

	public static LocationPublisher getInstance() {
		return instance;
	}

	public void addSubscibe(LocationReceiver receiver) {
		// Duplicates are not checked, so a receiver added twice is called twice and needs two
		// removals.
		receivers.add(receiver);
	}

	public void removeSubscribe(LocationReceiver receiver) {
		receivers.remove(receiver);
	}

	void publishStart() {
		for (LocationReceiver receiver : receivers)
			receiver.onLcStart();
	}

	void publishSuccess(BDLocation location) {
		for (LocationReceiver receiver : receivers)
			receiver.onLcSuccess(location);
	}
}
