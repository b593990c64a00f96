/* Stand-in for Netroid (not served by any registry here): a small working replacement written from HttpConnection's calls. */
package com.duowan.mobile.netroid;

/** A request's callbacks, all delivered on the main thread; each but onSuccess does nothing by default. */
public abstract class Listener<T> {
    public void onPreExecute() {
    }

    public void onRetry() {
    }

    public void onProgressChange(long fileSize, long downloadedSize) {
    }

    public abstract void onSuccess(T response);

    public void onError(NetroidError error) {
    }

    /**
     * Never called: requests here cannot be cancelled, unlike Netroid's.
     */
    public void onCancel() {
    }

    public void onFinish() {
    }
}
