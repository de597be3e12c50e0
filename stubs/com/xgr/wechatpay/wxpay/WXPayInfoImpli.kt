// Stand-in for com.xgr.wechatpay (EasyPay WeChat module): the WeChat prepay fields.
package com.xgr.wechatpay.wxpay

class WXPayInfoImpli {
    var timestamp: String? = null
    var sign: String? = null
    var prepayId: String? = null
    var partnerid: String? = null
    var appid: String? = null
    var nonceStr: String? = null
    var packageValue: String? = null
}
