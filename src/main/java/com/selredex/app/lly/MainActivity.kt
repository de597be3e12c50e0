/*
 * Hosts three tab fragments that are all added at start and then switched by show and hide, so
 * each fragment keeps its views and state. On create it registers with EventBus and fires two
 * signed requests: one for the config and, only when a token is stored, one for the user info.
 * Both replies go through JsonCallback, which writes the results into SP. A login or phone-bind
 * event fetches the user info again. storeUserInfo copies the membership fields into SP and posts
 * a sticky refresh event for the profile.
 */
package com.selredex.app.lly

import android.os.Bundle
import androidx.fragment.app.Fragment
import com.google.gson.Gson
import com.selredex.app.activity.base.BaseActivity
import com.selredex.app.data.MsgEvent
import com.selredex.app.data.event.EventConstant
import com.selredex.app.databinding.ActivityMainBinding
import com.selredex.app.fragment.AiToolsFragment
import com.selredex.app.fragment.BaseHomeFragment
import com.selredex.app.fragment.MineFragment
import com.selredex.app.info.UserInfo
import com.selredex.app.view.ConfigResult
import com.selredex.app.view.SP
import com.selredex.config.Configs
import com.selredex.config.net.APi
import com.selredex.config.net.Constant
import com.selredex.config.util.SignUtils
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.ResponseBody
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.json.JSONObject
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import retrofit2.Retrofit

/** The launcher: a templates tab, an AI writing tab and a profile tab; loads the config and the signed-in user. */
class MainActivity : BaseActivity<ActivityMainBinding>(ActivityMainBinding::inflate) {
    /**
     * The fragments are created once with the activity. Their index order (0 home, 1 AI, 2
     * profile) must match the tab buttons below and the checks in select().
     */
    private val tabs = listOf(BaseHomeFragment(), AiToolsFragment(), MineFragment())

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val transaction = supportFragmentManager.beginTransaction()
        tabs.forEach { transaction.add(binding.mainContainer.id, it) }
        // commitNow attaches all three fragments before onCreate goes on, and leaves only the home
        // tab visible.
        transaction.hide(tabs[1]).hide(tabs[2]).commitNow()
        binding.tabHome.setOnClickListener { select(tabs[0]) }
        binding.tabAi.setOnClickListener { select(tabs[1]) }
        binding.tabMine.setOnClickListener { select(tabs[2]) }
        binding.tabHome.isSelected = true
        // Registration is allowed because onMsgEvent carries @Subscribe. It must be paired with
        // the unregister in onDestroy.
        EventBus.getDefault().register(this)
        getConfig()
        getUserInfo()
    }

    private fun select(tab: Fragment) {
        // commit is asynchronous, so the fragments switch on the next main-loop pass while the
        // button states change at once.
        supportFragmentManager.beginTransaction().apply { tabs.forEach { if (it == tab) show(it) else hide(it) } }.commit()
        binding.tabHome.isSelected = tab == tabs[0]
        binding.tabAi.isSelected = tab == tabs[1]
        binding.tabMine.isSelected = tab == tabs[2]
    }

    override fun onDestroy() {
        EventBus.getDefault().unregister(this)
        super.onDestroy()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMsgEvent(event: MsgEvent) {
        // Any other message is ignored.
        if (event.msg == EventConstant.LOGIN_SUCCESS_SMS || event.msg == EventConstant.BIND_PHONE) getUserInfo()
    }

    /**
     * Each access builds a new Retrofit with no converter, so every call yields a raw ResponseBody
     * that is parsed by hand.
     */
    private val api: APi get() = Retrofit.Builder().baseUrl(Constant.XyUrl).build().create(APi::class.java)

    private fun getConfig() {
        val timestamp = System.currentTimeMillis().toString()
        // The same JSON string is both signed and sent as the body, so the signature covers
        // exactly the bytes the server gets.
        val json = Gson().toJson(mapOf("source" to Configs.channelSC))
        api.getConfig(SignUtils.addSign(timestamp, json), timestamp,
            json.toRequestBody("application/json;charset=utf-8".toMediaType()))
            .enqueue(JsonCallback { data -> SP.mConfigResult = Gson().fromJson(data.toString(), ConfigResult::class.java) })
    }

    private fun getUserInfo() {
        // With no stored token, nothing is requested and SP keeps its old user info.
        val token = SP.mToken ?: return
        val timestamp = System.currentTimeMillis().toString()
        // There is no JSON body here, so an empty string is signed after the timestamp.
        api.userInfo(SignUtils.addSign(timestamp, ""), timestamp, token, "1").enqueue(JsonCallback { data ->
            storeUserInfo(Gson().fromJson(data.toString(), UserInfo::class.java))
        })
    }

    companion object {
        /** Keeps the server's user info and membership, then tells the profile (sticky REFRESH_USER_INFO). */
        fun storeUserInfo(info: UserInfo) {
            SP.mUserInfo = info
            SP.mMember = info.isMember == "1"
            SP.mMemberId = info.memberId
            SP.mMemberName = info.memberName
            SP.mMemberTime = info.memberTime
            SP.mMemberTimeStr = info.memberTimes
            EventBus.getDefault().postSticky(MsgEvent(EventConstant.REFRESH_USER_INFO))
        }
    }

    /** Hands the "data" object of a code-200 reply on; a 401 forgets the stale token. */
    private class JsonCallback(private val onData: (JSONObject) -> Unit) : Callback<ResponseBody> {
        override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
            // A reply with no body (for example an error status) is dropped without any change.
            val root = JSONObject(response.body()?.string() ?: return)
            when (root.optInt("code")) {
                // A 200 reply without a "data" object does nothing.
                200 -> root.optJSONObject("data")?.let(onData)
                // Clearing the token makes later getUserInfo calls return early until a new login
                // stores one.
                401 -> SP.mToken = null
            }
        }

        /**
         * A network failure leaves SP unchanged.
         */
        override fun onFailure(call: Call<ResponseBody>, t: Throwable) {}
    }
}
