/* Stand-in for Netroid (not served by any registry here): a small working replacement written from HttpConnection's calls. */
package com.duowan.mobile.netroid.stack;

import com.duowan.mobile.netroid.Request;

import java.io.IOException;
import java.net.HttpURLConnection;

/**
 * Gives back a connection; Netroid's stack gives an Apache HttpResponse.
 */
public interface HttpStack {
    /** Sends the request and gives back the connection, its reply not yet read. */
    HttpURLConnection performRequest(Request<?> request, int timeoutMs) throws IOException;
}
