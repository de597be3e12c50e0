package com.selredex.config

import android.app.Activity
import androidx.appcompat.app.AlertDialog

/** Asks the user to agree to the privacy policy before a download. */
class PrivacyDialog3(private val activity: Activity, private val listener: PrivacyListener3) {
    interface PrivacyListener3 {
        fun onCancel()
        fun onAgreed()
    }

    fun show() {
        AlertDialog.Builder(activity)
            .setTitle("隐私政策")
            .setMessage("请阅读并同意《隐私政策》后继续使用下载功能。")
            .setNegativeButton("不同意") { _, _ -> listener.onCancel() }
            .setPositiveButton("同意") { _, _ -> listener.onAgreed() }
            .show()
    }
}
