/*
 * Formats the present time as yyyy-MM-dd HH:mm:ss, building a fresh formatter per call.
 */
package com.elvolia.utils

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

object DateUtils {
    @JvmStatic
    fun getCurrentTime(): String = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(Date())
}
