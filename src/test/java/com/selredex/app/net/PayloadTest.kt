package com.selredex.app.net

import android.content.Intent
import android.widget.TextView
import androidx.test.core.app.ApplicationProvider
import com.selredex.app.R
import com.selredex.app.activity.ppt.PptDetailActivity
import com.selredex.app.testing.AppTest
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric

class PayloadTest : AppTest() {
    @Test
    fun pptDetailDecodesEncodedPayload() {
        val intent = Intent(ApplicationProvider.getApplicationContext(), PptDetailActivity::class.java)
            .putExtra("pptId", "2102").putExtra("formType", "1")
        val activity = Robolectric.buildActivity(PptDetailActivity::class.java, intent).setup().get()
        val desc = activity.findViewById<TextView>(R.id.mTextView01)
        waitUntil { desc.text.contains("年终总结模板2") }
        assertTrue(desc.text.toString(), desc.text.contains("分类：年终总结"))
        assertEquals("立即下载", activity.findViewById<TextView>(R.id.tv_price).text.toString())
    }
}
