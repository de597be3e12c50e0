/*
 * Runs PPT API calls for an activity and settles their replies in one place. callApi executes the
 * call on the IO dispatcher and parses the body as a JSON object. Only a code-200 reply is
 * returned; in every other case it returns null after handling the code. str and toBody are
 * helpers for reading reply fields and building JSON request bodies.
 */
package com.selredex.config.net

import android.app.Activity
import android.content.Intent
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.selredex.app.R
import com.selredex.app.activity.login.LoginActivity
import com.selredex.app.view.SP
import com.selredex.app.view.extend.toast
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.Retrofit

/**
 * A missing key or JSON null gives null.
 */
internal fun JsonObject.str(key: String): String? = get(key)?.takeUnless { it.isJsonNull }?.asString

internal fun String.toBody() = toRequestBody("application/json;charset=utf-8".toMediaType())

/** Runs a PPT API call off the main thread: the reply when its code is 200; else its msg is shown (401: log in). */
internal suspend fun Activity.callApi(request: APi.() -> Call<ResponseBody>): JsonObject? {
    val reply = withContext(Dispatchers.IO) {
        try {
            // There is no converter here, so request must return a raw ResponseBody call.
            val api = Retrofit.Builder().baseUrl(Constant.XyUrl).build().create(APi::class.java)
            // execute blocks, which is why this runs on IO. A null body, an exception or a reply
            // that is not an object becomes null.
            JsonParser.parseString(api.request().execute().body()!!.string()).asJsonObject
        } catch (e: Exception) {
            null
        }
    }
    // A reply with no code is handled like a failed request.
    when (reply?.get("code")?.asInt) {
        200 -> return reply
        401 -> {
            SP.mToken = null
            // After a 401 the token is cleared before the login screen opens, so the next call is
            // made without it.
            startActivity(Intent(this, LoginActivity::class.java))
        }
        // Reached when the request or the parsing failed.
        null -> toast(getString(R.string.buy_net_error))
        else -> toast(reply?.str("msg"))
    }
    return null
}
