/*
 * Collects a title, message, button labels and a listener in a Builder, then shows them as a
 * framework AlertDialog. Each button tap calls the matching listener method, and the dialog
 * closes.
 */
package com.selredex.app.view.aop

import android.content.Context
import com.hjq.base.BaseDialog

/** A dialog with a title, a message and confirm/cancel buttons. */
class MessageDialog {
    /**
     * Both methods always receive null from show().
     */
    interface OnListener {
        fun onConfirm(dialog: BaseDialog?)
        fun onCancel(dialog: BaseDialog?)
    }

    class Builder(private val context: Context) {
        private var title: CharSequence? = null
        private var message: CharSequence? = null
        /**
         * The default labels are used unless setConfirm or setCancel replace them.
         */
        private var confirm: CharSequence = "确定"
        private var cancel: CharSequence = "取消"
        private var listener: OnListener? = null

        /**
         * Each setter returns the same builder, so calls can be chained before show().
         */
        fun setTitle(title: CharSequence) = apply { this.title = title }
        fun setMessage(message: CharSequence) = apply { this.message = message }
        fun setConfirm(confirm: CharSequence) = apply { this.confirm = confirm }
        fun setCancel(cancel: CharSequence) = apply { this.cancel = cancel }
        fun setListener(listener: OnListener) = apply { this.listener = listener }

        /** The callbacks get no BaseDialog: the dialog is a plain AlertDialog. */
        fun show() {
            // A null title or message leaves that part empty. Without a listener, the buttons only
            // close the dialog.
            android.app.AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(confirm) { _, _ -> listener?.onConfirm(null) }
                .setNegativeButton(cancel) { _, _ -> listener?.onCancel(null) }
                .show()
        }
    }
}
