/*
 * This screen binds a phone number to the logged-in account in two steps: request an SMS code,
 * then submit that code. Each step builds its own Retrofit client for Constant.XyUrl and POSTs a
 * JSON map signed by SignUtils.addSign. Both signatures use the single timestamp fixed when the
 * activity is created. A successful code request starts a 300 second countdown that locks the send
 * button. A successful bind posts a BIND_PHONE event and closes the screen.
 */
package com.selredex.app.activity.login

import android.os.Bundle
import android.os.CountDownTimer
import com.google.gson.Gson
import com.selredex.app.activity.base.BaseActivity
import com.selredex.app.data.MsgEvent
import com.selredex.app.data.event.EventConstant
import com.selredex.app.databinding.ActivityBindPhoneBinding
import com.selredex.app.info.SmsInfo
import com.selredex.app.view.SP
import com.selredex.app.view.action.HandlerAction
import com.selredex.app.view.extend.toast
import com.selredex.config.net.APi
import com.selredex.config.net.Constant
import com.selredex.config.util.SignUtils
import java.util.HashMap
import me.simple.ktx.isNotNull
import me.simple.ktx.isNotNullAndEmpty
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.ResponseBody
import org.greenrobot.eventbus.EventBus
import org.json.JSONObject
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import retrofit2.Retrofit
import timber.log.Timber

class BindPhoneActivity : BaseActivity<ActivityBindPhoneBinding>(ActivityBindPhoneBinding::inflate),
    HandlerAction {

    private var smsCode: String? = null

    private var countDownTimer: CountDownTimer? = null

    /**
     * Captured once when the activity is created and reused for both the signature and the header
     * of every request this screen sends.
     */
    val timestamp = "${System.currentTimeMillis()}"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Prefills the number that getSMS saved on an earlier visit.
        if (SP.mLoginPhone.isNotNullAndEmpty()){
            binding.edtPhone.setText(SP.mLoginPhone)
        }

        binding.back.setOnClickListener {
            finish()
        }

        binding.sms.setOnClickListener {
            val phone = binding.edtPhone.text.toString()
            if (phone.isBlank()){
                toast("手机号不能为空")
                return@setOnClickListener
            }
            getSMS(phone)
        }

        binding.bindPhone.setOnClickListener {
            val phone = binding.edtPhone.text.toString()
            val sms = binding.edtSms.text.toString()
            if (phone.isBlank()){
                toast("手机号不能为空")
                return@setOnClickListener
            }
            if (sms.isBlank()){
                toast("短信验证码不能为空")
                return@setOnClickListener
            }
            bindPhone(sms,phone)
        }
    }

    /**
     * The server checks the code together with the stored user id and the phone; the token is
     * passed as an extra header argument.
     */
    private fun bindPhone(sms:String,userPhone:String) {
        val builder: Retrofit = Retrofit.Builder()
            .baseUrl(Constant.XyUrl)
            .build()
        val api = builder.create(APi::class.java)
        val params: MutableMap<String, String> = HashMap()
        params["code"] = sms
        params["userId"] = SP.mUserId.toString()
        params["userPhone"] = userPhone
        // The signature is computed over the same JSON text that is sent as the body, so any
        // change to the params map must happen before this line.
        val sign: String = SignUtils.addSign(timestamp, Gson().toJson(params))
        api.bindPhone(sign,timestamp,SP.mToken, Gson().toJson(params).toRequestBody("application/json;charset=utf-8".toMediaType()))
            .enqueue(object : Callback<ResponseBody> {
                override fun onResponse(
                    call: Call<ResponseBody>,
                    response: Response<ResponseBody>
                ) {
                    if (!response.isNotNull()) return
                    try {
                        // Retrofit leaves body() null for non-2xx responses, so the !! throws here
                        // and the catch only logs it, with no toast shown.
                        val result = response.body()!!.string()
                        val jsonObject = JSONObject(result)
                        // getInt and getString throw JSONException when a key is missing, and the
                        // catch below handles it the same way as a parse error.
                        val code = jsonObject.getInt("code")
                        val msg = jsonObject.getString("msg")
                        // This 200 is the server's own status field inside the JSON, separate from
                        // the HTTP status.
                        if (code == 200){
                            toast("绑定成功")
                            // Posted before finish so that subscribed screens can refresh the
                            // bound phone.
                            EventBus.getDefault().post(MsgEvent(EventConstant.BIND_PHONE))
                            finish()
                        }else{
                            toast(msg)
                        }
                    } catch (e: Exception) {
                        Timber.e("${e}")
                        e.printStackTrace()
                    }
                }

                override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                    Timber.tag("postLogin：").e(t.toString())
                }
            })
    }

    private fun getSMS(phone:String){
        // Saved before the request is sent, so even a failed request still prefills this number
        // next time.
        SP.mLoginPhone = phone
        val builder: Retrofit = Retrofit.Builder()
            .baseUrl(Constant.XyUrl)
            .build()
        val api = builder.create(APi::class.java)
        val params: MutableMap<String, String> = HashMap()
        params["userPhone"] = phone
        val sign: String = SignUtils.addSign(timestamp, Gson().toJson(params))
        api.phoneSms(sign,timestamp, Gson().toJson(params).toRequestBody("application/json;charset=utf-8".toMediaType()))
            .enqueue(object : Callback<ResponseBody> {
                override fun onResponse(
                    call: Call<ResponseBody>,
                    response: Response<ResponseBody>
                ) {
                    try {
                        val result = response.body()!!.string()
                        val info = Gson().fromJson(result, SmsInfo::class.java)
                        // On any code other than 200 the server message is shown and the button
                        // stays enabled, so the user can try again.
                        if (info.code != 200){
                            toast(info.msg)
                            return
                        }
                        startCountdown()
                    } catch (e: Exception) {
                        Timber.tag("getUerInfo：").e(e.toString())
                        e.printStackTrace()
                    }
                }

                override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                    Timber.tag("getUerInfo：").e(t.toString())
                }
            })
    }

    private fun startCountdown() {
        // Stays disabled until onFinish, which blocks repeated requests during the countdown.
        binding.sms.isEnabled = false

        // 300 seconds gives 300000 ms with one tick per 1000 ms.
        countDownTimer = object : CountDownTimer((COUNTDOWN_SECONDS * 1000).toLong(), 1000) {
            override fun onTick(millisUntilFinished: Long) {
                // Integer division truncates, so 299500 ms remaining displays as 299.
                val seconds = (millisUntilFinished / 1000).toInt()
                binding.sms.text = "$seconds"
            }

            override fun onFinish() {
                binding.sms.isEnabled = true
                binding.sms.text = "获取验证码"
            }
        }
        countDownTimer?.start()
    }

    override fun onDestroy() {
        // Stops ticks from writing to the binding after the activity is destroyed.
        countDownTimer?.cancel()
        super.onDestroy()
    }

    // SMS resend countdown length in seconds (5 minutes)
    private companion object {
        const val COUNTDOWN_SECONDS = 5 * 60
    }

}
