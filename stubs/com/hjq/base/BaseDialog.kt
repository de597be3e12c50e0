// Stand-in for com.hjq.base (AndroidProject base library): BaseDialog, the dialog type handed to dialog listeners.
package com.hjq.base

import android.app.Dialog
import android.content.Context

open class BaseDialog(context: Context) : Dialog(context)
