/*
 * Shows a saved history of text entries, stored as a JSON list in shared preferences, and lets the
 * user share any entry as a text file or wipe the whole history. On create, the stored string is
 * read and parsed with Gson on the IO dispatcher. Back on the main thread, the result is copied
 * into a mutable list and passed to setAdapter. setAdapter builds an anonymous adapter whose row
 * binding writes the chosen entry to a cache file and opens a share chooser. The clear button
 * empties that mutable list and blanks the stored preference before closing the screen.
 */
package com.selredex.app.activity.ai

import android.app.AlertDialog
import android.content.Intent
import android.os.Bundle
import android.widget.TextView
import androidx.core.content.FileProvider
import androidx.recyclerview.widget.LinearLayoutManager
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.selredex.app.R
import com.selredex.app.activity.base.BaseActivity
import com.selredex.app.databinding.ActivityElvoLiaHistoryBinding
import com.selredex.app.view.SoundEffectManager
import com.selredex.app.view.action.HandlerAction
import com.selredex.app.view.extend.toast
import com.selredex.common.base.BaseRecyclerHolder
import com.selredex.common.util.SPUtils
import java.io.File
import java.util.ArrayList
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import me.simple.ktx.isNotNull

class ElvoLiaHistoryActivity : BaseActivity<ActivityElvoLiaHistoryBinding>(ActivityElvoLiaHistoryBinding::inflate) , HandlerAction {

    private var infoContent: String? = null
    var mElvoLiaHistoryInfoList: List<ElvoLiaHistoryInfo>? = null
    /**
     * Mutable copy of the loaded entries, filled only after the background load finishes; the
     * clear action checks this list, not the stored string.
     */
    var mElvoLiaHistoryInfoList2: ArrayList<ElvoLiaHistoryInfo>? = null

    companion object {
        /**
         * Preference key under which the history is kept as a JSON array of ElvoLiaHistoryInfo.
         */
        const val AI_PPT_HISTORY_KEY = "ElvoLiaHistoryContent"
    }

    private var isGenerating = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mElvoLiaHistoryInfoList2 = ArrayList()
        binding.back.setOnClickListener {
            finish()
        }
        binding.tvClean.setOnClickListener {
            SoundEffectManager.playClick()
            AlertDialog.Builder(this)
                .setTitle("温馨提示")
                .setMessage("您确定要清除所有记录吗？")
                .setPositiveButton("清空全部并退出") { dialog, _ ->
                    SoundEffectManager.playClick()
                    // The preference is blanked only when entries were loaded, so pressing clear
                    // before loading ends, or with no entries, closes the screen and leaves the
                    // stored string as it was.
                    if (mElvoLiaHistoryInfoList2.isNotNull() && mElvoLiaHistoryInfoList2!!.size>0) {
                        mElvoLiaHistoryInfoList2!!.clear()
                        SPUtils.put(this, AI_PPT_HISTORY_KEY, "")
                    }
                    finish()
                }
                .setNegativeButton("取消") { _, _ -> }
                .create().show()
        }

        // Read the saved history off the main thread, then show it
        launch(Dispatchers.IO) {
            val elvoLiaHistoryContent = SPUtils.getString(this@ElvoLiaHistoryActivity, AI_PPT_HISTORY_KEY)
            // Gson returns null for a blank string, so after a clear this yields null and no
            // adapter is set on the next open.
            mElvoLiaHistoryInfoList = Gson().fromJson<List<ElvoLiaHistoryInfo>>(
                elvoLiaHistoryContent, object : TypeToken<List<ElvoLiaHistoryInfo>>() {}.type
            )
            withContext(Dispatchers.Main){
                mElvoLiaHistoryInfoList?.let { mElvoLiaHistoryInfoList2!!.addAll(it); setAdapter(it) }
            }
        } }


    private var mElvoLiaHistoryAdapter: ElvoLiaHistoryAdapter? = null

    private fun setAdapter(datas:List<ElvoLiaHistoryInfo>){
        mElvoLiaHistoryAdapter = object : ElvoLiaHistoryAdapter(this@ElvoLiaHistoryActivity) {
            override fun onBindView(holder: BaseRecyclerHolder, position: Int) {
                // Reads the row from the adapter's own data by position rather than from the list
                // passed in.
                val data = mElvoLiaHistoryAdapter!!.datas[position] as ElvoLiaHistoryInfo
                val tvContent = holder.getView(R.id.tv_content) as TextView
                tvContent.text = data.value_content
                val tvTime = holder.getView(R.id.tv_time) as TextView
                tvTime.text = data.key_time
                holder.getView(R.id.tv_fz).setOnClickListener {
                    SoundEffectManager.playClick()
                    val time = System.currentTimeMillis()
                    // The millisecond timestamp gives each share made at a different moment its
                    // own file in the cache directory.
                    val fileName = "PPT_请使用WPS打开_$time.txt"
                    val file = File(cacheDir, fileName)
                    try {
                        file.writeText(data.value_content)
                        val intent = Intent()
                        intent.action = Intent.ACTION_SEND
                        intent.type = "text/plain"
                        // The authority must match a FileProvider declared for the cache
                        // directory; otherwise this throws, and the catch below shows the failure
                        // toast.
                        val uri = FileProvider.getUriForFile(this@ElvoLiaHistoryActivity, "$packageName.fileprovider", file)
                        intent.putExtra(Intent.EXTRA_STREAM, uri)
                        // Lets the receiving app read the content URI without any storage
                        // permission of its own.
                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                        startActivity(Intent.createChooser(intent, "分享文档"))
                    } catch (e: Exception) {
                        e.printStackTrace()
                        toast("分享失败")
                    }
                }
            }
        }
        // Data is loaded into the adapter before it is attached to the RecyclerView with a
        // vertical linear layout.
        mElvoLiaHistoryAdapter!!.updateData(datas)
        binding.mRecyclerView.layoutManager = LinearLayoutManager(this)
        binding.mRecyclerView.adapter = mElvoLiaHistoryAdapter
        mElvoLiaHistoryAdapter!!.notifyDataSetChanged()
    }

}
