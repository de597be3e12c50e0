/*
 * Builds a Retrofit service for the home list on Constant.pptUrl. Gson turns the reply into
 * PptHomeListBean, and the RxJava2 adapter returns it as an Observable. Each call to API_IP_1pwang
 * builds a new Retrofit.
 */
package com.selredex.common.net.http

import android.app.Activity
import com.selredex.common.data.PptHomeListBean
import com.selredex.config.net.Constant
import io.reactivex.Observable
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.http.GET
import retrofit2.http.Query

/** Retrofit services returning RxJava observables. */
object HttpFactory {
    interface Api1pwang {
        /**
         * page, pageSize and typeId are sent as string query parameters.
         */
        @GET("api/app/home/list")
        fun getApp_home_list(@Query("page") page: String, @Query("pageSize") pageSize: String, @Query("typeId") typeId: String): Observable<PptHomeListBean>
    }

    /** The home list service on Constant.pptUrl. */
    fun API_IP_1pwang(activity: Activity?): Api1pwang = Retrofit.Builder().baseUrl(Constant.pptUrl)
        .addConverterFactory(GsonConverterFactory.create())
        .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
        .build().create(Api1pwang::class.java)
}
