/*
 * Streams a generated work summary from a server over server-sent events, renders it as Markdown,
 * and offers share, copy, edit, regenerate and search actions on the result. onCreate reads the
 * request fields from the intent, loads saved history on an IO coroutine and starts the first
 * stream at once. The isGenerating flag is set when a stream opens and cleared when it closes or
 * fails, and it gates the share, copy, edit and regenerate buttons and the back key. Copying
 * writes the text into a history list stored as JSON in preferences, keyed by the time the last
 * stream closed, while a sticky PptMsgEvent can replace the shown text.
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

class AiWorkReviewResultActivity :
    BaseActivity<ActivityElvoLiaResultBinding>(ActivityElvoLiaResultBinding::inflate),
    HandlerAction {

    /**
     * SseClient dereferences content and position with !!, so the launching intent must supply
     * both extras.
     */
    private var content: String? = null
    private var number: String? = null
    private var position: String? = null
    /**
     * Set only when a stream closes, so a copy made before any stream completes is not added to
     * history.
     */
    var time: String? = null
    /**
     * The first list is the parsed preference value; the second is a mutable copy that copy edits
     * and writes back.
     */
    var mElvoLiaHistoryInfo1: List<ElvoLiaHistoryInfo>? = null
    var mElvoLiaHistoryInfo2: ArrayList<ElvoLiaHistoryInfo>? = null
    /**
     * Written from OkHttp callbacks, not the main thread, and read by the button handlers and
     * onKeyDown.
     */
    private var isGenerating = false
    private var currentEventSource: EventSource? = null
    /**
     * Holds every chunk of the current stream and is cleared at the start of each SseClient call,
     * so a regeneration replaces the text rather than extending it.
     */
    private var rawContent = StringBuilder()
    private var formattedContent = StringBuilder()
    private var infoContent: String? = null
    val url: String = Constant.XyUrl + "api/ppt/ai/chatCustomer/aiWorkSummary"
    private val dataItemsList: List<DataItem> = java.util.ArrayList()
    /**
     * Captured once when the activity is built, so every request it sends uses this same value in
     * both the sign and the timestamp header.
     */
    val timestamp: String = System.currentTimeMillis().toString()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The subscriber is sticky, so a PptMsgEvent posted before this activity registered is
        // delivered right after registration.
        EventBus.getDefault().register(this)

        mElvoLiaHistoryInfo2 = ArrayList()

        content = intent.getStringExtra("content")
        number = intent.getStringExtra("number")
        position = intent.getStringExtra("position")
        binding.title.text = "工作总结生成"

        launch(Dispatchers.IO) {
            val string = SPUtils.getString(
                this@AiWorkReviewResultActivity,
                AI_PPT_HISTORY_KEY
            )

            val gson = Gson()
            val type = object : TypeToken<List<ElvoLiaHistoryInfo>>() {
            }.type
            // When the preference holds nothing, fromJson can give null, and the guard below then
            // leaves the working list empty.
            mElvoLiaHistoryInfo1 = gson.fromJson(string, type)
            mElvoLiaHistoryInfo2?.clear()

            if (null != mElvoLiaHistoryInfo1 && mElvoLiaHistoryInfo1!!.isNotEmpty()) {
                // Copied element by element so that later edits touch only the mutable ArrayList,
                // not the parsed list.
                for (info in mElvoLiaHistoryInfo1!!) {
                    mElvoLiaHistoryInfo2?.add(info)
                }
            }
        }

        binding.back.setOnClickListener {
            // While a stream is running, back asks for confirmation instead of closing at once.
            if (isGenerating) {
                AlertDialog.Builder(this)
                    .setTitle("温馨提示")
                    .setMessage("正在生工作总结中，确定要退出嘛？")
                    .setPositiveButton("退出") { dialog, which -> finish() }
                    .setNegativeButton("继续") { dialog, which -> }
                    .create()
                    .show()
            } else {
                finish()
            }
        }


        binding.tvHistory.setOnClickListener {
            startActivity(
                Intent(
                    this@AiWorkReviewResultActivity,
                    ElvoLiaHistoryActivity::class.java
                )
            )
        }


        binding.rlShare.setOnClickListener {
            SoundEffectManager.playClick()
            if (isGenerating) {
                toast("正在生成中...")
                return@setOnClickListener
            }

            // A '/' in position would act as a path separator, so it becomes '_' in the file name;
            // for example "A/B" appears as "A_B".
            val title = "工作总结$position"
            val fileName = "PPT_${title}_请使用WPS编辑.txt"
            val file = File(
                cacheDir,
                fileName.replace('/', '_')
            )

            try {
                file.writeText(binding.tvResult.text.toString())

                val shareIntent = Intent(
                    Intent.ACTION_SEND
                ).apply {
                    type = "text/plain"
                    // The authority must match a FileProvider declared for packageName +
                    // ".fileprovider", or getUriForFile throws and the catch shows the failure
                    // toast.
                    putExtra(
                        Intent.EXTRA_STREAM,
                        FileProvider.getUriForFile(
                            this@AiWorkReviewResultActivity,
                            packageName + ".fileprovider",
                            file
                        )
                    )
                    // Lets the receiving app open the content URI without a storage permission of
                    // its own.
                    addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                }

                startActivity(Intent.createChooser(shareIntent, "分享文档"))
            } catch (e: Exception) {
                e.printStackTrace()
                toast("分享失败，请重试")
            }
        }

        infoContent = intent.getStringExtra("infoContent")
        // An empty edit string sends the original content and position unchanged.
        SseClient("")


        binding.rlCopy.setOnClickListener {

            SoundEffectManager.playClick()
            if (isGenerating) {
                toast("正在生成中...")
                return@setOnClickListener
            }

            // The trim predicate strips spaces and control characters at both ends, not only
            // whitespace.
            val copyText = binding.tvResult.text.toString().trim { it <= ' ' }
            JumpUtils.copyText(this, copyText)

            if (time.isNotNullAndEmpty()) {
                if (mElvoLiaHistoryInfo2.isNotNull()) {
                    if (mElvoLiaHistoryInfo2!!.size > 0) {
                        // Walking the indices backwards keeps removals from shifting entries not
                        // yet checked, so every entry with this key_time is dropped and repeated
                        // copies of one result replace it instead of duplicating.
                        for (i in mElvoLiaHistoryInfo2!!.indices.reversed()) {
                            val bean = mElvoLiaHistoryInfo2!![i]
                            if (bean.key_time.equals(time)) {
                                mElvoLiaHistoryInfo2?.removeAt(i)
                            }
                        }
                    }
                }
                mElvoLiaHistoryInfo2?.add(
                    ElvoLiaHistoryInfo(
                        time,
                        copyText
                    )
                )

                val gson = Gson()
                // The whole list is saved again under AI_PPT_HISTORY_KEY, which onCreate reads on
                // the next launch.
                val json = gson.toJson(mElvoLiaHistoryInfo2)
                SPUtils.put(
                    this,
                    AI_PPT_HISTORY_KEY,
                    json
                )
            }
            toast("复制成功")
        }
        binding.rlEdit.setOnClickListener {

            SoundEffectManager.playClick()
            if (isGenerating) {
                toast("正在生成中...")
                return@setOnClickListener
            }

            val copyText = binding.tvResult.text.toString().trim { it <= ' ' }
            val intent = Intent(
                this,
                ElvoLiaEditActivity::class.java
            )
            // The trimmed text shown on screen is passed on, not the raw stream.
            intent.putExtra("infoContent", copyText)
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

        // Unlike the other actions, search is not blocked while a stream is running.
        binding.rlPptSearch.setOnClickListener {
            SoundEffectManager.playClick()
            pptClient()
        }
    }

    private fun showEdit() {
        val input = EditText(this)
        AlertDialog.Builder(this)
            .setTitle("温馨提示")
            .setMessage("您想怎么优化上述内容，描述一下")
            .setView(input)
            .setPositiveButton("确定") { dialog: DialogInterface?, which: Int ->
                val content = input.text.toString()
                // Only text of 3 or more characters starts a regeneration.
                if (content.isEmpty() || content.length < 3) {
                    toast("内容不能少于3个字")
                } else {
                    SseClient(content)
                }
            }
            .setNegativeButton("取消") { dialog: DialogInterface?, which: Int -> }
            .create()
            .show()
    }

    /**
     * Runs on the main thread; non-empty content is set as plain text, not through Markwon, and
     * also replaces infoContent.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    fun onPptMsgEvent(mPptMsgEvent: PptMsgEvent) {
        if (mPptMsgEvent.content.isNotNullAndEmpty()) {
            infoContent = mPptMsgEvent.content
            binding.tvResult.text = mPptMsgEvent.content
        }
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        // The toast appears for any key pressed during generation, but only back is consumed by
        // returning true; other keys pass to the superclass.
        if (isGenerating) {
            toast("正在生成中...")
        }
        return if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (isGenerating) {
                true
            } else {
                super.onKeyDown(keyCode, event)
            }
        } else {
            super.onKeyDown(keyCode, event)
        }
    }


    override fun onDestroy() {
        super.onDestroy()
        // Cancelling the stream keeps its callbacks from updating views after the activity is
        // gone.
        currentEventSource?.cancel()
        EventBus.getDefault().unregister(this)
    }

    private fun SseClient(edit: String) {
        rawContent.clear()

        val postData = HashMap<String, String>()
        // A null number is sent as the text "null", because toString is called on the nullable
        // value.
        postData["number"] = number.toString()
        if (edit.isEmpty()) {
            postData["content"] = content!!
            postData["position"] = position!!
        } else {
            // For a refinement, the user's request is appended after a fixed instruction phrase to
            // both content and position.
            postData["content"] =
                content + "对刚才生成的内容进行修改，修改要求为：" + edit
            postData["position"] =
                position!! + "对刚才生成的内容进行修改，修改要求为：" + edit
        }

        postData["userId"] = SP.mUserId!!
        // The sign is computed over a JSON serialization of the same map that is later serialized
        // as the body.
        val sign = SignUtils.addSign(timestamp, Gson().toJson(postData))
        // A fresh client is built per call, with one-day timeouts so long gaps between chunks do
        // not end the stream.
        val client: OkHttpClient = OkHttpClient.Builder()
            .connectTimeout(1, TimeUnit.DAYS)
            .readTimeout(1, TimeUnit.DAYS)
            .build()
        val request: Request = Request.Builder()
            .url(url)
            .addHeader(
                "token",
                SP.mToken!!
            )
            .addHeader("Content-Type", "application/json")
            .addHeader("sign", sign).addHeader("timestamp", timestamp)
            .post(
                Gson().toJson(postData)
                    .toRequestBody("application/json;charset=utf-8".toMediaType())
            )
            .build()

        // connect runs the call asynchronously, so the listener methods below run off the main
        // thread, which is why views are touched only inside runOnUiThread.
        val mEventSource = RealEventSource(
            request,
            object : EventSourceListener() {

                override fun onOpen(eventSource: EventSource, response: Response) {
                    super.onOpen(eventSource, response)
                    isGenerating = true
                    // Counts every opened stream, so regenerations count the same as the first
                    // generation.
                    SP.mElvoLiaFreeNumber = (
                        SP.mElvoLiaFreeNumber + 1
                    )
                }

                override fun onEvent(
                    eventSource: EventSource,
                    id: String?,
                    type: String?,
                    data: String
                ) {
                    super.onEvent(eventSource, id, type, data)
                    val jsonObject = JSONObject(data)
                    val code = jsonObject.getInt("code")
                    // A code of -1 is thrown as an exception carrying the server's "error" text,
                    // and nothing from that event is appended.
                    if (code == -1) {
                        val errorStr = jsonObject.getString("error")
                        throw RuntimeException(errorStr)
                    }

                    // An event whose "data" field is null appends a fixed completion line instead
                    // of text.
                    val s = if (jsonObject.isNull("data")) "\n\n  生成完成" else jsonObject.getString("data")
                    rawContent.append(s)

                    // 主线程更新 UI
                    runOnUiThread {
                        // The whole accumulated text is re-rendered on every chunk, because a
                        // Markdown construct can be split across chunks.
                        val latestContent = rawContent.toString()
                        // 对全部内容进行 Markdown 渲染
                        Markwon.create(this@AiWorkReviewResultActivity).setMarkdown(
                            binding.tvResult,
                            latestContent
                        )
                        // Scrolls to the bottom after each chunk so the newest text stays in view.
                        binding.nsl.fullScroll(View.FOCUS_DOWN)
                    }
                }

                override fun onClosed(eventSource: EventSource) {
                    super.onClosed(eventSource)
                    isGenerating = false
                    // This stamp becomes the history key that copy uses, so each completed stream,
                    // including a regeneration, gets its own key.
                    time = currentDateTimeFormatted
                    rawContent.append("")
                }

                override fun onFailure(
                    eventSource: EventSource,
                    t: Throwable?,
                    response: Response?
                ) {
                    super.onFailure(eventSource, t, response)
                    isGenerating = false
                    // Uses the throwable's message when there is one, otherwise a fixed retry
                    // message, and skips the toast once the activity is destroyed.
                    runOnUiThread { if (!isDestroyed) toast(t?.message ?: "生成失败，请重试") }
                }
            }
        )
        currentEventSource = mEventSource
        mEventSource.connect(client)
    }

    val currentDateTimeFormatted: String
        get() {
            // A new formatter is made on each read, with the default locale and time zone; the
            // pattern always gives a 19-character string.
            val sdf = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
            return sdf.format(Date(System.currentTimeMillis()))
        }

    private fun pptClient() {
        // The string template turns a null position into the text "null" in the search title.
        val title = "$position" + "工作总结"
        SearchActivity.launch(
            this,
            title
        )
    }


    companion object {
        /**
         * One key is used both for the read in onCreate and for the write in the copy handler.
         */
        const val AI_PPT_HISTORY_KEY = "ElvoLiaHistoryContent"
    }
}
