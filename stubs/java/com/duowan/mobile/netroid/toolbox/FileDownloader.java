/* Stand-in for Netroid (not served by any registry here): a small working replacement written from HttpConnection's calls. */
package com.duowan.mobile.netroid.toolbox;

import com.duowan.mobile.netroid.Listener;
import com.duowan.mobile.netroid.NetworkResponse;
import com.duowan.mobile.netroid.Request;
import com.duowan.mobile.netroid.RequestQueue;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.util.ArrayDeque;

/** Downloads files through the queue, at most the given number at once; the others wait their turn. */
public class FileDownloader {
    private final RequestQueue mQueue;
    private final int mParallelTaskCount;
    private final ArrayDeque<DownloadController> mWaiting = new ArrayDeque<>();
    private int mRunning;

    public FileDownloader(RequestQueue queue, int parallelTaskCount) {
        mQueue = queue;
        mParallelTaskCount = parallelTaskCount;
    }

    public synchronized DownloadController add(String storeFilePath, String url, Listener<Void> listener) {
        DownloadController controller = new DownloadController(storeFilePath, url, listener);
        mWaiting.add(controller);
        schedule();
        return controller;
    }

    private synchronized void schedule() {
        while (mRunning < mParallelTaskCount && !mWaiting.isEmpty()) {
            mRunning++;
            mQueue.add(mWaiting.poll());
        }
    }

    /** One download: writes the reply to its file, reporting the file size and the bytes written so far. */
    public class DownloadController extends Request<Void> {
        private final String mStoreFilePath;

        /**
         * No pause, resume or discard here, unlike Netroid's DownloadController.
         */
        DownloadController(String storeFilePath, String url, Listener<Void> listener) {
            super(url, listener);
            mStoreFilePath = storeFilePath;
        }

        @Override
        public NetworkResponse handleResponse(HttpURLConnection connection, String charset) throws IOException {
            long fileSize = connection.getContentLengthLong();
            long downloaded = 0;
            // Overwrites the target from byte zero with no range request; Netroid's downloader
            // resumes a partial file.
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(mStoreFilePath)) {
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) != -1; ) {
                    out.write(buffer, 0, n);
                    downloaded += n;
                    deliverProgress(fileSize, downloaded);
                }
            }
            return new NetworkResponse(new byte[0], charset);
        }

        @Override
        public Void parseNetworkResponse(NetworkResponse response) {
            return null;
        }

        @Override
        protected void finish() {
            synchronized (FileDownloader.this) {
                mRunning--;
                schedule();
            }
        }
    }
}
