// Stand-in for com.alipay.sdk (Alipay SDK): answers "4000" (payment failed) unless a test set `paid`, then "9000" and reports the order's out_trade_no paid to the stand-in server.
package com.alipay.sdk.app;

import android.app.Activity;
import android.net.Uri;

import com.selredex.standin.StandInServer;

import java.util.HashMap;
import java.util.Map;

public class PayTask {
    /** Whether payments succeed; false (unpaid) unless a test sets it. */
    public static boolean paid = false;

    public PayTask(Activity activity) {
    }

    public Map<String, String> payV2(String orderInfo, boolean isShowPayLoading) {
        Map<String, String> result = new HashMap<>();
        result.put("resultStatus", paid ? "9000" : "4000");
        result.put("result", paid ? orderInfo : "");
        if (paid) StandInServer.providerPaid.add(Uri.parse("?" + orderInfo).getQueryParameter("out_trade_no"));
        return result;
    }
}
