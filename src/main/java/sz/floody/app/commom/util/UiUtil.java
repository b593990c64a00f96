/*
 * Shows a short toast with the given text on the given context.
 */
package sz.floody.app.commom.util;

import android.content.Context;
import android.widget.Toast;

public class UiUtil {

	public static void toast(Context context, String text) {
		Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
	}
}
