// Stand-in for Alipay's PayTask: every payment is cancelled by the user (6001) unless a test's own call sets the next result.
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class PayTask {
    private static String nextResultStatus;
    private static String nextResult;

    /** The activity would host Alipay's cashier; none is shown here. */
    public PayTask(Activity activity) {
    }

    /** Test hook: the next payment ends with this status (e.g. "9000" paid) and result string. */
    public static synchronized void setNextResult(String resultStatus, String result) {
        nextResultStatus = resultStatus;
        nextResult = result;
    }

    /**
     * Blocks as Alipay's cashier does (call it off the main thread) and answers with
     * resultStatus, result and memo.
     */
    public Map<String, String> payV2(String orderInfo, boolean showPayLoading) {
        // orderInfo is ignored and nothing blocks, unlike Alipay, which pays that order through
        // its cashier.
        Map<String, String> answer = new HashMap<>();
        synchronized (PayTask.class) {
            if (nextResultStatus == null) {
                answer.put("resultStatus", "6001");
                answer.put("result", "");
                answer.put("memo", "User canceled");
            } else {
                answer.put("resultStatus", nextResultStatus);
                answer.put("result", nextResult);
                answer.put("memo", "");
            }
            nextResultStatus = null;
            nextResult = null;
        }
        return answer;
    }
}
