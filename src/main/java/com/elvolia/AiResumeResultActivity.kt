/*
 * Streams an AI-written resume from a server over server-sent events, renders it as Markdown, and
 * then lets the user share it as a text file, copy it into a saved history, open it for editing,
 * ask for a revision or open a search screen. onCreate loads the stored history on the IO
 * dispatcher and starts the first generation at once with an empty revision request. While a
 * stream is open, isGenerating gates the action buttons, the back button and the back key.
 * onClosed stamps time, which the copy button uses as the history key. EventBus registration in
 * onCreate is paired with unregistration in onDestroy, which also cancels the stream.
 */
package com.elvolia

import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.widget.EditText
import android.widget.ScrollView
import androidx.core.content.FileProvider
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.selredex.app.activity.SearchActivity
import com.selredex.app.activity.ai.ElvoLiaEditActivity
import com.selredex.app.activity.ai.ElvoLiaHistoryActivity
import com.selredex.app.activity.ai.ElvoLiaHistoryInfo
import com.selredex.app.activity.base.BaseActivity
import com.selredex.app.data.event.PptMsgEvent
import com.selredex.app.databinding.ActivityElvoLiaResultBinding
import com.selredex.app.util.JumpUtils
import com.selredex.app.view.SP
import com.selredex.app.view.SoundEffectManager
import com.selredex.app.view.action.HandlerAction
import com.selredex.app.view.extend.toast
import com.selredex.common.util.SPUtils
import com.selredex.config.net.Constant
import com.selredex.config.util.SignUtils
import io.noties.markwon.Markwon
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import me.simple.ktx.isNotNull
import me.simple.ktx.isNotNullAndEmpty
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response
import okhttp3.internal.sse.RealEventSource
import okhttp3.sse.EventSource
import okhttp3.sse.EventSourceListener
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.json.JSONObject

class AiResumeResultActivity : BaseActivity<ActivityElvoLiaResultBinding>(ActivityElvoLiaResultBinding::inflate), HandlerAction {
    companion object {
        /**
         * Shared-preferences key under which the history list is stored as JSON; it is read at
         * start and rewritten by the copy button.
         */
        const val AI_PPT_HISTORY_KEY = "ElvoLiaHistoryContent"
    }

