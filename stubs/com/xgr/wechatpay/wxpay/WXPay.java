// Stand-in for com.xgr.wechatpay (EasyPay WeChat module): WeChat Pay is not available here, so a payment fails unless a test set EasyPay.paid; a paid one is reported to the stand-in server by its prepay id.
package com.xgr.wechatpay.wxpay;

import android.app.Activity;

import com.selredex.standin.StandInServer;
import com.xgr.easypay.EasyPay;
import com.xgr.easypay.callback.IPayCallback;

public class WXPay {
    private static final WXPay INSTANCE = new WXPay();

    public static WXPay getInstance() {
        return INSTANCE;
    }

    public void pay(Activity activity, WXPayInfoImpli payInfo, IPayCallback callback) {
        if (EasyPay.paid) {
            StandInServer.providerPaid.add(payInfo.getPrepayId());
            callback.success();
        } else callback.failed(-1, "微信支付不可用");
    }
}
