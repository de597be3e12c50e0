/*
 * Puts DownloadLIstFragment into fl_downloads. It then asks the server, through a signed
 * buyPptList call, for the first page of up to 100 bought PPTs. Their names fill rvBought, and a
 * tap opens PptDetailActivity for that row's pptId.
 */
package com.selredex.app.activity.download

import android.os.Bundle
import androidx.recyclerview.widget.LinearLayoutManager
import com.google.gson.Gson
import com.selredex.app.R
import com.selredex.app.activity.base.BaseActivity
import com.selredex.app.activity.ppt.PptDetailActivity
import com.selredex.app.adapter.TextListAdapter
import com.selredex.app.databinding.BuyActivityBoughtBinding
import com.selredex.app.info.PptContentListInfo
import com.selredex.app.view.SP
import com.selredex.config.net.callApi
import com.selredex.config.net.toBody
import com.selredex.config.util.SignUtils
import kotlinx.coroutines.launch

/** The user's bought PPTs (a row opens its detail) and the downloaded files. */
class BuyAndDownloadActivity : BaseActivity<BuyActivityBoughtBinding>(BuyActivityBoughtBinding::inflate) {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding.back.setOnClickListener { finish() }
        binding.rvBought.layoutManager = LinearLayoutManager(this)
        // Runs on every onCreate, so a recreated screen gets a fresh fragment in the container.
        supportFragmentManager.beginTransaction().replace(R.id.fl_downloads, DownloadLIstFragment()).commit()
        // The same timestamp is signed together with the JSON and sent alongside it, so both uses
        // must share this value.
        val timestamp = System.currentTimeMillis().toString()
        val json = Gson().toJson(mapOf("pageNum" to "1", "pageSize" to "100"))
        launch {
            // A null reply ends the coroutine and leaves the bought list without an adapter.
            val reply = callApi { buyPptList(SignUtils.addSign(timestamp, json), timestamp, SP.mToken, json.toBody()) } ?: return@launch
            val rows = Gson().fromJson(reply.get("data"), Array<PptContentListInfo>::class.java)
            // Null names become empty strings, keeping one label per row so the click index
            // matches rows.
            binding.rvBought.adapter = TextListAdapter(rows.map { it.pptName ?: "" }) {
                PptDetailActivity.launch(this@BuyAndDownloadActivity, rows[it].pptId, "1")
            }
        }
    }
}
