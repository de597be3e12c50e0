/*
 * Streams an AI-written career plan from a server over Server-Sent Events and renders the growing
 * Markdown text into tvResult, using the education, work, skills and mbti strings passed in the
 * launching Intent. The isGenerating flag is set and cleared by the stream callbacks, and it gates
 * leaving the screen, sharing, copying, editing and regenerating. Saved history is read off the
 * main thread in onCreate into a mutable list. The copy button appends the current text to that
 * list, keyed by the time the last stream closed, and writes it back. The activity registers with
 * EventBus in onCreate and unregisters in onDestroy, where the open stream is also cancelled.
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

/**
 * 描述：AI生成结果
 */
class AiCareerPlanningResultActivity : BaseActivity<ActivityElvoLiaResultBinding>(ActivityElvoLiaResultBinding::inflate), HandlerAction {
    /**
     * Collects every streamed chunk. Each SseClient call clears it, so a regenerated plan replaces
     * the old text rather than extending it.
     */
    private var rawContent = StringBuilder()//获取到的原生数据
    private var formattedContent = StringBuilder()//格式化渲染后的数据
    private var educationBackground: String? = null
    private var workExperience: String? = null
    private var skills: String? = null
    private var mbti: String? = null
    private var infoContent: String? = null
    /**
     * Every SseClient call POSTs to this endpoint.
     */
    val url = Constant.XyUrl + "api/ppt/ai/chatCustomer/aiCareerPlan"
    private val dataItemsList: MutableList<DataItem> = mutableListOf()
    /**
     * Computed once per activity instance, so every request from this screen sends the same value,
     * both in the timestamp header and as input to the sign.
     */
    val timestamp = System.currentTimeMillis().toString()

    /**
     * Raw parsed history, whose declared type allows null entries.
     */
    var mElvoLiaHistoryInfo1: List<ElvoLiaHistoryInfo?>? = null


    /**
     * Mutable copy of the history that the copy button edits and serializes back to storage.
     */
    var mElvoLiaHistoryInfo2: ArrayList<ElvoLiaHistoryInfo>? = null


    /**
     * Only onOpen sets this to true, so it stays false between connect() and the server's first
     * response.
     */
    private var isGenerating = false
    /**
     * Kept so that onDestroy can cancel a stream that is still running.
     */
    private var currentEventSource: EventSource? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        EventBus.getDefault().register(this)
        mElvoLiaHistoryInfo2 = ArrayList()
        educationBackground = intent.getStringExtra("educationBackground")
        workExperience = intent.getStringExtra("workExperience")
        skills = intent.getStringExtra("skills")
        mbti = intent.getStringExtra("mbti")
        binding.title.text = "职业规划生成"

        // Runs on the IO dispatcher, so the list fills asynchronously and may still be empty if
        // the user taps copy right away.
        launch(Dispatchers.IO) {
            //读历史记录
            val historyString = SPUtils.getString(this@AiCareerPlanningResultActivity, AI_PPT_HISTORY_KEY)
            // A null result from Gson leaves mElvoLiaHistoryInfo2 empty, because of the ?.let
            // below.
            mElvoLiaHistoryInfo1 = Gson().fromJson(historyString, object : TypeToken<List<ElvoLiaHistoryInfo?>?>() {}.type)
            mElvoLiaHistoryInfo2?.clear()
            mElvoLiaHistoryInfo1?.let { history ->
                for (elvoLiaHistoryInfo in history) {
                    // The !! throws if any stored entry deserialized to null.
                    mElvoLiaHistoryInfo2?.add(elvoLiaHistoryInfo!!)
                }
            }
        }



        binding.back.setOnClickListener {
            if (isGenerating) {
                // Confirming calls finish(), and the resulting onDestroy cancels the running
                // stream.
                AlertDialog.Builder(this).setTitle("温馨提示").setMessage("正在生职业规划中，确定要退出嘛？").setPositiveButton("退出") { _, _ -> finish() }.setNegativeButton("继续") { _, _ -> }.create().show()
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

            // Slashes are replaced on the next line so that an educationBackground containing '/'
            // still names a single file directly inside cacheDir.
            val fileName = "PPT_职业规划${educationBackground}_请使用WPS编辑.txt" // 定义文件名称
            val file = File(cacheDir, fileName.replace('/', '_')) // 在缓存目录中创建 txt 文件

            try {
                // Overwrites any earlier export that has the same name.
                file.writeText(binding.tvResult.text.toString()) // 将 TextView 中的内容写入 txt 文件
                val shareIntent = Intent().apply {
                    action = Intent.ACTION_SEND
                    type = "text/plain"
                    // getUriForFile throws if this authority is not declared or the file lies
                    // outside its configured paths; that case falls into the catch below.
                    putExtra(
                        Intent.EXTRA_STREAM, FileProvider.getUriForFile(this@AiCareerPlanningResultActivity,
                            "$packageName.fileprovider", file
                        )
                    )
                    addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION) // 授予接收应用读取权限
                }
                startActivity(Intent.createChooser(shareIntent, "分享文档"))
            } catch (e: Exception) {
                e.printStackTrace()
                toast("分享失败，请重试")
            }
        }

