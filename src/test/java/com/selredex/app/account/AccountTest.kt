/*
 * Drives the account screens through their bound views: SMS login, the login entry, user info with
 * phone binding and logout, the sound switch, feedback, customer service and the WeChat contact
 * screen. Each test opens a screen with open, clicks views, then checks the latest toast, the next
 * started intent, the clipboard or fields on SP. Requests go to server, and pointing
 * Constant.XyUrl at a path under server.baseUrl is how the tests get failing replies. reply and
 * waitUntil let those replies land before the checks, and the Events subscriber records MsgEvent
 * texts while it is registered on the default EventBus.
 */
package com.selredex.app.account

import android.Manifest
import android.app.Activity
import android.app.AlertDialog
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.provider.MediaStore
import android.view.View
import androidx.test.core.app.ApplicationProvider
import com.selredex.app.R
import com.selredex.app.activity.CustomerServiceActivity
import com.selredex.app.activity.EnterpriseWechatActivity
import com.selredex.app.activity.login.BindPhoneActivity
import com.selredex.app.activity.login.LoginActivity
import com.selredex.app.activity.login.SetVoiceActivity
import com.selredex.app.activity.login.SmsLoginActivity
import com.selredex.app.activity.login.UserInfoActivity
import com.selredex.app.data.MsgEvent
import com.selredex.app.data.event.EventConstant
import com.selredex.app.testing.AppTest
import com.selredex.app.view.ConfigResult
import com.selredex.app.view.SP
import com.selredex.app.view.SoundEffectManager
import com.selredex.common.user.activity.FeedbackActivity
import com.selredex.config.Configs
import com.selredex.config.net.Constant
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowToast
import java.util.concurrent.CopyOnWriteArrayList

class AccountTest : AppTest() {
    /**
     * Eleven digits, so it passes the format check that refuses 1380013; server.smsCode(phone)
     * gives the code the server expects for it.
     */
    private val phone = "13912345678"
    /**
     * Reads only the most recent toast, so each check must come right after the click that should
     * raise it; any later toast replaces it.
     */
    private fun toast() = ShadowToast.getTextOfLatestToast()
    /**
     * Takes the first item of the primary clip; if nothing was copied, the !! throws and the test
     * fails.
     */
    private fun clip() = (ApplicationProvider.getApplicationContext<Context>().getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager)
        .primaryClip!!.getItemAt(0).text.toString()
    /**
     * Pops the next intent the activity started, or null if there is none; each call consumes one,
     * so a second call sees the following start.
     */
    private fun next(a: Activity) = shadowOf(a).nextStartedActivity

    /**
     * With the default thread mode a subscriber runs on the posting thread, which need not be the
     * test thread, so received texts go into a copy-on-write list that the test can read safely.
     */
    class Events { val got = CopyOnWriteArrayList<String>(); @Subscribe fun on(e: MsgEvent) { got += e.msg } }

    @Test
    fun smsLoginRefusesBadInputAndShowsServerMessage() {
        val a = open(SmsLoginActivity::class.java)
        a.binding.sms.performClick()
        assertEquals("手机号不能为空", toast())
        a.binding.edtPhone.setText("1380013")
        a.binding.smsLogin.performClick()
        assertEquals("请输入正确的手机号", toast())
        a.binding.edtPhone.setText(phone)
        a.binding.smsLogin.performClick()
        assertEquals("短信验证码不能为空", toast())
        a.binding.edtSms.setText("000000")
        a.binding.smsLogin.performClick()
        // The wrong-code answer comes back from the server asynchronously, so the test polls for
        // the toast before checking that no token was stored and the screen is still open.
        waitUntil { toast() == "验证码错误" }
        assertNull(SP.mToken)
        assertFalse(a.isFinishing)
        // an error status with a text body: no code is sent and no login happens, the screen stays
        Constant.XyUrl = server.baseUrl + "files/x/"
        a.binding.sms.performClick()
        reply()
        // The code button stays enabled, which shows the countdown never started after the failed
        // send.
        assertTrue(a.binding.sms.isEnabled)
        a.binding.smsLogin.performClick()
        reply()
        assertFalse(a.isFinishing)
    }

    @Test
    fun loginEntryLeadsToSmsLoginWhichLogsInAndClosesBoth() {
        val entry = open(LoginActivity::class.java)
        entry.binding.smsLogin.performClick()
        assertEquals(SmsLoginActivity::class.java.name, next(entry).component!!.className)
        val a = open(SmsLoginActivity::class.java)
        a.binding.edtPhone.setText(phone)
        a.binding.sms.performClick()
        // Once the server accepts the request, the button disables and its text becomes the
        // countdown start of 300.
        waitUntil { !a.binding.sms.isEnabled && a.binding.sms.text.toString() == "300" }
        // The phone is saved when the code is sent, not only after a successful login.
        assertEquals(phone, SP.mLoginPhone)
        a.binding.edtSms.setText(server.smsCode(phone))
        a.binding.smsLogin.performClick()
        // A successful login finishes both the SMS screen and the entry screen that opened it.
        waitUntil { a.isFinishing && entry.isFinishing }
        assertTrue(SP.mToken!!.isNotEmpty())
        assertEquals(phone, SP.mUserInfo!!.userPhone)
        assertFalse(SP.mMember)
        // A newly opened SMS screen pre-fills the phone that was saved during the earlier login.
        assertEquals(phone, open(SmsLoginActivity::class.java).binding.edtPhone.text.toString())
    }

