/*
 * Drives HttpConnection against LocalServer and checks, through Recorder, both the callbacks and
 * what the server received. It covers GET with and without the data node, caching with expiry and
 * forced refresh, form, bean and JSON posts, multipart upload progress, and file download. Each
 * request is awaited with finished() before the next one starts, so server.received holds the
 * requests in call order.
 */
package sz.floody.app.commom.http;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.alibaba.fastjson.JSONObject;

import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import testing.LocalServer;
import testing.Recorder;

@RunWith(RobolectricTestRunner.class)
public class HttpConnectionTest {
    /**
     * A success envelope whose data node is {"id":7}. A data-only result shows just that node.
     */
    private static final String REPLY = "{\"succ\":true,\"data\":{\"id\":7}}";
    private final Context context = RuntimeEnvironment.getApplication();
    private final HttpConnection http = HttpConnection.getConnection();
    /**
     * Starts a fresh server for each test and points Config.SERVER at it, so relative paths such
     * as "info" go there.
     */
    @Rule
    public final LocalServer server = new LocalServer();

    @Test
    public void getGivesTheDataNodeOrTheWholeReply() {
        server.answer("/info", REPLY);
        Recorder dataOnly = new Recorder();
        // Uses the default policy, where dataOnly is true, so success carries only the data node.
        http.httpGet("info", dataOnly, context);
        assertEquals(List.of("start", "success {\"id\":7}", "finish"), dataOnly.finished());
        Recorder whole = new Recorder();
        // get takes a full URL. With dataOnly off, success carries the whole reply text.
        http.get(server.url("/info"), whole, context, RequestPolicy.getDefaultPolicy().setDataOnly(false));
        assertEquals(List.of("start", "success " + REPLY, "finish"), whole.finished());
    }

    @Test
    public void getWithAnExpiryIsAnsweredFromTheCacheUntilForced() {
        server.answer("/cached", REPLY);
        // Two identical cached GETs. Both must yield the data node, whether it comes from the
        // server or from the cache.
        for (int i = 0; i < 2; i++) {
            Recorder handler = new Recorder();
            http.httpGet("cached", handler, context, RequestPolicy.getDefaultPolicy().setCache(true).setExpireTime(10));
            assertEquals("success {\"id\":7}", handler.finished().get(1));
        }
        // Only one request reached the server, so the second answer came from the cache within the
        // 10-minute expiry.
        assertEquals(1, server.count("/cached"));
        Recorder forced = new Recorder();
        http.httpGet("cached", forced, context,
                RequestPolicy.getDefaultPolicy().setCache(true).setExpireTime(10).setForceUpdate(true));
        // Waits first, so the count below is read after the forced request has finished.
        forced.finished();
        // forceUpdate made a second request even though the cached reply was still valid.
        assertEquals(2, server.count("/cached"));
    }

    /** A bean's fields, each sent as a form field; a null one as an empty field. */
    static class Car {
        String carNumber = "粤B12345";
        int seats = 5;
        String remark;
    }

    @Test
    public void postsFormFieldsAndJson() {
        server.answer("/form", REPLY);
        server.answer("/json", REPLY);
        Map<String, String> fields = new HashMap<>();
        fields.put("mobile", "13800138000");
        Recorder form = new Recorder();
        http.httpPost("form", fields, form, context);
        assertEquals("success {\"id\":7}", form.finished().get(1));
        Recorder bean = new Recorder();
        // A bean instead of a map; each field becomes a form field, as the check on
        // received.get(1) shows.
        http.httpPost("form", new Car(), bean, context);
        bean.finished();
        JSONObject jo = new JSONObject();
        jo.put("pwd", "秘密");
        Recorder json = new Recorder();
        http.httpPostViaJson("json", jo, json, context, true);
        assertEquals("success {\"id\":7}", json.finished().get(1));

        // Exact content type and body. With a single field, the order cannot vary.
        assertEquals("/form application/x-www-form-urlencoded; charset=UTF-8\nmobile=13800138000", server.received.get(0));
        // Compared as sets, because the bean's field order is not fixed. The plate's non-ASCII
        // first character arrives as percent-escaped UTF-8, and the null remark arrives as an
        // empty "remark=".
        assertEquals(Set.of("carNumber=%E7%B2%A4B12345", "seats=5", "remark="),
                Set.of(server.received.get(1).split("\n")[1].split("&")));
        // The JSON body arrives as raw UTF-8 text, not escaped, under the JSON request's own
        // content type.
        assertEquals("/json application/json; charset=utf-8\n{\"pwd\":\"秘密\"}", server.received.get(2));
    }

    @Test
    public void postsAMultipartFormWithAFileAndReportsUploadProgress() throws Exception {
        server.answer("/upload", REPLY);
        byte[] video = new byte[40_000];
        // A seeded Random, so the file content is the same on every run.
        new Random(1).nextBytes(video);
        File file = File.createTempFile("clip", ".mp4");
        Files.write(file.toPath(), video);
        Map<String, Object> form = new HashMap<>();
        form.put("title", "行车");
        form.put("file", file);
        Recorder handler = new Recorder();
        http.postViaForm("upload", form, handler, context, true);
        assertEquals(List.of("start", "success {\"id\":7}", "finish"), handler.finished());

        String sent = server.received.get(0);
        assertTrue(sent.startsWith("/upload multipart/form-data; boundary="));
        assertTrue(sent.contains("name=\"title\"\r\n\r\n行车\r\n"));
        assertTrue(sent.contains("name=\"file\"; filename=\"" + file.getName() + "\""));
        String last = handler.progress.get(handler.progress.size() - 1);
        // Progress must come in more than one step, not as a single final report.
        assertTrue(handler.progress.size() > 1);
        // The last report has current equal to total, meaning the whole body was sent.
        assertEquals(last.split("/")[1], last.split("/")[0]);
        // The total is bigger than the 40000 file bytes, because the part headers, the title part
        // and the boundaries are counted too.
        assertTrue(Long.parseLong(last.split("/")[0]) > video.length);
    }

    @Test
    public void downloadsAFileWithProgress() throws Exception {
        byte[] video = new byte[100_000];
        new Random(2).nextBytes(video);
        // Raw bytes with no delay; respond sends a Content-Length of 100000.
        server.answer("/clip.mp4", video, 0);
        File target = new File(context.getCacheDir(), "clip.mp4");
        Recorder handler = new Recorder();
        http.download(target.getPath(), server.url("/clip.mp4"), handler);
        // A download's success response is the empty string, hence "success " with nothing after
        // it.
        assertEquals(List.of("start", "success ", "finish"), handler.finished());
        assertArrayEquals(video, Files.readAllBytes(target.toPath()));
        // The final progress total equals the Content-Length, and current has reached it.
        assertEquals("100000/100000", handler.progress.get(handler.progress.size() - 1));
        assertTrue(handler.progress.size() > 1);
    }
}
