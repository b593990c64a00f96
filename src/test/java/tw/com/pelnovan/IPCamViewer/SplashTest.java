/*
 * Tests the launch route under Robolectric: with nothing under login_json in the "user"
 * preferences, Splash opens LoginActivity, and with a cached user it opens MainActivity and loads
 * that user. launch() starts Splash with the package's launch intent and polls until Splash starts
 * another activity.
 */
package tw.com.pelnovan.IPCamViewer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import sz.floody.app.global.LoginUserHelper;
import testing.Wait;

@RunWith(RobolectricTestRunner.class)
public class SplashTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /** Starts the launcher as Android does and gives back the screen it opens after the splash. */
    private Intent launch() {
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        ShadowActivity splash = shadowOf(Robolectric.buildActivity(Splash.class, launcher).setup().get());
        // A one-slot array, because the lambda below can capture only effectively final locals but
        // still has to hand back the intent it finds.
        Intent[] next = new Intent[1];
        // getNextStartedActivity returns null until Splash starts something, so polling covers a
        // delayed start.
        Wait.until(() -> (next[0] = splash.getNextStartedActivity()) != null);
        return next[0];
    }

    @Test
    public void opensLoginWhenNothingIsCached() {
        assertEquals(LoginActivity.class.getName(), launch().getComponent().getClassName());
    }

    @Test
    public void opensMainWithTheCachedUser() {
        // commit() writes before returning, so Splash reads the cached user when launch() runs.
        app.getSharedPreferences("user", Context.MODE_PRIVATE).edit()
                .putString("login_json", "{\"mobile\":\"13800138000\",\"nickName\":\"小明\"}").commit();
        assertEquals(MainActivity.class.getName(), launch().getComponent().getClassName());
        // The user info can be set after MainActivity is started, so the test polls for it before
        // reading nickName.
        Wait.until(() -> LoginUserHelper.getHelper().getUserInfo() != null);
        assertEquals("小明", LoginUserHelper.getHelper().getUserInfo().nickName);
    }
}
