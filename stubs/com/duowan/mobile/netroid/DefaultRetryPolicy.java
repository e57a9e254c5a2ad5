// Stand-in for netroid's DefaultRetryPolicy: the timeout of each attempt and how often to retry.
package com.duowan.mobile.netroid;

public class DefaultRetryPolicy {
    private int currentTimeoutMs;
    private int currentRetryCount;
    private final int maxNumRetries;
    private final float backoffMultiplier;

    public DefaultRetryPolicy(int initialTimeoutMs, int maxNumRetries, float backoffMultiplier) {
        this.currentTimeoutMs = initialTimeoutMs;
        this.maxNumRetries = maxNumRetries;
        this.backoffMultiplier = backoffMultiplier;
    }

    public int getCurrentTimeout() {
        return currentTimeoutMs;
    }

    /** Counts one more attempt and lengthens the timeout; throws error when none is left. */
    public void retry(NetroidError error) throws NetroidError {
        if (++currentRetryCount > maxNumRetries) {
            throw error;
        }
        currentTimeoutMs += (int) (currentTimeoutMs * backoffMultiplier);
    }
}
