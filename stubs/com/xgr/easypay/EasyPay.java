// Stand-in for com.xgr.easypay (EasyPay): hands a payment to its strategy. Billing answers unpaid; only test code sets `paid`.
package com.xgr.easypay;

import android.app.Activity;

import com.xgr.easypay.callback.IPayCallback;
import com.xgr.wechatpay.wxpay.WXPay;
import com.xgr.wechatpay.wxpay.WXPayInfoImpli;

public class EasyPay {
    /** Whether payments succeed; false (unpaid) unless a test sets it. */
    public static boolean paid = false;

    public static void pay(WXPay payWay, Activity activity, WXPayInfoImpli payInfo, IPayCallback callback) {
        payWay.pay(activity, payInfo, callback);
    }
}
