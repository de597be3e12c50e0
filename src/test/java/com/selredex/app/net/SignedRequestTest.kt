package com.selredex.app.net

import com.google.gson.Gson
import com.google.gson.JsonParser
import com.selredex.app.testing.AppTest
import com.selredex.config.net.APi
import com.selredex.config.net.Constant
import com.selredex.config.util.SignUtils
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.ResponseBody
import org.junit.Assert.assertEquals
import org.junit.Test
import retrofit2.Call
import retrofit2.Retrofit

class SignedRequestTest : AppTest() {
    private val api get() = Retrofit.Builder().baseUrl(Constant.XyUrl).build().create(APi::class.java)
    private val ts = System.currentTimeMillis().toString()

    private fun code(call: Call<ResponseBody>) = JsonParser.parseString(call.execute().body()!!.string()).asJsonObject.get("code").asInt
    private fun sms(body: String, sign: String) =
        code(api.phoneSms(sign, ts, body.toRequestBody("application/json;charset=utf-8".toMediaType())))

    @Test
    fun signedRequestAccepted_tamperedOrForgedRefused() {
        val json = Gson().toJson(mapOf("userPhone" to "13800138000"))
        val sign = SignUtils.addSign(ts, json)
        assertEquals(200, sms(json, sign))
        // body changed after signing, and a signature made for another timestamp
        assertEquals(403, sms(json.replace("138001", "139001"), sign))
        assertEquals(403, sms(json, SignUtils.addSign("1$ts", json)))
        // a correctly signed request with a token the server never issued
        assertEquals(401, code(api.userInfo(SignUtils.addSign(ts, ""), ts, "forged-token", "1")))
    }
}
