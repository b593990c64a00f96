/* Stand-in for Netroid (not served by any registry here): a small working replacement written from HttpConnection's calls. */
package com.duowan.mobile.netroid.stack;

import com.duowan.mobile.netroid.Request;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/** HTTP over java.net.HttpURLConnection; the body goes out in chunks, each reported as progress. */
public class HurlStack implements HttpStack {
    private static final int CHUNK = 8192;
    private final String mUserAgent;

    public HurlStack(String userAgent) {
        mUserAgent = userAgent;
    }

    @Override
    public HttpURLConnection performRequest(Request<?> request, int timeoutMs) throws IOException {
        // Unlike Netroid's stack, sends no per-request headers: only User-Agent and, with a body,
        // Content-Type.
        HttpURLConnection connection = (HttpURLConnection) new URL(request.getUrl()).openConnection();
        connection.setConnectTimeout(timeoutMs);
        connection.setReadTimeout(timeoutMs);
        byte[] body = request.getBody();
        connection.setRequestMethod(body == null ? "GET" : "POST");
        connection.setRequestProperty("User-Agent", mUserAgent);
        if (body != null) {
            connection.setDoOutput(true);
            connection.setFixedLengthStreamingMode(body.length);
            connection.setRequestProperty("Content-Type", request.getBodyContentType());
            try (OutputStream out = connection.getOutputStream()) {
                for (int sent = 0; sent < body.length; ) {
                    int n = Math.min(CHUNK, body.length - sent);
                    out.write(body, sent, n);
                    sent += n;
                    request.deliverProgress(body.length, sent);
                }
            }
        }
        return connection;
    }
}
