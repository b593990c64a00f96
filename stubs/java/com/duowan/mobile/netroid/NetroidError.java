/* Stand-in for Netroid (not served by any registry here): a small working replacement written from HttpConnection's calls. */
package com.duowan.mobile.netroid;

public class NetroidError extends Exception {
    public NetroidError(String message) {
        super(message);
    }

    public NetroidError(Throwable cause) {
        super(cause.toString(), cause);
    }
}
