/* Stand-in for Netroid (not served by any registry here): a small working replacement written from HttpConnection's calls. */
package com.duowan.mobile.netroid;

import android.os.Handler;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.concurrent.TimeUnit;

/** One HTTP exchange: what to send, how to read the reply, and the listener that hears of it on the main thread. */
public abstract class Request<T> {
    private final String mUrl;
    private final Listener<T> mListener;
    private DefaultRetryPolicy mRetryPolicy = new DefaultRetryPolicy(2500, 1, 1.0f);
    private long mCacheExpireMs;
    private boolean mForceUpdate;
    private Handler mDelivery;

    /**
     * Offers no cancel or priority, unlike Netroid's Request.
     */
    public Request(String url, Listener<T> listener) {
        mUrl = url;
        mListener = listener;
    }

    public String getUrl() {
        return mUrl;
    }

    public String getBodyContentType() {
        return null;
    }

    /** The body to send by POST, or null for a GET. */
    public byte[] getBody() throws IOException {
        // HurlStack picks the method from this body here, while Netroid's Request carries its own
        // method.
        return null;
    }

    /** Reads the reply of a successful exchange. */
    public NetworkResponse handleResponse(HttpURLConnection connection, String charset) throws IOException {
        try (InputStream in = connection.getInputStream()) {
            return new NetworkResponse(in.readAllBytes(), charset);
        }
    }

    public abstract T parseNetworkResponse(NetworkResponse response) throws NetroidError;

    public void setRetryPolicy(DefaultRetryPolicy retryPolicy) {
        mRetryPolicy = retryPolicy;
    }

    public DefaultRetryPolicy getRetryPolicy() {
        return mRetryPolicy;
    }

    /** Replies to a GET with an expiry are kept in the queue's cache and reused until they expire. */
    public void setCacheExpireTime(TimeUnit unit, long amount) {
        mCacheExpireMs = unit.toMillis(amount);
    }

    public long getCacheExpireTime() {
        return mCacheExpireMs;
    }

    /** Goes to the network even when the cache holds a reply that has not expired. */
    public void setForceUpdate(boolean forceUpdate) {
        mForceUpdate = forceUpdate;
    }

    public boolean isForceUpdate() {
        return mForceUpdate;
    }

    public void deliverProgress(final long total, final long done) {
        post(() -> mListener.onProgressChange(total, done));
    }

    public void deliverRetry() {
        post(mListener::onRetry);
    }

    /** Called on the queue's thread once every callback of this request has been posted. */
    protected void finish() {
    }

    Listener<T> getListener() {
        return mListener;
    }

    void setDelivery(Handler delivery) {
        mDelivery = delivery;
    }

    void post(Runnable callback) {
        mDelivery.post(callback);
    }
}
