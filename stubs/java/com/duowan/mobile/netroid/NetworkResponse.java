/* Stand-in for Netroid (not served by any registry here): a small working replacement written from HttpConnection's calls. */
package com.duowan.mobile.netroid;

/** A reply's body and the charset to read it with. */
public class NetworkResponse {
    public final byte[] data;
    public final String charset;

    /**
     * Keeps no status code, unlike Netroid's NetworkResponse.
     */
    public NetworkResponse(byte[] data, String charset) {
        this.data = data;
        this.charset = charset;
    }
}
