/*
 * Returns the context's package name, exposed to Java as a static call.
 */
package com.selredex.app.view

import android.content.Context

object AppInfoUtil {
    @JvmStatic
    fun getPackageName(context: Context): String = context.packageName
}
