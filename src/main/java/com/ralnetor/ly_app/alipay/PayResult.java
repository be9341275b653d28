/*
 * Wraps the map that Alipay's payV2 returns and keeps its resultStatus and result entries as
 * strings for the caller to read.
 */
package com.ralnetor.ly_app.alipay;

import java.util.Map;

/**
 * The result of PayTask.payV2.
 */
public class PayResult {
    private String resultStatus;
    private String result;

    public PayResult(Map<String, String> rawResult) {
        // A null map leaves both fields null, so both getters then return null.
        if (rawResult == null) {
            return;
        }
        resultStatus = rawResult.get("resultStatus");
        result = rawResult.get("result");
    }

    public String getResultStatus() {
        return resultStatus;
    }

    public String getResult() {
        return result;
    }
}
