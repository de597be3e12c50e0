/*
 * Declares three Retrofit POST endpoints that return raw response bodies; each takes a
 * caller-built request body and a credential header, named Authorization, token or Api-Key.
 * generateOutline is marked @Streaming, so its body is read as it arrives instead of being
 * buffered whole.
 */
package com.elvolia;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.Streaming;

public interface AiApi {
    @POST("v3/chat")
    Call<ResponseBody> createPPT(
            @Header("Authorization") String token,
            @Header("Content-Type") String contentType,
            @Body RequestBody body
    );

    @POST("api/ppt/generateOutline")
    @Streaming
    Call<ResponseBody> generateOutline(
            @Header("token") String token,
            @Body RequestBody body
    );

    @POST("api/user/createApiToken")
    Call<ResponseBody> createApiToken(
            @Header("Api-Key") String apiKey,
            @Body RequestBody body
    );
}
