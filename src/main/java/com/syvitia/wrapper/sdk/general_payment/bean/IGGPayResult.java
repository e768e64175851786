package com.syvitia.wrapper.sdk.general_payment.bean;

import java.util.Map;

/**
 * Alipay's answer to a payment (PayTask.payV2): resultStatus ("9000" paid, "8000" processing,
 * else not paid), the signed result and the memo.
 */
public class IGGPayResult {
    private String resultStatus;
    private String result;
    private String memo;

    public IGGPayResult(Map<String, String> rawResult) {
        // A null map leaves all three fields null, so getResultStatus must be null-checked before
        // it is compared.
        if (rawResult == null) {
            return;
        }
        resultStatus = rawResult.get("resultStatus");
        result = rawResult.get("result");
        memo = rawResult.get("memo");
    }

    public String getResultStatus() {
        return resultStatus;
    }

    public String getResult() {
        return result;
    }

    public String getMemo() {
        return memo;
    }

}
