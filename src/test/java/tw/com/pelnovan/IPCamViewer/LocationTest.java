/*
 * Checks under Robolectric that registration sends the device position taken from a shadowed
 * LocationManager, and that a RegisterActivity destroyed before the position changes does not log
 * the new fix. setHostPosition stores a GPS fix, which the stub LocationClient reads as the last
 * known location when a screen starts. The test grants the location permission first, starts and
 * destroys one screen at the old fix, then moves the fix and drives a second screen through a
 * registration. The local server answers /reg, and the request it recorded is then inspected.
 */
package tw.com.pelnovan.IPCamViewer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.location.Location;
import android.location.LocationManager;
import android.widget.EditText;

import com.galsato.cardv.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import testing.LocalServer;
import testing.Wait;

@RunWith(RobolectricTestRunner.class)
public class LocationTest {
    @Rule
    public final LocalServer server = new LocalServer();

    private static void setHostPosition(double lat, double lng) {
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(lat);
        fix.setLongitude(lng);
        Application app = RuntimeEnvironment.getApplication();
        // simulateLocation makes this fix the GPS provider's last known location, which is what
        // the stub LocationClient reads in start().
        shadowOf(app.getSystemService(LocationManager.class)).simulateLocation(fix);
    }

    @Test
    public void registrationSendsTheHostPositionAndADestroyedScreenHearsNoMoreFixes() throws Exception {
        // Granted before any screen starts, because the stub LocationClient delivers nothing when
        // the location manager refuses it with a SecurityException.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        setHostPosition(22.5, 114.0);
        // This first screen sees 22.5, 114.0 and is destroyed, so the fix set next can reach it
        // only if it somehow keeps listening.
        Robolectric.buildActivity(RegisterActivity.class).setup().destroy();
        setHostPosition(22.54, 114.05);
        // The reply is queued before the click, so the registration request finds it ready.
        server.answer("/reg", "{\"succ\":true,\"data\":\"\"}");
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        for (int id : new int[] {R.id.et_mobile, R.id.et_code, R.id.et_pwd, R.id.et_pwd2, R.id.et_nickname,
                R.id.et_cartype, R.id.et_carnum})
            ((EditText) register.findViewById(id)).setText("1");
        register.findViewById(R.id.btn_regist).performClick();
        // The request runs off the main thread, so the test polls until the screen finishes after
        // the success reply.
        Wait.until(register::isFinishing);
        String sent = server.received.get(0);
        // Coordinates go out as JSON strings and must be the second fix, 22.54 and 114.05, not the
        // first screen's 22.5 and 114.0.
        assertTrue(sent, sent.contains("\"lat\":\"22.54\"") && sent.contains("\"lng\":\"114.05\""));
        // Exactly one log of the new fix under the tag "flo" means only the second screen logged
        // it; a count of 2 would mean the destroyed screen logged it too.
        assertEquals(1, ShadowLog.getLogsForTag("flo").stream().filter(log -> log.msg.equals("22.54||114.05")).count());
    }
}
