/*
 * Opens SmsLoginActivity on request and listens on the default EventBus while alive, registering
 * in onCreate and unregistering in onDestroy. A MsgEvent carrying LOGIN_SUCCESS_SMS closes this
 * screen, so the flow returns past it after the SMS login succeeds.
 */
package com.selredex.app.activity.login

import android.content.Intent
import android.os.Bundle
import com.selredex.app.activity.base.BaseActivity
import com.selredex.app.data.MsgEvent
import com.selredex.app.data.event.EventConstant
import com.selredex.app.databinding.AccActivityLoginBinding
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/** Login entry: leads to the SMS login and closes once it succeeds. */
class LoginActivity : BaseActivity<AccActivityLoginBinding>(AccActivityLoginBinding::inflate) {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        EventBus.getDefault().register(this)
        binding.back.setOnClickListener { finish() }
        binding.smsLogin.setOnClickListener {
            startActivity(Intent(this, SmsLoginActivity::class.java))
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMsgEvent(event: MsgEvent) {
        // Any other message is ignored.
        if (event.msg == EventConstant.LOGIN_SUCCESS_SMS) finish()
    }

    override fun onDestroy() {
        // Unregistering first stops the bus from holding and calling a destroyed activity.
        EventBus.getDefault().unregister(this)
        super.onDestroy()
    }
}
