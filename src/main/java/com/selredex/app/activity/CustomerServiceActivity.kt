/*
 * Shows a customer-service screen: the back icon finishes the activity and the service row opens a
 * notice dialog. The dialog's positive button copies Configs.customerService_QQ to the clipboard
 * through copyToClipboard and then dismisses it; the negative button only dismisses it.
 */
package com.selredex.app.activity

import android.app.AlertDialog
import android.content.ClipData
import android.content.ClipboardManager
import android.os.Bundle
import com.selredex.app.activity.base.BaseActivity
import com.selredex.app.databinding.ActivityCustomerServiceBinding
import com.selredex.app.view.action.HandlerAction
import com.selredex.common.util.ToastUtil2
import com.selredex.config.Configs

class CustomerServiceActivity : BaseActivity<ActivityCustomerServiceBinding>(
    ActivityCustomerServiceBinding::inflate
), HandlerAction {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding.ivBack.setOnClickListener {
            finish()
        }
        binding.rlKeFu.setOnClickListener { showKfDialog()}

    }

    /**
     * A new dialog is built on each tap of the row; show() both creates and displays it, so
     * repeated taps stack separate dialogs.
     */
    private fun showKfDialog() {
        // 创建AlertDialog.Builder
        val builder = AlertDialog.Builder(this)

        // 设置对话框的标题和消息
        builder.setTitle("温馨提示")
        val message = "反馈必回\n1.请确保仔细阅读常见问题后在添加客服\n2.添加客服必须说明原因否则不通过好友。\n3.客服不处理PPT操作编辑类问题"
        builder.setMessage(message)

        // 添加复制QQ按钮
        builder.setPositiveButton("复制QQ") { dialog, _ ->
            copyToClipboard(Configs.customerService_QQ);
            dialog?.dismiss()
        }

        // 添加取消按钮
        builder.setNegativeButton("取消") { dialog, _ ->
            dialog.dismiss()
        }

        // 创建并显示对话框
        builder.show()
    }

    /**
     * Stores the text as a plain-text clip with a null label, replacing whatever was on the
     * clipboard, then toasts the copied value so the user can check what was copied.
     */
    private fun copyToClipboard(text: String) {
        val clipboard = getSystemService(CLIPBOARD_SERVICE) as ClipboardManager
        val clip = ClipData.newPlainText(null, text)
        clipboard.setPrimaryClip(clip)
        ToastUtil2.showToast(this, "复制成功:${text}")
    }
}
