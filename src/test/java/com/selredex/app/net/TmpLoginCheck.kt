package com.selredex.app.net

import com.selredex.app.testing.AppTest
import com.selredex.app.view.SP
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test

class TmpLoginCheck : AppTest() {
    @Test
    fun loginStores() {
        login()
        assertEquals("10001", SP.mUserId)
        assertEquals(32, SP.mToken!!.length)
        assertEquals("用户8000", SP.mUserInfo!!.userNickname)
        assertFalse(SP.mMember)
        makeMember("20")
        assertEquals("20", SP.mMemberId)
    }
}
