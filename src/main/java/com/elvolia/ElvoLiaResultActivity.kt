/*
 * Streams an AI-generated outline from a server as Server-Sent Events, renders the growing text as
 * Markdown, and then lets the user share it as a text file, copy it, open it for editing, request
 * a revision, or search by topic. onCreate loads the saved history off the main thread, wires the
 * buttons, and starts the first stream through SseClient. The stream listener sets and clears
 * isGenerating, and every action button, the back button and the back key check it first. Content
 * from a sticky EventBus event replaces the shown text, and onDestroy cancels the stream and
 * unregisters from the bus.
 */
package com.elvolia

import android.app.AlertDialog
import android.content.Intent
import android.graphics.Typeface
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.style.AbsoluteSizeSpan
import android.text.style.StyleSpan
import android.util.TypedValue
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
import com.selredex.app.databinding.ActivityElvoLiaBinding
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
import org.json.JSONObject

class ElvoLiaResultActivity : BaseActivity<ActivityElvoLiaBinding>(ActivityElvoLiaBinding::inflate),
        HandlerAction {
    /**
     * Last history list parsed from preferences; only assigned here, the copy action edits and
     * saves the second list.
     */
    var mElvoLiaHistoryInfo1: List<ElvoLiaHistoryInfo>? = null
    /**
     * Mutable copy of the stored history; the copy action removes and adds entries here and writes
     * the whole list back as JSON.
     */
    var mElvoLiaHistoryInfo2: ArrayList<ElvoLiaHistoryInfo>? = null
    /**
     * Accumulated Markdown of the current stream; SseClient clears it so a revision replaces the
     * old output instead of appending to it.
     */
    private var rawContent = StringBuilder()
    private var formattedContent = StringBuilder()
    /**
     * Set when a stream closes and used as the history key; while it is null or empty, copying
     * does not save history.
     */
    var time: String? = null
    /**
     * True from onOpen until onClosed or onFailure; it is written on the stream's callback thread
     * and read by UI handlers.
     */
    private var isGenerating = false
    /**
     * Kept so onDestroy can cancel it; each SseClient call overwrites it with the newest source.
     */
    private var currentEventSource: EventSource? = null
    val url = Constant.XyUrl + "api/ppt/ai/chatCustomer/elvoLia"
    /**
     * Computed once per activity instance, so every request from this screen, revisions included,
     * sends the same timestamp header and signs with it.
     */
    val timestamp = System.currentTimeMillis().toString()
    private val dataItemsList: MutableList<DataItem> = ArrayList()

    private var infoContent: String? = null
    /**
     * Read fresh from the clock on each access, giving a 19-character text in the pattern
     * year-month-day hours:minutes:seconds.
     */
    val currentDateTimeFormatted: String
        get() {
            val currentDate = Date(System.currentTimeMillis())
            val formatter = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
            return formatter.format(currentDate)
        }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        EventBus.getDefault().register(this)
        mElvoLiaHistoryInfo2 = ArrayList()
        // The second list is assigned before this coroutine runs, so clear and add find it
        // non-null; when the parse yields null the list simply stays empty.
        launch(Dispatchers.IO) {
            val history = SPUtils.getString(this@ElvoLiaResultActivity, AI_PPT_HISTORY_KEY)
            val list: List<ElvoLiaHistoryInfo>? =
                Gson().fromJson(history, object : TypeToken<List<ElvoLiaHistoryInfo>>() {}.type)
            mElvoLiaHistoryInfo1 = list
            mElvoLiaHistoryInfo2?.clear()
            if (list != null) {
                for (info in list) {
                    if (mElvoLiaHistoryInfo2 == null) continue
                    mElvoLiaHistoryInfo2?.add(info)
                }
            }
        }
        // While generating, the back button asks for confirmation, and choosing to exit finishes
        // the activity; the open stream is then cancelled in onDestroy.
        binding.back.setOnClickListener {
            if (isGenerating) {
                val dialog = AlertDialog.Builder(this)
                        .setTitle("温馨提示")
                        .setMessage("正在生成PPT大纲中，确定要退出嘛？")
                        .setPositiveButton("退出") { _, _ ->
                            finish()
                        }
                        .setNegativeButton("继续") { _, _ ->
                        }
                        .create()
                dialog.show()
            }else{
                finish()
            }
        }
        binding.tvHistory.setOnClickListener {
            val intent = Intent(this, ElvoLiaHistoryActivity::class.java)
            startActivity(intent)
        }
        binding.rlShare.setOnClickListener {
            SoundEffectManager.playClick()
            if(isGenerating){
                toast("正在生成中...")
                return@setOnClickListener
            }
            val resultString = binding.tvResult.text.toString()
            // The file name embeds the topic extra with '/' replaced by '_', so the topic cannot
            // name a subdirectory; a missing topic puts "null" in the name.
            val tempPath = File(cacheDir, ("PPT_${intent.getStringExtra("topic")}_请使用WPS编辑.txt").replace('/', '_'))
            try {
                tempPath.writeText(resultString)
                val shareIntent = Intent().apply {
                    action = Intent.ACTION_SEND
                    type = "text/plain"
                    // The authority must match a FileProvider declared as
                    // packageName.fileprovider, and the read-grant flag lets the receiving app
                    // open the content URI.
                    putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(this@ElvoLiaResultActivity, "${packageName}.fileprovider", tempPath))
                    addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                }
                startActivity(Intent.createChooser(shareIntent, "分享文档"))
            } catch (e: Exception) {
                e.printStackTrace()
                toast("分享失败，请重试")
            }
        }
        infoContent = intent.getStringExtra("infoContent")
        // An empty edit string starts the first generation with the original topic as soon as the
        // screen opens.
        SseClient("")
        binding.rlCopy.setOnClickListener {
            SoundEffectManager.playClick()
            if(isGenerating){
                toast("正在生成中...")
                return@setOnClickListener
            }
            val inputText = binding.tvResult.text.toString().trim()
            JumpUtils.copyText(this, inputText)
            // History is saved only after a stream has closed. Entries with the same key_time are
            // removed first, walking backwards so removeAt does not shift indices still to be
            // visited; with matches at 0 and 2, index 2 goes first and index 0 stays valid.
            // Re-adding at the end makes repeated copies of one result keep a single entry.
            if (time.isNotNullAndEmpty()) {
                if (mElvoLiaHistoryInfo2.isNotNull() && mElvoLiaHistoryInfo2!!.size > 0) {
                    for (i in mElvoLiaHistoryInfo2!!.indices.reversed()) {
                        val itemInfo = mElvoLiaHistoryInfo2!![i]
                        if (itemInfo.key_time == time) {
                            mElvoLiaHistoryInfo2?.removeAt(i)
                        }
                    }
                }
                mElvoLiaHistoryInfo2?.add(ElvoLiaHistoryInfo(time, inputText))
                val json = Gson().toJson(mElvoLiaHistoryInfo2)
                SPUtils.put(this, AI_PPT_HISTORY_KEY, json)
            }
            toast("复制成功")
        }
        binding.rlEdit.setOnClickListener {
            SoundEffectManager.playClick()
            if(isGenerating){
                toast("正在生成中...")
                return@setOnClickListener
            }
            val inputText = binding.tvResult.text.toString().trim()
            val editIntent = Intent(this, ElvoLiaEditActivity::class.java)
            editIntent.putExtra("infoContent", inputText)
            startActivity(editIntent)
        }
        binding.rlRegenerate.setOnClickListener {
            SoundEffectManager.playClick()
            if(isGenerating){
                toast("正在生成中...")
                return@setOnClickListener
            }
            showEdit()
        }
        binding.rlPptSearch.setOnClickListener {
            SoundEffectManager.playClick()
            if(isGenerating){
                toast("正在生成中...")
                return@setOnClickListener
            }
            pptClient()
        }
    }

    companion object {
        const val AI_PPT_HISTORY_KEY = "ElvoLiaHistoryContent"
    }

    /**
     * Builds a JSON body of desc, topic and userId. The desc and topic extras, the user id and the
     * token must be present, or the !! operators throw. A non-empty strEdit replaces the topic
     * with a revision request that embeds desc and the user's instruction.
     */
    private fun SseClient(strEdit: String?) {
        rawContent.clear()
        val desc = intent.getStringExtra("desc")
        val topic = intent.getStringExtra("topic")
        val params = HashMap<String, String>()
        params["desc"] = desc!!
        if (strEdit.isNullOrEmpty()) {
            params["topic"] = topic!!
        }else{
            val mTopic = "对刚才生成的{${desc}}内容进行修改，修改要求为：${strEdit}"
            params["topic"] = mTopic
        }
        params["userId"] = SP.mUserId!!
        // The sign is computed over a second serialization of the same unchanged map, so it
        // matches the body text sent below.
        val sign = SignUtils.addSign(timestamp, Gson().toJson(params))
        val builder = OkHttpClient.Builder()
        // Connect and read timeouts of one day keep a long, slow stream from being cut off by the
        // client's default read timeout.
        builder.connectTimeout(1, TimeUnit.DAYS)
        builder.readTimeout(1, TimeUnit.DAYS)
        val client = builder.build()
        val request = Request.Builder().url(url).addHeader(
                "token",
                SP.mToken!!
        ).addHeader(
                "Content-Type",
                "application/json"
        ).addHeader("sign", sign).addHeader("timestamp", timestamp).post(
                Gson().toJson(params)
                        .toRequestBody("application/json;charset=utf-8".toMediaType())
        )
                .build()
        val listener: EventSourceListener = object : EventSourceListener() {
            //连接
            override fun onOpen(eventSource: EventSource, response: Response) {
                super.onOpen(eventSource, response)
                isGenerating = true
                // The counter is incremented once for each stream that opens successfully, before
                // any data arrives.
                SP.mElvoLiaFreeNumber++
            }
            //接收数据
            override fun onEvent(
                    eventSource: EventSource, id: String?, type: String?, data: String
            ) {
                super.onEvent(eventSource, id, type, data)
                // Each event's data is a JSON object; a code of -1 throws with the server's error
                // text, and otherwise its data field is appended.
                val jsonObject = JSONObject(data)
                if (jsonObject.getInt("code") == -1) {
                    throw RuntimeException(jsonObject.getString("error"))
                }
                // A null data field is taken as the end of output and appends a completion note on
                // a new paragraph.
                val responseMessage = if (jsonObject.isNull("data")) "\n\n  生成完成" else jsonObject.getString("data")
                rawContent.append(responseMessage)
                runOnUiThread {
                    // The whole accumulated text is re-rendered on every event with a new Markwon
                    // instance, then scrolled to the bottom so the newest lines stay visible.
                    Markwon.create(this@ElvoLiaResultActivity).setMarkdown(binding.tvResult, rawContent.toString())
                    binding.nsl.fullScroll(View.FOCUS_DOWN)
                }
            }
            //关闭
            override fun onClosed(eventSource: EventSource) {
                super.onClosed(eventSource)
                isGenerating = false
                // This closing time becomes the key under which the copy action stores this result
                // in history.
                time = currentDateTimeFormatted
                rawContent.append("")
            }
            //失败
            override fun onFailure(eventSource: EventSource, t: Throwable?, response: Response?) {
                super.onFailure(eventSource, t, response)
                isGenerating = false
                // The isDestroyed check stops a late failure from toasting on an activity that is
                // already gone.
                runOnUiThread { if (!isDestroyed) toast(t?.message ?: "生成失败，请重试") }
            }

        }
        // RealEventSource comes from OkHttp's internal package; connect starts the call on the
        // client built above and delivers callbacks to the listener.
        val realEventSource = RealEventSource(request, listener)
        currentEventSource = realEventSource
        realEventSource.connect(client)
    }
    /**
     * Turns simple Markdown into styled text: header markers are stripped and the header is bolded
     * and sized, a leading '-' becomes a bullet, and other lines pass through untrimmed. For "##
     * Intro\n- a" the result is "Intro\n• a\n" with one bold range (0, 5, 16). Null or empty input
     * gives an empty string.
     */
    private fun formatText(text: String?): SpannableString {
        if (text.isNullOrEmpty()) {
            return SpannableString("")
        }
        // 分割文本为行
        val lines = text.lines()

        // 处理标记和格式
        val processedText = StringBuilder()
        // Each range holds start and end offsets into processedText plus a size in sp.
        val boldRanges = mutableListOf<Triple<Int, Int, Int>>() // start, end, size

        // Offset of the next line in processedText; each line adds its appended length plus one
        // for the newline, matching exactly what was appended.
        var currentIndex = 0
        for (line in lines) {
            val trimmedLine = line.trim()

            when {
                // 标题处理
                trimmedLine.startsWith("###") -> {
                    // 三级标题 (最小)
                    val headerContent = trimmedLine.replaceFirst(Regex("^#+"), "").trim()
                    processedText.append(headerContent).append("\n")
                    boldRanges.add(Triple(currentIndex, currentIndex + headerContent.length, 14))
                    currentIndex += headerContent.length + 1
                }
                trimmedLine.startsWith("##") -> {
                    // 二级标题
                    val headerContent = trimmedLine.replaceFirst(Regex("^#+"), "").trim()
                    processedText.append(headerContent).append("\n")
                    boldRanges.add(Triple(currentIndex, currentIndex + headerContent.length, 16))
                    currentIndex += headerContent.length + 1
                }
                trimmedLine.startsWith("#") -> {
                    // 一级标题 (最大)
                    val headerContent = trimmedLine.replaceFirst(Regex("^#+"), "").trim()
                    processedText.append(headerContent).append("\n")
                    boldRanges.add(Triple(currentIndex, currentIndex + headerContent.length, 18))
                    currentIndex += headerContent.length + 1
                }
                // 列表项处理
                trimmedLine.startsWith("-") -> {
                    // The line is trimmed and starts with '-', so replaceFirst swaps exactly that
                    // leading hyphen.
                    val listContent = trimmedLine.replaceFirst("-", "•").trim()
                    processedText.append(listContent).append("\n")
                    currentIndex += listContent.length + 1
                }
                // 普通段落
                else -> {
                    processedText.append(line).append("\n")
                    currentIndex += line.length + 1
                }
            }
        }

        // 创建SpannableString并应用样式
        val spannable = SpannableString(processedText.toString())

// 应用加粗和大小样式
        for ((start, end, fontSizeSp) in boldRanges) {
            // 应用加粗
            spannable.setSpan(StyleSpan(Typeface.BOLD), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)

            // 将sp转换为px
            val fontSizePx = TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_SP,
                    fontSizeSp.toFloat(),
                    resources.displayMetrics
            ).toInt()

            // 应用字体大小
            spannable.setSpan(AbsoluteSizeSpan(fontSizePx), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        }

        return spannable
    }

    /**
     * Opens search with the topic extra; a missing extra is passed as the text "null".
     */
    fun pptClient() {
        val topic = intent.getStringExtra("topic")
        SearchActivity.launch(this, topic.toString())
    }

    /**
     * Sticky delivery means an event posted before registration in onCreate still arrives; it runs
     * on the main thread, where the view may be updated. Null or empty content is ignored, and the
     * text is set plainly, without Markdown rendering.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    fun onPptMsgEvent(pptMsgEvent: PptMsgEvent) {
        if(pptMsgEvent.content.isNotNullAndEmpty()){
            infoContent = pptMsgEvent.content
            binding.tvResult.text = pptMsgEvent.content
        }
    }

    /**
     * Asks for revision instructions; input shorter than 3 characters is refused with a toast,
     * otherwise SseClient restarts the stream with a revision request.
     */
    private fun showEdit() {
        val input = EditText(this)
        AlertDialog.Builder(this)
                .setTitle("温馨提示")
                .setMessage("您想怎么优化上述内容，描述一下")
                .setView(input)
                .setPositiveButton("确定") { _, _ ->
                    val str = input.text.toString()
                    if(str.isEmpty() || str.length < 3){
                        toast("内容不能少于3个字")
                        return@setPositiveButton
                    }
                    SseClient(str)
                }
                .setNegativeButton("取消") { _, _ ->
                }
                .create()
                .show()
    }

    /**
     * While generating, any key shows the toast and the back key is consumed so the activity stays
     * open; other keys still reach the superclass.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        if(isGenerating){
            toast("正在生成中...")
        }
        // 判断按下的键是否是返回键
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if(isGenerating)return true
            return super.onKeyDown(keyCode, event)
        }
        return super.onKeyDown(keyCode, event)
    }
    override fun onDestroy() {
        super.onDestroy()
        // Cancelling stops the listener from touching this finished activity, and unregistering
        // pairs with the register call in onCreate.
        currentEventSource?.cancel()
        EventBus.getDefault().unregister(this)
    }
}
