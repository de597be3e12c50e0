/*
 * Reads the url, name, img and optional ext extras, then downloads the url with OkHttp on the IO
 * dispatcher into dir(). Back on the main thread it stores the file in file, shows success or
 * failure, and enables open and share only on success. start builds the launch intent for this
 * class or a subclass. open copies a file into the cache dir and hands it to a chooser through the
 * FileProvider.
 */
package com.selredex.app.activity.download

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.webkit.MimeTypeMap
import androidx.core.content.FileProvider
import com.bumptech.glide.Glide
import com.selredex.app.R
import com.selredex.app.activity.base.BaseActivity
import com.selredex.app.databinding.BuyActivityDownloadBinding
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import okhttp3.OkHttpClient
import okhttp3.Request
import java.io.File

/** Downloads a file into [dir], shows its name and cover, then offers to open or share it. */
open class DownloadCurrentActivity :
    BaseActivity<BuyActivityDownloadBinding>(BuyActivityDownloadBinding::inflate) {

    /**
     * Null until a download succeeds; the open and share taps do nothing while it is null.
     */
    var file: File? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val url = intent.getStringExtra("url")
        val name = intent.getStringExtra("name")
        // The "ext" extra wins, minus leading dots. Otherwise the url's last path segment supplies
        // it: a url ending in "report.docx" gives "docx". A segment with no dot, or a null url,
        // gives "pptx".
        val ext = intent.getStringExtra("ext")?.trimStart('.')
            ?: Uri.parse(url ?: "").lastPathSegment?.substringAfterLast('.', "pptx") ?: "pptx"
        binding.back.setOnClickListener { finish() }
        binding.tvName.text = name
        Glide.with(this).load(intent.getStringExtra("img")).placeholder(R.drawable.buy_ic_cover)
            .into(binding.ivCover)
        binding.btnOpen.setOnClickListener { file?.let { open(this, it, false) } }
        binding.btnShare.setOnClickListener { file?.let { open(this, it, true) } }
        // Launched in the activity scope, so destroying the screen cancels the download.
        launch(Dispatchers.IO) {
            val saved = try {
                // A missing url throws here and a non-success HTTP status yields null; both end as
                // a failed download.
                OkHttpClient().newCall(Request.Builder().url(url!!).build()).execute().use {
                    if (!it.isSuccessful) null
                    else File(dir(this@DownloadCurrentActivity),
                        "${(name ?: "file").replace('/', '_')}.$ext").apply { writeBytes(it.body!!.bytes()) }
                }
            } catch (e: Exception) {
                // Any failure, whether network, a missing url or a write error, is reported the
                // same way.
                null
            }
            // Views and the file field are only touched on the main thread.
            withContext(Dispatchers.Main) {
                file = saved
                binding.tvState.setText(if (saved == null) R.string.buy_failed else R.string.buy_done)
                binding.btnOpen.isEnabled = saved != null
                binding.btnShare.isEnabled = saved != null
            }
        }
    }

    companion object {
        @JvmStatic
        fun launch(context: Context, url: String?, name: String?, img: String?) =
            start(context, DownloadCurrentActivity::class.java, url, name, img, null)

        /**
         * cls chooses which screen opens, and a null ext lets onCreate derive the extension
         * itself.
         */
        fun start(context: Context, cls: Class<*>, url: String?, name: String?, img: String?, ext: String?) =
            context.startActivity(Intent(context, cls).putExtra("url", url).putExtra("name", name)
                .putExtra("img", img).putExtra("ext", ext))

        /** Where downloads are kept; DownloadLIstFragment lists this folder. */
        fun dir(context: Context) = File(context.filesDir, "downloads").apply { mkdirs() }

        /** Opens or shares [f] through the FileProvider, which exposes the cache dir. */
        fun open(context: Context, f: File, share: Boolean) {
            // The copy replaces any earlier cache copy of the same name. The authority must match
            // the provider declared for this package.
            val uri = FileProvider.getUriForFile(context, context.packageName + ".fileprovider",
                f.copyTo(File(context.cacheDir, f.name), true))
            val type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(f.extension) ?: "*/*"
            val intent = if (share) Intent(Intent.ACTION_SEND).setType(type).putExtra(Intent.EXTRA_STREAM, uri)
            else Intent(Intent.ACTION_VIEW).setDataAndType(uri, type)
            // Lets the receiving app read the content URI it is given.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            context.startActivity(Intent.createChooser(intent, f.name))
        }
    }
}
