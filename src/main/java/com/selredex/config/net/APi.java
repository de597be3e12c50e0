/*
 * Retrofit service interface declaring the app's HTTP calls: template lists and details, login and
 * SMS codes, phone binding, member and PPT purchases, payments, AI chat, and material downloads.
 * Each method returns an unexecuted Call of the raw ResponseBody, so callers choose sync or async
 * execution and parse the body themselves. Paths are relative and resolve against whatever base
 * URL the Retrofit instance is built with. Most calls carry sign and timestamp headers, and
 * user-bound ones add a token header; POST bodies are prebuilt RequestBody objects.
 */
package com.selredex.config.net;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

/**
 * Retrofit builds the implementation at runtime through create(); calling a method only builds a
 * Call, and no request is sent until execute or enqueue runs.
 */
public interface APi {

    //  模拟调用
    @GET(value = "mnEPw0gJ.mock/{yp_ppt}")
    Call<ResponseBody> getMock(@Path("yp_ppt") String yp_ppt);



/*------------------------- json web wx  ---------------------------*/

    @GET(value = "ps001/article/list")
    Call<ResponseBody> getTbPptLst(@Query("type") String type);

    /**
     * This and getPPlistDetails hit the same PHP script; the act query value picks the operation,
     * and pageIndex and pageSize go out as query parameters for paging.
     */
    @GET(value = "wxapp/wxapi.php")
    Call<ResponseBody> getPPlist
            (@Query("act") String act,
             @Query("pageIndex") int pageIndex,
             @Query("pageSize") int pageSize);

    /**
     * Same endpoint as getPPlist; id is sent as a query parameter alongside act to fetch one
     * entry.
     */
    @GET(value = "wxapp/wxapi.php")
    Call<ResponseBody> getPPlistDetails(@Query("act") String act, @Query("id") String id);


 /*------------------------- xyJson  ---------------------------*/
    @GET(value = "api/ppt/content/white/version")
    Call<ResponseBody> getVersionList(@Header("sign") String sign, @Header("timestamp") String timestamp);

    /**
     * pptId replaces the {pptId} segment, so "42" requests api/ppt/content/white/42; Retrofit
     * URL-encodes the value.
     */
    @GET(value = "api/ppt/content/white/{pptId}")
    Call<ResponseBody> getPptDetails(@Header("sign") String sign, @Header("timestamp") String timestamp, @Path("pptId") String pptId);


    @GET(value = "api/ppt/content/white/typelist")
    Call<ResponseBody> typelist(@Header("sign") String sign, @Header("timestamp") String timestamp);

    /**
     * The body is sent as given, with its own content type, so the caller builds any list filter
     * into it.
     */
    @POST(value = "api/ppt/content/white/list")
    Call<ResponseBody> getContentList(@Header("sign") String sign, @Header("timestamp") String timestamp, @Body RequestBody body);

    /**
     * Posts a body to fetch a single content item, unlike getPptDetails, which takes its id in the
     * path.
     */
    @POST(value = "api/ppt/content/white/one")
    Call<ResponseBody> getContentWhiteOne(@Header("sign") String sign, @Header("timestamp") String timestamp, @Body RequestBody body);

    @POST(value = "api/ppt/content/white/customer")
    Call<ResponseBody> getConfigInfo(@Header("sign") String sign, @Header("timestamp") String timestamp, @Body RequestBody requestBody);

    @POST(value = "api/ppt/content/white/status")
    Call<ResponseBody> getConfig(@Header("sign") String sign, @Header("timestamp") String timestamp, @Body RequestBody body);

    //  会员列表
    @GET(value = "api/ppt/content/white/memberTypeList")
    Call<ResponseBody> memberTypeList(@Header("sign") String sign, @Header("timestamp") String timestamp, @Header("token") String token);