    @Test
    fun userInfoBindsPhoneAndLogsOut() {
        login()
        val info = open(UserInfoActivity::class.java)
        assertTrue(info.binding.name.text.contains(SP.mUserInfo!!.userNickname))
        info.binding.bindPhone.performClick()
        assertEquals(BindPhoneActivity::class.java.name, next(info).component!!.className)

        // Registered before the bind screen opens so the event posted on success is captured; it
        // is unregistered only after the screen finishes and before the list is read.
        val events = Events().also { EventBus.getDefault().register(it) }
        val b = open(BindPhoneActivity::class.java)
        // Cleared explicitly so the empty-phone check is reached whatever the field held when the
        // screen opened.
        b.binding.edtPhone.setText("")
        b.binding.bindPhone.performClick()
        assertEquals("手机号不能为空", toast())
        b.binding.edtPhone.setText(phone)
        b.binding.bindPhone.performClick()
        assertEquals("短信验证码不能为空", toast())
        Constant.XyUrl = server.baseUrl + "files/x/"
        b.binding.sms.performClick()
        reply()
        assertTrue(b.binding.sms.isEnabled)
        b.binding.edtSms.setText("000000")
        b.binding.bindPhone.performClick()
        reply()
        assertFalse(b.isFinishing)
        // Back to the working server, so the code request now succeeds and the countdown disables
        // the button.
        Constant.XyUrl = server.baseUrl
        b.binding.sms.performClick()
        waitUntil { !b.binding.sms.isEnabled }
        b.binding.edtSms.setText(server.smsCode(phone))
        b.binding.bindPhone.performClick()
        waitUntil { b.isFinishing }
        EventBus.getDefault().unregister(events)
        assertEquals("绑定成功", toast())
        assertEquals(EventConstant.BIND_PHONE, events.got.first())

        // Values set before logout to show what it keeps: token, user info and login phone become
        // null, while the config result and the free-use count stay as set.
        SP.mConfigResult = ConfigResult().apply { isShowSinglePay = "1" }
        SP.mElvoLiaFreeNumber = 2
        info.binding.logout.performClick()
        assertTrue(info.isFinishing)
        assertEquals(listOf(null, null, null), listOf(SP.mToken, SP.mUserInfo, SP.mLoginPhone))
        assertEquals("1" to 2, SP.mConfigResult!!.isShowSinglePay to SP.mElvoLiaFreeNumber)
    }

    @Test
    fun soundSettingIsKept() {
        // Assumes the sound starts enabled; a second screen reads the stored state, shows the
        // switch unchecked, and a click turns it back on.
        assertTrue(SoundEffectManager.enabled)
        open(SetVoiceActivity::class.java).binding.voice.performClick()
        assertFalse(SoundEffectManager.enabled)
        val again = open(SetVoiceActivity::class.java)
        assertFalse(again.binding.voice.isChecked)
        again.binding.voice.performClick()
        assertTrue(SoundEffectManager.enabled)
    }

    @Test
    fun feedbackRefusesEmptyTextAndSharesIt() {
        val a = open(FeedbackActivity::class.java)
        a.binding.submit.performClick()
        assertEquals("请输入反馈内容", toast())
        // An empty submit only shows the toast and starts nothing.
        assertNull(next(a))
        a.binding.content.setText("模板无法下载")
        a.binding.submit.performClick()
        val chooser = next(a)
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        // The share goes through a chooser whose EXTRA_INTENT is an ACTION_SEND carrying the typed
        // text.
        val send = chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
        assertEquals(Intent.ACTION_SEND, send.action)
        assertEquals("模板无法下载", send.getStringExtra(Intent.EXTRA_TEXT))
    }

    @Test
    fun customerServiceCopiesQq() {
        open(CustomerServiceActivity::class.java).binding.rlKeFu.performClick()
        (ShadowAlertDialog.getLatestAlertDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        // Lets the work posted by the dialog button run before the clipboard is read.
        idle()
        assertEquals(Configs.customerService_QQ, clip())
    }

    @Test
    fun designerPanelByTitleWithoutConfig() {
        // The title extra alone shows the designer panel, and copying gives the fallback id
        // because no designer is configured; without the title extra the panel stays hidden.
        val fallback = open(EnterpriseWechatActivity::class.java, Intent().putExtra("title", "联系设计师"))
        fallback.binding.saveWx.performClick()
        assertEquals("wxid_example", clip())
        assertEquals(View.GONE, open(EnterpriseWechatActivity::class.java).binding.llPptDesigner.visibility)
    }

    @Test
    fun saveImageAsksPermissionThenWritesAlbum() {
        val a = open(EnterpriseWechatActivity::class.java)
        // The first save only asks for READ_MEDIA_IMAGES; no image is written until the permission
        // is held.
        val perm = Manifest.permission.READ_MEDIA_IMAGES
        a.binding.save.performClick()
        assertEquals(listOf(perm), shadowOf(a).lastRequestedPermission.requestedPermissions.toList())
        // The result is delivered by hand with request code 1, because the test environment does
        // not answer the request by itself.
        a.onRequestPermissionsResult(1, arrayOf(perm), intArrayOf(PackageManager.PERMISSION_DENIED))
        assertEquals(a.getString(R.string.share_storage_power), toast())
        shadowOf(a.application).grantPermissions(perm)
        a.binding.save.performClick()
        assertEquals(a.getString(R.string.share_save_ok), toast())
        // single() fails unless exactly one row was inserted, and that row must go into the
        // external images collection.
        val insert = shadowOf(a.contentResolver).insertStatements.single()
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, insert.uri)
    }
}
