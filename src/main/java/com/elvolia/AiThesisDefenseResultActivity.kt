/*
 * Streams an AI-written thesis-defense text from a server as server-sent events and renders it as
 * Markdown, then lets the user share, copy, edit, regenerate or search with it. onCreate reads the
 * request fields from the launching Intent, loads saved history from preferences on a background
 * coroutine, wires the buttons and starts the first stream at once. SseClient posts a signed JSON
 * body, appends each event's data to rawContent and re-renders the whole text on the UI thread.
 * The isGenerating flag is set when the stream opens and cleared when it closes or fails; while it
 * is set, sharing, copying, editing, regenerating and the back key are held off. Copying saves the
 * result to the history list under the time the last stream closed, and a sticky PptMsgEvent can
 * replace the shown text.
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
import java.util.HashMap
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
import org.json.JSONException
import org.json.JSONObject

class AiThesisDefenseResultActivity :
    BaseActivity<ActivityElvoLiaResultBinding>(ActivityElvoLiaResultBinding::inflate),
    HandlerAction {

    /**
     * Holds every data chunk of the current stream. SseClient clears it first, so a regeneration
     * replaces the old text rather than appending to it.
     */
    private var rawContent = StringBuilder()
    private var formattedContent = StringBuilder()
    /**
     * Written from the event-source callbacks and read by the click handlers and onKeyDown on the
     * main thread.
     */
    private var isGenerating = false
    /**
     * Kept so that onDestroy can cancel a running stream. Each SseClient call replaces it.
     */
    private var currentEventSource: EventSource? = null


    /**
     * SseClient re-reads these four fields from the Intent on every call. It unwraps language,
     * major, number and title with !!, so all four extras must be present.
     */
    private var major: String? = null
    private var number: String? = null
    private var title: String? = null
    private var language: String? = null


    private var infoContent: String? = null
    val url = Constant.XyUrl + "api/ppt/ai/chatCustomer/aiThesisDefense"
    private val dataItemsList: List<DataItem> = ArrayList()
    /**
     * mElvoLiaHistoryInfo2 is the mutable working copy of the stored history. mElvoLiaHistoryInfo1
     * is the list as parsed from preferences.
     */
    var mElvoLiaHistoryInfo2: ArrayList<ElvoLiaHistoryInfo>? = null
    var mElvoLiaHistoryInfo1: List<ElvoLiaHistoryInfo>? = null
    /**
     * Set only when a stream closes normally. Copy writes history only when this is non-empty, so
     * copying before any stream has completed saves nothing.
     */
    var time: String? = null

    /**
     * Fixed when the activity is constructed. Every request, including each regeneration, reuses
     * it for both the sign and the timestamp header.
     */
    val timestamp = System.currentTimeMillis().toString()
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        EventBus.getDefault().register(this)
        mElvoLiaHistoryInfo2 = ArrayList()
        language = intent.getStringExtra("language")
        major = intent.getStringExtra("major")
        number = intent.getStringExtra("number")
        title = intent.getStringExtra("title")


        binding.title.text = "论文答辩生成"
        //获取历史数据
        launch(Dispatchers.IO) {
            // If the stored JSON is null or empty, Gson returns null, and the ?. calls below then
            // leave the working copy empty.
            val listJson = SPUtils.getString(this@AiThesisDefenseResultActivity, AI_PPT_HISTORY_KEY)
            mElvoLiaHistoryInfo1 =
                Gson().fromJson<List<ElvoLiaHistoryInfo>>(
                    listJson,
                    object : TypeToken<List<ElvoLiaHistoryInfo?>?>() {}.type
                )
            mElvoLiaHistoryInfo2?.clear()
            mElvoLiaHistoryInfo1?.forEach { mElvoLiaHistoryInfo2?.add(it) }
        }
        // While a stream is running, the back button asks for confirmation before finishing.
        // Otherwise it closes the page directly.
        binding.back.setOnClickListener {
            if (isGenerating) {
                val adb = AlertDialog.Builder(this)
                adb.setTitle("温馨提示")
                adb.setMessage("正在生论文答辩中，确定要退出嘛？")
                adb.setPositiveButton("退出") { _, _ ->
                    finish()
                }
                adb.setNegativeButton("继续") { _, _ -> }
                adb.create().show()
            } else {
                finish() // 否则直接关闭页面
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
            // This local value shadows the title field. For example, title "X" and language "en"
            // give the file name "PPT_X答辩en_请使用WPS编辑.txt". Slashes are replaced so that the name
            // cannot point into a subdirectory of cacheDir.
            val title = title + "答辩" + language
            val fileName = ("PPT_$title" + "_请使用WPS编辑.txt")
            val file = File(cacheDir, fileName.replace('/', '_'))
            try {
                file.writeText(binding.tvResult.text.toString()) // 使用 Kotlin 简洁的写入扩展函数
                val shareIntent = Intent().apply {
                    action = Intent.ACTION_SEND
                    type = "text/plain"
                    // The authority must match a FileProvider declared for this package. The
                    // read-grant flag lets the chosen app open the file in the cache.
                    putExtra(
                        Intent.EXTRA_STREAM,
                        FileProvider.getUriForFile(
                            this@AiThesisDefenseResultActivity,
                            "${packageName}.fileprovider",
                            file
                        )
                    )
                    addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                }
                startActivity(Intent.createChooser(shareIntent, "分享文档"))
            } catch (e: Exception) {
                e.printStackTrace()
                toast("分享失败，请重试")
            }
        }

        infoContent = intent.getStringExtra("infoContent")
        // An empty modification request makes SseClient send the original major, so this starts
        // the first generation.
        SseClient("")

        binding.rlCopy.setOnClickListener {
            SoundEffectManager.playClick()
            if (isGenerating) {
                toast("正在生成中...")
                return@setOnClickListener
            }

            val content = binding.tvResult.text.toString().trim()

            JumpUtils.copyText(this, content)
            if (time.isNotNullAndEmpty()) {
                // Removes every earlier entry with the same key_time and then appends the trimmed
                // text. For example, copying twice after one stream leaves a single entry that
                // holds the latest text.
                if (mElvoLiaHistoryInfo2.isNotNull() && mElvoLiaHistoryInfo2!!.size > 0) {
                    // Iterate backwards so removals don't shift unvisited indices
                    for (i in mElvoLiaHistoryInfo2!!.size - 1 downTo 0) {
                        val info = mElvoLiaHistoryInfo2!![i]
                        if (info.key_time == time) {
                            mElvoLiaHistoryInfo2?.removeAt(i)
                        }
                    }
                }
                mElvoLiaHistoryInfo2?.add(ElvoLiaHistoryInfo(time, content))
                val json = Gson().toJson(mElvoLiaHistoryInfo2)
                // The whole list is written back as JSON under the same key it was loaded from.
                SPUtils.put(this, AI_PPT_HISTORY_KEY, json)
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
            val intent = Intent(this@AiThesisDefenseResultActivity, ElvoLiaEditActivity::class.java)
            intent.putExtra("infoContent", text)
            startActivity(intent)
        }
        binding.rlRegenerate.setOnClickListener {
            SoundEffectManager.playClick()
            if (isGenerating) {
                toast("正在生成中...")
                return@setOnClickListener
            }
            // Regeneration goes through a dialog, and that dialog calls SseClient only with input
            // of at least 3 characters.
            showEdit()
        }

        binding.rlPptSearch.setOnClickListener {
            SoundEffectManager.playClick()
            pptClient()
        }

    }

    private fun showEdit() {

        val editText = EditText(this)
        val adb = AlertDialog.Builder(this)
        adb.setTitle("温馨提示")
        adb.setMessage("您想怎么优化上述内容，描述一下")
        adb.setView(editText)
        adb.setPositiveButton("确定") { _, _ ->
            val s = editText.text.toString()
            // Accepts only input of 3 or more characters.
            if ((s.isEmpty() || s.length < 3)) {
                toast("内容不能少于3个字")
                return@setPositiveButton
            }
            // 重新生成逻辑
            SseClient(s)
        }
        adb.setNegativeButton("取消") { _, _ -> }
        adb.create().show()

    }

    /**
     * Because the subscription is sticky, the last posted PptMsgEvent arrives right when onCreate
     * registers, even if it was posted earlier. Non-empty content replaces the text as plain text,
     * not Markdown.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    fun onPptMsgEvent(mPptMsgEvent: PptMsgEvent) {
        //这里做判断 是否是自己需要的事件
        if (mPptMsgEvent.content.isNotNullAndEmpty()) {
            infoContent = mPptMsgEvent.content
            binding.tvResult.text = mPptMsgEvent.content
        }
    }

    /**
     * The toast appears for any key pressed during generation, but only the back key is consumed
     * by returning true.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // 禁用返回键
        if (isGenerating) {
            toast("正在生成中...")
        }
        return if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (isGenerating) true else super.onKeyDown(keyCode, event)
        } else {
            super.onKeyDown(keyCode, event)
        }
    }


    override fun onDestroy() {
        super.onDestroy()
        // Cancelling here stops a running stream from delivering further callbacks to a destroyed
        // activity.
        currentEventSource?.cancel()
        EventBus.getDefault().unregister(this)
    }

    /**
     * Produces local time to the second, and this string becomes the history key. Two streams that
     * close within the same second would therefore share one key.
     */
    fun getCurrentDateTimeFormatted(): String {
        val currentMillis = System.currentTimeMillis()
        val sdf = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
        val date = Date(currentMillis)
        return sdf.format(date)
    }

    /**
     * Builds a signed POST from the Intent fields plus the optional modification text s, then
     * opens a server-sent-events stream whose callbacks drive isGenerating, rawContent, time and
     * the result view.
     */
    private fun SseClient(s: String) {
        rawContent.clear()
        language = intent.getStringExtra("language")
        major = intent.getStringExtra("major")
        number = intent.getStringExtra("number")
        title = intent.getStringExtra("title")

        val params: MutableMap<String, String> = HashMap()

        params["language"] = language!!
        // With an empty s, the original major is sent. Otherwise the major field carries the
        // prefixed modification instruction, and the other fields keep their original values.
        if (s.isEmpty()) {
            params["major"] = major!!
        } else {
            params["major"] = "对刚才生成的内容进行修改，修改要求为：" + s
        }

        params["number"] = number!!

        params["title"] = title!!

        // SP.mUserId and SP.mToken must be set before this point, because !! throws on null.
        params["userId"] = SP.mUserId!!

        // The sign is computed over Gson's serialization of params, and the body below is
        // serialized again from the same unchanged map.
        val sign = SignUtils.addSign(timestamp, Gson().toJson(params))

        val okHttpClientBuilder = OkHttpClient.Builder()
        // One-day timeouts keep a long generation from being cut off while it waits between
        // events.
        okHttpClientBuilder.connectTimeout(1, TimeUnit.DAYS)
            .readTimeout(1, TimeUnit.DAYS)

        val okHttpClient = okHttpClientBuilder.build()
        val json = Gson().toJson(params)
        val request = Request.Builder()
            .url(url)
            .addHeader("token", SP.mToken!!)
            .addHeader("Content-Type", "application/json")
            .addHeader("sign", sign).addHeader("timestamp", timestamp)
            .post(
                json.toRequestBody("application/json;charset=utf-8".toMediaType())
            )
            .build()

        // The event source is created directly and connected explicitly below, after it is stored
        // in currentEventSource.
        val eventSources = RealEventSource(
            request,
            object : EventSourceListener() {
                override fun onOpen(eventSource: EventSource, response: Response) {
                    super.onOpen(eventSource, response)
                    isGenerating = true
                    // Incremented once per opened stream, so each regeneration counts as well.
                    SP.mElvoLiaFreeNumber += 1
                }

                @Throws(JSONException::class)
                override fun onEvent(
                    eventSource: EventSource,
                    id: String?,
                    type: String?,
                    data: String
                ) {
                    super.onEvent(eventSource, id, type, data)
                    // Each event is a JSON object with a code. A code of -1 makes onEvent throw
                    // with the server's error text. A null data field is treated as the end marker
                    // and appends the completion notice.
                    val jsonObject = JSONObject(data)
                    if (jsonObject.getInt("code") == -1) {
                        throw RuntimeException(jsonObject.getString("error"))
                    } else {
                        val content = if (jsonObject.isNull("data")) "\n\n  生成完成" else jsonObject.getString("data")
                        rawContent.append(content)
                        // Renders the full accumulated text again on each event with a new Markwon
                        // instance, then scrolls to the bottom so the newest part is visible.
                        runOnUiThread {
                            val markwon = Markwon.create(this@AiThesisDefenseResultActivity)
                            markwon.setMarkdown(
                                binding.tvResult,
                                rawContent.toString()
                            )
                            binding.nsl.fullScroll(View.FOCUS_DOWN)
                        }
                    }
                }

                override fun onClosed(eventSource: EventSource) {
                    super.onClosed(eventSource)
                    isGenerating = false
                    // Recorded only on a normal close, which makes the next copy save this result
                    // to history.
                    time = getCurrentDateTimeFormatted()
                    // 在这里处理流关闭后的逻辑
                    rawContent.append("")
                }

                override fun onFailure(
                    eventSource: EventSource,
                    t: Throwable?,
                    response: Response?
                ) {
                    super.onFailure(eventSource, t, response)
                    isGenerating = false
                    // The isDestroyed check skips the toast once the activity is gone. The generic
                    // message is used when the throwable has no message.
                    runOnUiThread { if (!isDestroyed) toast(t?.message ?: "生成失败，请重试") }
                }
            })
        currentEventSource = eventSources
        eventSources.connect(okHttpClient)
    }

    private fun pptClient() {
        // Not guarded by isGenerating, so a search can start while text is still streaming.
        val keyword = "论文答辩" + major
        SearchActivity.launch(this, keyword)
    }

    companion object {
        /**
         * Preference key under which the history list is stored as a JSON array. It is read in
         * onCreate and rewritten on each copy.
         */
        const val AI_PPT_HISTORY_KEY = "ElvoLiaHistoryContent" //ai生成PPT数据
    }


}
