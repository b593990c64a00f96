/*
 * Each test pushes HttpConnection down one failure path and checks, through Recorder, which
 * callbacks arrive and in what order. It also checks the toast text where the handler asks for
 * toasts. The paths are no network, a refusal envelope, a reply without an envelope, and a reply
 * slower than the timeout.
 */
package sz.floody.app.commom.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;

import com.alibaba.fastjson.JSONObject;

import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import testing.LocalServer;
import testing.Recorder;

/** The error paths of HttpConnection, each as it reaches the ResultHandler. */
@RunWith(RobolectricTestRunner.class)
public class HttpErrorPathsTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final HttpConnection http = HttpConnection.getConnection();
    @Rule
    public final LocalServer server = new LocalServer();

    @Test
    public void withoutANetworkNothingIsSent() {
        // Removes the active network, so NetUtil.isAvailable returns false.
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        Recorder get = new Recorder();
        // With no network, httpGet returns null and sends nothing.
        assertNull(http.httpGet("info", get, context));
        // A GET then reports finish before net unavailable, with no start.
        assertEquals(List.of("finish", "net unavailable"), get.calls);
        Recorder post = new Recorder();
        assertNull(http.httpPostViaJson("login", new JSONObject(), post, context, true));
        // A JSON POST reports only net unavailable: no start and no finish. So the test reads
        // calls directly, because finished() would wait for a finish that never comes.
        assertEquals(List.of("net unavailable"), post.calls);
    }

    @Test
    public void refusalsGoToFullLoadOrFailureAndAreToasted() {
        // statusCode -1 is routed to onFullLoad, while any other refusal, such as 3 below, goes to
        // onFailure. Both carry msg.
        server.answer("/all", "{\"succ\":false,\"msg\":\"已全部加载\",\"statusCode\":-1}");
        server.answer("/refused", "{\"succ\":false,\"msg\":\"密码错误\",\"statusCode\":3}");
        // Recorder(true) makes toast() return true, so HttpConnection also toasts msg.
        Recorder all = new Recorder(true);
        http.httpGet("all", all, context);
        assertEquals(List.of("start", "full load 已全部加载", "finish"), all.finished());
        assertEquals("已全部加载", ShadowToast.getTextOfLatestToast());
        Recorder refused = new Recorder(true);
        http.httpPostViaJson("refused", new JSONObject(), refused, context, true);
        assertEquals(List.of("start", "failure 密码错误", "finish"), refused.finished());
        assertEquals("密码错误", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aReplyThatIsNoEnvelopeIsAParseError() {
        // This JSON has no succ field. The tests expect it to be reported as a failure with the
        // json_parse_ex string, and that string to be toasted.
        server.answer("/odd", "{\"result\":1}");
        Recorder handler = new Recorder(true);
        http.httpGet("odd", handler, context);
        String msg = context.getString(com.galsato.cardv.R.string.json_parse_ex);
        assertEquals(List.of("start", "failure " + msg, "finish"), handler.finished());
        assertEquals(msg, ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aServerThatDoesNotAnswerInTimeIsATimeout() {
        // The reply is delayed 6000, longer than both the 300 set below and the default 5000.
        server.answer("/slow", "{}".getBytes(), 6_000);
        Recorder get = new Recorder();
        // A timeout of 300 with one retry.
        http.httpGet("slow", get, context, RequestPolicy.getDefaultPolicy().setOutTime(300).setRetryTime(1));
        // The timeout is reported right after start.
        assertEquals("timeout", get.finished().get(1));
        // For this GET, a failure call follows the timeout.
        assertEquals("failure", get.calls.get(2).split(" ")[0]);
        // One first attempt plus one retry. Both are recorded because LocalServer records a
        // request before it sleeps.
        assertEquals(2, server.count("/slow"));
        Recorder post = new Recorder();
        http.httpPostViaJson("slow", new JSONObject(), post, context, true);
        // The POST, under the default policy, reports only the timeout between start and finish,
        // with no failure call.
        assertEquals(List.of("start", "timeout", "finish"), post.finished());
    }
}