    /**
     * Unlike the other account calls, login sends no sign, timestamp or token header; only the
     * body reaches the server.
     */
    @POST(value = "api/ppt/weixin/login")
    Call<ResponseBody> login(@Body RequestBody requestBody);

    //  获取用户信息
    @GET(value = "api/ppt/user/info")
    Call<ResponseBody> userInfo(@Header("sign") String sign, @Header("timestamp") String timestamp, @Header("token") String token, @Query("isMember") String isMember);

    //  发送短信
    @POST(value = "api/ppt/phone/code")
    Call<ResponseBody> phoneSms(@Header("sign") String sign, @Header("timestamp") String timestamp, @Body RequestBody body);

    //  短信登录
    @POST(value = "api/ppt/phone/login")
    Call<ResponseBody> smsLogin(@Header("sign") String sign, @Header("timestamp") String timestamp, @Body RequestBody body);

    //  绑定手机号
    @POST(value = "api/ppt/phone/bind")
    Call<ResponseBody> bindPhone(@Header("sign") String sign, @Header("timestamp") String timestamp, @Header("token") String token, @Body RequestBody body);

    //  购买会员
    @POST(value = "api/ppt/order/buy/member")
    Call<ResponseBody> buyMember(@Header("sign") String sign, @Header("timestamp") String timestamp, @Header("token") String token, @Body RequestBody body);

    //  购买PPT    sign  token timestamp
    @POST(value = "api/ppt/order/buy/ppt")
    Call<ResponseBody> buyPPT(@Header("sign") String sign, @Header("timestamp") String timestamp, @Header("token") String token, @Body RequestBody body);


    /**
     * Needs the token as well as sign and timestamp, like the other order and payment calls.
     */
    @POST(value = "api/ppt/payment/syncTrans")
    Call<ResponseBody> syncTrans(@Header("sign") String sign, @Header("timestamp") String timestamp, @Header("token") String token, @Body RequestBody body);

    //  已购买的PPT列表    sign  token timestamp
    @POST(value = "api/ppt/order/buy/pptlist")
    Call<ResponseBody> buyPptList(@Header("sign") String sign, @Header("timestamp") String timestamp, @Header("token") String token, @Body RequestBody body);


    /*
     *  微信支付
     */
    @POST(value = "api/ppt/payment/pay")
    Call<ResponseBody> payWxPayment(@Header("sign") String sign, @Header("timestamp") String timestamp, @Header("token") String token, @Body RequestBody body);


    //  有哪些支付方式
    @POST(value = "api/ppt/payment/payment/allList")
    Call<ResponseBody> paymentAllList(@Header("sign") String sign, @Header("timestamp") String timestamp, @Header("token") String token, @Body RequestBody body);

    //  支付宝支付
    @POST(value = "api/ppt/payment/alipay/payV3")
    Call<ResponseBody> payAlipayPayment(@Header("token") String token, @Body RequestBody body);

    //      ElvoLia
    @POST(value = "api/ppt/ai/chatCustomer/completions")
    Call<ResponseBody> aiChatCustomer(@Header("token") String token, @Header("sign") String sign, @Header("timestamp") String timestamp, @Body RequestBody body);

//  素材
    @GET(value = "api/ppt/data/white/publicTypeList")
    Call<ResponseBody> publicTypeList(@Query("dataFormat") String dataFormat);


    //  下载
    @POST(value = "api/ppt/download/ppt")
    Call<ResponseBody> downloadPpt(@Header("sign") String sign, @Header("timestamp") String timestamp, @Header("token") String token, @Body RequestBody body);


    //  素材
    @POST(value = "api/ppt/data/white/whiteDataList")
    Call<ResponseBody> whiteDataList(@Body RequestBody body);

    /**
     * 获取 公共素材的 下载地址
     * @param dataId 数据id
     */
    @GET(value = "api/ppt/data/public/downloadUrl")
    Call<ResponseBody> downloadWordOrExcl(@Header("token") String token,
                                          @Query("dataId") String dataId);

}
