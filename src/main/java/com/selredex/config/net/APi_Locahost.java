/*
 * Separate Retrofit interface holding a parameterless test GET and an AI business POST that
 * carries sign, timestamp and token headers.
 */
package com.selredex.config.net;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;

public interface APi_Locahost {
    @GET(value = "weixin/test")
    Call<ResponseBody> getTest();

    @POST(value = "api/ppt/ai/business")
    Call<ResponseBody> postbusiness(@Header("sign") String sign, @Header("timestamp") String timestamp, @Header("token") String token, @Body RequestBody body);
}
