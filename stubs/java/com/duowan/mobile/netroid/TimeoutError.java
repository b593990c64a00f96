/* Stand-in for Netroid (not served by any registry here): a small working replacement written from HttpConnection's calls. */
package com.duowan.mobile.netroid;

/** The server did not answer within the retry policy's timeout, on the last attempt. */
public class TimeoutError extends NetroidError {
    public TimeoutError(Throwable cause) {
        super(cause);
    }
}
