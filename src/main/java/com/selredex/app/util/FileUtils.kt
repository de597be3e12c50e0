/*
 * Writes a bitmap through MediaStore into the shared Pictures folder as a new PNG entry.
 */
package com.selredex.app.util

import android.content.ContentValues
import android.content.Context
import android.graphics.Bitmap
import android.os.Environment
import android.provider.MediaStore

object FileUtils {
    /** Saves [bitmap] as a PNG into the shared Pictures album. */
    @JvmStatic
    fun addBitmapToAlbum(context: Context, bitmap: Bitmap) {
        val values = ContentValues().apply {
            // The name comes from the current millis, for example img_1700000000000.png.
            put(MediaStore.Images.Media.DISPLAY_NAME, "img_${System.currentTimeMillis()}.png")
            put(MediaStore.Images.Media.MIME_TYPE, "image/png")
            put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_PICTURES)
        }
        val resolver = context.contentResolver
        // If the resolver refuses the entry, nothing is written.
        val uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values) ?: return
        // PNG is lossless, so the quality argument has no effect. use closes the stream after
        // compress.
        resolver.openOutputStream(uri)?.use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }
}
