/* Stand-in for Netroid (not served by any registry here): a small working replacement written from HttpConnection's calls. */
package com.duowan.mobile.netroid;

/** A timeout per attempt, how many times a timed-out request is tried again, and how the timeout grows each time. */
public class DefaultRetryPolicy {
    private final int mInitialTimeoutMs;
    private final int mMaxNumRetries;
    private final float mBackoffMultiplier;

    public DefaultRetryPolicy(int initialTimeoutMs, int maxNumRetries, float backoffMultiplier) {
        mInitialTimeoutMs = initialTimeoutMs;
        mMaxNumRetries = maxNumRetries;
        mBackoffMultiplier = backoffMultiplier;
    }

    public int getTimeout(int attempt) {
        // Grows as initial times multiplier to the attempt's power; Netroid's policy adds timeout
        // times multiplier per retry.
        return (int) (mInitialTimeoutMs * Math.pow(mBackoffMultiplier, attempt));
    }

    public int getMaxNumRetries() {
        return mMaxNumRetries;
    }
}
