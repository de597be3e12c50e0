/*
 * Streams a generated speech script from a server as server-sent events and renders it as
 * Markdown, then lets the user share, copy, edit or regenerate it. The intent extras language,
 * occasion and keywords feed the request that SseClient signs and sends; each event's text is
 * appended to rawContent and the whole buffer is rendered again on the UI thread. The isGenerating
 * flag is set when the stream opens and cleared when it closes or fails, and it blocks share,
 * copy, edit, regenerate and the back key in between. History is read from shared preferences as
 * JSON into mElvoLiaHistoryInfo2 on an IO coroutine, and copying writes the shown text back under
 * the stream's closing time. Sticky PptMsgEvent posts replace the displayed text.
 */
package com.elvolia

import android.app.AlertDialog
import android.content.Intent
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.widget.EditText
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

class AiSpeechResultActivity : BaseActivity<ActivityElvoLiaResultBinding>(ActivityElvoLiaResultBinding::inflate),
    HandlerAction {

    private var infoContent: String? = null
    /**
     * Written on OkHttp callback threads and read by the main-thread click handlers; it stays
     * false between connect and the server's first response.
     */
    private var isGenerating = false
    private var currentEventSource: EventSource? = null
    /**
     * Cleared at the start of every request and rendered in full on every event, so it always
     * holds the whole output of the current stream.
     */
    private var rawContent = StringBuilder()
    private var formattedContent = StringBuilder()
    val url = Constant.XyUrl + "api/ppt/ai/chatCustomer/aiSpeech"
    private val dataItemsList = mutableListOf<DataItem>()
    /**
     * Captured once when the activity is constructed, so every request from this instance,
     * regenerations included, sends and signs this same value.
     */
    val timestamp = System.currentTimeMillis().toString()

    /**
     * Parsed snapshot of the stored history; mElvoLiaHistoryInfo2 is the mutable copy that the
     * copy action edits and saves.
     */
    var mElvoLiaHistoryInfo1: List<ElvoLiaHistoryInfo>? = null
    var mElvoLiaHistoryInfo2: ArrayList<ElvoLiaHistoryInfo>? = null

    companion object {
        /**
         * Preference key holding the history list as a JSON array of ElvoLiaHistoryInfo.
         */
        const val AI_PPT_HISTORY_KEY = "ElvoLiaHistoryContent"
    }

    private var language: String? = null
    private var occasion: String? = null
    private var keyWords: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        EventBus.getDefault().register(this)

        // Created before the coroutine below fills it, so it is non-null even if the user acts
        // before loading finishes.
        mElvoLiaHistoryInfo2 = ArrayList()

        language = intent.getStringExtra("language")
        occasion = intent.getStringExtra("occasion")
        keyWords = intent.getStringExtra("keywords")

        binding.title.text = "演讲稿生成"

        // Gson returns null for null input, so with nothing stored the loop is skipped and the
        // copy stays empty.
        launch(Dispatchers.IO) {
            val elvoLiaHistoryContent = SPUtils.getString(this@AiSpeechResultActivity, AI_PPT_HISTORY_KEY)
            val type = object : TypeToken<List<ElvoLiaHistoryInfo>>() {}.type
            mElvoLiaHistoryInfo1 = Gson().fromJson(elvoLiaHistoryContent, type)
            mElvoLiaHistoryInfo2?.clear()

            mElvoLiaHistoryInfo1?.forEach {
                mElvoLiaHistoryInfo2?.add(it)
            }
        }

        binding.back.setOnClickListener {
            // Finishing while a stream is open ends in onDestroy, which cancels that stream.
            if (isGenerating) {
                AlertDialog.Builder(this)
                    .setTitle("温馨提示")
                    .setMessage("正在生演讲稿中，确定要退出嘛？")
                    .setPositiveButton("退出") { _, _ ->
                        finish()
                    }
                    .setNegativeButton("继续") { _, _ ->
                    }.create().show()
            } else {
                finish()
            }
        }

        binding.tvHistory.setOnClickListener {
            startActivity(Intent(this@AiSpeechResultActivity, ElvoLiaHistoryActivity::class.java))
        }

        binding.rlShare.setOnClickListener {
            SoundEffectManager.playClick()
            if (isGenerating) {
                toast("正在生成中...")
                return@setOnClickListener
            }
            
            // With keywords 环保 this gives PPT_演讲稿环保_请使用WPS编辑.txt; a missing extra is concatenated
            // as the text null.
            val title = "PPT_" + "演讲稿" + keyWords + "_请使用WPS编辑"
            val filename = "$title.txt"
            // A slash in the keywords would otherwise turn the name into a subdirectory path under
            // cacheDir.
            val file = File(cacheDir, filename.replace('/', '_')) 

            try {
                file.writeText(binding.tvResult.text.toString())
                
                val intent = Intent()
                intent.action = Intent.ACTION_SEND
                intent.type = "text/plain"
                // The authority must match a FileProvider declared for cacheDir; otherwise
                // getUriForFile throws and the catch below shows the failure toast.
                val uri = FileProvider.getUriForFile(this, "$packageName.fileprovider", file)
                intent.putExtra(Intent.EXTRA_STREAM, uri)
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                startActivity(Intent.createChooser(intent, "分享文档"))
            } catch (e: Exception) {
                e.printStackTrace()
                toast("分享失败，请重试")
            }
        }

        infoContent = intent.getStringExtra("infoContent")

        // The first generation starts at once; an empty message means the keywords are sent
        // unchanged.
        SseClient("")

        binding.rlCopy.setOnClickListener {
            SoundEffectManager.playClick()
            if (isGenerating) {
                toast("正在生成中...")
                return@setOnClickListener
            }
            val infoContent = binding.tvResult.text.toString().trim()
            JumpUtils.copyText(this, infoContent)

            // time is null until a stream has closed, so copying before that copies the text but
            // saves no history.
            if (time.isNotNullAndEmpty()) {
                if (mElvoLiaHistoryInfo2.isNotNull() && mElvoLiaHistoryInfo2!!.size > 0) {
                    // Walks backward so removeAt does not shift entries still to be checked; any
                    // entry with the same key is replaced, leaving one record per generation
                    // holding the latest copied text.
                    for (i in mElvoLiaHistoryInfo2!!.size - 1 downTo 0) {
                        if (mElvoLiaHistoryInfo2!![i].key_time == time) {
                            mElvoLiaHistoryInfo2?.removeAt(i)
                        }
                    }
                }
                mElvoLiaHistoryInfo2?.add(
                    ElvoLiaHistoryInfo(
                        time!!,
                        infoContent
                    )
                )
                val jsonOutput = Gson().toJson(mElvoLiaHistoryInfo2)
                SPUtils.put(this, AI_PPT_HISTORY_KEY, jsonOutput)
            }
            toast("复制成功")
        }

        binding.rlEdit.setOnClickListener {
            SoundEffectManager.playClick()
            if (isGenerating) {
                toast("正在生成中...")
                return@setOnClickListener
            }
            val result = binding.tvResult.text.toString().trim()
            val intent = Intent(this@AiSpeechResultActivity, ElvoLiaEditActivity::class.java)
            intent.putExtra("infoContent", result)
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
            pptClient()
        }
    }

    private fun showEdit() {
        val editText = EditText(this)
        val dialogBuilder = AlertDialog.Builder(this)
            .setTitle("温馨提示")
            .setMessage("您想怎么优化上述内容，描述一下")
            .setView(editText)
            .setPositiveButton("确定") { _, _ ->
                val userText = editText.text.toString()
                // Text under 3 characters is rejected and the dialog closes without a request.
                if (userText.isEmpty() || userText.length < 3) {
                    toast("内容不能少于3个字")
                    return@setPositiveButton
                }
                // Runs the same request with an instruction in place of the keywords; rawContent
                // is cleared, so the display restarts with the new output.
                SseClient(userText)
            }
            .setNegativeButton("取消") { _, _ ->
            }.create()
        dialogBuilder.show()
    }

    /**
     * Sticky delivery hands over an event posted before registration in onCreate; MAIN mode puts
     * the view update on the UI thread.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    fun onPptMsgEvent(mPptMsgEvent: PptMsgEvent) {
        if (mPptMsgEvent.content.isNotNullAndEmpty()) {
            infoContent = mPptMsgEvent.content
            binding.tvResult.setText(mPptMsgEvent.content)
        }
    }

    /**
     * The toast appears for any key while generating, but only the back key is consumed; other
     * keys get default handling.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        if (isGenerating) {
            toast("正在生成中...")
        }
        return when (keyCode) {
            KeyEvent.KEYCODE_BACK -> {
                if (isGenerating) {
                    return true
                } else {
                    super.onKeyDown(keyCode, event)
                }
            }
            else -> {
                super.onKeyDown(keyCode, event)
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Closes the open connection so the stream stops delivering data for a destroyed activity.
        currentEventSource?.cancel()
        EventBus.getDefault().unregister(this)
    }

    /**
     * Key for the history entry of the latest completed generation, set in onClosed.
     */
    var time: String? = null
    fun getCurrentDateTimeFormatted(): String {
        // Resolution is one second, so two generations closing within the same second share one
        // history key.
        val formatter = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
        val date = Date(System.currentTimeMillis())
        return formatter.format(date)
    }

    /**
     * Re-reads the extras on each call; a missing language, occasion, keywords, user id or token
     * throws NullPointerException before any request is made.
     */
    private fun SseClient(messageStr: String) {
        rawContent.clear()
        val map = HashMap<String, String>()
        language = intent.getStringExtra("language")
        occasion = intent.getStringExtra("occasion")
        keyWords = intent.getStringExtra("keywords")
        map["language"] = language!!
        if (messageStr.isEmpty()) {
            map["keyWords"] = keyWords!!
        } else {
            // For regeneration the keyWords field carries the user's change request behind a fixed
            // prefix, not the original keywords.
            map["keyWords"] = "对刚才生成的内容进行修改，修改要求为：$messageStr"
        }
        map["occasion"] = occasion!!
        map["userId"] = SP.mUserId!!

        // The body is later serialized from the same map, so the signed string and the sent JSON
        // match.
        val sign = SignUtils.addSign(
            timestamp, Gson().toJson(
                map
            )
        )

        // One-day timeouts let a long generation stream stay open; a new client is built on each
        // call.
        val client: OkHttpClient = OkHttpClient.Builder()
            .connectTimeout(1, TimeUnit.DAYS)
            .readTimeout(1, TimeUnit.DAYS)
            .build()

        val request: Request = Request.Builder()
            .url(url)
            .addHeader("token", SP.mToken!!)
            .addHeader("Content-Type", "application/json")
            .addHeader("sign", sign).addHeader("timestamp", timestamp)
            .post(
                Gson().toJson(
                    map
                ).toRequestBody("application/json;charset=utf-8".toMediaType())
            )
            .build()

        val realEventSource = RealEventSource(request, object : EventSourceListener() {
            override fun onOpen(eventSource: EventSource, response: Response) {
                super.onOpen(eventSource, response)
                isGenerating = true
                // The free-use counter goes up once per opened stream, regenerations included.
                SP.mElvoLiaFreeNumber++
            }

            override fun onEvent(
                eventSource: EventSource,
                id: String?,
                type: String?,
                data: String
            ) {
                super.onEvent(eventSource, id, type, data)
                val json = JSONObject(data)
                val code = json.getInt("code")
                // Code -1 becomes an exception carrying the server's error text.
                if (code == -1) {
                    throw RuntimeException(json.getString("error"))
                }
                // A null data field marks the end and appends a completion note; events "# 标题",
                // "正文" and then null leave rawContent as "# 标题正文\n\n  生成完成".
                val content = if (json.isNull("data")) "\n\n  生成完成" else json.getString("data")
                rawContent.append(content)

                runOnUiThread {
                    // A new Markwon instance renders the full buffer on every event, so each
                    // render costs more as the text grows.
                    Markwon.create(this@AiSpeechResultActivity).setMarkdown(
                        binding.tvResult,
                        rawContent.toString()
                    )
                    // Keeps the newest output in view while text streams in.
                    binding.nsl.fullScroll(View.FOCUS_DOWN)
                }

            }

            override fun onClosed(eventSource: EventSource) {
                super.onClosed(eventSource)
                isGenerating = false
                // Stamps the finished generation; the next copy saves its history under this key.
                time = getCurrentDateTimeFormatted()
                rawContent.append("")
            }

            override fun onFailure(
                eventSource: EventSource,
                t: Throwable?,
                response: Response?
            ) {
                super.onFailure(eventSource, t, response)
                isGenerating = false
                // Skips the toast once the activity is destroyed, and falls back to a generic
                // message when the throwable has none.
                runOnUiThread { if (!isDestroyed) toast(t?.message ?: "生成失败，请重试") }
            }
        })
        // Kept so onDestroy can cancel it; regeneration replaces it only after the earlier stream
        // has closed, since isGenerating blocks regeneration until then.
        currentEventSource = realEventSource
        realEventSource.connect(client)
    }

    private fun pptClient() {
        // Chinese searches by the keywords alone; otherwise the language and 模板 are appended, so
        // keywords AI with language 英文 search for AI英文模板.
        if (language.equals("中文")) {
            SearchActivity.launch(this, keyWords.toString())
        } else {
            SearchActivity.launch(this, keyWords + language + "模板")
        }
    }
}
