/*
 * Gates a feature behind login and a free-use count, through one lazily created, process-wide
 * instance. isSVIP reads the token, member flag and member ID from SP. checkLoginAndVipPermission
 * runs its checks in order: no token opens the login screen; otherwise non-SVIP users whose count
 * exceeds Configs.elvoLiaFreeNumber get a purchase screen and a toast.
 */
package com.selredex.app.utils

import android.app.Activity
import android.content.Intent
import com.selredex.app.activity.login.LoginActivity
import com.selredex.app.activity.vip.VipDetailActivity
import com.selredex.app.activity.vip.VipUpgradeDetailActivity
import com.selredex.app.view.SP
import com.selredex.app.view.extend.toast2
import com.selredex.config.Configs
import me.simple.ktx.isNotNullAndEmpty

/**
 * 会员管理器（单例模式）
 * 统一处理会员权限校验、登录检查等逻辑
 */
class VipManager private constructor() {

    companion object {
        @Volatile
        private var instance: VipManager? = null

        fun getInstance(): VipManager {
            return instance ?: synchronized(this) {
                // The second null check inside the lock stops two threads that both passed the
                // first check from each building an instance.
                instance ?: VipManager().also { instance = it }
            }
        }
    }

    /**
     * 检查是否是SVIP会员
     * 需已登录、是会员，且会员ID为20、21、22或23
     */
    fun isSVIP(): Boolean {
        // IDs are compared as strings, so "24" or a blank ID yields false.
        return SP.mToken.isNotNullAndEmpty() &&
                SP.mMember &&
                (SP.mMemberId == "20" || SP.mMemberId == "21" ||
                 SP.mMemberId == "22" || SP.mMemberId == "23")
    }

    /**
     * 检查登录和SVIP权限（需要Activity）
     * @param activity 当前Activity
     * @return true-有权限，false-无权限（并已处理跳转）
     */
    fun checkLoginAndVipPermission(activity: Activity): Boolean {
        // 1. 检查是否登录
        if (SP.mToken.isNullOrEmpty()) {
            activity.startActivity(Intent(activity, LoginActivity::class.java))
            // Returns at once; the login result is not awaited, so callers must retry later.
            return false
        }

        // 2. 检查是否超过免费次数且不是SVIP
        if (!isSVIP() && SP.mElvoLiaFreeNumber > Configs.elvoLiaFreeNumber) {
            // 跳转到VIP页面
            if (SP.mMember) {
                // Existing members who are not SVIP go to the upgrade screen instead of the
                // purchase screen.
                VipUpgradeDetailActivity.launch(activity)
            } else {
                VipDetailActivity.launchWithDefaultSelect(activity, 3, true)
            }
            toast2("免费次数已用尽，请升级超级会员")
            // The count is only read here, never incremented.
            return false
        }

        // Reached when SVIP, or when the used count is at most Configs.elvoLiaFreeNumber; with a
        // limit of 3, a count of 3 still passes.
        return true
    }
}
