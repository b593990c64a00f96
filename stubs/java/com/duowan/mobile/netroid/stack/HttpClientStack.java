/* Stand-in for Netroid (not served by any registry here): a small working replacement written from HttpConnection's calls. */
package com.duowan.mobile.netroid.stack;

/** Used before API 9 only; here the same as HurlStack. */
public class HttpClientStack extends HurlStack {
    public HttpClientStack(String userAgent) {
        super(userAgent);
    }
}
