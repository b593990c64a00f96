/*
 * Keeps the running Application in a static field, so utility classes without a Context can still
 * reach one.
 */
package sz.floody.app.global;

import android.app.Application;
import android.content.Context;

/**
 * 应用: 为工具类提供全局Context
 */
public class App extends Application {
	private static App instance;

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
	}

	public static Context getContext() {
		// Returns null until onCreate has run.
		return instance;
	}
}
