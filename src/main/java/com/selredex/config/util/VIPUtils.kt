package com.selredex.config.util

object VIPUtils {
    /** A membership override that nothing sets; membership comes from SP.mMember. */
    @JvmField
    var VIP = false
}
