/*
 * Streams an AI-written lesson plan from a remote endpoint over server-sent events and renders it
 * as Markdown while it arrives, then lets the user copy, share, edit, regenerate or search with
 * it. onCreate reads the request parameters from the intent, loads saved history from preferences
 * on an IO coroutine, wires the buttons and starts the first stream with SseClient(""). The stream
 * callbacks set isGenerating true on open and false on close or failure. While it is set, copy,
 * share, edit and regenerate refuse with a toast and back asks for confirmation. Copy also stores
 * the shown text in a JSON history list keyed by the finish time that onClosed records. onDestroy
 * cancels the stream and unregisters from EventBus.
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

class AiTeachingDesignResultActivity :
    BaseActivity<ActivityElvoLiaResultBinding>(ActivityElvoLiaResultBinding::inflate), HandlerAction{

    companion object {
        /**
         * Preferences key holding the history as a JSON array of ElvoLiaHistoryInfo; read in
         * onCreate and rewritten by the copy button.
         */
        const val AI_PPT_HISTORY_KEY = "ElvoLiaHistoryContent"
    }

    private var educationStage: String? = null
    private var subject: String? = null
    private var keywords: String? = null
    /**
     * Accumulates every streamed chunk; cleared at the start of each SseClient call, so a
     * regeneration replaces the previous text instead of extending it.
     */
    private var rawContent = StringBuilder()
    private var formattedContent = StringBuilder()
    /**
     * Set only when a stream closes normally; while null the copy button skips saving history, and
     * its value is the key used to find this result's history entry.
     */
    var time: String? = null

    var mElvoLiaHistoryInfo1: List<ElvoLiaHistoryInfo?>? = null
    /**
     * Mutable copy of the parsed history that the copy button edits and serializes back.
     */
    var mElvoLiaHistoryInfo2: ArrayList<ElvoLiaHistoryInfo>? = null

    val url = "${Constant.XyUrl}api/ppt/ai/chatCustomer/aiTeachPlan"
    private val dataItemsList: MutableList<DataItem> = mutableListOf()
    /**
     * Computed once when the activity is created, so every request from this screen, regenerations
     * included, sends and signs with the same timestamp.
     */
    val timestamp= System.currentTimeMillis().toString()
    private var infoContent: String? = null

    /**
     * Flag indicating if the app is in a generating state.
     */
    private var isGenerating = false
    /**
     * Holds the newest stream so onDestroy can cancel it; each SseClient call overwrites it.
     */
    private var currentEventSource: EventSource? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        EventBus.getDefault().register(this)
        // Created before the IO load starts, so the copy button sees a non-null list even if
        // loading has not finished.
        mElvoLiaHistoryInfo2 =ArrayList();
        //获取跳转参数
        educationStage = intent.getStringExtra("educationStage")
        subject = intent.getStringExtra("subject")
        keywords = intent.getStringExtra("keywords")

        binding.title.text = "教案设计"

        // Reads saved history off the main thread. A missing entry parses to null, which leaves
        // mElvoLiaHistoryInfo2 empty rather than failing.
        launch(Dispatchers.IO) {
            var string =
                SPUtils.getString(
                    this@AiTeachingDesignResultActivity,
                    AI_PPT_HISTORY_KEY
                )
            mElvoLiaHistoryInfo1 = Gson().fromJson(
                string,
                object : TypeToken<List<ElvoLiaHistoryInfo?>?>() {
                }.type
            )
            // Rebuilds the mutable copy from the parsed list; each element is asserted non-null
            // with !!.
            mElvoLiaHistoryInfo2?.clear()
            mElvoLiaHistoryInfo1?.forEach { elvoLiaHistoryInfo ->
                mElvoLiaHistoryInfo2?.add(elvoLiaHistoryInfo!!)
            }
        }



        binding.back.setOnClickListener{
            // Leaving mid-stream needs confirmation; the running stream is cancelled in onDestroy
            // once the activity finishes.
            if (isGenerating) {
                val builder = AlertDialog.Builder(this)
                builder.setTitle("温馨提示")
                    .setMessage("正在生成教案设计中，确定要退出嘛？")
                    .setPositiveButton("退出") { dialog, which ->
                        finish()
                    }
                    .setNegativeButton("继续") { dialog, which ->
                        // 用户点击了取消按钮
                    }
                builder.create().show()
            }else{
                finish()
            }
        }

        binding.tvHistory.setOnClickListener{
            startActivity(
                Intent(
                    this,
                    ElvoLiaHistoryActivity::class.java
                )
            )
        }


        binding.rlShare.setOnClickListener {
            SoundEffectManager.playClick()
            if (isGenerating) {
                toast("正在生成中...");
                return@setOnClickListener
            }


            //保存文件

            val fileName = "PPT_" + "教案设计" + keywords + "_请使用WPS编辑.txt" // 确保文件名以.txt 结尾

            // A slash would be read as a directory under cacheDir, so it becomes an underscore;
            // keywords "a/b" gives "PPT_教案设计a_b_请使用WPS编辑.txt", and null keywords appear as "null".
            val file = File(cacheDir, fileName.replace('/', '_'))

            try {
                // 将字符串写入文件
                file.writeText(binding.tvResult.text.toString())

                val intent = Intent()
                intent.action = Intent.ACTION_SEND
                intent.setType("text/plain")
                // The file is exposed as a content URI from the packageName + ".fileprovider"
                // authority, and the read-permission flag lets the receiving app open it.
                intent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(this,  packageName+ ".fileprovider", file))
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                startActivity(Intent.createChooser(intent, "分享文档"))
            } catch (e: Exception) {
                // 处理无法分享的情况
                e.printStackTrace()
                toast("分享失败，请重试")
            }


        }

        infoContent = intent.getStringExtra("infoContent")

        // An empty argument makes SseClient send the original keywords rather than a modification
        // request.
        SseClient("")
        binding.rlCopy.setOnClickListener {
            SoundEffectManager.playClick()
            if (isGenerating) {
                toast("正在生成中...");
                return@setOnClickListener
            }
            val text = binding.tvResult.text.toString().trim()
            JumpUtils.copyText(
                this@AiTeachingDesignResultActivity,
                text
            )
            // History is written only after a completed stream has set time; before that the text
            // is just copied.
            if (time.isNotNullAndEmpty()) {
                val mElvoLiaHistoryInfo2List = mElvoLiaHistoryInfo2
                if (mElvoLiaHistoryInfo2List != null && mElvoLiaHistoryInfo2List.size > 0) {
                    val historySize = mElvoLiaHistoryInfo2List.size
                    if (historySize > 0) {
                        var j = 0
                        // An entry whose key_time equals time is removed before the current text
                        // is appended under that time, so a later copy of the same result replaces
                        // the earlier entry.
                        while (j < historySize) {
                            if (mElvoLiaHistoryInfo2List[j].key_time.equals(time)) {
                                mElvoLiaHistoryInfo2List.removeAt(j)
                            }
                            ++j
                        }
                    }
                }
                mElvoLiaHistoryInfo2?.add(ElvoLiaHistoryInfo(time, text))

                val json = Gson().toJson(
                    mElvoLiaHistoryInfo2
                )


                // The whole list is stored again as one JSON string under AI_PPT_HISTORY_KEY.
                SPUtils.put(
                    this@AiTeachingDesignResultActivity,
                    AI_PPT_HISTORY_KEY,
                    json
                )

            }

            toast("复制成功")
        }

        binding.rlEdit.setOnClickListener{
            SoundEffectManager.playClick()
            if (isGenerating) {
                toast("正在生成中...");
                return@setOnClickListener
            }
            val text = binding.tvResult.text.toString().trim()
            val intent =
                Intent(
                    this@AiTeachingDesignResultActivity,
                    ElvoLiaEditActivity::class.java
                )
            intent.putExtra("infoContent", text)
            startActivity(intent)
        }

        binding.rlRegenerate.setOnClickListener {
            SoundEffectManager.playClick()
            if (isGenerating) {
                toast("正在生成中...");
                return@setOnClickListener
            }
            // Regeneration first asks for a change description; showEdit then restarts the stream
            // with it.
            showEdit()
        }

        binding.rlPptSearch.setOnClickListener {
            SoundEffectManager.playClick()
            pptClient()

        }
    }

    /**
     * Builds a signed JSON POST and opens an SSE stream whose chunks are appended to rawContent
     * and rendered into tvResult. A null or empty keyWord sends keywords unchanged. Otherwise the
     * user's instruction is wrapped in a Chinese prefix that asks for the previously generated
     * content to be modified.
     */
    private fun SseClient(keyWord: String?){
        rawContent.clear()
        //组装请求参数
        val map = HashMap<String, String>()
        map["phase"] = educationStage!!
        if(keyWord.isNullOrEmpty()){
            map["keyWord"] = keywords!!
        }else{
            map["keyWord"] = "对刚才生成的内容进行修改，修改要求为：$keyWord"
        }

        map["subject"] = subject!!
        // SP.mUserId, and SP.mToken below, are asserted non-null and throw if unset.
        map["userId"] = SP.mUserId!!

        // The signature is computed over the same map JSON that forms the body, together with
        // timestamp; both are also sent as headers.
        val sign = SignUtils.addSign(timestamp, Gson().toJson(map))

        // 创建 OkHttpClient 并配置超时
        val client = OkHttpClient.Builder()
            .connectTimeout(1, TimeUnit.DAYS) // 将连接超时时间设置为1天
            .readTimeout(1, TimeUnit.DAYS) // 将读取超时时间设置为1天
            .build()

        // 构建请求
        val request = Request.Builder()
            .url(url)
            .addHeader("token", SP.mToken!!)
            .addHeader("Content-Type", "application/json")
            .addHeader("sign", sign).addHeader("timestamp", timestamp)
            .post(Gson().toJson(map).toRequestBody("application/json;charset=utf-8".toMediaType()))
            .build()
        // 建立 SSE 连接

        val eventSource = RealEventSource(request, object :
            EventSourceListener() {
            override fun onOpen(eventSource: EventSource, response: Response) {
                super.onOpen(eventSource, response)
                // These callbacks run on OkHttp threads, so any view work is posted with
                // runOnUiThread. Each opened stream adds one to SP.mElvoLiaFreeNumber.
                isGenerating = true
                SP.mElvoLiaFreeNumber = SP.mElvoLiaFreeNumber + 1
            }

            override fun onEvent(
                eventSource: EventSource,
                id: String?,
                type: String?,
                data: String
            ) {
                // 收到事件
                super.onEvent(eventSource, id, type, data)
                // Each event's data must be a JSON object; code -1 carries an error message, which
                // is thrown.
                val jsonObject = JSONObject(data)
                if (jsonObject.getInt("code")==-1){
                    throw RuntimeException(jsonObject.getString("error"))
                }

                // A null data field marks the end and appends a completion notice; otherwise the
                // chunk text is appended.
                var text = if (jsonObject.isNull("data")) "\n\n  生成完成" else jsonObject.getString("data")
                rawContent.append(text)
                runOnUiThread {
                    val newText = rawContent.toString()
                    val markwon = Markwon.create(this@AiTeachingDesignResultActivity)
                    // The whole accumulated text is rendered again on every chunk.
                    markwon.setMarkdown(binding.tvResult,newText)

                    // Keeps the newest text in view by scrolling the container to its bottom after
                    // each render.
                    binding.nsl.fullScroll(View.FOCUS_DOWN)
                }

            }

            override fun onClosed(eventSource: EventSource) {
                // 关闭事件流
                super.onClosed(eventSource)
                isGenerating = false
                // The finish time, formatted as yyyy-MM-dd HH:mm:ss, becomes the history key used
                // by the copy button.
                time  = getCurrentDateTimeFormatted()
                rawContent.append("")
            }

            override fun onFailure(eventSource: EventSource, t: Throwable?, response: Response?) {
                // 处理错误
                super.onFailure(eventSource, t, response)
                isGenerating = false
                // Falls back to a generic message when the throwable has none, and skips the toast
                // if the activity is already destroyed.
                runOnUiThread { if (!isDestroyed) toast(t?.message ?: "生成失败，请重试") }
            }
        })
        currentEventSource = eventSource
        eventSource.connect(client)

    }

    fun pptClient(){
        // Nullable values concatenate as "null"; stage "初中", subject "数学" and keywords "函数" give
        // "初中数学函数".
        val keyword = educationStage+subject+keywords

        SearchActivity.launch(this@AiTeachingDesignResultActivity, keyword)

    }


    private fun showEdit(){

        // The dialog's input box; its text is read only when the positive button is pressed.
        val edit = EditText(this)

        val builder = AlertDialog.Builder(this)
        builder.setTitle("温馨提示")
            .setMessage("您想怎么优化上述内容，描述一下")
            .setView(edit)
            .setPositiveButton("确定") { dialog, which ->
                // 点击确定按钮
                val input = edit.text.toString()

                // Input shorter than three characters is rejected and no request is sent.
                if (input.isEmpty() || input.length<3) {
                    toast("内容不能少于3个字")
                    return@setPositiveButton
                }

                // Starts a new stream that clears rawContent and sends the input as a modification
                // instruction.
                SseClient(input)
            }
            .setNegativeButton("取消") { dialog, which ->
                // 点击取消按钮
            }
            .create()
            .show()
    }


    /**
     * Handles the event when a student event is posted using EventBus.
     *
     * @param mPptMsgEvent The PPT message event containing the content to show.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    fun onPptMsgEvent(mPptMsgEvent: PptMsgEvent) {
        // Being sticky, the event is delivered on registration even if it was posted before this
        // activity existed. The text is set as plain text, not Markdown, and a later stream chunk
        // overwrites it.
        if (mPptMsgEvent.content.isNotNullAndEmpty()) {
            infoContent = mPptMsgEvent.content
            binding.tvResult.text = mPptMsgEvent.content
        }
    }

    /**
     * Handles the event when a key is pressed.
     *
     * @param keyCode The key code associated with the event.
     * @param event   The key event.
     * @return True if the event was handled, false otherwise.
     */

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // The toast appears for any key while generating, but only back is consumed by returning
        // true; other keys pass to the superclass.
        if (isGenerating) {
            toast("正在生成中...");
        }

        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (isGenerating) {
                return true
            }
            return super.onKeyDown(keyCode, event)
        }
        return super.onKeyDown(keyCode, event)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cancelling closes the SSE connection so no further chunks arrive for this activity.
        currentEventSource?.cancel()
        EventBus.getDefault().unregister(this)
    }

    fun getCurrentDateTimeFormatted(): String {
        val timestamp = System.currentTimeMillis()
        // Formats with the device's default locale and time zone.
        val dateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
        val date = Date(timestamp)
        return dateFormat.format(date)
    }

}
