/*
 * Retrofit interface for two course calls that return raw bodies: getPptDetails fetches a course
 * by mainId, and downloadPpt sends a token header with the same mainId.
 */
package com.selredex.app.course;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Query;

/** Course endpoints on Constant.XyUrl_test. */
public interface CourseAPi {
    @GET(value = "api/ppt/course/details")
    Call<ResponseBody> getPptDetails(@Query("mainId") String mainId);

    @GET(value = "api/ppt/course/download")
    Call<ResponseBody> downloadPpt(@Header("token") String token, @Query("mainId") String mainId);
}