        infoContent = intent.getStringExtra("infoContent")


        // An empty argument means the first generation, which sends the original
        // educationBackground.
        SseClient("")
        binding.apply {

            rlCopy.setOnClickListener {
                SoundEffectManager.playClick()
                if (isGenerating) {
                    toast("正在生成中...")
                    return@setOnClickListener
                }
                val text = tvResult.text.toString().trim()
                JumpUtils.copyText(this@AiCareerPlanningResultActivity, text)
                // time is set only in onClosed, so copying before any stream has finished copies
                // the text but adds nothing to history.
                if (time.isNotNullAndEmpty()) {
                    mElvoLiaHistoryInfo2?.let { history ->
                        if (history.size > 0) {
                            // Walks backwards so that removeAt does not shift entries that have
                            // not been checked yet. Copying the same result twice leaves one entry
                            // for that time, not two.
                            for (i in history.size - 1 downTo 0) {
                                if (history[i].key_time.equals(time)) {
                                    history.removeAt(i)//先删除
                                }
                            }
                        }

                    }
                    // The newest entry goes at the end, and the whole list is then persisted under
                    // AI_PPT_HISTORY_KEY.
                    mElvoLiaHistoryInfo2?.add(ElvoLiaHistoryInfo(time, text))
                    val json = Gson().toJson(mElvoLiaHistoryInfo2)
                    SPUtils.put(this@AiCareerPlanningResultActivity, AI_PPT_HISTORY_KEY, json)
                }
                toast("复制成功")

            }
            rlEdit.setOnClickListener {
                SoundEffectManager.playClick()
                if (isGenerating) {
                    toast("正在生成中...")
                    return@setOnClickListener
                }
                val text = tvResult.text.toString().trim()
                val intent = Intent(this@AiCareerPlanningResultActivity, ElvoLiaEditActivity::class.java)
                intent.putExtra("infoContent", text)
                startActivity(intent)
            }
            rlRegenerate.setOnClickListener {
                SoundEffectManager.playClick()
                if (isGenerating) {
                    toast("正在生成中...")
                    return@setOnClickListener
                }
                showEdit()

            }
            rlPptSearch.setOnClickListener {
                SoundEffectManager.playClick()
                pptClient()
            }

        }

    }

    private fun showEdit() {
        val editText = EditText(this)
        AlertDialog.Builder(this).setTitle("温馨提示").setMessage("您想怎么优化上述内容，描述一下").setView(editText).setPositiveButton("确定") { _, _ ->
            val etText = editText.text.toString()
            // Rejects input of fewer than 3 characters; for example "ab" only shows a toast and
            // starts no request.
            if (etText.isEmpty() || etText.length < 3) {
                toast("内容不能少于3个字")
                return@setPositiveButton
            }
            SseClient(etText)
        }.setNegativeButton("取消") { _, _ -> }.create().show()
    }

    /**
     * Because the subscription is sticky, an event posted before register() is still delivered. It
     * replaces the displayed text but not rawContent, so the next stream chunk re-renders over it.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    fun onPptMsgEvent(mPptMsgEvent: PptMsgEvent) {
        if (mPptMsgEvent.content.isNotNullAndEmpty()) {
            infoContent = mPptMsgEvent.content
            binding.tvResult.text = mPptMsgEvent.content

        }
    }

    /**
     * The toast appears for any key pressed during generation, but only the back key is consumed.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        if (isGenerating) {
            toast("正在生成中...")
        }
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (isGenerating) {
                return true
            }
            return super.onKeyDown(keyCode, event)
        }
        return super.onKeyDown(keyCode, event)
    }

    companion object {
        const val AI_PPT_HISTORY_KEY = "ElvoLiaHistoryContent"
    }

    var time: String? = null

    override fun onDestroy() {
        super.onDestroy()
        currentEventSource?.cancel()
        EventBus.getDefault().unregister(this)
    }


    /**
     * Produces the history key stored in time, e.g. "2024-01-05 09:30:00" style, formatted in the
     * default locale.
     */
    fun getCurrentDateTimeFormatted(): String {
        val dateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
        return dateFormat.format(Date(System.currentTimeMillis()))
    }


    /**
     * 通过 SSE 流式获取职业规划内容
     * 参数为空时为首次生成，否则按修改要求重新生成
     */
    private fun SseClient(s: String) {
        // The TextView keeps showing the previous plan until the first new chunk arrives and
        // re-renders.
        rawContent.clear()

        val jsonMap: MutableMap<String, String> = HashMap()
        // Each !! throws if the matching Intent extra or SP value is missing.
        jsonMap["skill"] = skills!!
        if (s.isEmpty()) {
            jsonMap["educational"] = educationBackground!!
        } else {
            // A revision request is sent in the educational field. The earlier output is not
            // included in the body.
            jsonMap["educational"] = "对刚才生成的内容进行修改，修改要求为：${s}"
        }
        jsonMap["mbti"] = mbti!!
        jsonMap["workInfo"] = workExperience!!

        jsonMap["userId"] = SP.mUserId!!


        // The body below is serialized again from the same unchanged map, so its text matches the
        // JSON that was signed.
        val sign = SignUtils.addSign(timestamp, Gson().toJson(jsonMap))
        // One-day timeouts keep long streams from being cut off. A new client is built on every
        // call.
        val okHttpClient = OkHttpClient.Builder().connectTimeout(1, TimeUnit.DAYS).readTimeout(1, TimeUnit.DAYS).build()

        val request: Request = Request.Builder().url(url).addHeader("token", SP.mToken!!).addHeader("Content-Type", "application/json").addHeader("sign", sign).addHeader("timestamp", timestamp).post(Gson().toJson(jsonMap).toRequestBody("application/json;charset=utf-8".toMediaType())).build()

        val realEventSource = RealEventSource(request, object : EventSourceListener() {
            override fun onOpen(eventSource: EventSource, response: Response) {
                super.onOpen(eventSource, response)
                isGenerating = true
                // Counts one use each time a stream opens successfully.
                SP.mElvoLiaFreeNumber = SP.mElvoLiaFreeNumber + 1

            }

            override fun onEvent(eventSource: EventSource, id: String?, type: String?, data: String) {
                super.onEvent(eventSource, id, type, data)

                // Each event's data must be a JSON object. A code of -1 turns the server's error
                // message into an exception.
                val resJson = JSONObject(data)
                if (resJson.getInt("code") == -1) {
                    throw RuntimeException(resJson.getString("error"))
                }
                // A null data field is treated as the end marker. For example, chunks "A", "B" and
                // then a null give "AB\n\n  生成完成".
                val dataJson = if (resJson.isNull("data")) "\n\n  生成完成" else resJson.getString("data")
                rawContent.append(dataJson)

                // SSE callbacks run on OkHttp's thread, so rendering is posted to the main thread.
                runOnUiThread { // 在主线程更新 UI
                    val markwon = Markwon.create(this@AiCareerPlanningResultActivity)
                    // The whole accumulated text is re-rendered on every chunk.
                    markwon.setMarkdown(binding.tvResult, rawContent.toString())

                    // Keeps the newest text in view as the content grows.
                    binding.nsl.fullScroll(View.FOCUS_DOWN)
                }
            }

            override fun onClosed(eventSource: EventSource) {
                super.onClosed(eventSource)
                isGenerating = false
                // Stamps the finished result, which the copy button uses as its history key.
                time = getCurrentDateTimeFormatted()

                rawContent.append("")


            }


            override fun onFailure(eventSource: EventSource, t: Throwable?, response: Response?) {
                super.onFailure(eventSource, t, response)
                isGenerating = false
                // The isDestroyed check avoids showing a toast after the activity has been torn
                // down.
                runOnUiThread { if (!isDestroyed) toast(t?.message ?: "生成失败，请重试") }
            }
        })

        currentEventSource = realEventSource
        realEventSource.connect(okHttpClient)


    }

    /**
     * 搜索跳转
     */
    private fun pptClient() {
        // The search keyword combines a fixed prefix with the education text from the Intent.
        val pptType = "职业规划${educationBackground}"
        SearchActivity.launch(this@AiCareerPlanningResultActivity, pptType)
    }
}
