package com.elvolia

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.DialogFragment
import com.selredex.app.R

/** Offers the SVIP upgrade to a member; the button runs the action given to setLogout. */
class AddVIpDialog : DialogFragment() {
    private var onUpgrade: (() -> Unit)? = null

    fun setLogout(action: () -> Unit) {
        onUpgrade = action
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.home_dialog_add_vip, container, false).apply {
            findViewById<View>(R.id.home_upgrade).setOnClickListener { onUpgrade?.invoke() }
        }
}
