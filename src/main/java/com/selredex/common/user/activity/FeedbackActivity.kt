/*
 * Takes the typed feedback and passes it to another app through a system share chooser; the
 * activity sends nothing itself.
 */
package com.selredex.common.user.activity

import android.content.Intent
import android.os.Bundle
import com.selredex.app.activity.base.BaseActivity
import com.selredex.app.databinding.AccActivityFeedbackBinding
import com.selredex.app.view.extend.toast

/** Report and complaint: the typed text is handed on through a share/mail intent. */
class FeedbackActivity : BaseActivity<AccActivityFeedbackBinding>(AccActivityFeedbackBinding::inflate) {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The back button only closes the screen.
        binding.back.setOnClickListener { finish() }
        binding.submit.setOnClickListener {
            // trim makes input that is only whitespace count as empty.
            val text = binding.content.text.toString().trim()
            if (text.isEmpty()) {
                toast("请输入反馈内容")
                return@setOnClickListener
            }
            // A plain-text share carrying the subject and body, which mail and chat apps can
            // accept.
            val send = Intent(Intent.ACTION_SEND)
                .setType("text/plain")
                .putExtra(Intent.EXTRA_SUBJECT, "举报与投诉")
                .putExtra(Intent.EXTRA_TEXT, text)
            // The chooser lets the user pick the target app every time.
            startActivity(Intent.createChooser(send, "举报与投诉"))
        }
    }
}
