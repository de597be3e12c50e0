package com.selredex.config

/** Build-time settings of this app. */
object Configs {
    const val channel = "_android"
    const val channelSC = "selredex"
    const val channelSC2 = "selredex_android"
    const val customerService_QQ = "800012345"
    const val beiAnIcp = "ICP备案号"

    /** AI uses allowed before the upgrade is required. */
    const val elvoLiaFreeNumber = 3
}
