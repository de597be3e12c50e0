/*
 * Runs the SMS-code login screen. The phone field is prefilled from SP. The code button checks the
 * number, requests a code and, when the server answers 200, starts a countdown that keeps the
 * button disabled. The login button checks both fields and posts them; a 200 reply stores the
 * token, user id, membership and profile in SP, posts LOGIN_SUCCESS_SMS on EventBus and closes the
 * screen. Both requests build a Retrofit client on Constant.XyUrl and send a JSON body with a
 * signature made by SignUtils.addSign from the shared timestamp.
 */
package com.selredex.app.activity.login

import android.annotation.SuppressLint
import android.os.Bundle
import android.os.CountDownTimer
import com.google.gson.Gson
import com.selredex.app.activity.base.BaseActivity
import com.selredex.app.data.MsgEvent
import com.selredex.app.data.event.EventConstant
import com.selredex.app.databinding.ActivityLoginSmsBinding
import com.selredex.app.info.SmsInfo
import com.selredex.app.info.UserInfo
import com.selredex.app.info.WxUserInfo
import com.selredex.app.view.SP
import com.selredex.app.view.action.HandlerAction
import com.selredex.app.view.extend.toast
import com.selredex.config.Configs
import com.selredex.config.net.APi
import com.selredex.config.net.Constant
import com.selredex.config.util.SignUtils
import me.simple.ktx.isNotNull
import me.simple.ktx.isNotNullAndEmpty
import me.simple.ktx.isNull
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

class SmsLoginActivity : HandlerAction, BaseActivity<ActivityLoginSmsBinding>(ActivityLoginSmsBinding::inflate) {

    private var smsCode: String? = null

    /**
     * Kept in a field so onDestroy can cancel a countdown that is still running.
     */
    private var countDownTimer: CountDownTimer? = null

    /**
     * Taken once when the activity instance is created, then reused for the signature and header
     * of every request this screen sends.
     */
    val timestamp: String = System.currentTimeMillis().toString()

