/*
 * Gives the Netroid cache path, a "netroid" folder under the app's cache directory. It needs
 * App.onCreate to have run first.
 */
package sz.floody.app.commom.util;

import java.io.File;

import sz.floody.app.global.App;

public class FileUtil {

	/** Netroid的缓存目录 */
	public static String getNetroidCachePath() {
		return new File(App.getContext().getCacheDir(), "netroid").getPath();
	}
}
