/*
 * Shows the stored user's nickname and phone, opens BindPhoneActivity, and logs out by clearing SP
 * and closing the screen.
 */
package com.selredex.app.activity.login

import android.content.Intent
import android.os.Bundle
import com.selredex.app.activity.base.BaseActivity
import com.selredex.app.databinding.AccActivityUserInfoBinding
import com.selredex.app.view.SP

/** The signed-in user: nickname and phone, bind phone, log out. */
class UserInfoActivity : BaseActivity<AccActivityUserInfoBinding>(AccActivityUserInfoBinding::inflate) {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding.back.setOnClickListener { finish() }
        binding.bindPhone.setOnClickListener {
            startActivity(Intent(this, BindPhoneActivity::class.java))
        }
        binding.logout.setOnClickListener {
            SP.clear()
            finish()
        }
    }

    /**
     * Read in onResume, so returning from BindPhoneActivity shows the updated phone. A missing
     * user info shows an empty nickname and the unbound placeholder.
     */
    override fun onResume() {
        super.onResume()
        val info = SP.mUserInfo
        binding.name.text = "昵称：${info?.userNickname ?: ""}"
        binding.phone.text = "手机号：${info?.userPhone ?: "未绑定"}"
    }
}
