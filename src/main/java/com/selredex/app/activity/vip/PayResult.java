/*
 * Wraps the map from PayTask.payV2, reading its two keys into strings. A null map or a missing key
 * becomes "", so callers can compare the strings without null checks.
 */
package com.selredex.app.activity.vip;

import java.util.Map;

/** Result map of PayTask.payV2: resultStatus ("9000" = paid), result. */
public class PayResult {
    private final String resultStatus;
    private final String result;

    public PayResult(Map<String, String> rawResult) {
        resultStatus = value(rawResult, "resultStatus");
        result = value(rawResult, "result");
    }

    private static String value(Map<String, String> map, String key) {
        // A null map is treated the same as an absent key.
        String v = map == null ? null : map.get(key);
        return v == null ? "" : v;
    }

    public String getResultStatus() {
        return resultStatus;
    }

    public String getResult() {
        return result;
    }
}
