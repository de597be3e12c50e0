/*
 * Message strings for app events: a phone being bound, SMS login success, and a user info refresh.
 */
package com.selredex.app.data.event

object EventConstant {
    const val BIND_PHONE = "BIND_PHONE"
    const val LOGIN_SUCCESS_SMS = "LOGIN_SUCCESS_SMS"
    const val REFRESH_USER_INFO = "REFRESH_USER_INFO"
}
