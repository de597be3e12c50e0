/*
 * Streams an AI-written student essay from a server over Server-Sent Events, renders it as
 * Markdown, and lets the user copy, share, edit, refine or search from the result. onCreate reads
 * the intent extras, loads saved history on an IO coroutine, wires the buttons, and starts the
 * first request with an empty refinement. While a stream is open, isGenerating blocks the action
 * buttons and the back key. When a stream closes, it records a time stamp. Copying then saves the
 * text to history under that stamp, and edited text comes back through an EventBus event.
 */
package com.elvolia

import android.app.AlertDialog
import android.content.DialogInterface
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

class AiEssayResultActivity : BaseActivity<ActivityElvoLiaResultBinding>(ActivityElvoLiaResultBinding::inflate),
    HandlerAction {
    private var title: String? = null
    private var phase: String? = null
    private var carrier: String? = null
    private var number: String? = null
    /**
     * Holds every chunk received in the current stream. SseClient clears it at the start of each
     * request, so a refinement replaces the earlier text instead of adding to it.
     */
    private var rawContent = StringBuilder() // 存储原始SSE内容
    private var formattedContent = StringBuilder() // 存储格式化后的内容
    val url: String = Constant.XyUrl + "api/ppt/ai/chatCustomer/aiComposition"
    /**
     * Set true in onOpen and false in onClosed or onFailure. The copy, share, edit and regenerate
     * handlers and onKeyDown check it to refuse actions mid-stream.
     */
    private var isGenerating = false
    private var currentEventSource: EventSource? = null
    private val dataItemsList: MutableList<DataItem> = ArrayList()
    private var infoContent: String? = null
    /**
     * Captured once when the activity is created. Every request from this screen, including
     * refinements, sends this same value in the timestamp header and uses it to build the
     * signature.
     */
    val timestamp: String = System.currentTimeMillis().toString()
    /**
     * Stays null until a stream closes. The copy handler saves history only when it is set, so
     * copying before any stream has finished stores nothing.
     */
    var time: String? = null
    var mElvoLiaHistoryInfo1: List<ElvoLiaHistoryInfo?>? = null
    /**
     * Mutable copy of the saved history. The copy handler edits and serializes this list, not
     * mElvoLiaHistoryInfo1.
     */
    var mElvoLiaHistoryInfo2: ArrayList<ElvoLiaHistoryInfo>? = null

    companion object {
        const val AI_PPT_HISTORY_KEY = "ElvoLiaHistoryContent"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        EventBus.getDefault().register(this)

        mElvoLiaHistoryInfo2 = arrayListOf()

        carrier = intent.getStringExtra("carrier")
        number = intent.getStringExtra("number")
        phase = intent.getStringExtra("phase")
        title = intent.getStringExtra("title")
        binding.title.text = "学生作文生成"
        // Reads the saved history JSON off the main thread and refills mElvoLiaHistoryInfo2 from
        // it. A null element in the parsed list makes the !! below throw.
        launch(Dispatchers.IO) {
            val historyString =
                SPUtils.getString(this@AiEssayResultActivity, AI_PPT_HISTORY_KEY)
            val typeToken: TypeToken<List<ElvoLiaHistoryInfo?>?> =
                object : TypeToken<List<ElvoLiaHistoryInfo?>?>() {}
            mElvoLiaHistoryInfo1 = Gson().fromJson(historyString, typeToken.type)
            mElvoLiaHistoryInfo2?.clear()
            mElvoLiaHistoryInfo1?.forEach {
                mElvoLiaHistoryInfo2?.add(it!!)
            }
        }

        binding.back.setOnClickListener {

            // Leaving during a stream needs confirmation. The "continue" button does nothing, so
            // the dialog just closes and the stream keeps running.
            if (isGenerating) {
                AlertDialog.Builder(this)
                    .setTitle("温馨提示")
                    .setMessage("正在生学生作文中，确定要退出嘛？")
                    .setPositiveButton(
                        "退出"
                    ) { _: DialogInterface?, _: Int -> finish() }
                    .setNegativeButton(
                        "继续"
                    ) { _: DialogInterface?, _: Int -> }
                    .create().show()
            } else {
                finish()
            }
        }

        binding.tvHistory.setOnClickListener {
            startActivity(Intent(this, ElvoLiaHistoryActivity::class.java))
        }

        binding.rlShare.setOnClickListener {
            SoundEffectManager.playClick()
            
            if (isGenerating) {
                toast("正在生成中...")
                return@setOnClickListener
            }

            // The title is part of the file name. Slashes are replaced in the next line because a
            // slash inside a name would be read as a directory separator under cacheDir.
            val fileName = "PPT_" + "学生作文" + title + "_请使用WPS编辑.txt"
            val file = File(cacheDir, fileName.replace('/', '_'))
            try {
                file.writeText(binding.tvResult.text.toString())

                // 使用FileProvider获取文件URI
                val intent = Intent().apply {
                    action = Intent.ACTION_SEND
                    type = "text/plain"
                    // The file is exposed through a FileProvider with the authority
                    // "<packageName>.fileprovider", and the read-permission flag lets the
                    // receiving app open the URI.
                    putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(
                        this@AiEssayResultActivity,
                        "$packageName.fileprovider",
                        file
                    ))
                    addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                }
                startActivity(Intent.createChooser(intent, "分享文档"))
            } catch (e: Exception) {
                e.printStackTrace()
                toast("分享失败，请重试")
            }
        }
        infoContent = intent.getStringExtra("infoContent")

        // 通过SSE请求生成内容
        SseClient("")


        binding.rlCopy.setOnClickListener {
            SoundEffectManager.playClick()
            
            if (isGenerating) {
                toast("正在生成中...")
                return@setOnClickListener
            }
            
            val tvGenerate = binding.tvResult.text.toString().trim()
            JumpUtils.copyText(this, tvGenerate)
            // Before saving, any history entries whose key_time equals the current stamp are
            // removed, so copying the same result twice leaves one entry. The loop runs backwards
            // so that removing index i does not shift the indices still to be visited. For
            // example, with stamps [A, B, A] and time A, it removes index 2 and then index 0,
            // leaving [B].
            if (time.isNotNullAndEmpty()) {
                if (mElvoLiaHistoryInfo2.isNotNull() && mElvoLiaHistoryInfo2?.isNotEmpty() == true) {
                    for (i in mElvoLiaHistoryInfo2!!.size - 1 downTo 0) {
                        if (mElvoLiaHistoryInfo2!![i].key_time.equals(time)) {
                            mElvoLiaHistoryInfo2?.removeAt(i)
                        }
                    }
                }
                mElvoLiaHistoryInfo2?.add(ElvoLiaHistoryInfo(time, tvGenerate))
                val elvoLiaHistoryInfoJson = Gson().toJson(mElvoLiaHistoryInfo2)
                // The whole list is written back as one JSON string under AI_PPT_HISTORY_KEY,
                // replacing the earlier value.
                SPUtils.put(this, AI_PPT_HISTORY_KEY, elvoLiaHistoryInfoJson)
            }
            toast("复制成功")
        }

        binding.rlEdit.setOnClickListener {
            SoundEffectManager.playClick()
            
            if (isGenerating) {
                toast("正在生成中...")
                return@setOnClickListener
            }
            
            // The trimmed displayed text is passed to the edit screen. The edited result comes
            // back later through onPptMsgEvent.
            val content = binding.tvResult.text.toString().trim()
            val intent = Intent(this, ElvoLiaEditActivity::class.java)
            intent.putExtra("infoContent", content)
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

        binding.rlPptSearch.setOnClickListener{
            SoundEffectManager.playClick()
            pptClient() 
        }
    }

    private fun pptClient() {

        // Opens the search screen with the topic title. If the title extra was missing,
        // title.toString() passes the text "null".
        SearchActivity.launch(this, title.toString())
    }

    private fun showEdit() {
        val editText = EditText(this)
        AlertDialog.Builder(this)
            .setTitle("温馨提示")
            .setMessage("您想怎么优化上述内容，描述一下")
            .setView(editText)
            .setPositiveButton("确定") { dialog, which ->
                val content = editText.text.toString()
                // Only input of at least three characters starts a regeneration.
                if (content.isEmpty() || content.length < 3) {
                    toast("内容不能少于3个字")
                    return@setPositiveButton
                } else {
                    // Sends the user's request as a refinement. SseClient wraps it, together with
                    // the title, into a modification instruction.
                    SseClient(content)
                }
            }
            .setNegativeButton("取消") { dialog, which -> }
            .create()
            .show()
    }

    /**
     * Sticky means an event posted before this activity registered is still delivered when it
     * registers. MAIN runs the handler on the UI thread so it can set the TextView directly. Empty
     * or null content is ignored.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    fun onPptMsgEvent(mPptMsgEvent: PptMsgEvent) {
        if (mPptMsgEvent.content.isNotNullAndEmpty()) {
            infoContent = mPptMsgEvent.content
            binding.tvResult.setText( mPptMsgEvent.content)
        }
    }


    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        if (isGenerating) {
            toast("正在生成中...")
        }
        return when (keyCode) {
            // While generating, the back key is consumed by returning true, so the activity stays
            // open. Otherwise the default handling runs. The toast above is shown for any key
            // pressed during a stream.
            KeyEvent.KEYCODE_BACK -> isGenerating || super.onKeyDown(keyCode, event)
            else -> return super.onKeyDown(keyCode, event)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cancels any running stream before unregistering, so no further SSE callbacks arrive for
        // this activity.
        currentEventSource?.cancel()
        EventBus.getDefault().unregister(this)
    }

    /**
     * Returns the local time to the second, for example "yyyy-MM-dd HH:mm:ss" filled in with the
     * current values. onClosed stores it in time, where it serves as the history key.
     */
    fun getCurrentDateTimeFormatted(): String {
        // 定义指定的日期时间格式
        val dateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
        // 获取当前日期时间
        val currentDateTime = Date(System.currentTimeMillis())
        // 格式化日期时间
        return dateFormat.format(currentDateTime)
    }

    /**
     * Builds a signed JSON POST and opens an SSE stream to url. The extras are read again on every
     * call, and each !! throws if an extra, the user id or the token is missing. An empty content
     * argument requests a fresh essay on the title, and non-empty content asks the server to
     * revise the earlier output.
     */
    private fun SseClient(content: String) {
        rawContent.clear()
        val params: MutableMap<String, String> = HashMap<String, String>() //键值对参数
        carrier = intent.getStringExtra("carrier") //选择载体
        number = intent.getStringExtra("number")
        phase = intent.getStringExtra("phase") //学段
        title = intent.getStringExtra("title")
        params["carrier"] = carrier!!
        if (content.isEmpty()) {
            params["title"] = title!!
        } else {
            params["title"] = "对刚才生成${title}的内容进行修改，修改要求为：$content"
        }
        params["phase"] = phase!!
        params["number"] = number!!
        params["userId"] = SP.mUserId!!

        // The signature is computed over the same JSON string of params that is sent as the body,
        // together with the fixed timestamp field.
        val sign = SignUtils.addSign(timestamp, Gson().toJson(params))

        val builder = OkHttpClient.Builder()
        // Connect and read timeouts of one day keep OkHttp from ending a slow, long-running stream
        // partway through.
        builder.connectTimeout(1, TimeUnit.DAYS)
        builder.readTimeout(1, TimeUnit.DAYS)
        val okHttpClient = builder.build()
        val request = Request.Builder()
            .url(url)
            .addHeader("token", SP.mToken!!)
            .addHeader("Content-Type", "application/json")
            .addHeader("sign", sign).addHeader("timestamp", timestamp)
            .post(
                Gson().toJson(params)
                    .toRequestBody("application/json;charset=utf-8".toMediaType())
            )
            .build()
        val realEventSource = RealEventSource(request, object : EventSourceListener() {
            override fun onOpen(eventSource: EventSource, response: Response) {
                super.onOpen(eventSource, response)
                // Generation counts as started only once the server responds, and each opened
                // stream adds one to the stored free-use counter.
                isGenerating = true
                // 增加免费次数计数
                SP.mElvoLiaFreeNumber = SP.mElvoLiaFreeNumber + 1
            }

            override fun onEvent(
                eventSource: EventSource,
                id: String?,
                type: String?,
                data: String
            ) {
                super.onEvent(eventSource, id, type, data)
                // Each event's data is expected to be a JSON object with an integer code. A code
                // of -1 raises an exception that carries the server's error text.
                val json = JSONObject(data)
                val code = json.getInt("code")
                if (code == -1) {
                    // code为-1表示失败
                    throw RuntimeException(json.getString("error"))
                }
                // A null data field appends a completion line instead of content.
                val contentChild = if (json.isNull("data")) "\n\n  生成完成" else json.getString("data")
                // Everything is re-rendered from the start on each chunk.
                rawContent.append(contentChild)
                runOnUiThread {
                    val markwon = Markwon.create(this@AiEssayResultActivity)
                    markwon.setMarkdown(binding.tvResult, rawContent.toString())
                    binding.nsl.fullScroll(View.FOCUS_DOWN)
                }
            }

            override fun onClosed(eventSource: EventSource) {
                super.onClosed(eventSource)
                isGenerating = false
                // Stamps the finished stream so that a later copy can save it to history.
                time = getCurrentDateTimeFormatted()
                rawContent.append("")
            }

            override fun onFailure(eventSource: EventSource, t: Throwable?, response: Response?) {
                super.onFailure(eventSource, t, response)
                isGenerating = false
                // Callbacks arrive off the UI thread, so the toast is posted to it and skipped if
                // the activity is already destroyed. Without a throwable message, a generic
                // failure text is shown.
                runOnUiThread { if (!isDestroyed) toast(t?.message ?: "生成失败，请重试") }
            }
        })
        // The source is kept so that onDestroy can cancel it.
        currentEventSource = realEventSource
        realEventSource.connect(okHttpClient)

    }
}
