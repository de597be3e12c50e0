package com.selredex.app.activity.download

import android.content.Context

/** DownloadCurrentActivity for a Word/Excel file saved with the server's extension. */
class DownloadWordActivity : DownloadCurrentActivity() {
    companion object {
        @JvmStatic
        fun launch(context: Context, url: String?, name: String?, cover: String?, ext: String?) =
            start(context, DownloadWordActivity::class.java, url, name, cover, ext)
    }
}