    @SuppressLint("MissingInflatedId", "CutPasteId")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)


        // Shows the number that getSMS saved on an earlier code request.
        if (SP.mLoginPhone.isNotNullAndEmpty()){
            binding.edtPhone.setText(SP.mLoginPhone.toString())
        }
        binding.back.setOnClickListener {
            finish()
        }

        binding.sms.setOnClickListener {
            val phone = binding.edtPhone.text.toString()
            if (phone.isBlank()){
                toast("手机号不能为空")
            }else if (phone.length != 11){
                toast("请输入正确的手机号")
            }else{
                getSMS(phone)
            }
        }

        binding.smsLogin.setOnClickListener {

            val phone = binding.edtPhone.text.toString()
            val sms = binding.edtSms.text.toString()

            if (phone.isBlank()){
                toast("手机号不能为空")
            }else if (phone.length != 11){
                toast("请输入正确的手机号")
            }else if (sms.isBlank()){
                toast("短信验证码不能为空")
            }else{
                // Arguments go code first, then phone, matching the postLogin(smsCode, userPhone)
                // parameter order.
                postLogin(sms,phone)
            }


        }

    }

    private fun postLogin(smsCode: String, userPhone: String) {
        val retrofit = Retrofit.Builder()
            .baseUrl(Constant.XyUrl)
            .build()
        val api = retrofit.create(APi::class.java)

        val map = HashMap<String, String>()
        map["code"] = smsCode
        map["dataStatus"] = "PPT"
        map["source"] = Configs.channelSC
        map["userPhone"] = userPhone
        map["channelSc"] = Configs.channelSC2
        map["versionCode"] = "534"

        // The signature is made from a JSON string of the same map that becomes the body, so both
        // carry the same fields.
        val sign = SignUtils.addSign(timestamp, Gson().toJson(map))

        val body =
            Gson().toJson(map).toRequestBody("application/json;charset=utf-8".toMediaType())
        api.smsLogin(
            sign, timestamp, body
        ).enqueue(object : Callback<ResponseBody> {
            override fun onResponse(
                call: Call<ResponseBody>,
                response: Response<ResponseBody>
            ) {
                if (response.isNotNull()) {
                    try {
                        // When the body is null, the !! throws and the catch below logs it, so no
                        // toast is shown.
                        val jsonStr = response.body()!!.string()
                        val rootObj = JSONObject(jsonStr)
                        val code = rootObj.getInt("code")
                        val msg = rootObj.getString("msg")
                        // This is the server's own code field in the JSON, separate from the HTTP
                        // status.
                        if (code == 200) {
                            val bean = Gson().fromJson(jsonStr, WxUserInfo::class.java).data
                            SP.mToken = bean.token
                            SP.mUserId = bean.userId
                            val userInfoVO = bean.userInfoVO
                            // With no userInfoVO the user counts as a non-member; otherwise only
                            // an isMember of "1" sets membership, so "0" gives false.
                            if (userInfoVO == null || userInfoVO.isNull()) {
                                SP.mMember = false
                            } else {
                                SP.mMember = userInfoVO.isMember.equals("1")
                            }
                            // Member number and id are written only for members with a number; in
                            // every other case the values already in SP are left as they were.
                            if (SP.mMember && userInfoVO.memberNumber.isNotNull()) {
                                SP.memberNumber = userInfoVO.memberNumber
                                SP.mMemberId = userInfoVO.memberId
                            }
                            // Builds the stored profile from userInfoVO; every field stays null
                            // when userInfoVO is null.
                            val info = UserInfo()
                            info.userHeadimg = userInfoVO?.userHeadimg
                            info.isMember = userInfoVO?.isMember
                            info.userId = userInfoVO?.userId
                            info.userNickname = userInfoVO?.userNickname
                            info.userWechatId = userInfoVO?.userWechatId
                            info.userPhone = userInfoVO?.userPhone
                            SP.mUserInfo = info

                            // Subscribers to LOGIN_SUCCESS_SMS get the event before this screen
                            // finishes.
                            EventBus.getDefault().post(MsgEvent(EventConstant.LOGIN_SUCCESS_SMS))
                            finish()
                        } else {
                            // Any non-200 code shows the server's msg text and leaves the screen
                            // open.
                            toast(msg)
                        }

                    } catch (e: Exception) {
                        // Parse errors, a missing field or a null body end up here and are only
                        // logged.
                        Timber.e(e.toString())
                        e.printStackTrace()
                    }
                }
            }

            override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                // Network failures are only logged; the user sees no message.
                Timber.tag("postLogin：").e( t.toString())
            }
        })
    }

    private fun getSMS(phone: String) {
        // The number is saved before the request, so it is prefilled next time even if sending
        // fails.
        SP.mLoginPhone = phone

        val retrofit = Retrofit.Builder()
            .baseUrl(Constant.XyUrl)
            .build()
        val api = retrofit.create(APi::class.java)

        val map = HashMap<String, String>()
        map["userPhone"] = phone

        val sign = SignUtils.addSign(timestamp, Gson().toJson(map))

        val body =
            Gson().toJson(map).toRequestBody("application/json;charset=utf-8".toMediaType())
        api.phoneSms(
            sign, timestamp, body
        ).enqueue(object : Callback<ResponseBody> {
            override fun onResponse(
                call: Call<ResponseBody>,
                response: Response<ResponseBody>
            ) {
                try {
                    val jsonStr = response.body()!!.string()
                    val smsInfo = Gson().fromJson(jsonStr, SmsInfo::class.java)
                    // The countdown starts only on a 200 reply; on any other code the button stays
                    // enabled and the message is shown.
                    if (smsInfo.code != 200) {
                        toast(smsInfo.msg)
                    } else {
                        startCountdown()
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }

            override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                Timber.tag("getUerInfo：").e( t.toString())
            }
        })
    }


    private fun startCountdown() {
        binding.sms.isEnabled = false // 禁用按钮

        // 300 seconds gives 300000 ms with a tick every 1000 ms.
        countDownTimer = object : CountDownTimer((COUNTDOWN_SECONDS * 1000).toLong(), 1000) {
            override fun onTick(millisUntilFinished: Long) {
                // Integer division drops the fraction, so 299500 ms left shows as 299.
                val secondsRemaining = (millisUntilFinished / 1000).toInt()
                binding.sms.setText(secondsRemaining.toString()) // 显示剩余时间
            }

            // Runs only when the full time ends; a cancel in onDestroy skips it.
            override fun onFinish() {
                binding.sms.isEnabled = true // 重新启用按钮
                binding.sms.setText("获取验证码") // 重置按钮文本
            }
        }.start()
    }

    override fun onDestroy() {
        // Cancelling stops further ticks, which would otherwise keep writing to the button after
        // the screen is gone.
        countDownTimer?.cancel()
        super.onDestroy()
    }

    companion object {
        /**
         * Countdown length in seconds; startCountdown multiplies it by 1000 for CountDownTimer.
         */
        private const val COUNTDOWN_SECONDS: Int = 300
    }
}
