package com.selredex.app.activity.vip

import android.app.Activity
import android.content.Intent

/** VipDetailActivity for the SVIP upgrade: lists only the SVIP types. */
class VipUpgradeDetailActivity : VipDetailActivity() {
    companion object {
        @JvmStatic
        fun launch(activity: Activity) =
            activity.startActivity(Intent(activity, VipUpgradeDetailActivity::class.java).putExtra("svip", true))
    }
}
