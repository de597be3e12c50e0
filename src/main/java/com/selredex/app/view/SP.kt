/*
 * Stores the signed-in user's fields in the "sp_user" preferences. Each property reads from or
 * writes to its own key on every access, so nothing is cached in memory. The user info and the
 * config are kept as Gson JSON strings. clear removes only the user-related keys.
 */
package com.selredex.app.view

import android.content.Context
import android.content.SharedPreferences
import com.google.gson.Gson
import com.selredex.app.info.UserInfo

/** The server's configuration switches (api/ppt/content/white/status). */
class ConfigResult {
    var pptDesigner: String? = null
    var isShowSinglePay: String? = null
}

/** The signed-in user's state, kept in shared preferences so that it survives a restart. */
object SP {
    /**
     * init must run before any property is used, or the lateinit access throws.
     */
    private lateinit var prefs: SharedPreferences

    fun init(context: Context) {
        prefs = context.getSharedPreferences("sp_user", Context.MODE_PRIVATE)
    }

    private fun string(key: String) = prefs.getString(key, null)
    /**
     * apply writes in the background. A null value removes the key, so a later read returns null.
     */
    private fun put(key: String, value: String?) = prefs.edit().putString(key, value).apply()

    var mToken: String?
        get() = string("token")
        set(value) = put("token", value)
    var mUserId: String?
        get() = string("userId")
        set(value) = put("userId", value)
    var mMember: Boolean
        get() = prefs.getBoolean("member", false)
        set(value) = prefs.edit().putBoolean("member", value).apply()
    var mMemberId: String?
        get() = string("memberId")
        set(value) = put("memberId", value)
    /**
     * Stored as text. A missing or non-numeric value reads as null.
     */
    var memberNumber: Int?
        get() = string("memberNumber")?.toIntOrNull()
        set(value) = put("memberNumber", value?.toString())
    var mMemberName: String?
        get() = string("memberName")
        set(value) = put("memberName", value)
    var mMemberTime: String?
        get() = string("memberTime")
        set(value) = put("memberTime", value)
    var mMemberTimeStr: String?
        get() = string("memberTimeStr")
        set(value) = put("memberTimeStr", value)
    var mLoginPhone: String?
        get() = string("loginPhone")
        set(value) = put("loginPhone", value)
    /**
     * Each read parses a new object, so changes to that copy are lost unless it is assigned back.
     */
    var mUserInfo: UserInfo?
        get() = string("userInfo")?.let { Gson().fromJson(it, UserInfo::class.java) }
        set(value) = put("userInfo", value?.let { Gson().toJson(it) })
    var mConfigResult: ConfigResult?
        get() = string("configResult")?.let { Gson().fromJson(it, ConfigResult::class.java) }
        set(value) = put("configResult", value?.let { Gson().toJson(it) })
    /**
     * Starts at 0 when never set.
     */
    var mElvoLiaFreeNumber: Int
        get() = prefs.getInt("elvoLiaFreeNumber", 0)
        set(value) = prefs.edit().putInt("elvoLiaFreeNumber", value).apply()

    /** Forgets the signed-in user (log out); the config and the free-use counter stay. */
    fun clear() = prefs.edit().apply {
        // Removing "member" makes mMember read false again.
        listOf("token", "userId", "member", "memberId", "memberNumber", "memberName", "memberTime", "memberTimeStr",
            "loginPhone", "userInfo").forEach { remove(it) }
    }.apply()
}
