/* Stand-in for Netroid (not served by any registry here): a small working replacement written from HttpConnection's calls. */
package com.duowan.mobile.netroid.toolbox;

import com.duowan.mobile.netroid.DefaultRetryPolicy;
import com.duowan.mobile.netroid.NetroidError;
import com.duowan.mobile.netroid.NetworkResponse;
import com.duowan.mobile.netroid.Request;
import com.duowan.mobile.netroid.TimeoutError;
import com.duowan.mobile.netroid.stack.HttpStack;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;

/** Performs a request on the stack, trying again after a timeout as its retry policy allows. */
public class BasicNetwork {
    private final HttpStack mStack;
    private final String mDefaultCharset;

    public BasicNetwork(HttpStack stack, String defaultCharset) {
        mStack = stack;
        mDefaultCharset = defaultCharset;
    }

    public NetworkResponse performRequest(Request<?> request) throws NetroidError {
        DefaultRetryPolicy policy = request.getRetryPolicy();
        for (int attempt = 0; ; attempt++) {
            HttpURLConnection connection = null;
            try {
                connection = mStack.performRequest(request, policy.getTimeout(attempt));
                int status = connection.getResponseCode();
                if (status < 200 || status > 299)
                    throw new NetroidError("HTTP " + status + " " + connection.getResponseMessage());
                return request.handleResponse(connection, charsetOf(connection.getContentType()));
            } catch (SocketTimeoutException e) {
                if (attempt >= policy.getMaxNumRetries())
                    throw new TimeoutError(e);
                request.deliverRetry();
            } catch (IOException e) {
                throw new NetroidError(e);
            } finally {
                if (connection != null)
                    connection.disconnect();
            }
        }
    }

    private String charsetOf(String contentType) {
        if (contentType != null)
            for (String param : contentType.split(";"))
                if (param.trim().toLowerCase().startsWith("charset="))
                    return param.trim().substring("charset=".length());
        return mDefaultCharset;
    }
}
