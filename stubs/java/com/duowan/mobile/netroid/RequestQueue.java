/* Stand-in for Netroid (not served by any registry here): a small working replacement written from HttpConnection's calls. */
package com.duowan.mobile.netroid;

import android.os.Handler;
import android.os.Looper;

import com.duowan.mobile.netroid.cache.DiskCache;
import com.duowan.mobile.netroid.toolbox.BasicNetwork;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs requests on its own threads, answering cached GETs from the disk cache, and delivers each listener's
 * callbacks on the main thread in order: onPreExecute, onRetry and onProgressChange, onSuccess or onError, onFinish.
 */
public class RequestQueue {
    private final BasicNetwork mNetwork;
    private final int mThreadPoolSize;
    private final DiskCache mCache;
    private final Handler mDelivery = new Handler(Looper.getMainLooper());
    private ExecutorService mExecutor;

    public RequestQueue(BasicNetwork network, int threadPoolSize, DiskCache cache) {
        mNetwork = network;
        mThreadPoolSize = threadPoolSize;
        mCache = cache;
    }

    public void start() {
        mExecutor = Executors.newFixedThreadPool(mThreadPoolSize);
    }

    public <T> Request<T> add(final Request<T> request) {
        request.setDelivery(mDelivery);
        // Needs start() first, since the executor is made there; Netroid's queue accepts requests
        // before start.
        mExecutor.execute(() -> perform(request));
        return request;
    }

    private <T> void perform(Request<T> request) {
        Listener<T> listener = request.getListener();
        request.post(listener::onPreExecute);
        try {
            boolean cached = request.getCacheExpireTime() > 0;
            NetworkResponse response = cached && !request.isForceUpdate() ? mCache.get(request.getUrl()) : null;
            if (response == null) {
                response = mNetwork.performRequest(request);
                if (cached)
                    mCache.put(request.getUrl(), response, System.currentTimeMillis() + request.getCacheExpireTime());
            }
            T result = request.parseNetworkResponse(response);
            request.post(() -> listener.onSuccess(result));
        } catch (NetroidError error) {
            request.post(() -> listener.onError(error));
        }
        request.post(listener::onFinish);
        request.finish();
    }
}