    /**
     * Starts as the launching intent's "infoContent" extra and is replaced by the content of a
     * non-empty PptMsgEvent.
     */
    private var infoContent: String? = null
    /**
     * Set in onOpen and cleared in onClosed or onFailure. Those callbacks run on OkHttp's threads,
     * while the button handlers read the flag on the main thread.
     */
    private var isGenerating = false
    /**
     * Each SseClient call overwrites this, so onDestroy cancels only the latest stream.
     */
    private var currentEventSource: EventSource? = null
    /**
     * History as parsed from preferences; it may be null, so it is only read through safe calls.
     */
    var mElvoLiaHistoryInfo1: List<ElvoLiaHistoryInfo>? = null
    /**
     * Mutable copy of the history that the copy button edits and saves back.
     */
    var mElvoLiaHistoryInfo2: ArrayList<ElvoLiaHistoryInfo>? = null
    /**
     * Formatted finish time of the last closed stream. Copy saves history only once this is set,
     * and uses it as the entry key, so repeated copies of one result replace a single entry.
     */
    var time: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        EventBus.getDefault().register(this)
        // Created before the IO load starts, so the load and the copy handler fill this same list.
        mElvoLiaHistoryInfo2 = ArrayList()
        binding.title.text = "简历生成"
        launch(Dispatchers.IO) {
            val string = SPUtils.getString(this@AiResumeResultActivity, AI_PPT_HISTORY_KEY)
            mElvoLiaHistoryInfo1 = Gson().fromJson(string, object : TypeToken<List<ElvoLiaHistoryInfo>?>() {}.type)
            mElvoLiaHistoryInfo2?.clear()
            mElvoLiaHistoryInfo1?.forEach {
                mElvoLiaHistoryInfo2?.add(it)
            }
        }
        binding.back.setOnClickListener {
            if (isGenerating) {
                AlertDialog.Builder(this@AiResumeResultActivity)
                    .setTitle("温馨提示")
                    .setMessage("正在生成简历中，确定要退出嘛？")
                    .setPositiveButton("退出") { _: DialogInterface?, _: Int -> finish() }
                    .setNegativeButton("继续") { _: DialogInterface?, _: Int -> }
                    .create().show()
            } else {
                finish()
            }
        }
        binding.tvHistory.setOnClickListener { startActivity(Intent(this@AiResumeResultActivity, ElvoLiaHistoryActivity::class.java)) }
        binding.rlShare.setOnClickListener { v: View? ->
            SoundEffectManager.playClick()
            if (isGenerating) {
                toast("正在生成中...")
                return@setOnClickListener
            }
            // The "name" extra goes into the file name; slashes are replaced after concatenation,
            // so a name "A/B" gives "PPT_A_B..." rather than a subdirectory.
            val txtFile = File(cacheDir, ("PPT_" + intent.getStringExtra("name") + "的简历" + "_请使用WPS编辑${".txt"}").replace('/', '_'))
            try {
                txtFile.writeText(binding.tvResult.text.toString())
                val shareIntent = Intent().apply {
                    action = Intent.ACTION_SEND
                    type = "text/plain"
                    // getUriForFile needs a provider with this authority that covers cacheDir; if
                    // it throws, the catch below shows the failure toast.
                    putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(this@AiResumeResultActivity, "${packageName}.fileprovider", txtFile))
                    addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                }
                startActivity(Intent.createChooser(shareIntent, "分享文档"))
            } catch (e: Exception) {
                e.printStackTrace()
                toast("分享失败，请重试")
            }
        }
        infoContent = intent.getStringExtra("infoContent")
        // An empty argument makes the request use the "experience" extra instead of a revision
        // instruction.
        SseClient("")
        binding.rlCopy.setOnClickListener {
            SoundEffectManager.playClick()
            if (isGenerating) {
                toast("正在生成中...")
                return@setOnClickListener
            }
            val detailInfo = binding.tvResult.text.toString().trim()
            JumpUtils.copyText(this, detailInfo)
            // Only text from a stream that has closed is saved, because time stays null until
            // onClosed.
            if (time.isNotNullAndEmpty()) {
                if (mElvoLiaHistoryInfo2.isNotNull() && mElvoLiaHistoryInfo2!!.isNotEmpty()) {
                    var i = 0
                    val length = mElvoLiaHistoryInfo2!!.size
                    // Drops stored entries whose key_time equals the current time before the new
                    // entry is appended.
                    while (i < length) {
                        if (mElvoLiaHistoryInfo2!![i].key_time.equals(time)) {
                            mElvoLiaHistoryInfo2?.removeAt(i)
                        }
                        i++
                    }
                }
                mElvoLiaHistoryInfo2?.add(ElvoLiaHistoryInfo(time, detailInfo))
                // The whole list is serialized and written back under the same key each time.
                val s = Gson().toJson(mElvoLiaHistoryInfo2)
                SPUtils.put(this, AI_PPT_HISTORY_KEY, s)
            }
            toast("复制成功")
        }
        binding.rlEdit.setOnClickListener {
            SoundEffectManager.playClick()
            if (isGenerating) {
                toast("正在生成中...")
                return@setOnClickListener
            }
            val text = binding.tvResult.text.toString().trim()
            val intent = Intent(this@AiResumeResultActivity, ElvoLiaEditActivity::class.java)
            // Passes the trimmed visible text, not the raw Markdown, to the editor.
            intent.putExtra("infoContent", text)
            startActivity(intent)
        }
        binding.rlRegenerate.setOnClickListener {
            SoundEffectManager.playClick()
            if (isGenerating) {
                toast("正在生成中...")
                return@setOnClickListener
            }
            showEdit()
        }
        binding.rlPptSearch.setOnClickListener {
            SoundEffectManager.playClick()
            if (isGenerating) {
                toast("正在生成中...")
                return@setOnClickListener
            }
            pptClient()
        }

    }

    /**
     * Holds every chunk of the current stream; it is cleared at the start of each SseClient call,
     * so a revision replaces the shown text instead of extending it.
     */
    private var rawContent = StringBuilder()
    private var formattedContent = StringBuilder()
    val url = Constant.XyUrl + "api/ppt/ai/chatCustomer/aiResume"
    private val dataItemsList: MutableList<DataItem?> = ArrayList()
    /**
     * Captured once when the activity is created, so every request from this instance is signed
     * with the same timestamp.
     */
    val timestamp: String = System.currentTimeMillis().toString()
    /**
     * Sends a signed JSON POST and opens the event stream. A null or empty content means first
     * generation; otherwise the instruction is wrapped into workInfo. The name and position
     * extras, the experience extra (first generation only) and SP.mUserId and SP.mToken must be
     * non-null, or the !! operators throw.
     */
    private fun SseClient(content: String?) {
        rawContent.clear()

        val userName = intent.getStringExtra("name")
        val experience = intent.getStringExtra("experience")
        val position = intent.getStringExtra("position")
        val params = HashMap<String, String>()
        params["userName"] = userName!!
        if (content.isNullOrEmpty()) {
            params["workInfo"] = experience!!
        } else {
            params["workInfo"] = "对刚才生成的内容进行修改，修改要求为：$content"
        }
        params["jobIntention"] = position!!
        params["userId"] = SP.mUserId!!
        // The signature covers Gson's JSON of params, and the body below serializes the same map
        // with Gson again, so the signed text and the sent body match.
        val sign = SignUtils.addSign(timestamp, Gson().toJson(params))
        // One-day timeouts keep a long, slow stream from being cut off.
        val client =
            OkHttpClient.Builder()
                .connectTimeout(1, TimeUnit.DAYS)
                .readTimeout(1, TimeUnit.DAYS)
                .build()
        val request = Request.Builder()
            .url(url)
            .addHeader("token", SP.mToken!!)
            .addHeader("Content-Type", "application/json")
            .addHeader("sign", sign).addHeader("timestamp", timestamp)
            .post(Gson().toJson(params).toRequestBody("application/json;charset=utf-8".toMediaType()))
            .build()
        val realEventSource = RealEventSource(request, object : EventSourceListener() {
            override fun onOpen(eventSource: EventSource, response: Response) {
                super.onOpen(eventSource, response)
                isGenerating = true
                // Each opened stream adds one to SP.mElvoLiaFreeNumber, including every
                // regeneration.
                SP.mElvoLiaFreeNumber = SP.mElvoLiaFreeNumber + 1
            }

            override fun onEvent(eventSource: EventSource, id: String?, type: String?, data: String) {
                super.onEvent(eventSource, id, type, data)
                // Each event's data is a JSON object whose "code" is -1 on error, with the message
                // in "error".
                val jsonObject = JSONObject(data)
                val code = jsonObject.getInt("code")
                if (code == -1) {
                    throw RuntimeException(jsonObject.getString("error"))
                } else {
                    // A null "data" marks the end and appends a completion note. For example,
                    // chunks "# A" then "bc" make rawContent "# Abc", and the whole text is
                    // re-rendered on each event.
                    val text = if (jsonObject.isNull("data")) "\n\n  生成完成" else jsonObject.getString("data")
                    rawContent.append(text)
                    val markwon = Markwon.create(this@AiResumeResultActivity)
                    // The TextView update and scroll must run on the main thread, since this
                    // callback does not.
                    runOnUiThread {
                        markwon.setMarkdown(binding.tvResult, rawContent.toString())
                        binding.nsl.fullScroll(ScrollView.FOCUS_DOWN)
                    }
                }
            }

            override fun onClosed(eventSource: EventSource) {
                super.onClosed(eventSource)
                isGenerating = false
                // Stamping here is what enables saving to history in the copy handler.
                time = getCurrentDateTimeFormatted()
                rawContent.append("")
            }

            override fun onFailure(eventSource: EventSource, t: Throwable?, response: Response?) {
                super.onFailure(eventSource, t, response)
                isGenerating = false
                // The toast is skipped once the activity is destroyed, since the failure can
                // arrive after the screen has closed.
                runOnUiThread { if (!isDestroyed) toast(t?.message ?: "生成失败，请重试") }
            }
        })
        currentEventSource = realEventSource
        realEventSource.connect(client)
    }


    /**
     * Opens the search screen with a fixed query.
     */
    fun pptClient() {
        SearchActivity.launch(this@AiResumeResultActivity, "简历")

    }
    /**
     * Asks for a revision instruction. Text shorter than three characters, such as "ab", only
     * shows a toast and the dialog closes. "abc" or longer starts a new stream that replaces the
     * shown result.
     */
    private fun showEdit() {
        val editText = EditText(this@AiResumeResultActivity)
        AlertDialog.Builder(this@AiResumeResultActivity)
            .setTitle("温馨提示")
            .setMessage("您想怎么优化上述内容，描述一下")
            .setView(editText)
            .setPositiveButton("确定") { _: DialogInterface?, _: Int ->
                val order = editText.text.toString()
                if (order.isEmpty() || order.length < 3) {
                    toast("内容不能少于3个字")
                    return@setPositiveButton
                }
                SseClient(order)
            }
            .setNegativeButton("取消") { dialog: DialogInterface?, which: Int -> }
            .create()
            .show()
    }

    /**
     * Because the subscription is sticky, an event posted before this activity registered is
     * delivered to it as well. Later stream events re-render rawContent over this text.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    fun onPptMsgEvent(mPptMsgEvent: PptMsgEvent) {
        if (mPptMsgEvent.content.isNotNullAndEmpty()) {
            infoContent = mPptMsgEvent.content
            binding.tvResult.text = mPptMsgEvent.content
        }
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // The toast appears for any key pressed during generation, but only the back key is
        // consumed.
        if (isGenerating) {
            toast("正在生成中...")
        }
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (isGenerating) {
                return true
            } else {
                return super.onKeyDown(keyCode, event)
            }
        }
        return super.onKeyDown(keyCode, event)
    }

    override fun onDestroy() {
        super.onDestroy()
        currentEventSource?.cancel()
        EventBus.getDefault().unregister(this)
    }

    /**
     * Formats the current time as year-month-day hour:minute:second in the default locale and time
     * zone; used as the history key.
     */
    fun getCurrentDateTimeFormatted(): String {
        val currentTimeMillis = System.currentTimeMillis()
        val date = Date(currentTimeMillis)
        val outputFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
        return outputFormat.format(date)
    }


}
