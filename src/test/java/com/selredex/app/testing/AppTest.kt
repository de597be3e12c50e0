package com.selredex.app.testing

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.core.content.FileProvider
import androidx.fragment.app.FragmentActivity
import androidx.test.core.app.ApplicationProvider
import com.alipay.sdk.app.PayTask
import com.google.gson.Gson
import com.selredex.app.R
import com.selredex.app.activity.vip.VipDetailActivity
import com.selredex.app.info.UserInfo
import com.selredex.app.info.WxUserInfo
import com.selredex.app.view.SP
import com.selredex.config.net.APi
import com.selredex.config.net.Constant
import com.selredex.config.util.SignUtils
import com.selredex.standin.StandInServer
import com.xgr.easypay.EasyPay
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.RequestBody.Companion.toRequestBody
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import retrofit2.Retrofit
import java.io.File
import java.time.Duration

/** Base of the app's tests: the stand-in server on 127.0.0.1, Constant's URLs pointed at it, state cleared. */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {

    val server: StandInServer get() = shared

    @Before
    fun setUpAppTest() {
        val url = server.baseUrl
        Constant.XyUrl = url
        Constant.XyUrl_test = url
        Constant.pptUrl = url
        Constant.picUrl = url
        Constant.mengDouUrl = url
        Constant.ElvoLia_URL = url
        server.reset()
        val ctx = ApplicationProvider.getApplicationContext<android.content.Context>()
        File(ctx.applicationInfo.dataDir, "shared_prefs").listFiles()?.forEach {
            ctx.getSharedPreferences(it.name.removeSuffix(".xml"), android.content.Context.MODE_PRIVATE).edit().clear().commit()
        }
        EasyPay.paid = false
        PayTask.paid = false
        // FileProvider keeps each authority's roots in a static map; every test has a new data dir
        (FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.get(null) as MutableMap<*, *>).clear()
    }

    /** A plain activity that starts the screens under test. */
    val host: FragmentActivity by lazy { Robolectric.buildActivity(FragmentActivity::class.java).setup().get() }

    /** Starts the screen that [launch] asked the host for. */
    inline fun <reified A : Activity> start(launch: (Activity) -> Unit): A {
        launch(host)
        return open(A::class.java, shadowOf(host).nextStartedActivity)
    }

    fun <A : Activity> open(c: Class<A>, i: Intent? = null): A = Robolectric.buildActivity(c, i).setup().get()

    /** A user's tap, a moment after the last one (safe-click listeners drop taps within 500 ms). */
    fun tap(v: View) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        v.performClick()
    }

    /** Real SMS-code and login requests to the server; stores the login in SP as SmsLoginActivity does. */
    fun login(phone: String = "13800138000") {
        val api = Retrofit.Builder().baseUrl(Constant.XyUrl).build().create(APi::class.java)
        fun body(map: Map<String, String>) = Gson().toJson(map).let { it to it.toRequestBody("application/json;charset=utf-8".toMediaType()) }
        val ts = System.currentTimeMillis().toString()
        val (j1, b1) = body(mapOf("userPhone" to phone))
        api.phoneSms(SignUtils.addSign(ts, j1), ts, b1).execute().body()!!.close()
        val (j2, b2) = body(mapOf("code" to server.smsCode(phone)!!, "dataStatus" to "PPT", "userPhone" to phone))
        val json = api.smsLogin(SignUtils.addSign(ts, j2), ts, b2).execute().body()!!.string()
        val bean = Gson().fromJson(json, WxUserInfo::class.java).data
        SP.mToken = bean.token
        SP.mUserId = bean.userId
        SP.mLoginPhone = phone
        val vo = bean.userInfoVO
        SP.mUserInfo = UserInfo().apply {
            userId = vo?.userId; userNickname = vo?.userNickname; userPhone = vo?.userPhone
            userHeadimg = vo?.userHeadimg; isMember = vo?.isMember; userWechatId = vo?.userWechatId
        }
    }

    /** Buys the member type at [index] (0-3 VIP, 4-7 SVIP) as a user does: the VIP page's WeChat button, billing set paid. */
    fun makeMember(index: Int = 0) {
        val vip = open(VipDetailActivity::class.java, Intent(host, VipDetailActivity::class.java).putExtra("index", index))
        waitUntil { vip.findViewById<TextView>(R.id.tv_price_number1).text.isNotEmpty() }
        EasyPay.paid = true
        vip.findViewById<View>(R.id.rl_wx_pay).performClick()
        waitUntil { vip.isFinishing }
        EasyPay.paid = false
    }

    fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** Waits until the reply to the last request is posted to the main thread, and runs it. */
    fun reply() {
        val end = System.currentTimeMillis() + 5000
        while (shadowOf(Looper.getMainLooper()).isIdle && System.currentTimeMillis() < end) Thread.sleep(20)
        idle()
    }

    fun waitUntil(timeoutMs: Long = 5000, cond: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMs
        while (true) {
            idle()
            if (cond()) return
            if (System.currentTimeMillis() > end) throw AssertionError("condition not met in $timeoutMs ms")
            Thread.sleep(20)
        }
    }

    companion object {
        private val shared: StandInServer by lazy { StandInServer().apply { start() } }
    }
}
