// Stand-in for the SMS verification service's event callback.
package cn.smssdk;

public abstract class EventHandler {
    /** result is SMSSDK.RESULT_COMPLETE, or RESULT_ERROR with a Throwable whose message is JSON. */
    public abstract void afterEvent(int event, int result, Object data);
}
